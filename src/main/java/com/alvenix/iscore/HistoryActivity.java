/*
 * Shows the current user's samples for the current project that have state "4", newest id first,
 * loaded from the LitePal database.
 */
package com.alvenix.iscore;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.adapter.SampleAdapter;
import com.alvenix.data.SampleSqlData;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HistoryActivity extends BaseActivity {

	AppApplication app;

	SampleAdapter sampleAdapter;
	/**
	 * refresh fills this list in place.
	 */
	List<SampleSqlData> sampleSqlDatas = new ArrayList<SampleSqlData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_history);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {

		// 标题栏
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("已上传样本列表");
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			}
		}
	};

	@Override
	public void initValue() {

		app = (AppApplication) getApplication();

		ListView sampleListView = (ListView) findViewById(R.id.submitListView);
		sampleAdapter = new SampleAdapter(this, sampleSqlDatas);
		sampleListView.setAdapter(sampleAdapter);
		sampleListView.setOnItemClickListener(onItemClickListener);

		refresh();
	}

	/**
	 * 样本列表中的某一行的点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Row taps do nothing.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	public void refresh() {
		// The three placeholders bind in order to "4", the project ID and app.USER. Rows are
		// sorted by descending id.
		List<SampleSqlData> tmp_list = DataSupport
				.where("state = ? and PROJECTID = ? and USER = ? ", "4",
						app.projectData.getPROJECTID(), app.USER)
				.order("id desc").find(SampleSqlData.class);

		// The list object given to the adapter is refilled, not replaced, and notifyDataSetChanged
		// redraws the rows. An empty query result leaves an empty list.
		sampleSqlDatas.clear();
		sampleSqlDatas.addAll(tmp_list);
		sampleAdapter.notifyDataSetChanged();
	}
}
