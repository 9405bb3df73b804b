/*
 * Shows every image path from the device's MediaStore in a grid, lets the user tick up to size of
 * them, and hands the ticked paths back to the caller. initValue merges any preselected paths and
 * the limit from the intent, loads the image list and refreshes the grid. It relies on
 * albumAdapter and albumCountTextView, so initUI must have run first. Item clicks toggle paths in
 * dataList, and the adapter reads dataList to set each cell's checkbox. Thumbnails are decoded on
 * first display by getThumb and then served from a byte-bounded LRU cache.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenix.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：列出手机里的图片，最多选 size 张。点完成以 RESULT_OK 返回，
 * extras 里 "dataList" (ArrayList&lt;String&gt;，图片文件路径) 为选中的图片。
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AlbumActivity";

	private GridView albumGridView;
	private TextView albumCountTextView;

	// 手机里所有图片的路径，新的在前
	private List<String> imagePaths = new ArrayList<String>();
	// 选中的图片路径
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * The default limit of 5 is used when the intent has no "size" extra.
	 */
	private int size = 5;

	private AlbumAdapter albumAdapter;

	// 缩略图缓存
	private LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		Button albumCancelButton = (Button) findViewById(R.id.albumCancelButton);
		albumCancelButton.setOnClickListener(this);
		Button albumSureButton = (Button) findViewById(R.id.albumSureButton);
		albumSureButton.setOnClickListener(this);
		albumCountTextView = (TextView) findViewById(R.id.albumCountTextView);

		albumGridView = (GridView) findViewById(R.id.albumGridView);
		albumAdapter = new AlbumAdapter();
		albumGridView.setAdapter(albumAdapter);
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on a ticked path always unticks it. A new tick is refused with a toast
				// once the limit is reached. Preselected paths are not checked against size, so
				// the count can start above the limit, and then only removals succeed until it
				// drops below.
				String path = imagePaths.get(position);
				if (dataList.contains(path)) {
					dataList.remove(path);
				} else {
					if (dataList.size() >= size) {
						Toast.makeText(AlbumActivity.this, "最多只能选择" + size + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					dataList.add(path);
				}
				// Rebinds the visible cells so their checkboxes match the updated dataList, then
				// updates the counter.
				albumAdapter.notifyDataSetChanged();
				showCount();
			}
		});
	}

	@Override
	public void initValue() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Preselected paths are kept even if they are not in imagePaths, so they are still
			// returned on confirm without being shown as ticked.
			ArrayList<String> chosen = bundle.getStringArrayList("dataList");
			if (chosen != null) {
				dataList.addAll(chosen);
			}
			size = bundle.getInt("size", size);
		}
		// The list is loaded before notifying the adapter so that the first layout sees the full
		// set of images.
		loadImages();
		albumAdapter.notifyDataSetChanged();
		showCount();
	}

	/**
	 * Reads only the DATA column, sorted by DATE_ADDED descending. Rows with a null path or a file
	 * that no longer exists are skipped. An exception during the query is logged and leaves
	 * whatever was collected so far. The cursor is closed in every case.
	 */
	private void loadImages() {
		imagePaths.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						imagePaths.add(path);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logI(TAG, "query images fail:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void showCount() {
		// For example, 2 ticked with a limit of 5 shows "已选2/5".
		albumCountTextView.setText("已选" + dataList.size() + "/" + size);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.albumSureButton: {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The list goes back as a Serializable under "dataList", in the order the paths were
			// ticked.
			bundle.putSerializable("dataList", dataList);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
			break;
		case R.id.albumCancelButton:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * On a cache miss, the method first decodes bounds only, then doubles the sample size while
	 * both halved dimensions stay at least 200 px. For example, 4000x3000 goes through sample 2, 4
	 * and 8, then stops because 3000/16 = 187, so the decoded image is about 500x375. If the
	 * bounds decode fails, the size is -1 and sample stays 1. A failed decode is not cached and is
	 * retried on the next bind.
	 */
	private Bitmap getThumb(String path) {
		Bitmap bitmap = thumbCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			thumbCache.put(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Reads imagePaths and dataList directly from the activity, so any change to either needs
	 * notifyDataSetChanged to show up.
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and then reused, with their child views kept in a ViewHolder
			// tag to avoid looking them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_album, parent, false);
				holder = new ViewHolder();
				holder.albumImageView = (ImageView) convertView.findViewById(R.id.albumImageView);
				holder.albumCheckBox = (CheckBox) convertView.findViewById(R.id.albumCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = imagePaths.get(position);
			// The first bind of a path decodes its thumbnail synchronously inside getView. Later
			// binds hit the cache until that entry is evicted.
			holder.albumImageView.setImageBitmap(getThumb(path));
			holder.albumCheckBox.setChecked(dataList.contains(path));
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView albumImageView;
		CheckBox albumCheckBox;
	}
}
