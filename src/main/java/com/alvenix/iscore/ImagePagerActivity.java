/*
 * Full-screen viewer that steps through a list of local image files. initValue takes the URL array
 * and the start index from the intent and calls showImage. Horizontal flings and the previous/next
 * buttons also go through showImage. showImage checks the bounds, strips the file scheme, recycles
 * the previous bitmap and decodes the new one scaled to the screen. Only one decoded bitmap is
 * held at a time, and onDestroy frees it.
 */
package com.alvenix.iscore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenix.utils.CommonUtils;

/**
 * 图片浏览：image_urls 为 "file:///" 加图片路径的数组，从第 image_index 张开始显示，
 * 左右滑动或点上一张/下一张翻页。
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

	private ImageView pagerImageView;
	private TextView pagerIndexTextView;

	/**
	 * Starts empty so showImage does nothing when the intent has no "image_urls" extra.
	 */
	private String[] urls = new String[0];
	private int index = 0;

	/**
	 * The bitmap currently shown. It is recycled before each replacement and when the activity is
	 * destroyed.
	 */
	private Bitmap bitmap;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_pager);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		pagerImageView = (ImageView) findViewById(R.id.pagerImageView);
		pagerIndexTextView = (TextView) findViewById(R.id.pagerIndexTextView);
		Button previousImageButton = (Button) findViewById(R.id.previousImageButton);
		previousImageButton.setOnClickListener(this);
		Button nextImageButton = (Button) findViewById(R.id.nextImageButton);
		nextImageButton.setOnClickListener(this);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// A fling counts only if it is mostly horizontal and longer than 100 px. For
				// example, dx = -150 and dy = 40 goes to the next image, while dx = 80 is ignored.
				if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > 100) {
					if (dx < 0) {
						showImage(index + 1);
					} else {
						showImage(index - 1);
					}
					return true;
				}
				return false;
			}
		});
		pagerImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	@Override
	public void initValue() {
		String[] image_urls = getIntent().getStringArrayExtra("image_urls");
		if (image_urls != null) {
			urls = image_urls;
		}
		// A start index outside the array leaves the view empty and the counter unset.
		showImage(getIntent().getIntExtra("image_index", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previousImageButton:
			showImage(index - 1);
			break;
		case R.id.nextImageButton:
			showImage(index + 1);
			break;
		default:
			break;
		}
	}

	private void showImage(int position) {
		// Out-of-range positions are ignored, so "previous" on the first image and "next" on the
		// last do nothing.
		if (urls.length == 0 || position < 0 || position >= urls.length) {
			return;
		}
		index = position;
		pagerIndexTextView.setText((index + 1) + "/" + urls.length);

		String path = urls[index];
		// "file:///" + 绝对路径，去掉 "file://" 后即是文件路径
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		// The view drops its reference before recycle so it never draws a recycled bitmap.
		pagerImageView.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = decodeImage(path);
		// On failure the index and counter have already moved to the missing image, and the view
		// stays blank.
		if (bitmap == null) {
			Toast.makeText(this, CommonUtils.getSrcName(path) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
			return;
		}
		pagerImageView.setImageBitmap(bitmap);
	}

	// 按屏幕大小缩小解码，避免大图占满内存
	private Bitmap decodeImage(String path) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The longer screen side is the limit for both image dimensions.
		int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The loop keeps halving while either halved side is still at least maxSize. For example,
		// with maxSize 1920, a 4000x3000 image stops at sample 2 (1000 < 1920 and 750 < 1920) and
		// decodes to 2000x1500. A missing file gives -1 bounds, so sample stays 1 and the decode
		// returns null.
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			pagerImageView.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
	}
}
