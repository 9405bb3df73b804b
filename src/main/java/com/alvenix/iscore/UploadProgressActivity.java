/*
 * Shows the per-file upload state of one sample, chosen by the "id" extra, and refreshes that list
 * every two seconds. initValue finds the sample in the application-wide sampleUploadDatas list,
 * binds an adapter to srcStateDatas and starts the timer. On each tick, setAllProgressBar runs on
 * the UI thread, finds the sample again, refills the same list from the sample's data for the
 * requested type and notifies the adapter. If no sample matches or it has no name, the screen
 * opens MainActivity and closes.
 */
package com.alvenix.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.adapter.UploadProgressAdapter;
import com.alvenix.data.SrcStateData;
import com.alvenix.qc.data.SampleUploadData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UploadProgressActivity extends BaseActivity {
	//上传类别type=0：其他类型，1：照片，2：视频，3：录音
	int type, id;
	
	
	TextView nameTextView;
	
	ListView uploadListView;
	
	UploadProgressAdapter uploadProgressAdapter;
	
	AppApplication app;
	
	SampleUploadData sampleUploadData;
	
	Timer timer = new Timer();
	
	
	/**
	 * The adapter keeps a reference to this list, so it is cleared and refilled in place rather
	 * than replaced; a new list would not reach the adapter.
	 */
	List<SrcStateData> srcStateDatas = new ArrayList<SrcStateData>();
	
	
	/**
	 * Runs on the Timer's background thread, so it hands the refresh to the UI thread, where the
	 * list and adapter can be changed.
	 */
	TimerTask task = new TimerTask(){
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setAllProgressBar();
				}
			});
			
		}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_upload_progress);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.upload);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(TextView.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		uploadListView = (ListView) findViewById(R.id.uploadListView);

	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		// 上传类别type=0：其他类型，1：照片，2：视频，3：录音
		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getIntExtra("id", 0);
		// Matches by id and keeps the first hit; with no match the field stays null and the check
		// below redirects.
		for(SampleUploadData sampleUploadData2: app.sampleUploadDatas) {
			if(sampleUploadData2.getId() == id) {
				this.sampleUploadData = sampleUploadData2;
				break;
			}
		}
		// A missing sample or a sample without a name sends the user to MainActivity; the return
		// skips the adapter setup and the timer, so no refresh is ever scheduled.
		if (this.sampleUploadData == null || this.sampleUploadData.getSAMPLENAME() == null) {
			System.out.println("sampleUploadData ||");
			Intent intent = new Intent(UploadProgressActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		uploadProgressAdapter = new UploadProgressAdapter(this, srcStateDatas, type);
		uploadListView.setAdapter(uploadProgressAdapter);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		nameTextView.setText(sampleUploadData.getSAMPLENAME());
		setAllProgressBar();
		// First refresh after 2000 ms, then every 2000 ms, until onDestroy cancels the timer.
		timer.schedule(task, 2000, 2000);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.backTextView) {
				finish();
			}
		}
	};
	
	/**
	 * Looks the sample up again on each call, so an entry replaced in the application list is
	 * picked up; if none matches, the previously found instance stays in use.
	 */
	private void setAllProgressBar() {
		for(SampleUploadData sampleUploadData2: app.sampleUploadDatas) {
			if(sampleUploadData2.getId() == id) {
				this.sampleUploadData = sampleUploadData2;
				break;
			}
		}
		
		if(sampleUploadData == null) {
			finish();
		}
		srcStateDatas.clear();
		// Type 0 yields exactly one row, named after the sample, whose upload flag copies
		// isUpload(); types 1 to 3 copy the photo, video or recording entries; any other type
		// leaves the list empty.
		if(type == 0) {
			if(sampleUploadData.isUpload()) {
				SrcStateData srcStateData = new SrcStateData();
				srcStateData.setName(sampleUploadData.getSAMPLENAME());
				srcStateData.setUpload(true);
				srcStateDatas.add(srcStateData);
			} else {
				SrcStateData srcStateData = new SrcStateData();
				srcStateData.setName(sampleUploadData.getSAMPLENAME());
				srcStateData.setUpload(false);
				srcStateDatas.add(srcStateData);
			}
		} else if(type == 1) {
			srcStateDatas.addAll(sampleUploadData.getPicDatas());
		} else if(type == 2) {
			srcStateDatas.addAll(sampleUploadData.getVideoDatas());
		} else if(type == 3) {
			srcStateDatas.addAll(sampleUploadData.getRecordDatas());
		}
		uploadProgressAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks so the task no longer posts refreshes after the activity is gone.
		timer.cancel();
	}
}
