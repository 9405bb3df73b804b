/*
 * Shows one sample passed as JSON in the intent extra "persion": its name and remark fill two text
 * views, and its resource entries are resolved into paths that feed an image grid. The path list
 * strs is shared by the grid's adapter and the item click handler, so a grid position maps
 * straight to a path.
 */
package com.alvenix.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.SampleData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.ResolutionUtil;

import java.util.ArrayList;
import java.util.List;

public class SamplePersonActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	Gson gson = new Gson();
	TextView noteTextView;
	TextView contentTextView;
	GridView actGridView;
	/**
	 * Replaced by getImageSize before the adapter is created, so this default is not what the grid
	 * receives.
	 */
	int imageWidth = 200;
	SrcAdapter srcAdapter;
	List<String> strs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate runs, so the views exist before
		// anything the base class does there.
		setContentView(R.layout.activity_sample_person);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.sample);
		noteTextView = (TextView) findViewById(R.id.noteTextView);
		contentTextView = (TextView) findViewById(R.id.contentTextView);
		actGridView = (GridView) findViewById(R.id.actGridView);
		actGridView.setOnItemClickListener(this);
	}

	@Override
	public void initValue() {
		Intent intent = getIntent();
		// With no extra, or JSON that parses to null, every view keeps its layout content and the
		// grid stays empty.
		String personString = intent.getStringExtra("persion");
		if (personString != null) {
			SampleData persion = gson.fromJson(personString, SampleData.class);
			if (persion != null) {
				if (persion.getSAMPLENAME() != null) {
					noteTextView.setText(persion.getSAMPLENAME());// 标题
				}

				if (persion.getREMARK() != null) {
					contentTextView.setText(persion.getREMARK());// 描述
				}

				// Width must be known first, because the adapter takes it at construction.
				getImageSize();

				if (persion.getRESOURCE() != null) {
					for (int i = 0; i < persion.getRESOURCE().size(); i++) {
						String sampleSrc = persion.getRESOURCE().get(i);
						if (!TextUtils.isEmpty(sampleSrc)) {
							// Entries that are empty before or after resolution are dropped, so
							// strs holds only usable paths.
							sampleSrc = CommonUtils.getSampleSrcPath(
									SamplePersonActivity.this,
									persion.getSAMPLEID(), sampleSrc);
							if (!TextUtils.isEmpty(sampleSrc)) {
								strs.add(sampleSrc);
							}
						}
					}
					srcAdapter = new SrcAdapter(SamplePersonActivity.this, strs,
							imageWidth, false);
					actGridView.setAdapter(srcAdapter);
				}

			}
		}
	}

	private void getImageSize() {
		// Screen 1080 with the 50 margin at 150 pixels gives (1080 - 150) / 2 = 465.
		imageWidth = (ResolutionUtil.getScreen(this) - DisplayUtil.dip2px(
				this, 50.0F)) / 2;// 两边各25
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTextView:
			SamplePersonActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid was filled from strs, so position indexes it directly.
		CommonUtils.showSrc(SamplePersonActivity.this, view,
				strs.get(position));
	}
}
