package com.alvenix.iscore;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperData;
import com.alvenix.data.OperMapIds;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.QcRecordData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.time.utils.WheelMain;
import com.alvenix.utils.Audio;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.LogicUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.view.DatePop;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import shenlue.ExeApp.record.Mp3EncodeClient;

public class AnswerActivity extends BaseActivity {

	private static final String TAG = "AnswerActivity";

	TextView tempUrlTextView;
	TextView cqTitleTextView, noteTextView, indexCqTextView, numCqTextView, clearTextView, timeTextView;// 标题 说明 当前题目
																 // 总题目 取消选择

	ImageView pauseImageView, resetRecordImageView;

	LinearLayout answerLayout, contentLayout, bottomLayout;// 答题区域

	AppApplication app;

	int year = 0;

	int month = 0;

	int day = 0;

	int hour = 0;

	int min = 0;

	String photoPath;

	/**
	 * These small ids (0 to 4) are set on views built at run time; onClickListener switches on
	 * them in the same switch as the layout R.id values, so each must stay distinct from those.
	 */
	private static final int radioId = 0;

	private static final int dateId = 1;

	private static final int timeId = 2;

	private static final int clearId = 3;

	private static final int urlId = 4;

	// GridView
	GridView srcGridView;

	SrcAdapter srcAdapter;

	SrcAdapter srcUpLoadAdapter;

	List<String> upLoadSrcs = new ArrayList<>();

	List<String> srcs = new ArrayList<>();

	List<String> trackDatas;

	QcData qcLastData;

	QcData qcNowData;

	CqData cqNowData;

	// 当前的cqViewData
	CqViewData cqViewData;

	CqViewData cqViewJumpData = new CqViewData();

	// 当前的ResultQcData
	ResultQcData resultQcData = new ResultQcData();

	ResultCqData resultCqData;

	List<ResultCqData> resultCqDatas;

	SampleSqlData sampleSqlData = null;

	List<BlockViewData> blockViewDatas;

	List<QcRecordData> qcRecordDatas = new ArrayList<>();// 所有的录音备份

	List<QcRecordData> qcTempRecordDatas = new ArrayList<>();// 当前题目录音记录

	List<JournalData> journalDatas = new ArrayList<>();

	LogicUtils logicUtils = new LogicUtils();

	String previousResultCqId = "";

	String realCqId = "";

	String cqId;// 当前的cqId

	ArrayList<OperMapIds> cqIds = new ArrayList<>();

	Map<String, OperData> operMap = new HashMap<>();

	boolean isFristCq = true;

	/**
	 * 26 letters A to Z; an index past 25 has no id.
	 */
	String[] qcIds = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	Gson gson = new Gson();

	Audio audio = new Audio();

	DatePop datePop = new DatePop();

	boolean isNowRecord = false;// 当前是否处于录音状态

	boolean isPauseInterrupt = false;// 是否暂停住录音

	boolean isShowMultimediaPop = false;// 是否显示了多媒体菜单

	int imageWidth = 200;// 设置图片默认宽度

	/**
	 * Reading the constants declared below is legal here because static final int constants are
	 * compile-time values.
	 */
	int recordStatus = NotRecord;

	private static final int NotRecord = 0;

	private static final int GlobalRecord = 1;// 全程录音

	private static final int CqRecord = 2;// 每题录音

	List<String> tempUpLoadSrcs = new ArrayList<>();

	String lastQuestionID = "";// 上一个导航题ID

	// 读秒倒计时器
	MyTask task;

	Timer timer;

	TextView recordTimeTextView, titleBeginTextView, noteBeginTextView, titleEndTextView, noteEndTextView;

	GridView actBeginGridView, actEndGridView, actGridView;

	LinearLayout beginLayout, endLayout;

	ScrollView answerScrollView, beginScrollView;

	Button overAnserButton, beginButton, continuesButton;

	EditText otherContentEditText;

	PopupWindow popupWindow;

	int navStatus_loop = 0;

	String currentSubjectTrackUUID = "";// 当前主题的UUID

	Map<String, BlockViewData> subjectBlockViewDataMap = new HashMap<>();// 主题数据缓存

	WheelMain wheelMain;

	String urlQuery = "";

	String urlSearch = "";

	ProgressBar progressBar;

	ProgressDialog pDialog_wait = null;// 加载中

	int pDialog_wait_flag = 0;

	private static final int CAMERA = 1;

	private static final int RESULT_LOAD_IMAGE = 2;

	private static final int RESULT_LOAD_MAP = 3;

	private static final int RESULT_LOAD_IMAGE_ONE = 4;

	long camera_call_startTime = 0;

	long camera_call_endTime = 0;

	boolean is_getPic_more = true;

	private String wholeRecordPath = "";

	boolean isStartrecord = false;

	String openTime = "";// 用户真正开始做题记录时间

	String startTime = "";// 用户开始某CQ答题的时间

	String endTime = "";// 用户结束某CQ答题的时间

	String endCorrection = "";// 作答时间修正情况

	String jumpID = "";

	/**
	 * Every message, whatever its what or content, moves forward with nextQuestion(true).
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LogUtils.logD(TAG, "handler 下一题");

			nextQuestion(true);

		}
	};

	boolean isEndCq = false;

	boolean isAnswerChange = false;// 答案是否有真实改变

	/************************** OnClick LinstenerS ********************************************** */
	/************************** OnClick LinstenerS ********************************************** */
	/************************** OnClick LinstenerS ********************************************** */

	Random random = new Random();

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();

			switch (id) {
			case radioId:

				JudgeRules.clickRadio(view, cqViewData);

				break;
			case dateId:

				clickDate(view);

				break;
			case timeId:

				clickTime(view);

				break;
			case clearId:

				// The clear view's tag must hold an integer string, or parseInt throws
				// NumberFormatException.
				clearSort(Integer.parseInt(String.valueOf(view.getTag())));

				break;
			case urlId:

				clickUrl(view);

				break;
			case R.id.backTextView:

				back();

				break;
			case R.id.srcImageView:

				// Taps are ignored while the wait flag is 1 or the multimedia menu is shown, so
				// one navigation cannot start on top of another.
				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				showMultimediaPop();

				break;
			case R.id.menuImageView:

				// 显示样本信息
				Intent intent = new Intent(AnswerActivity.this, SamplePersonActivity.class);
				intent.putExtra("persion", sampleSqlData.getPersion());
				startActivity(intent);

				break;
			case R.id.gpsLayout:

				showGPSWebView();

				break;
			case R.id.continuesButton:

				endQc(false, false);

				break;
			case R.id.overAnserButton:

				// Only the exact string "true" finishes the activity; any other value goes to
				// changeState().
				if (qcNowData.getEnd().getContinues().equals("true")) {

					finish();

				} else {

					changeState();

				}

				break;
			case R.id.previousQuestionTextView:

				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				// The flag is set before the wait dialog and the move, and it stays 1 until reset,
				// blocking the other guarded taps.
				pDialog_wait_flag = 1;

				pDialog_wait = ProgressDialog.show(AnswerActivity.this, "", "");

				previousQuestion(false, false, false);

				// cqNowData is now the question just reached; if it is a dummy, one more step back
				// runs after 20 ms, so a dummy is skipped only once per tap.
				if (defaultQcLocation == QcLocationCq && cqNowData.getIsDummy() != null
						&& cqNowData.getIsDummy().equals("1")) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							previousQuestion(false, false, false);
						}
					}, 20);

				}

				break;
			case R.id.nextQuestionTextView:

				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				pDialog_wait_flag = 1;

				pDialog_wait = ProgressDialog.show(AnswerActivity.this, "", "");

				nextQuestion(false);

				break;
			case R.id.beginButton:

				beginQc(false, false);

				// The same dummy skip as going back, but stepping forward after the begin page.
				if (defaultQcLocation == QcLocationCq && cqNowData.getIsDummy() != null
						&& cqNowData.getIsDummy().equals("1")) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							nextQuestion(false);
						}
					}, 20);

				}

				break;
			case R.id.cancelButton:

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				break;
			case R.id.closeImageView:

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				break;
			case R.id.navigationTextView:

				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				startNavigation();

				break;
			case R.id.okRecordImageView:

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				break;
			case R.id.lastQuestionTextView:

				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				pDialog_wait_flag = 1;

				pDialog_wait = ProgressDialog.show(AnswerActivity.this, "", "");

				endCq();

				break;
			case R.id.clearTextView:

				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				clearCq();

				break;

			case R.id.pauseImageView:

				cqRecord();

				break;
			case R.id.resetRecordImageView:// 重置录音

				resetCqRecord();

				break;
			case R.id.picLayout:

				// From API 23 the permission is asked at run time; this tap then returns, so the
				// camera opens only on a later tap once it is granted. Audio is requested with it.
				if (Build.VERSION.SDK_INT >= 23) {

					if (ContextCompat.checkSelfPermission(AnswerActivity.this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(AnswerActivity.this,
								new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 100009);
						return;
					}
				}

				openCamera();

				break;
			case R.id.fromPicLayout:

				openFromPhono_muti();

				break;
			case R.id.interruptButton:

				interruptQc();

				break;
			case R.id.recordLayout:

				// A record time of zero or less turns recording off for the project.
				if (app.projectData.getRECODETIME() <= 0) {

					Toast.makeText(AnswerActivity.this, R.string.record_time_zero, Toast.LENGTH_SHORT).show();

					return;

				}

				// The journal entry is added before the permission check, so it is logged even
				// when this tap ends in a permission request.
				String currentCqId = cqNowData.getId();// 当前cqId

				String nowTime = TimeUtils.getNowTime();

				JournalData journalData = new JournalData("录音中断", currentCqId, nowTime);

				journalDatas.add(journalData);// 添加日志

				if (Build.VERSION.SDK_INT >= 23) {

					if (ContextCompat.checkSelfPermission(AnswerActivity.this,
							Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(AnswerActivity.this,
								new String[] { Manifest.permission.RECORD_AUDIO }, 100009);
						return;
					}
				}

				showRecordLayout();

				break;
			case R.id.videoLayout:// 录像

				if (app.projectData.getVIDEOTIME() <= 0) {

					Toast.makeText(AnswerActivity.this, R.string.video_time_zero, Toast.LENGTH_SHORT).show();

					return;

				}

				if (Build.VERSION.SDK_INT >= 23) {

					if (ContextCompat.checkSelfPermission(AnswerActivity.this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(AnswerActivity.this,
								new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 100009);
						return;
					}
				}

				stopRecorder();

				// The video file is named <sample dir>/<current millis>.mp4, one new file per
				// capture.
				String videoPath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this, sampleSqlData.getSAMPLEID()) + "/"
						+ System.currentTimeMillis() + ".mp4";
				// -1 means no duration limit is given. Only all-digit strings are parsed: "30"
				// gives 30, while "3.5" or "-5" give -1. A digit string past the int range makes
				// valueOf throw.
				int resDuration = -1;
				if (cqNowData.getResDuration() != null && !TextUtils.isEmpty(cqNowData.getResDuration())
						&& TextUtils.isDigitsOnly(cqNowData.getResDuration())) {
					resDuration = Integer.valueOf(cqNowData.getResDuration());
				}
				Intent videoIntent = new Intent(AnswerActivity.this, RecorderVideoActivity.class);
				videoIntent.putExtra("videoPath", videoPath);
				// Sent as a string, for example "-1" or "30".
				videoIntent.putExtra("resDuration", "" + resDuration);
				// Request code 5 marks the result of this video capture.
				startActivityForResult(videoIntent, 5);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				break;

			default:
				break;
			}
		}
	};

	// 录音路径组
	List<String> records = new ArrayList<>();

	int progress = 0;

	DatePop.OnTimeClickListener onDateClickListener = new DatePop.OnTimeClickListener() {

		@Override
		public void onTime(String date, int bIndex, int cIndex) {

			((TextView) cqViewData.getBlock().get(bIndex).getCellViewData().get(cIndex).getView()).setText(date);
		}
	};

	DatePop.OnTimeClickListener onTimeClickListener = new DatePop.OnTimeClickListener() {

		@Override
		public void onTime(String date, int bIndex, int cIndex) {

			((TextView) cqViewData.getBlock().get(bIndex).getCellViewData().get(cIndex).getView()).setText(date);
		}
	};

	boolean isOver = false;// 用来判断该题是否做完.接着做该题

	int type = -1;

	ProgressDialog pDialog = null;

	String lat = "";// 纬度

	String lon = "";// 经度

	String isOk_map = "";

	String msg_map = "", msg_address = "";

	int gpsFailedCount = 0;

	private LocationManager locationManager;

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			// GPS状态为可见时
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				break;

			// GPS状态为服务区外时
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				break;

			// GPS状态为暂停服务状态
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				break;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {

			// Coordinates are kept as strings, for example lat "31.2" and lon "121.5".
			lat = "" + location.getLatitude();
			lon = "" + location.getLongitude();

			LogUtils.logI(TAG, "lat = " + lat + " , lon = " + lon);

			// With those values the result is "31.2,121.5;,;;;": the second pair and the last
			// three fields are empty.
			msg_map = String.format("%s,%s;%s,%s;%s;%s;%s", lat, lon, "", "", "", "", "");

			// Updates are removed after the first fix, so each request yields one location.
			locationManager.removeUpdates(locationListener);

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			showPopWindow("定位提示-从相册选择一张定位图片",
					"你的GPS信息已记录,由于当前无法连接网络,无法在线生成当前位置的地图,故需要从相册选择一张包含有定位信息的图片(图片来源:打开地图软件,定位到当前位置，截屏保存为图片);"
							+ "同时尽量向督导报备下你的情况,否则有可能审核视为废样本!",
					true, onClickListener_1);
		}
	};

	/**
	 * Starts at the begin page; the dummy-question checks in onClickListener act only when this
	 * equals QcLocationCq.
	 */
	int defaultQcLocation = QcLocationBegin;

	static final int QcLocationBegin = 1;

	static final int QcLocationCq = 2;

	static final int QcLocationEnd = 3;

	/**
	 * Static, so one client is shared by every instance of this activity.
	 */
	private static Mp3EncodeClient mp3EncodeClient;

	Dialog mLoading;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// position indexes upLoadSrcs, so the grid must show items in the same order as this
			// list.
			String src = upLoadSrcs.get(position);

			CommonUtils.showSrc(AnswerActivity.this, view, src, upLoadSrcs);

		}
	};

}
