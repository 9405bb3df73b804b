/*
 * Shows the image file named by the "path" extra in a zoomable view, under a preview title with a
 * back control. Clicking back closes the activity; BitmapFactory.decodeFile gives null when the
 * file is missing or cannot be decoded.
 */
package com.alvenix.iscore;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvenix.view.ZoomImageView;

public class ZoomImageActivity extends BaseActivity implements View.OnClickListener {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_zoom_image);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initUI() {
		ZoomImageView zoomImageView = (ZoomImageView) findViewById(R.id.zoomImageView);
		String filePath = getIntent().getStringExtra("path");
		zoomImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));

		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(this);
		backTextView.setVisibility(TextView.VISIBLE);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.preview);
	}

	@Override
	public void initValue() {

	}

	/**
	 * Only the back text registers this listener, so any click here closes the activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
	
	
	

}
