package com.alvenix.iscore;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperMapIds;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.CellPositionData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.Audio;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.view.DatePop;
import com.alvenix.view.LoadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import org.litepal.crud.DataSupport;

import shenlue.ExeApp.record.Mp3EncodeClient;

public class AnswerActivity extends BaseActivity {

	private static Mp3EncodeClient mp3EncodeClient;

	AppApplication app;
	Gson gson = new Gson();

	CqData cqNowData;
	QcData qcNowData;

	LinearLayout bottomLayout;
	TextView cqTitleTextView, clearTextView;
	PopupWindow popupWindow;
	Audio audio = new Audio();
	ImageView resetRecordImageView;
	ImageView pauseImageView;
	ProgressBar progressBar;
	TextView recordTimeTextView;
	DatePop datePop = new DatePop();

	List<String> upLoadSrcs = new ArrayList<>();
	ResultQcData resultQcData = new ResultQcData();

	SampleSqlData sampleSqlData = null;
	SrcAdapter srcUpLoadAdapter;

	List<JournalData> journalDatas = new ArrayList<>();

	String previousResultCqId = "";

	ArrayList<OperMapIds> cqIds = new ArrayList<>();

	boolean isNowRecord = false;
	boolean isShowMultimediaPop = false;
	int recordStatus = 0;
	long camera_call_startTime = 0;
	boolean is_getPic_more = true;
	private String wholeRecordPath = "";
	boolean isStartrecord = false;

	// 子线程加载完成，清除loading
	Dialog mLoading;

	/**
	 * Returns "" when every question of the group is already answered, so the caller can tell the
	 * group is exhausted. A single candidate is returned without drawing a random number.
	 */
	private String getRandomGroup(String groupId) {
		List<CqData> tempCqDatas = new ArrayList<>();
		for (QcData qcData : app.qcDatas) {
			for (CqData cqData : qcData.getCq()) {
				if (cqData.getGroupId().equals(groupId) && !isSample(cqData.getId())) {
					tempCqDatas.add(cqData);
				}
			}
		}
		if (tempCqDatas.size() == 0) {
			return "";
		} else if (tempCqDatas.size() == 1) {
			return tempCqDatas.get(0).getId();
		} else {
			int index = random.nextInt(tempCqDatas.size());
			LogUtils.logI("AnswerActivity", "random.nextInt(tempCqDatas.size()):" + tempCqDatas.size() + ",index:" + index + ",id:" + tempCqDatas.get(index).getId());
			return tempCqDatas.get(index).getId();
		}
	}

	/**
	 * True when the id already has a stored answer, which keeps it out of the random draw.
	 */
	private boolean isSample(String id) {
		for (ResultCqData sample : resultCqDatas) {
			if (sample.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**		 跳转下一题		    **/
	private void getJumpCq(String cqId, boolean isJump, boolean isBack, boolean isChange) {
	    LogUtils.logD("AnswerActivity","getJumpCq :" + cqId + " , isJump = " + isJump + " isChange = " + isChange + " , previousResultCqId = " + previousResultCqId);

		String nextCq = "";

		if (cqId.indexOf("group") > -1) {//随机抽样

			// A jump rule from the previous question overrides group sampling. With no next id
			// stored, the flow falls back to the navigation screen for the previous question.
			if (isJump) {//上一题中的跳题逻辑
				LogUtils.logD("AnswerActivity", "随机题目按样本逻辑跳题");
				// The current result is used only when it belongs to the previous question.
				// Otherwise the stored answer for that question is looked up.
				if (resultCqData.getId().equals(previousResultCqId)) {
					nextCq = resultCqData.getNextQcId();
				} else {
					ResultCqData sample = findSample(previousResultCqId);
					nextCq = sample.getNextQcId();
				}
				if (TextUtils.isEmpty(nextCq)) {
					navigationId(previousResultCqId);
				} else {
					findCq(nextCq, false, isBack, false);
				}
				return;
			}

			// Drops the first six characters of the id and keeps the rest as the group id.
			String groupId = cqId.substring(6, cqId.length());
			LogUtils.logI("AnswerActivity", "groupId = " + groupId);

			LogUtils.logI("AnswerActivity", "resultCqData.getId() = " + resultCqData.getId() + " , previousResultCqId = " + previousResultCqId);
			if (resultCqData.getId().equals(previousResultCqId)) {
				nextCq = resultCqData.getNextQcId();
			} else {
				ResultCqData sample = findSample(previousResultCqId);
				nextCq = sample.getNextQcId();
			}
			LogUtils.logI("AnswerActivity", "previousResultCqId = " + previousResultCqId + " , cqId = " + nextCq);

			if (!TextUtils.isEmpty(nextCq)) {
				for (ResultCqData resultCqData : resultQcData.getCq()) {
					if (resultCqData.getId().equals(nextCq) && resultCqData.getGroupId().equals(groupId)) {
						findCq(nextCq, isJump, isBack, isChange);
						return;
					}
				}
			}

			//从当前节点向后查找同一组的题，找到则跳转到此题
			for (ResultCqData resultCqData : resultQcData.getCq()) {
				if (resultCqData.getLastQcId().equals(previousResultCqId) && resultCqData.getGroupId().equals(groupId)) {
					nextCq = resultCqData.getId();
					// Passes isChange as false, unlike the other branches.
					findCq(nextCq, isJump, isBack, false);
					return;
				}
			}

			//cqIds中匹配组内的题，找到后跳转
			for (int i = 0;i < cqIds.size();i ++) {
				if(cqIds.get(i).getCqId().equals(previousResultCqId)){
					if(i + 1 < cqIds.size()){
						nextCq = cqIds.get(i + 1).getCqId();
						findCq(nextCq, isJump, isBack, isChange);
						return;
					}
				}
			}

			String randomCq = getRandomGroup(groupId);
			if (TextUtils.isEmpty(randomCq)) {
				Toast.makeText(this, R.string.not_group, Toast.LENGTH_SHORT).show();
				getDefaultNext(false, isChange);
			} else {
				findCq(randomCq, isJump, isBack, isChange);
			}
		} else {
			findCq(cqId, isJump, isBack, isChange);
		}
	}

	String photoPath;

	@Override
	protected void onResume() {
		super.onResume();
		if (recordStatus == 2 && isNowRecord){
			stopService(new Intent(this, NotificationService.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logI("AnswerActivity", "answerActivity,onPause,recordStatus:" + recordStatus);
		// The notification service runs only while a question recording is active and the screen
		// is in the background. onResume stops it again.
		if(recordStatus == 2 && isNowRecord){
			LogUtils.logI("AnswerActivity", "answerActivity,startService:NotificationService");
			startService(new Intent(this, NotificationService.class));
		}

		// Saves an "中断" journal entry and the whole serialized result into the sample row. This
		// way the answers given so far survive if the activity is not resumed.
		if(cqNowData != null && sampleSqlData != null){
			JournalData journalData = new JournalData("中断", cqNowData.getId(), TimeUtils.getNowTime());
			journalDatas.add(journalData);
			resultQcData.setJournal(journalDatas);
			String str = gson.toJson(resultQcData);
			ContentValues values = new ContentValues();
			values.put("content", str);
			DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
		}
	}

	private void openCamera() {
		// Cleared first so that a non-empty photoPath means only the IMAGE_CAPTURE path was used,
		// which writes to a file chosen here.
		photoPath = "";
		camera_call_startTime = System.currentTimeMillis() / 1000;
		Intent intent = new Intent();
		if (is_getPic_more) {
			// Each camera action is tried in turn. startActivityForResult throws when no app
			// handles the action, and then the next action is tried.
			try {
				intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
				startActivityForResult(intent, 1);
			} catch (Exception ex) {
				try {
					intent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
					startActivityForResult(intent, 1);
				} catch (Exception ex2) {
					try {
						intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
						startActivityForResult(intent, 1);
					} catch (Exception ex3) {
						intent.setAction("android.media.action.IMAGE_CAPTURE");
						photoPath = SDUtils.getCamera();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
						startActivityForResult(intent, 1);
					}
				}
			}
		} else {
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			photoPath = SDUtils.getCamera();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(intent, 1);
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void openFromPhono() {
		Intent intent1 = new Intent(Intent.ACTION_PICK, null);
		intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent1, 4);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void openFromPhono_muti() {
		Intent intent1 = new Intent(this, AlbumActivity.class);
		Bundle b = new Bundle();
		ArrayList<String> pictures = new ArrayList<>();
		for (String pic : pictures) {
			if (!pic.contains("default")) {
				pictures.add(pic);
			}
		}
		b.putStringArrayList("dataList", pictures);
		intent1.putExtras(b);
		intent1.putExtra("size", 5);
		startActivityForResult(intent1, 2);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void showRecordLayout() {

		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		LogUtils.logI("AnswerActivity", "showRecordLayout,isShowMultimediaPop = true");
		isShowMultimediaPop = true;

		LayoutInflater lay = LayoutInflater.from(this);
		View layout = lay.inflate(R.layout.pop_cq_record, null);
		// Non-focusable popup placed just above the bottom bar. Dismissing it by any route ends
		// and merges the recording.
		popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(clearTextView, Gravity.BOTTOM, 0, bottomLayout.getHeight());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				stopCqRecord();
			}
		});
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes outside touches while the popup is not focusable, so a stray tap does
				// not dismiss it and stop the recording.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !popupWindow.isFocusable()) {
					return true;
				} else {
					LogUtils.logI("AnswerActivity", "showRecordLayout,popupWindow.setTouchInterceptor");
					return false;
				}
			}
		});

		ImageView okRecordImageView = (ImageView) layout.findViewById(R.id.okRecordImageView);
		okRecordImageView.setOnClickListener(onClickListener);

		resetRecordImageView = (ImageView) layout.findViewById(R.id.resetRecordImageView);
		resetRecordImageView.setOnClickListener(onClickListener);

		pauseImageView = (ImageView) layout.findViewById(R.id.pauseImageView);
		pauseImageView.setOnClickListener(onClickListener);

		ImageView closeImageView = (ImageView) layout.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(onClickListener);

		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		int recordTime = app.projectData.getRECODETIME();

		// A per-question duration overrides the project default only when it is a non-empty digit
		// string.
		if (cqNowData.getResDuration() != null && !TextUtils.isEmpty(cqNowData.getResDuration()) && TextUtils.isDigitsOnly(cqNowData.getResDuration())) {
			recordTime = Integer.valueOf(cqNowData.getResDuration());
		}

		progressBar.setMax(recordTime);

		recordTimeTextView = (TextView) layout.findViewById(R.id.recordTimeTextView);
		recordTimeTextView.setText(TimeUtils.getRecordTime(0) + "/" + TimeUtils.getRecordTime(recordTime));

		resetCqRecord();

	}

	private void cqRecord() {

		if (isNowRecord) {
			pauseCqRecord();
			pauseImageView.setImageResource(R.drawable.record_start);
		} else {
			resumeCqRecord();
			pauseImageView.setImageResource(R.drawable.record_pause);
		}

		isNowRecord = !isNowRecord;
	}

	Timer timer;
	MyTask task;
	List<String> records = new ArrayList<>();
	int progress = 0;
	Random random = new Random();

	/**
	 * Starts a fresh recording. Earlier segments are discarded, and the new file name is the
	 * current millisecond time, so segments sort in recording order.
	 */
	private void resetCqRecord() {
		try {
			stopTimer();
			records.clear();
			isNowRecord = true;
			recordStatus = 2;
			String recordPath = SDUtils.getSAMPLEDiskDir(this, sampleSqlData.getSAMPLEID()) + "/" + System.currentTimeMillis() + ".wav";
			LogUtils.logI("AnswerActivity", "resetCqRecord:" + recordPath);
			//开始录制
			if (audio.startAudio(recordPath)) {
				Toast.makeText(this, R.string.start_record, Toast.LENGTH_SHORT).show();
				records.add(recordPath);
				progress = 0;
				progressBar.setProgress(progress);
				int recordTime = app.projectData.getRECODETIME();

				if (cqNowData.getResDuration() != null && !TextUtils.isEmpty(cqNowData.getResDuration()) && TextUtils.isDigitsOnly(cqNowData.getResDuration())) {
					recordTime = Integer.valueOf(cqNowData.getResDuration());
				}

				recordTimeTextView.setText(TimeUtils.getRecordTime(progress) + "/" + TimeUtils.getRecordTime(recordTime));
				timer = new Timer();
				task = new MyTask();
				// Runs MyTask every 1000 ms, with the first run 1000 ms after start.
				timer.schedule(task, 1000, 1000);
			} else {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopCqRecord() {
		LogUtils.logI("AnswerActivity", "stopCqRecord");
		isNowRecord = false;
		recordStatus = 0;
		stopTimer();
		// Segments are merged only if at least one file was started. The merge callback posts to
		// the UI thread because it touches the dialog, a toast and the adapter.
		if (records.size() != 0) {
			isShowMultimediaPop = false;
			LogUtils.logI("AnswerActivity", "stopCqRecord,mLoading.show()");
			mLoading = LoadDialog.createLoadingNoTextDialog(this, "", "");
			mLoading.show();
			String recordPath = SDUtils.getSAMPLEDiskDir(this, sampleSqlData.getSAMPLEID());
			audio.getInputCollection(AnswerActivity.this, records, recordPath, new Audio.OnRaw2mp3Listener() {
				@Override
				public void onFinsh(final String recordPath) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//录音合并完成，关闭loading
							if (mLoading != null) {
								mLoading.dismiss();
								mLoading = null;
							}

							String name = CommonUtils.getSrcName(recordPath);
							File rawFile = new File(recordPath);
							if (!rawFile.exists()) {
								Toast.makeText(AnswerActivity.this, name + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
							} else {
								upLoadSrcs.add(recordPath);
								// The merged file is copied to the backup directory, and the
								// database row points at that copy.
								String dir = SDUtils.getSAMPLEDiskDir_bak(sampleSqlData.getSAMPLEID()) + File.separator + name;
								SDUtils.copyFile(recordPath, dir);
								saveInDB_SampleResSqlData(name, dir);
							}
							srcUpLoadAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}

		// For questions whose begin action contains "startrecord", whole-question recording is
		// restarted once the clip recording ends.
		if (qcNowData != null && qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
			isStartrecord = true;
			startGlobalRecord(qcNowData.getId());
		}
	}

	private void pauseCqRecord() {

		stopTimer();
		Toast.makeText(this, R.string.pause_record, Toast.LENGTH_SHORT).show();
	}

	private void resumeCqRecord() {

		// Closes the current segment before opening a new one. records then holds every segment in
		// order for the later merge.
		stopRecorder();
		isNowRecord = true;
		recordStatus = 2;
		String recordPath = SDUtils.getSAMPLEDiskDir(this, sampleSqlData.getSAMPLEID()) + "/" + System.currentTimeMillis() + ".wav";
		LogUtils.logI("AnswerActivity", "resumeCqRecord:start record,recordStatus:" + recordStatus + ",recordPath:" + recordPath);
		//开始录制
		if (audio.startAudio(recordPath)) {
			records.add(recordPath);
			timer = new Timer();
			task = new MyTask();
			timer.schedule(task, 1000, 1000);
		} else {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cancelling the timer always stops the recorder too, so no segment keeps recording without a
	 * running timer.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
		}

		stopRecorder();
	}


	/**
	 * recordStatus 0 means stopped and 2 means recording.
	 */
	private void stopRecorder() {
		recordStatus = 0;
		LogUtils.logI("AnswerActivity", "stopRecorder,>>>>>>>>>>>>");
		if (audio.isRecording) {
			audio.stopAudio();
		}

		// After the encoder is stopped, the calling thread is blocked for 500 ms.
		if (qcNowData != null && qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
			LogUtils.logI("AnswerActivity", "结束录音：" + wholeRecordPath);
			mp3EncodeClient.stop();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void clickDate(View v) {//点击事件处理
		// The view's tag must be a CellPositionData. Mode 1 is passed for dates and mode 4 for
		// times.
		CellPositionData cellPositionData = (CellPositionData) v.getTag();
		datePop.showPop(this, cqTitleTextView, cellPositionData.getBlockPosition(), cellPositionData.getCellPosition(), 1);
	}

	private void clickTime(View v) {//点击事件处理
		CellPositionData cellPositionData = (CellPositionData) v.getTag();
		datePop.showPop(this, cqTitleTextView, cellPositionData.getBlockPosition(), cellPositionData.getCellPosition(), 4);
	}

	private void startNavigation() {
		// Sends the visited question ids in visiting order. The result returns with request code
		// 6.
		ArrayList<String> ids = new ArrayList<>();
		for (OperMapIds anResultIds : cqIds) {
			ids.add(anResultIds.getCqId());
		}

		Intent intent = new Intent(this, NavigationActivity.class);
		intent.putStringArrayListExtra("answers", ids);
		intent.putExtra("isOver", isOver);

		startActivityForResult(intent, 6);
	}

	boolean isOver = false;
	ResultCqData resultCqData;
	List<ResultCqData> resultCqDatas;

}
