/*
 * Runs one questionnaire sample from start to finish. It loads the questionnaire sections (QcData,
 * each with CqData questions) from the local database into app.qcDatas, shows a section's begin
 * page, and then renders one question at a time: createCq builds the cell views through
 * JudgeRules.createBlock, and fillQc restores any saved answer into them. When the user moves on,
 * saveCqData2Json checks the answer and writes it into the ResultQcData document, which is stored
 * as JSON in the sample row's content column. JudgeAction and resolveGrammar then run the
 * question's action script, which changes operMap variables or calls findCq to jump elsewhere.
 * findCq keeps the cqIds navigation trail, with operMap snapshots, in step so that moving back can
 * restore earlier variables. Photos, videos, per-question and whole-questionnaire audio, GPS
 * pictures and URL lookups are collected alongside as attachments.
 */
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.alvenix.qc.data.CellPositionData;
import com.alvenix.qc.data.CellViewData;
import java.io.Serializable;
import android.content.ContentValues;
import java.util.Iterator;
import org.litepal.crud.DataSupport;
import com.alvenix.qc.data.BlockData;
import com.alvenix.utils.Utils;
import com.quarono.exception.NoteException;
import com.alvenix.qc.data.ResultBlockData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.utils.OperUtils;
import com.alvenix.utils.Const;
import java.io.File;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.alvenix.view.LoadDialog;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import com.alvenix.utils.BitmapUtils;
import com.alvenix.utils.ConfigUtils;
import com.alvenix.utils.UriTofile;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import android.database.Cursor;
import com.alvenix.data.SampleResSqlData;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import com.alvenix.data.QcSqlData;
import com.alvenix.time.utils.ScreenInfo;
import java.util.Calendar;
import org.json.JSONObject;
import android.content.pm.PackageInfo;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.ResolutionUtil;
import com.alvenix.data.ResultStatusData;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import java.util.TimerTask;

public 
class AnswerActivity extends BaseActivity {

	private static final String TAG = "AnswerActivity";

	/**
	 * Result cell of the URL lookup in progress; handler_Http writes the server reply or the error
	 * text into it when the background request finishes.
	 */
	TextView tempUrlTextView;
	TextView cqTitleTextView, noteTextView, indexCqTextView, numCqTextView, clearTextView, timeTextView;// 标题 说明 当前题目
																 // 总题目 取消选择

	ImageView pauseImageView, resetRecordImageView;

	LinearLayout answerLayout, contentLayout, bottomLayout;// 答题区域

	/**
	 * Application object shared with other screens; holds the loaded sections (qcDatas),
	 * projectData limits, USER and the login values used by clickUrl.
	 */
	AppApplication app;

	/**
	 * Fields year through min are filled by initTime from Calendar; month is zero-based as
	 * Calendar.MONTH returns it, so showInterruptPop adds 1 when displaying it.
	 */
	int year = 0;

	int month = 0;

	int day = 0;

	int hour = 0;

	int min = 0;

	/**
	 * Output file for the IMAGE_CAPTURE intent. It is kept across activity recreation by
	 * onSaveInstanceState. When it is empty after the camera returns, onActivityResult treats the
	 * photos as unknown and polls the gallery instead.
	 */
	String photoPath;

	/**
	 * Fake view ids from radioId to urlId are handed to JudgeRules.createBlock for generated
	 * cells, and onClickListener routes them in the same switch as the R.id values, so they must
	 * stay distinct from every R.id handled there.
	 */
	private static final int radioId = 0;

	private static final int dateId = 1;

	private static final int timeId = 2;

	private static final int clearId = 3;

	private static final int urlId = 4;

	// GridView
	GridView srcGridView;

	/**
	 * Shows the read-only reference media of the current page (srcs); the same adapter backs the
	 * question grid and the begin and end page grids.
	 */
	SrcAdapter srcAdapter;

	/**
	 * Shows the current answer's attachments (upLoadSrcs) with delete enabled; its delete callback
	 * removes both the list entry and the file or gallery record.
	 */
	SrcAdapter srcUpLoadAdapter;

	/**
	 * Attachments of the question on screen. createCq clears the list, fillQc refills it from the
	 * saved answer, and saveCqData2Json sorts the entries by file extension into the pic, video
	 * and record fields.
	 */
	List<String> upLoadSrcs = new ArrayList<>();

	/**
	 * Reference media paths for the page now shown, resolved through CommonUtils.getQCSrcPath;
	 * findCq, showBeginQc and showEndQc each rebuild the list.
	 */
	List<String> srcs = new ArrayList<>();

	List<String> trackDatas;

	QcData qcLastData;

	/**
	 * Section that owns the page on screen; findCq, showBeginQc and showEndQc replace it, and its
	 * begin action decides whether whole-questionnaire recording is used.
	 */
	QcData qcNowData;

	/**
	 * Definition of the question on screen, set by findCq once the id has been found in
	 * app.qcDatas.
	 */
	CqData cqNowData;

	// 当前的cqViewData
	CqViewData cqViewData;

	/**
	 * Scratch view data passed to JudgeRules.isIntegrity when findCq checks whether a saved answer
	 * is complete during a replay jump.
	 */
	CqViewData cqViewJumpData = new CqViewData();

	// 当前的ResultQcData
	ResultQcData resultQcData = new ResultQcData();

	/**
	 * Saved answer for the question on screen, or null if it has never been saved. findCq looks it
	 * up, and saveCqData2Json replaces it with the freshly built result.
	 */
	ResultCqData resultCqData;

	/**
	 * The same list object as resultQcData.getCq() (setDefaultSample links them), so adding or
	 * removing entries here changes the document that gets serialised.
	 */
	List<ResultCqData> resultCqDatas;

	SampleSqlData sampleSqlData = null;

	/**
	 * Block views of the question on screen; it is the very list set on cqViewData, so createBlock
	 * fills both at once.
	 */
	List<BlockViewData> blockViewDatas;

	List<QcRecordData> qcRecordDatas = new ArrayList<>();// 所有的录音备份

	List<QcRecordData> qcTempRecordDatas = new ArrayList<>();// 当前题目录音记录

	List<JournalData> journalDatas = new ArrayList<>();

	LogicUtils logicUtils = new LogicUtils();

	/**
	 * Id of the question answered just before the current one. findCq writes the new id into that
	 * answer's nextQcId, and getJumpCq uses it to find the next member of a random group.
	 */
	String previousResultCqId = "";

	String realCqId = "";

	/**
	 * Question id restored from savedInstanceState. fillQc merges tempUpLoadSrcs only into this
	 * question, and getAllQcJson resumes by replay when it is non-empty.
	 */
	String cqId;// 当前的cqId

	/**
	 * Navigation trail in visiting order. Each entry holds a question id, a unique uuid, a
	 * snapshot of operMap taken on entry and an isAnswer flag. Loop questions (isMain "1") may
	 * appear more than once, so entries are told apart by uuid.
	 */
	ArrayList<OperMapIds> cqIds = new ArrayList<>();

	/**
	 * Script variables keyed by their "?name" strings. Action scripts, masks, default values and
	 * conditions read and write them, and undo replaces the whole content from a trail snapshot.
	 */
	Map<String, OperData> operMap = new HashMap<>();

	/**
	 * While true, the next saved answer is put at index 0 of resultCqDatas instead of at its
	 * natural place; both findCq and saveCqData2Json clear it after the first placement.
	 */
	boolean isFristCq = true;

	/**
	 * Fixed section order. sortQc keeps only sections with these ids in this order, and
	 * getDefaultNextCqIdFromEnd moves from one section's end page to the next letter's begin page.
	 */
	String[] qcIds = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	Gson gson = new Gson();

	Audio audio = new Audio();

	DatePop datePop = new DatePop();

	boolean isNowRecord = false;// 当前是否处于录音状态

	boolean isPauseInterrupt = false;// 是否暂停住录音

	boolean isShowMultimediaPop = false;// 是否显示了多媒体菜单

	/**
	 * Replaced in initValue by getImageSize before either adapter is built.
	 */
	int imageWidth = 200;// 设置图片默认宽度

	/**
	 * Which recorder is active: NotRecord, GlobalRecord or CqRecord. onPause and onResume start
	 * and stop NotificationService only for CqRecord while isNowRecord is set, and stopRecorder
	 * resets it to NotRecord.
	 */
	int recordStatus = NotRecord;

	private static final int NotRecord = 0;

	private static final int GlobalRecord = 1;// 全程录音

	private static final int CqRecord = 2;// 每题录音

	/**
	 * Attachments captured for the current question, kept beside upLoadSrcs. onCreate restores it
	 * from the saved "upLoadSrcs" list after recreation, and fillQc merges it back once the same
	 * question is shown again.
	 */
	List<String> tempUpLoadSrcs = new ArrayList<>();

	String lastQuestionID = "";// 上一个导航题ID

	// 读秒倒计时器
	MyTask task;

	/**
	 * Drives MyTask once a second while a per-question recording runs; stopTimer cancels it and
	 * also stops the recorder.
	 */
	Timer timer;

	TextView recordTimeTextView, titleBeginTextView, noteBeginTextView, titleEndTextView, noteEndTextView;

	GridView actBeginGridView, actEndGridView, actGridView;

	LinearLayout beginLayout, endLayout;

	ScrollView answerScrollView, beginScrollView;

	Button overAnserButton, beginButton, continuesButton;

	EditText otherContentEditText;

	PopupWindow popupWindow;

	/**
	 * Navigation mode marker. onActivityResult sets 1 after a NavigationActivity pick; findCq then
	 * turns 1 into 2, and on the next findCq a value above 1 lets checkNavigateNextJumpIsChange
	 * trim the trail before resetting to 0. previousQuestion sets -1000 so that findCq does not
	 * append a new loop entry while going back.
	 */
	int navStatus_loop = 0;

	/**
	 * findLocationFromIds and setAnswerFromIds prefer this uuid and update it when it no longer
	 * points at cqNowData.
	 */
	String currentSubjectTrackUUID = "";// 当前主题的UUID

	/**
	 * Filled in findCq for questions whose save flag is "1", after createCq. Merge blocks copy
	 * cells from these cached views, and findCq first jumps to any merge source missing here.
	 */
	Map<String, BlockViewData> subjectBlockViewDataMap = new HashMap<>();// 主题数据缓存

	WheelMain wheelMain;

	/**
	 * urlQuery holds the "result" field of the last URL lookup and urlSearch becomes "1" once a
	 * request has returned. findCq clears both, and saveCqData2Json passes them to
	 * JudgeRules.CheckUrl.
	 */
	String urlQuery = "";

	String urlSearch = "";

	ProgressBar progressBar;

	ProgressDialog pDialog_wait = null;// 加载中

	/**
	 * Set to 1 while a navigation step with its blank progress dialog runs; the navigation and
	 * media buttons ignore taps until pDialog_wait_dismiss sets it back to 0.
	 */
	int pDialog_wait_flag = 0;

	/**
	 * Request codes for startActivityForResult; video uses the literal 5, NavigationActivity 6 and
	 * the location settings screen 0.
	 */
	private static final int CAMERA = 1;

	private static final int RESULT_LOAD_IMAGE = 2;

	private static final int RESULT_LOAD_MAP = 3;

	private static final int RESULT_LOAD_IMAGE_ONE = 4;

	/**
	 * Camera launch time in seconds; getPicArr uses it as the lower bound of date_modified to find
	 * photos taken after the camera opened.
	 */
	long camera_call_startTime = 0;

	long camera_call_endTime = 0;

	/**
	 * true selects the still-image camera intents followed by gallery polling; it is set false
	 * after a polling or decoding failure, so the next openCamera uses IMAGE_CAPTURE with an
	 * explicit output file.
	 */
	boolean is_getPic_more = true;

	private String wholeRecordPath = "";

	boolean isStartrecord = false;

	String openTime = "";// 用户真正开始做题记录时间

	String startTime = "";// 用户开始某CQ答题的时间

	String endTime = "";// 用户结束某CQ答题的时间

	String endCorrection = "";// 作答时间修正情况

	/**
	 * Question id that a non-continuing end page returns to during replay; findCq sets it, and
	 * when it is empty showEndQc goes back to section A's begin page and marks the sample over.
	 */
	String jumpID = "";

	/**
	 * Any message makes it advance with nextQuestion(true). findCq sends one after auto-saving a
	 * complete replayed answer, so the move happens after the current findCq call has returned.
	 * The same handler also runs the delayed layout tasks.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LogUtils.logD(TAG, "handler 下一题");

			nextQuestion(true);

		}
	};

	/**
	 * Set by endCq so that reaching a non-continuing end page during the resulting replay does not
	 * redirect back to jumpID or the begin page.
	 */
	boolean isEndCq = false;

	boolean isAnswerChange = false;// 答案是否有真实改变

	/************************** OnClick LinstenerS ********************************************** */
	/************************** OnClick LinstenerS ********************************************** */
	/************************** OnClick LinstenerS ********************************************** */

	Random random = new Random();

	/**
	 * Central click router for the toolbar, the popups and the generated cells; generated cells
	 * are told apart by the fake ids radioId to urlId.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The switch mixes the fake cell ids 0 to 4 with layout ids, and the first matching
			// case wins.
			int id = view.getId();

			switch (id) {
			// Radio cells: JudgeRules.clickRadio updates the selection state in cqViewData.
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

				// Clear cells carry their block index as the view tag, stored as text and parsed
				// back here.
				clearSort(Integer.parseInt(String.valueOf(view.getTag())));

				break;
			case urlId:

				clickUrl(view);

				break;
			case R.id.backTextView:

				back();

				break;
			case R.id.srcImageView:

				// Ignored while a navigation step runs or the recording popup is open.
				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				showMultimediaPop();

				break;
			case R.id.menuImageView:

				// 显示样本信息
				Intent intent = new Intent(AnswerActivity.this, SamplePersonActivity.class);
				// Passes the sample's person record to SamplePersonActivity under the key
				// "persion".
				intent.putExtra("persion", sampleSqlData.getPersion());
				startActivity(intent);

				break;
			case R.id.gpsLayout:

				showGPSWebView();

				break;
			case R.id.continuesButton:

				// Runs the end page's continue action, or the next section when there is none.
				endQc(false, false);

				break;
			case R.id.overAnserButton:

				// A continuing end page only closes the screen; otherwise changeState stops
				// recording, marks the sample finished (state 3) and then closes.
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

				// The flag and the blank dialog block further navigation taps until
				// pDialog_wait_dismiss runs at the end of the move.
				pDialog_wait_flag = 1;

				pDialog_wait = ProgressDialog.show(AnswerActivity.this, "", "");

				previousQuestion(false, false, false);

				// A dummy question holds only conditions, so after stepping back onto one a second
				// step back is posted 20 ms later, once the first move has drawn its page.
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

				// beginQc(false, ...) is the user's own start, so a new sample is moved from state
				// 0 to 1 before the begin action runs.
				beginQc(false, false);

				// If the first question reached is a dummy one, it is skipped forward 20 ms later.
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

				// endCq saves the current answer and then replays forward through complete saved
				// answers.
				endCq();

				break;
			case R.id.clearTextView:

				if (pDialog_wait_flag == 1 || isShowMultimediaPop) {
					return;
				}

				// Clears the answer cells, sort numbers and attachment list of the current
				// question; nothing is saved until the user moves on.
				clearCq();

				break;

			case R.id.pauseImageView:

				// Pauses or resumes the per-question recording shown in the record popup.
				cqRecord();

				break;
			case R.id.resetRecordImageView:// 重置录音

				resetCqRecord();

				break;
			case R.id.picLayout:

				// On Android 6 and above the camera is not opened until permission exists; the tap
				// requests CAMERA and RECORD_AUDIO and returns, so the user taps again after
				// granting.
				if (Build.VERSION.SDK_INT >= 23) {

					if (ContextCompat.checkSelfPermission(AnswerActivity.this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(AnswerActivity.this,
								new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 100009);
						return;
					}
				}

				// Reached only when the camera permission is already held or not needed.
				openCamera();

				break;
			case R.id.fromPicLayout:

				// Opens the in-app multi-select album with a limit of 5 images.
				openFromPhono_muti();

				break;
			case R.id.interruptButton:

				interruptQc();

				break;
			case R.id.recordLayout:

				// A project recording limit of 0 or less turns the recording feature off.
				if (app.projectData.getRECODETIME() <= 0) {

					Toast.makeText(AnswerActivity.this, R.string.record_time_zero, Toast.LENGTH_SHORT).show();

					return;

				}

				String currentCqId = cqNowData.getId();// 当前cqId

				String nowTime = TimeUtils.getNowTime();

				// The journal entry is added before the permission check, so it is logged even
				// when the tap only requests permission.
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

				// Opens the record popup, which starts recording at once.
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

				// Stops the per-question and whole-questionnaire recorders before the video screen
				// starts; onActivityResult for request 5 restarts whole recording afterwards,
				// whatever the result.
				stopRecorder();

				String videoPath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this, sampleSqlData.getSAMPLEID()) + "/"
						+ System.currentTimeMillis() + ".mp4";
				// -1 means the question gives no numeric duration; the value is sent as a string
				// extra.
				int resDuration = -1;
				if (cqNowData.getResDuration() != null && !TextUtils.isEmpty(cqNowData.getResDuration())
						&& TextUtils.isDigitsOnly(cqNowData.getResDuration())) {
					resDuration = Integer.valueOf(cqNowData.getResDuration());
				}
				Intent videoIntent = new Intent(AnswerActivity.this, RecorderVideoActivity.class);
				videoIntent.putExtra("videoPath", videoPath);
				videoIntent.putExtra("resDuration", "" + resDuration);
				// The result comes back in onActivityResult under request code 5 with the saved
				// file's path in "path".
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

	/**
	 * Seconds recorded in the current per-question recording; resetCqRecord sets it to 0 and
	 * MyTask adds one each tick.
	 */
	int progress = 0;

	/**
	 * Writes the picked date text straight into the cell view at the given block and cell indexes;
	 * registered with datePop in initUI.
	 */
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

	/**
	 * Also sent to NavigationActivity as "isOver"; showEndQc sets it when a replay reaches the
	 * final end page.
	 */
	boolean isOver = false;// 用来判断该题是否做完.接着做该题

	/**
	 * Interruption reason chosen in the interrupt popup: 0 to 3, or -1 before any choice. The
	 * value is kept between popups and is also sent to GPSAmap as "type".
	 */
	int type = -1;

	/**
	 * Progress dialog used while locating and while the gallery poll processes photos; it is
	 * separate from pDialog_wait.
	 */
	ProgressDialog pDialog = null;

	String lat = "";// 纬度

	String lon = "";// 经度

	/**
	 * "true" when GPSAmap reported success; fillQc also sets it when the saved answer already has
	 * GPS text.
	 */
	String isOk_map = "";

	/**
	 * msg_map is the GPS text saved into the answer's gps field; msg_address is the address stored
	 * in the document and used for the position watermark.
	 */
	String msg_map = "", msg_address = "";

	/**
	 * Location attempts that failed in a row; the second failure shows the album-image popup and
	 * resets it to 0.
	 */
	int gpsFailedCount = 0;

	private LocationManager locationManager;

	/**
	 * One-shot listener for startCqLocation: after the first fix it removes itself, stores the
	 * coordinates and asks the user to pick a map screenshot from the album.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Status changes are only logged; they do not stop or restart the updates.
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

			// Coordinates are kept as strings so they can go into msg_map directly.
			lat = "" + location.getLatitude();
			lon = "" + location.getLongitude();

			LogUtils.logI(TAG, "lat = " + lat + " , lon = " + lon);

			// Five empty fields follow the coordinates: latitude 31.2 and longitude 121.5 give
			// "31.2,121.5;,;;;".
			msg_map = String.format("%s,%s;%s,%s;%s;%s;%s", lat, lon, "", "", "", "", "");

			// Removing the listener here limits each startCqLocation call to a single fix.
			locationManager.removeUpdates(locationListener);

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The popup's OK button (onClickListener_1) opens the single-image picker, and that
			// image is saved with a "gps" name.
			showPopWindow("定位提示-从相册选择一张定位图片",
					"你的GPS信息已记录,由于当前无法连接网络,无法在线生成当前位置的地图,故需要从相册选择一张包含有定位信息的图片(图片来源:打开地图软件,定位到当前位置，截屏保存为图片);"
							+ "同时尽量向督导报备下你的情况,否则有可能审核视为废样本!",
					true, onClickListener_1);
		}
	};

	/**
	 * Which kind of page is shown: begin, question or end. getDefaultNext dispatches on it, and
	 * the dummy-question checks only apply to QcLocationCq.
	 */
	int defaultQcLocation = QcLocationBegin;

	static final int QcLocationBegin = 1;

	static final int QcLocationCq = 2;

	static final int QcLocationEnd = 3;

	/**
	 * Encoder for whole-questionnaire recording; initValue creates it, startGlobalRecord starts
	 * it, and stopRecorder and interruptQc stop it.
	 */
	private static Mp3EncodeClient mp3EncodeClient;

	/**
	 * Loading dialog shown while stopCqRecord merges the recorded segments; the merge callback
	 * dismisses it.
	 */
	Dialog mLoading;

	/**
	 * Opens a preview of the tapped attachment with the whole attachment list available.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String src = upLoadSrcs.get(position);

			CommonUtils.showSrc(AnswerActivity.this, view, src, upLoadSrcs);

		}
	};


    /**
     * Same preview for the read-only reference media.
     */
    AdapterView.OnItemClickListener onSrClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String src = srcs.get(i);
            CommonUtils.showSrc(AnswerActivity.this, view, src, srcs);
        }
    };

    /**
     * Numbering for checkBoxSort cells: a newly checked cell receives the highest number in its
     * block plus one, so the numbers follow the order of tapping.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                CellPositionData cellPositionData = (CellPositionData)buttonView.getTag();
                BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData.getBlockPosition());
                CellViewData cellViewData = blockViewData.getCellViewData().get(cellPositionData.getCellPosition());
                // A cell that already has a number keeps it; fillQc relies on this by setting the
                // number before checking the box.
                if (!TextUtils.isEmpty(cellViewData.getCheckSortSelected()))
                    return;

                // Example: if other cells hold "1" and "3", the loop finds 3 and the new cell gets
                // "4"; with none set it gets "1".
                int sort = 0;
                for (CellViewData cellViewData1:blockViewData.getCellViewData()) {
                    if (!cellViewData1.getCellAttr().equals("checkBoxSort"))
                        continue;
                    String selectSort = cellViewData1.getCheckSortSelected();
                    if (TextUtils.isEmpty(selectSort)) continue;
                    // Values that are not numbers are skipped instead of breaking the numbering.
                    try {
                        int tempSort = Integer.valueOf(selectSort);
                        if (tempSort>sort)
                            sort = tempSort;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Unchecking is not handled here; numbers are removed only by clearSort or the row
                // and column clearing in onTouchListener.
                sort = sort+1;
                cellViewData.setCheckSortSelected(""+sort);
            }
        }
    };

    /**
     * When a spinner changes, every other option cell in the same block rebuilds its item list
     * from its dataRelation, and the changed spinner itself gets its configured font colour and
     * boldness.
     */
    AdapterView.OnItemSelectedListener onSelectItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                Spinner spinner = (Spinner)adapterView;
                if (spinner.getSelectedItem() != null) {
                    spinner.getSelectedItem().toString();
                }
                // The selected item's TextView is styled directly, so the style applies only to
                // the current display.
                TextView textView = (TextView)view;
                CellPositionData cellPositionData_o = (CellPositionData)(spinner.getTag());
                BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData_o.getBlockPosition());
                List<CellViewData> cellViewDatas = blockViewData.getCellViewData();
                for (CellViewData cellViewData1:cellViewDatas) {
                    // Only option cells take part; the cell whose position matches the changed
                    // spinner is styled and skipped.
                    if (cellViewData1.getCellAttr().equals("option")) {
                        CellPositionData cellPositionData = (CellPositionData)(cellViewData1.getView().getTag());
                        if (cellPositionData_o.getCellPosition() == cellPositionData.getCellPosition()) {
                            if (!cellViewData1.getFontColor().equals("")) {
                                textView.setTextColor(Color.parseColor(cellViewData1.getFontColor()));
                            }
                            if (cellViewData1.getFontBold().equals("true")) {
                                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            }
                            LogUtils.logI("AnswerActivity", "onItemSelected,fontColor:"+cellViewData1.getFontColor()+",fontBold:"+cellViewData1.getFontBold());
                            continue;
                        }
                        // The relation text is split by JudgeRules.judgeOptionVariable: the first
                        // element is a lookup key, the middle elements are inputs and the last is
                        // the value to preselect.
                        String dataRelation = cellViewData1.getDataRelation();
                        Spinner spinner1 = (Spinner)cellViewData1.getView();
                        LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,dataRelation: " + dataRelation);
                        List<String> variables = JudgeRules.judgeOptionVariable(dataRelation);
                        for (String str:variables) {
                            LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,dataRelation variable: " + str);
                        }
                        // Relations with fewer than two parts are left alone.
                        if (variables.size() >= 2) {
                            List<String> arrStr = new ArrayList<>();
                            // The loop skips the first and last elements. With
                            // ["city","?C1.2","?prov","?"] it reads "?C1.2" and "?prov".
                            for (int m = 0; m < variables.size() - 2; m++) {
                                String valiable = variables.get(m+1);
                                // Cell references drop the leading "?", map through the block's
                                // random order and read the cell text; any other name must be an
                                // operMap key.
                                if (valiable.startsWith("?C")) {
                                    String cellStr = valiable.substring(1);
                                    cellStr = JudgeRules.CellStr_Tranfer_CheckHasRand(cellStr, cqViewData);
                                    cellStr = String.format("%s|text", cellStr);
                                    String variableValue = JudgeRules.getViewData_OptionCell(AnswerActivity.this, cqViewData, cellStr);
                                    // A missing input stops collection, so arrStr keeps only the
                                    // values found up to that point.
                                    if (!variableValue.equals(""))
                                        arrStr.add(variableValue);
                                    else {
                                        LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,data relation cann't find variale(" + valiable + ") value!!!!");
                                        break;
                                    }
                                }else {
                                    if (operMap.containsKey(valiable)) {
                                        OperData operData = operMap.get(valiable);
                                        String oper = OperData.getVariableStr(operData);
                                        arrStr.add(oper);
                                    }
                                    else {
                                        LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,data relation cann't find variale(" + valiable + ") value!!!!");
                                        break;
                                    }
                                }
                            }
                            // Builds the cache key: key "city" with values "East" and "X" gives
                            // "city.East.X".
                            String remark = String.format("%s", variables.get(0));
                            for (String str:arrStr) {
                                remark = String.format("%s.%s", remark, str);
                            }
                            LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,dataRelation:"+dataRelation+",remark:"+remark+",cellPositionData_o.getRemark():"+cellPositionData.getRemark());
                            // options were already loaded for this relation
                            if (cellPositionData.getRemark()!=null&&cellPositionData.getRemark().equals(remark)) {
                                continue;
                            }
                            // Cleared before the lookup, so a failed lookup leaves no stale key
                            // that would skip the next attempt.
                            cellPositionData.setRemark("");

                            // Filled by JudgeRules.getQC_RootData with the option texts found in
                            // the section's ROOTDATA.
                            List<String> coditions = new ArrayList<>();
                            if (JudgeRules.getQC_RootData(qcNowData.getROOTDATA(), variables, arrStr, coditions)) {
                                // The last relation element names the option to preselect; "?"
                                // means none, and if the text appears several times the last match
                                // wins.
                                String select = variables.get(variables.size() - 1);
                                int position1 = -1;
                                for (int n = 0; n < coditions.size(); n++) {
                                    if (select.equals("?")) {
                                        continue;
                                    }
                                    if (select.equals(coditions.get(n))) {
                                        position1 = n;
                                    }
                                }
                                // The key is rebuilt from the same collected values and stored so
                                // that the next change with identical inputs keeps the list as it
                                // is.
                                remark = String.format("%s", variables.get(0));
                                for (int n = 0; n<arrStr.size(); n++) {
                                    String str = arrStr.get(n);
                                    remark = String.format("%s.%s", remark, str);
                                }

                                cellPositionData.setRemark(remark);
                                LogUtils.logI("isorc_global_tag", "OnItemSelectedListener, remark:"+remark);
                                //设置部分属性
                                ArrayAdapter arrayAdapter = (ArrayAdapter)spinner1.getAdapter();
                                // Replacing the adapter items changes the spinner in place;
                                // setSelection with animate false follows.
                                arrayAdapter.clear();
                                arrayAdapter.addAll(coditions);
                                // With no preselect match the first item is chosen.
                                if (position1 != -1 && position1 < coditions.size()) {
                                    spinner1.setSelection(position1, false);
                                }else {
                                    spinner1.setSelection(0, false);
                                }
                                // A saved answer overrides the preselection, but only for indexes
                                // 1 to count-1; a saved 0 leaves the choice made above.
                                String sampleCell = JudgeRules.getSampleData_OptionCell(resultCqData, cellPositionData.getBlockPosition(), cellPositionData.getCellPosition());
                                if (!sampleCell.equals("")) {
                                    int selectCell = Integer.valueOf(sampleCell);
                                    if (selectCell > 0 && selectCell < coditions.size()) {
                                        spinner1.setSelection(selectCell, false);
                                    }
                                }

                                ((ArrayAdapter) spinner1.getAdapter()).notifyDataSetChanged();
                            } else {
                                // On lookup failure the list is still replaced with whatever
                                // getQC_RootData left in coditions, which may be empty.
                                ArrayAdapter arrayAdapter = (ArrayAdapter)spinner1.getAdapter();
                                arrayAdapter.clear();
                                arrayAdapter.addAll(coditions);
                                ((ArrayAdapter) spinner1.getAdapter()).notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Receives the URL lookup result from clickUrl's thread on the main thread: what 1 is success,
     * 2 is failure, and both show msg.obj in the result cell.
     */
    Handler handler_Http = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These local values match the 1 and 2 that clickUrl passes to sendMessage.
            final int HTTP_REQ_SUC_MSG = 0x01;
            final int HTTP_REQ_FAIL_MSG = 0x02;

            Toast toast;
            switch (msg.what) {
                case HTTP_REQ_SUC_MSG:
                    toast = Toast.makeText(AnswerActivity.this, "获取信息成功,请认真核对信息", Toast.LENGTH_SHORT);
                    toast.show();
                    // On success the text shown is the server's "data" field.
                    tempUrlTextView.setText(msg.obj.toString());
                    break;
                case HTTP_REQ_FAIL_MSG:
                    toast = Toast.makeText(AnswerActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    toast.show();
                    tempUrlTextView.setText(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Before a touch is processed, clears the other cells in the touched cell's row (choose "h")
     * or column (choose "v") so that only one answer remains in that line. Returning false lets
     * the normal click and focus handling continue.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the press starts clearing; the rest of the gesture is ignored.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                CellPositionData cellPositionData = (CellPositionData)view.getTag();
                // Clearing goes ahead only when maxQuestion is 1 (or negative), or when it is 0
                // with a negative minQuestion; for example maxQuestion 3, or 0 with a minimum of 0
                // or more, returns at once.
                BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData.getBlockPosition());
                //0为无限制
                if ((blockViewData.getMaxQuestion()==0 && blockViewData.getMinQuestion()>=1)
                        || (blockViewData.getMaxQuestion()!=0 && blockViewData.getMaxQuestion()>1) ) {
                    return false;
                }else if (blockViewData.getMaxQuestion()==0 && blockViewData.getMinQuestion()==0) {
                    return false;
                }

                // Cells are stored row by row, so a row is col consecutive positions.
                if (blockViewData.getChoose().equals("h")) {
                    // Example: with 4 columns, touched position 6 is row 1 and the loop visits
                    // positions 4 to 7.
                    int row = cellPositionData.getCellPosition()/blockViewData.getCol();
                    int col = 0;
                    for (;col < blockViewData.getCol(); col++) {
                        int position = blockViewData.getCol()*row + col;
                        CellViewData cellViewData = blockViewData.getCellViewData().get(position);
                        // The touched cell is recognised by its tag position and left untouched.
                        if (cellViewData.getView().getTag() != null) {
                            CellPositionData cellPositionData_o = (CellPositionData) cellViewData.getView().getTag();
                            if (cellPositionData.getCellPosition() == cellPositionData_o.getCellPosition()) {
                                continue;
                            }
                        }
                        // Each cell type is reset its own way: radio image and flag, date text,
                        // spinner to item 0, checkbox, sort number, or input text and focus.
                        if (cellViewData.getCellAttr().trim().equals("radio")) {
                            ImageView imageView = (ImageView)cellViewData.getRadioView();
                            imageView.setImageResource(R.drawable.sample_un_check);
                            cellViewData.setRadioSelected("0");
                        }else if (cellViewData.getCellAttr().trim().equals("date")||cellViewData.getCellAttr().trim().equals("time")) {
                            ((TextView)cellViewData.getView()).setText("");
                        }else if (cellViewData.getCellAttr().trim().equals("option")) {
                            Spinner spinner = (Spinner)cellViewData.getView();
                            int count = ((ArrayAdapter)spinner.getAdapter()). getCount();
                            if (count > 0) {
                                spinner.setSelection(0, false);
                            }
                        }else if (cellViewData.getCellAttr().trim().equals("check")) {
                            CheckBox checkBox = (CheckBox)cellViewData.getView();
                            checkBox.setChecked(false);
                        }else if (cellViewData.getCellAttr().trim().equals("checkBoxSort")) {
                            RadioButton checkBox = (RadioButton)cellViewData.getView();
                            checkBox.setChecked(false);
                            cellViewData.setCheckSortSelected("");
                        }else if (cellViewData.getCellAttr().trim().equals("editText")||
                                cellViewData.getCellAttr().trim().equals("intInput")||
                                cellViewData.getCellAttr().trim().equals("doubleInput")||
                                cellViewData.getCellAttr().trim().equals("numberInput")){
                            EditText editText = (EditText)cellViewData.getView();
                            editText.setText("");
                            editText.clearFocus();
                        }
                    }
                }else if (blockViewData.getChoose().equals("v")) {
                    // Example: with 4 columns, touched position 6 is column 2 and the loop visits
                    // positions 2, 6, 10 and so on for each row.
                    int col = cellPositionData.getCellPosition() % blockViewData.getCol();
                    int row = 0;
                    for (; row < blockViewData.getRow(); row++) {
                        int position = blockViewData.getCol() * row + col;
                        CellViewData cellViewData = blockViewData.getCellViewData().get(position);
                        if (cellViewData.getView().getTag() != null) {
                            CellPositionData cellPositionData_o = (CellPositionData) cellViewData.getView().getTag();
                            if (cellPositionData.getCellPosition() == cellPositionData_o.getCellPosition()) {
                                continue;
                            }
                        }
                        if (cellViewData.getCellAttr().equals("radio")) {
                            ImageView imageView = (ImageView) cellViewData.getRadioView();
                            imageView.setImageResource(R.drawable.sample_un_check);
                            cellViewData.setRadioSelected("0");
                        }else if (cellViewData.getCellAttr().trim().equals("date")||cellViewData.getCellAttr().trim().equals("time")) {
                            ((TextView)cellViewData.getView()).setText("");
                        }else if (cellViewData.getCellAttr().trim().equals("option")) {
                            Spinner spinner = (Spinner)cellViewData.getView();
                            int count = ((ArrayAdapter)spinner.getAdapter()). getCount();
                            if (count > 0) {
                                spinner.setSelection(0, false);
                            }
                        }else if (cellViewData.getCellAttr().trim().equals("check")) {
                            CheckBox checkBox = (CheckBox)cellViewData.getView();
                            checkBox.setChecked(false);
                        }else if (cellViewData.getCellAttr().trim().equals("checkBoxSort")) {
                            RadioButton checkBox = (RadioButton)cellViewData.getView();
                            checkBox.setChecked(false);
                            cellViewData.setCheckSortSelected("");
                        }else if (cellViewData.getCellAttr().trim().equals("editText")||
                                cellViewData.getCellAttr().trim().equals("intInput")||
                                cellViewData.getCellAttr().trim().equals("doubleInput")||
                                cellViewData.getCellAttr().trim().equals("numberInput")){
                            // The same skip check is repeated before input cells are cleared.
                            if (cellViewData.getView().getTag() != null) {
                                CellPositionData cellPositionData_o = (CellPositionData) cellViewData.getView().getTag();
                                if (cellPositionData.getCellPosition() == cellPositionData_o.getCellPosition()) {
                                    continue;
                                }
                            }
                            EditText editText = (EditText)cellViewData.getView();
                            editText.setText("");
                            editText.clearFocus();
                        }
                    }
                }
            }
            // The touch is never consumed here.
            return false;
        }
    };

    /**
     * Buttons of the GPS fallback popup: OK opens the single-image album picker.
     */
    View.OnClickListener onClickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancelButton:
                    popupWindow.dismiss();
                    break;
                case R.id.sureButton:
                    // The picked image returns under RESULT_LOAD_IMAGE_ONE and is saved with a
                    // "gps" name.
                    openFromPhono();
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Buttons of the whole-recording prompt shown on the begin page.
     */
    View.OnClickListener onClickListener_wholeRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancelButton:
                    // Declining the recording closes the questionnaire.
                    finish();
                    break;
                case R.id.sureButton:
                    popupWindow.dismiss();
                    // Accepting starts the GR file and journals it under the section id.
                    isStartrecord = true;
                    startGlobalRecord(qcNowData.getId());
                    JournalData journalData = new JournalData("startrecord", qcNowData.getId(), TimeUtils.getNowTime());
                    journalDatas.add(journalData);
                    break;
            }
        }
    };

    /**
     * Registered on generated input cells so that row heights follow the text as it grows.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // re-measure row heights once the new text has been laid out
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setViewRowMaxHight();
                }
            }, 20L);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views exist by the time the base class's
        // creation code runs.
        setContentView(R.layout.activity_answer);

        super.onCreate(savedInstanceState);
        // After recreation the question id, camera output path and pending attachment list are
        // restored; fillQc and onActivityResult use them later.
        if (savedInstanceState != null) {
            LogUtils.logI("AnswerActivity", "savedInstanceState");
            try {
                cqId = savedInstanceState.getString("cqId");
                photoPath = savedInstanceState.getString("photoPath");
                tempUpLoadSrcs = (List<String>) savedInstanceState
                        .getSerializable("upLoadSrcs");
                LogUtils.logD("AnswerActivity", "cqId = " + cqId);
                LogUtils.logD("AnswerActivity", "photoPath = " + photoPath);
                LogUtils.logD("AnswerActivity", "savedInstanceState tempUpLoadSrcs.size() = "
                        + tempUpLoadSrcs.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Three permission groups are requested under separate request codes, each only if its key
        // permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES};
                ActivityCompat.requestPermissions(this, permissions, 100009);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
                ActivityCompat.requestPermissions(this, permissions, 100010);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE)!= PackageManager.PERMISSION_GRANTED)
            {
                String[] permissions = new String[]{Manifest.permission.FOREGROUND_SERVICE};
                ActivityCompat.requestPermissions(this, permissions, 100011);
            }
        }
    }

    /**
     * Saves what onCreate restores: the camera path (only when set), the current attachments and
     * the current question id.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            LogUtils.logD("AnswerActivity", "onSaveInstanceState");
            if (!TextUtils.isEmpty(photoPath)) {
                LogUtils.logD("AnswerActivity", "photoPath save");
                outState.putString("photoPath", photoPath);
            }
            // The attachment list is restored as tempUpLoadSrcs and merged back by fillQc.
            outState.putSerializable("upLoadSrcs", (Serializable) upLoadSrcs);
            if (cqNowData != null) {
                LogUtils.logD("AnswerActivity", "save cqId = " + cqNowData.getId());
                outState.putString("cqId", cqNowData.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Finds the views and attaches onClickListener; initValue uses these views, so this must run
	 * first.
	 */
	@Override
	public void initUI() {
		beginScrollView = (ScrollView) findViewById(R.id.beginScrollView);
		answerScrollView = (ScrollView) findViewById(R.id.answerScrollView);

		ImageView menuImageView = (ImageView) findViewById(R.id.menuImageView);
		menuImageView.setOnClickListener(onClickListener);
		menuImageView.setVisibility(View.VISIBLE);

		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.sample);

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

		clearTextView = (TextView) findViewById(R.id.clearTextView);
		clearTextView.setOnClickListener(onClickListener);

		ImageView srcImageView = (ImageView) findViewById(R.id.srcImageView);
		srcImageView.setOnClickListener(onClickListener);

		TextView lastQuestionTextView = (TextView) findViewById(R.id.lastQuestionTextView);
		lastQuestionTextView.setOnClickListener(onClickListener);

		TextView navigationTextView = (TextView) findViewById(R.id.navigationTextView);
		navigationTextView.setOnClickListener(onClickListener);

		TextView nextQuestionTextView = (TextView) findViewById(R.id.nextQuestionTextView);
		nextQuestionTextView.setOnClickListener(onClickListener);

		TextView previousQuestionTextView = (TextView) findViewById(R.id.previousQuestionTextView);
		previousQuestionTextView.setOnClickListener(onClickListener);

		cqTitleTextView = (TextView) findViewById(R.id.cqTitleTextView);
		indexCqTextView = (TextView) findViewById(R.id.indexCqTextView);

		titleBeginTextView = (TextView) findViewById(R.id.titleBeginTextView);
		titleEndTextView = (TextView) findViewById(R.id.titleEndTextView);
		noteEndTextView = (TextView) findViewById(R.id.noteEndTextView);
		noteBeginTextView = (TextView) findViewById(R.id.noteBeginTextView);

		actGridView = (GridView) findViewById(R.id.actGridView);
		srcGridView = (GridView) findViewById(R.id.srcGridView);

		actBeginGridView = (GridView) findViewById(R.id.actBeginGridView);
		actEndGridView = (GridView) findViewById(R.id.actEndGridView);

		// Date picks are written into the tapped cell by onDateClickListener.
		datePop.setOnTimeClickListener(onDateClickListener);

		beginLayout = (LinearLayout) findViewById(R.id.beginLayout);
		answerLayout = (LinearLayout) findViewById(R.id.answerLayout);
		endLayout = (LinearLayout) findViewById(R.id.endLayout);

		beginButton = (Button) findViewById(R.id.beginButton);
		beginButton.setOnClickListener(onClickListener);

		continuesButton = (Button) findViewById(R.id.continuesButton);
		continuesButton.setOnClickListener(onClickListener);

		overAnserButton = (Button) findViewById(R.id.overAnserButton);
		overAnserButton.setOnClickListener(onClickListener);

		numCqTextView = (TextView) findViewById(R.id.numCqTextView);
		noteTextView = (TextView) findViewById(R.id.noteTextView);
	}

	/**
	 * Sets up adapters, loads the sample and questionnaire, journals the start and handles
	 * whole-questionnaire recording; it needs the views found by initUI.
	 */
	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		// The width must be known before the adapters are built, because both receive imageWidth.
		getImageSize();

		// One adapter serves all three reference grids, since only one page is visible at a time.
		srcAdapter = new SrcAdapter(AnswerActivity.this, srcs, imageWidth,
				false);
		srcGridView.setAdapter(srcAdapter);
		srcGridView.setOnItemClickListener(onSrClickListener);
		actBeginGridView.setAdapter(srcAdapter);
		actBeginGridView.setOnItemClickListener(onSrClickListener);
		actEndGridView.setAdapter(srcAdapter);
		actEndGridView.setOnItemClickListener(onSrClickListener);

		// The second adapter is created with delete enabled for answer attachments.
		srcUpLoadAdapter = new SrcAdapter(AnswerActivity.this, upLoadSrcs,
				imageWidth, true);
		srcUpLoadAdapter.setOnDeleteListener(new SrcAdapter.OnDeleteListener() {
			@Override
			public void delete(int position) {
				LogUtils.logI("AnswerActivity",
						"srcUpLoadAdapter.setOnDeleteListener, delete,position:"
								+ position);
				// Ignores positions that no longer exist in the list. The file itself is deleted too.
				if (position < upLoadSrcs.size()) {
					DeleteImage(upLoadSrcs.get(position));
					upLoadSrcs.remove(position);
					srcUpLoadAdapter.notifyDataSetChanged();
				}
			}
		});

		actGridView.setAdapter(srcUpLoadAdapter);
		actGridView.setOnItemClickListener(onItemClickListener);

		// The sample must be loaded first, since getAllQcJson checks resultCqDatas to decide
		// whether to resume.
		setDefaultSample();

		// A "test_resource_qc" launch loads a bundled test questionnaire instead of the stored
		// ones.
		String qcType = (String) getIntent().getSerializableExtra("QCType");
		if (qcType != null && qcType.equals("test_resource_qc")) {
			getTestQcJson();
		} else {
			getAllQcJson();
		}

		// Two journal entries are added on every open, including resumed ones.
		JournalData journalData = new JournalData("问卷展开", "",
				TimeUtils.getNowTime());
		journalDatas.add(journalData);
		journalData = new JournalData("问卷开始", "", TimeUtils.getNowTime());
		journalDatas.add(journalData);

		// Created after the questionnaire has loaded, so qcNowData is known for the recording
		// check that follows.
		mp3EncodeClient = new Mp3EncodeClient(AnswerActivity.this);
		//following code is to check whether to show popwindow of record.
		if (qcNowData != null
				&& qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
			// On the begin page the user is asked first; when a resume has already moved past it,
			// recording starts at once.
			if (beginLayout.getVisibility() == View.VISIBLE) {
				// The prompt is posted 500 ms later instead of being shown directly from
				// initValue.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						showPopWindow("全程录音", "当前问卷需要全程录音,是否继续执行？", false, onClickListener_wholeRecord);						
					}
				}, 500L);					
			} else {
				// No prompt here, so refusing is not possible once a resumed sample is past the
				// begin page.
				isStartrecord = true;
				startGlobalRecord(qcNowData.getId());
				JournalData journalDataGlobalStart = new JournalData(
						"startrecord", qcNowData.getId(),
						TimeUtils.getNowTime());
				journalDatas.add(journalDataGlobalStart);
			}
		}
	}

	/**
	 * Starts a new whole-questionnaire MP3 named "GR" plus the current time and records its path
	 * in the document straight away, so the file is listed even if the screen closes without a
	 * save. Each call adds another entry, so one sample can have several GR files.
	 */
	private void startGlobalRecord(String qcid) {
		// Any running recorder is stopped first, so only one recording owns the microphone.
		stopRecorder();
		recordStatus = GlobalRecord;
		String wholeRecordName = "GR"
				+ TimeUtils.getNowTimeForService()
				+ ".mp3";
		wholeRecordPath = SDUtils.getSAMPLEDiskDir(this,
				sampleSqlData.getSAMPLEID())
				+ "/" + wholeRecordName;
		// recordStatus is already GlobalRecord at this point, which keeps onPause from starting
		// the per-question notification.
		mp3EncodeClient.start(wholeRecordPath);
		QcRecordData qcRecordData = new QcRecordData();
		qcRecordData.setPath(wholeRecordPath);
		qcRecordData.setQcId(qcid);
		qcRecordDatas.add(qcRecordData);
		// The document's record list is the same list as qcRecordDatas.
		resultQcData.setRecord(qcRecordDatas);
		LogUtils.logI("AnswerActivity",
				"开始全程录音：qcTempRecordDatas.add(qcRecordData), Path:"
						+ wholeRecordPath);
		// Only the content column is written; state and time stay unchanged.
		String resultJson = gson.toJson(resultQcData);
		
		ContentValues values = new ContentValues();
		values.put("content", resultJson);
		DataSupport.update(SampleSqlData.class, values,
				sampleSqlData.getId());
	}

	/**
	 * Steps back one entry in cqIds, restoring the variables as they were when that entry was
	 * created. isNavagateBackCqId instead goes to the nearest earlier question outside a random
	 * group without restoring variables, and isNeedLoopback drops the newest trail entry.
	 */
	private void previousQuestion(boolean isNavJump,
			boolean isNavagateBackCqId, boolean isNeedLoopback) {
		// The position is found by the current uuid first, so for a loop question the right
		// occurrence is used.
		int nowIndex = findLocationFromIds();
		LogUtils.logD("AnswerActivity", "previousQuestion : isJump = " + isNavJump
				+ " , isReturn = " + isNavagateBackCqId + " , isRemove = "
				+ isNeedLoopback + ",nowIndex = " + nowIndex);
		// At the first entry there is nothing to go back to; only the busy dialog is closed.
		if (nowIndex == 0) {
			pDialog_wait_dismiss();
			return;
		}
		// Going back to the first entry leaves no previous answer for nextQcId.
		if (nowIndex == 1) {
			if (!isNavagateBackCqId) {
				previousResultCqId = "";
			}
			String subjectId = cqIds.get(0).getCqId();

			if (!isNavagateBackCqId) {
				undo(0);
			}
			// Removes the newest trail entry, not the one being left.
			if (isNeedLoopback) {
				cqIds.remove(cqIds.size() - 1);
			}
			// -1000 tells findCq that this move goes backwards.
			navStatus_loop = -1000;
			currentSubjectTrackUUID = cqIds.get(0).getUuid();
			findCq(subjectId, isNavJump, isNavagateBackCqId, false);
			return;
		} else {
			String subjectId = "";
			// The group route keeps the current variables and does not change
			// currentSubjectTrackUUID.
			if (isNavagateBackCqId) {
				subjectId = findLastNotGroupId();
			} else {
				// Example: trail Q1, Q2, Q3 with Q3 at index 2; the target is Q2, variables come
				// from entry 1, and previousResultCqId becomes Q1.
				subjectId = cqIds.get(nowIndex - 1).getCqId();
				currentSubjectTrackUUID = cqIds.get(nowIndex - 1).getUuid();
				int index = nowIndex - 1;
				index = index < 0 ? 0 : index;
				undo(index);
				// The index is floored at 0, so from index 1 the previous id becomes the first
				// entry's own id.
				index = nowIndex - 2;
				index = index < 0 ? 0 : index;
				previousResultCqId = cqIds.get(index).getCqId();

			}
			if (isNeedLoopback) {
				cqIds.remove(cqIds.size() - 1);
			}
			navStatus_loop = -1000;
			findCq(subjectId, isNavJump, isNavagateBackCqId, false);
			return;
		}
	}

	/**
	 * Replaces the live variables with the snapshot stored in the trail entry at nowIndex.
	 */
	private void undo(int nowIndex) {
		operMap.clear();
		// putAll copies the map entries, so the OperData objects themselves are shared between the
		// snapshot and operMap afterwards, unlike operMapDeepCopy.
		operMap.putAll(cqIds.get(nowIndex).getOperMap());
		LogUtils.logD("AnswerActivity",
				"还原变量,position = " + nowIndex + " , cqId = " + cqIds.get(nowIndex).getCqId());
		printlnVar(cqIds.get(nowIndex).getCqId());
	}
	
	
	/**
	 * Returns the nearest trail id, at or before the current question's first trail position,
	 * whose question has an empty groupId; returns null if there is none.
	 */
	private String findLastNotGroupId() {
		int position = 0;
		for (int i = 0; i < cqIds.size(); i++) {
			String subjectId = cqIds.get(i).getCqId();
			LogUtils.logI("AnswerActivity", "findLastNotGroupId,subjectId: " + subjectId);
			if (cqNowData.getId().equals(subjectId)) {
				position = i;
				break;
			}
		}
		LogUtils.logI("AnswerActivity", "findLastNotGroupId,location = "
		+ position);
		// The search includes the current position, so a current question outside any group
		// returns its own id.
		for (int i = position; i >= 0; i--) {
			Iterator<QcData> it = app.qcDatas.iterator();
			while (it.hasNext()) {
				QcData qcData = it.next();
				Iterator<CqData> cqs = qcData.getCq().iterator();
				while (cqs.hasNext()) {
					CqData cq = cqs.next();
					if (cq.getId().equals(cqIds.get(i).getCqId())
							&& TextUtils.isEmpty(cq.getGroupId())) {
						return cq.getId();
					}
				}
			}
		}
		// Callers pass this to findCq, so a null here reaches findCq's id checks.
		return null;
	}

	/**
	 * Returns the trail index of the question on screen and keeps currentSubjectTrackUUID pointing
	 * at that entry.
	 */
	private int findLocationFromIds() {
		String subjectId = "";

		int index = -1;
		for (int i = 0; i < cqIds.size(); i++) {
			// index follows i, so when no uuid matches it ends at size-1 while subjectId stays
			// empty.
			index++;
			if (cqIds.get(i).getUuid().equals(currentSubjectTrackUUID)) {
				subjectId = cqIds.get(i).getCqId();
				break;
			}
		}

		// The uuid still points at the current question: its index is returned unchanged.
		if (subjectId.equals(cqNowData.getId()))
			return index;

		// Otherwise the id is searched: a normal question takes its first occurrence, a loop
		// question its last, and the uuid is updated to match.
		if (checkQidIsLoop(cqNowData.getId()) == false) {
			for (int i = 0; i < cqIds.size(); i++) {
				if (cqIds.get(i).getCqId().equals(cqNowData.getId())) {
					currentSubjectTrackUUID = cqIds.get(i).getUuid();
					return i;

				}
			}
		} else {
			// the question occurs more than once: take its last occurrence
			for (int i = cqIds.size() - 1; i >= 0; i--) {
				if (cqIds.get(i).getCqId().equals(cqNowData.getId())) {
					currentSubjectTrackUUID = cqIds.get(i).getUuid();
					return i;
				}
			}

		}

		// Same as the first-occurrence search; it only runs when the id is absent, and then 0 is
		// returned.
		for (int i = 0; i < cqIds.size(); i++) {
			if (cqIds.get(i).getCqId().equals(cqNowData.getId())) {
				return i;
			}
		}

		// A question not in the trail is treated as the first entry.
		return 0;
	}

	/**
	 * Marks the current question's trail entry as answered, choosing the entry the same way
	 * findLocationFromIds does, so the saved track includes it.
	 */
	private void setAnswerFromIds() {
		String subjectId = "";
		OperMapIds operMapIds = null;

		// uuids are unique, so at most one entry matches even without a break.
		for (int i = 0; i < cqIds.size(); i++) {
			if (cqIds.get(i).getUuid().equals(currentSubjectTrackUUID)) {
				subjectId = cqIds.get(i).getCqId();
				operMapIds = cqIds.get(i);
			}

		}

		// subjectId equals the current id only if a uuid matched, so operMapIds is not null here.
		if (subjectId.equals(cqNowData.getId())) {
			operMapIds.setIsAnswer(true);
			LogUtils.logI(
					"AnswerActivity",
					"setIsAnswer(true),qid："
							+ operMapIds.getCqId()
							+ ",uuid:"
							+ operMapIds.getUuid());
			return;
		}

		if (checkQidIsLoop(cqNowData.getId()) == false) {
			for (int i = 0; i < cqIds.size(); i++) {
				if (cqIds.get(i).getCqId().equals(cqNowData.getId())) {
					currentSubjectTrackUUID = cqIds.get(i).getUuid();
					OperMapIds operMapIds2 = cqIds.get(i);
					operMapIds2.setIsAnswer(true);
					LogUtils.logI(
							"AnswerActivity",
							"setIsAnswer(true),qid："
									+ operMapIds2.getCqId()
									+ ",uuid:"
									+ operMapIds2.getUuid());
					return;

				}
			}
		} else {
			for (int i = cqIds.size() - 1; i >= 0; i--) {
				if (cqIds.get(i).getCqId().equals(cqNowData.getId())) {
					currentSubjectTrackUUID = cqIds.get(i).getUuid();
					OperMapIds operMapIds2 = cqIds.get(i);
					operMapIds2.setIsAnswer(true);
					LogUtils.logI(
							"AnswerActivity",
							"setIsAnswer(true),qid："
									+ operMapIds2.getCqId()
									+ ",uuid:"
									+ operMapIds2.getUuid());
					return;
				}
			}

		}

		// Reached only when the current id is absent; then nothing is marked.
		for (int i = 0; i < cqIds.size(); i++) {
			if (cqIds.get(i).getCqId().equals(cqNowData.getId())) {
				currentSubjectTrackUUID = cqIds.get(i).getUuid();
				OperMapIds operMapIds2 = cqIds.get(i);
				operMapIds2.setIsAnswer(true);
				LogUtils.logI(
						"AnswerActivity",
						"setIsAnswer(true),qid："
								+ operMapIds2.getCqId()
								+ ",uuid:"
								+ operMapIds2.getUuid());
				return;
			}
		}
	}

	/**
	 * After a NavigationActivity jump, moving forward to a question other than the next trail
	 * entry drops every entry after the current one.
	 */
	private void checkNavigateNextJumpIsChange(String subjectId) {
		if (cqNowData == null) {
			return;
		}
		// Only active while navStatus_loop is above 1, which the navigation result and findCq set
		// up.
		if (navStatus_loop > 1) {
			int index = findLocationFromIds();
			index++;
			// Example: trail Q1, Q2, Q3, now on Q1 and going to Q5; entry 1 is Q2, not Q5, so the
			// trail becomes just Q1.
			if (index < cqIds.size()
					&& !cqIds.get(index).getCqId().equals(subjectId)) {
				// keep the navigation only up to the current question
				ArrayList<OperMapIds> arrayList = new ArrayList<OperMapIds>();
				boolean isSave = false;
				for (OperMapIds mapIdsStr : cqIds) {
					arrayList.add(mapIdsStr);
					if (mapIdsStr.getUuid().equals(currentSubjectTrackUUID)) {
						isSave = true;
						break;
					}
				}
				// The trail is left alone if the current uuid is not found.
				if (isSave == true) {
					cqIds.clear();
					cqIds.addAll(arrayList);
				}
				return;
			}

		}
	}

	/**
	 * Jumps to the first trail entry with this id, or to entry 0 when it is absent.
	 */
	@SuppressWarnings("unused")
	private void navigationId(String subjectId) {
		int position = 0;
		for (int i = 0; i < cqIds.size(); i++) {
			if (cqIds.get(i).getCqId().equals(subjectId)) {
				position = i;
				break;
			}
		}
		backCqId(position);

	}

	/**
	 * Re-enters the trail entry at position with its stored variables and its predecessor as
	 * previous answer, without replay.
	 */
	private void backCqId(int position) {
		if (position == 0) {
			previousResultCqId = "";
			String subjectId = cqIds.get(position).getCqId();
			undo(position);
			findCq(subjectId, false, false, false);
		} else {

			String subjectId = cqIds.get(position).getCqId();

			// 这里也要还原
			undo(position);

			// The predecessor becomes previousResultCqId, so its nextQcId points here again after
			// findCq.
			previousResultCqId = cqIds.get(position - 1).getCqId();

			findCq(subjectId, false, false, false);
		}
		return;
	}

	private void printlnVar(String subjectId) {
		for (int i = 0; i < cqIds.size(); i++) {
			for (Map.Entry<String, OperData> entry : cqIds.get(i).getOperMap()
					.entrySet()) {
			}
		}

		for (Map.Entry<String, OperData> entry : operMap.entrySet()) {
		}
	}

	private void printlnNavigation() {
		for (int i = 0; i < cqIds.size(); i++) {
			System.out.println(cqIds.get(i).getCqId());
		}
	}

	/**
	 * Snapshot for a new trail entry: each value is cloned with cloneCopy, so later variable
	 * changes do not reach the stored copy.
	 */
	private void operMapDeepCopy(Map<String, OperData> desOperMap) {
		for (String key : operMap.keySet()) {
			desOperMap.put(key, operMap.get(key).cloneCopy());
		}
	}

    /**
     * Shows the page for id. Ids containing ".E" or ".B" open an end or begin page; any other id
     * is a question. With isJump set, a question that already has a complete saved answer is not
     * shown but replayed: its answer stays, the trail is updated and the next step runs through
     * handler. isReturn skips trail changes, and isChange resets isOver.
     */
    private void findCq(String id, Boolean isJump, boolean isReturn, boolean isChange) {
        LogUtils.logI("AnswerActivity", "findCq,id:" + id + "，isJump:" + isJump + ",isReturn = " + isReturn + ",isChange = " + isChange + ",previousResultCqId:" + previousResultCqId);
        // Each page shown starts new open, start and correction times, and clears the URL lookup
        // state.
        openTime = startTime = endCorrection = TimeUtils.getNowTime();
        urlQuery = urlSearch = "";

        // Example: "A.E" shows section A's end page and "A.B" its begin page.
        if (id.indexOf(".E") > -1) {
            pDialog_wait_dismiss();
            defaultQcLocation = QcLocationEnd;
            showEndQc(id, isJump, isChange);
        } else {
            if (id.indexOf(".B") > -1) {
                pDialog_wait_dismiss();
                defaultQcLocation = QcLocationBegin;
                showBeginQc(id, isJump);
            } else {
                // The trail is trimmed before the new entry is added.
                checkNavigateNextJumpIsChange(id);
                lastQuestionID = id;
                answerLayout.setVisibility(View.VISIBLE);
                beginLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
                defaultQcLocation = QcLocationCq;
                boolean isFind = false;
                // break leaves only the inner loop, so if two sections share a question id the
                // later section's question is the one kept.
                for (QcData qcData : app.qcDatas) {
                    for (CqData cqData : qcData.getCq()) {
                        if (cqData.getId().equals(id)) {
                            isFind = true;
                            cqNowData = cqData;
                            qcNowData = qcData;
                            break;
                        }
                    }
                }

                if (isFind) {
                    // The saved answer, if any, is needed both for replay and later for fillQc.
                    resultCqData = findSample(id);
                    // A saved answer marked with autoJumpEndMark "1" stops replay here so that it
                    // is shown.
                    if (resultCqData != null && resultCqData.getAutoJumpEndMark() != null && resultCqData.getAutoJumpEndMark().equals("1")) {
                        isJump = false;
                    }

                    Boolean isJump_main = false;
                    // Replay applies only to a question other than the one restored after
                    // recreation.
                    if (isJump && !id.equals(cqId)) {
                        // merge处理
                        if (cqNowData.getBlock() != null && cqNowData.getBlock().size() > 0
                                && cqNowData.getBlock().get(0).getMerge() != null && cqNowData.getBlock().get(0).getMerge().equals("1")
                                && !TextUtils.isEmpty(cqNowData.getBlock().get(0).getMergeList().trim())) {
                            // Example: "12(Q5,a,12)(Q6,b,12)" splits to "12", "Q5,a,12",
                            // "Q6,b,12"; the first id not yet cached (say Q5) is shown first so
                            // that its block can feed the merge.
                            String[] nextJumpList = cqNowData.getBlock().get(0).getMergeList().trim().replace(")", "").split("\\(");
                            if (nextJumpList.length > 1) {
                                for (int i = 1; i < nextJumpList.length; i++) {
                                    String blockId = nextJumpList[i].split(",")[0];
                                    // Only the first missing source is visited; the merge question
                                    // is reached again later through the normal flow.
                                    if (!subjectBlockViewDataMap.containsKey(blockId)) {
                                        // 跳转到此id
                                        findCq(blockId, false, false, false);
                                        return;
                                    }
                                }
                            }
                        }

                        // 计算跳转需要增加的cq记录
                        if (resultCqData != null) {
                            // 处理上一题的.nextQcId
                            if (!TextUtils.isEmpty(previousResultCqId)) {
                                // Example: previous Q3 and current Q7, so Q3's saved nextQcId
                                // becomes Q7.
                                for (ResultCqData rcd : resultCqDatas) {
                                    if (rcd.getId().equals(previousResultCqId)) {
                                        rcd.setNextQcId(id);
                                        LogUtils.logI("AnswerActivity", "previousResultCqId:" + previousResultCqId + ",rcd.setNextQcId:" + id);
                                    }
                                }
                            }

                            // A saved jump mark makes this question the return point for end
                            // pages.
                            if (!TextUtils.isEmpty(resultCqData.getJumpMark())) {
                                // 处理跳转id
                                jumpID = resultCqData.getId();
                            }

                            // The first replayed answer is moved to the front of the result list
                            // as a clone.
                            if (isFristCq) {
                                // 把本题结果移到列表首位
                                for (int i = 0; i < resultCqDatas.size(); i++) {
                                    ResultCqData rcd = resultCqDatas.get(i);
                                    if (rcd.getId().equals(id)) {
                                        // A clone is stored so that the list entry is no longer
                                        // the same object that was found.
                                        ResultCqData rcdClone = (ResultCqData) rcd.clone();
                                        resultCqDatas.remove(i);
                                        resultCqDatas.add(0, rcdClone);
                                        break;
                                    }
                                }
                            }
                            // Cleared here so that later saves keep their natural positions.
                            isFristCq = false;

                            // Only a complete saved answer is replayed; an incomplete one falls
                            // through and is shown.
                            boolean isIntegrity = JudgeRules.isIntegrity(cqViewJumpData, this, cqNowData, resultCqData, operMap);

                            if (isIntegrity) {
                                // Loop questions may have several trail entries, so they are
                                // handled separately below.
                                Boolean isLoop = checkQidIsLoop(id);
                                if (!isReturn) {
                                    // 处理cqIds
                                    boolean isFind_cqIds = false;
                                    for (OperMapIds omi : cqIds) {
                                        if (omi.getCqId().equals(id)) {
                                            isFind_cqIds = true;
                                            break;
                                        }
                                    }

                                    // A new trail entry is needed when the id is not yet in the
                                    // trail, or when it is a loop question whose last entry is a
                                    // different question.
                                    boolean isJump_main_b = false;
                                    if (isFind_cqIds) {
                                        if (isLoop) {
                                            if (cqIds.get(cqIds.size() - 1).getCqId().equals(id)) {
                                                isJump_main_b = false;
                                            } else {
                                                isJump_main_b = true;
                                            }
                                        } else {
                                            isJump_main_b = false;
                                        }
                                    } else {
                                        isJump_main_b = true;
                                    }

                                    // The new entry stores a deep copy of the current variables,
                                    // taken before the question's action runs.
                                    if (isJump_main_b) {
                                        Map<String, OperData> operMapTemp = new HashMap<>();
                                        operMapDeepCopy(operMapTemp);
                                        OperMapIds omi = new OperMapIds();
                                        omi.setCqId(id);
                                        omi.setOperMap(operMapTemp);
                                        omi.setUuid(Utils.randomUUID());
                                        omi.setIsAnswer(false);
                                        cqIds.add(omi);
                                        previousResultCqId = id;
                                        isJump_main = true;
                                        currentSubjectTrackUUID = omi.getUuid();
                                    }

                                    // Revisiting a normal question cuts the trail just after its
                                    // first occurrence and restores its variables.
                                    if (isFind_cqIds && !isLoop) {
                                        // 撤回
                                        List<OperMapIds> cqIds_temp = new ArrayList<>();
                                        boolean isUndo = false;
                                        for (OperMapIds omi : cqIds) {
                                            cqIds_temp.add(omi);
                                            if (omi.getCqId().equals(id)) {
                                                isUndo = true;
                                                break;
                                            }
                                        }

                                        if (isUndo) {
                                            cqIds.clear();
                                            cqIds.addAll(cqIds_temp);
                                            undo(cqIds_temp.size() - 1);
                                        }
                                    }

                                    printlnVar(id);
                                }

                                // Only normal questions are replayed past; a complete loop
                                // question is still shown.
                                if (!isLoop) {
                                    // 标记本题为已回答
                                    for (OperMapIds omi : cqIds) {
                                        if (omi.getCqId().equals(id)) {
                                            omi.setIsAnswer(true);
                                        }
                                    }

                                    // 保存
                                    List<String> track = new ArrayList<>();
                                    for (OperMapIds omi : cqIds) {
                                        if (omi.getIsAnswer() != null && omi.getIsAnswer()) {
                                            track.add(omi.getCqId());
                                        }
                                    }

                                    // The track lists answered trail entries in trail order and is
                                    // saved at once.
                                    resultQcData.setTrack(track);

                                    String content = gson.toJson(resultQcData);
                                    ContentValues values = new ContentValues();
                                    values.put("content", content);
                                    if (sampleSqlData != null) {
                                        DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
                                    }

                                    // The move happens through handler instead of a direct call,
                                    // so findCq returns before nextQuestion(true) runs this
                                    // question's action.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                    // The replayed question is never rendered.
                                    return;
                                }
                            }

                            LogUtils.logI("AnswerActivity", "isIntegrity:" + isIntegrity);
                        }
                    }
                    // Any question reached through the normal path becomes the return point for
                    // end pages.
                    jumpID = id;
                    // isReturn shows the question without changing nextQcId links or the trail.
                    if (!isReturn) {
                        // 处理上一题的.nextQcId
                        if (!TextUtils.isEmpty(previousResultCqId)) {
                            for (ResultCqData rcd : resultCqDatas) {
                                if (rcd.getId().equals(previousResultCqId)) {
                                    rcd.setNextQcId(id);
                                    LogUtils.logI("AnswerActivity", "previousResultCqId:" + previousResultCqId + ",rcd.setNextQcId:" + id);
                                }
                            }
                        }

                        // A changed answer upstream means the sample is no longer finished.
                        if (isChange) {
                            isOver = false;
                        }

                        // Skipped when replay already added the trail entry above.
                        if (!isJump_main) {
                            // 处理cqIds
                            List<OperMapIds> cqIds_temp = new ArrayList<>();
                            boolean isAnswer = false;
                            for (OperMapIds omi : cqIds) {
                                if (omi.getIsAnswer() != null && omi.getIsAnswer()) {
                                    cqIds_temp.add(omi);
                                    isAnswer = true;
                                }
                            }

                            // Unanswered entries are dropped only if at least one answered entry
                            // exists, so a trail of only unanswered entries is kept.
                            if (isAnswer) {
                                cqIds.clear();
                                cqIds.addAll(cqIds_temp);
                            }

                            boolean isFind_cqIds = false;
                            for (OperMapIds omi : cqIds) {
                                if (omi.getCqId().equals(id)) {
                                    isFind_cqIds = true;
                                    break;
                                }
                            }

                            // Loop questions get a new entry each visit unless they are already
                            // last or the move is backwards.
                            Boolean isLoop = checkQidIsLoop(id);

                            boolean isJump_main_b = false;
                            if (isFind_cqIds) {
                                if (isLoop) {
                                    // navStatus_loop -1000 means going back, where no new loop
                                    // entry is added.
                                    if (cqIds.get(cqIds.size() - 1).getCqId().equals(id) || navStatus_loop == -1000) {
                                        isJump_main_b = false;
                                    } else {
                                        isJump_main_b = true;
                                    }
                                } else {
                                    isJump_main_b = false;
                                }
                            } else {
                                isJump_main_b = true;
                            }

                            if (isJump_main_b) {
                                Map<String, OperData> operMapTemp = new HashMap<>();
                                operMapDeepCopy(operMapTemp);
                                OperMapIds omi = new OperMapIds();
                                omi.setCqId(id);
                                omi.setUuid(Utils.randomUUID());
                                omi.setOperMap(operMapTemp);
                                omi.setIsAnswer(false);
                                cqIds.add(omi);
                                currentSubjectTrackUUID = omi.getUuid();
                            }

                            // Revisiting a normal question drops its old entry and everything
                            // after it, then adds a fresh entry. Example: Q1, Q2, Q3 back to Q2
                            // gives Q1 plus a new Q2 entry.
                            if (isFind_cqIds && !isLoop) {
                                // 撤回
                                List<OperMapIds> cqIds_temp_temp = new ArrayList<>();
                                boolean isUndo = false;
                                for (OperMapIds omi : cqIds) {
                                    if (omi.getCqId().equals(id)) {
                                        isUndo = true;
                                        break;
                                    }
                                    cqIds_temp_temp.add(omi);
                                }

                                if (isUndo) {
                                    cqIds.clear();
                                    cqIds.addAll(cqIds_temp_temp);
                                }

                                // 重新加入本题记录
                                Map<String, OperData> operMapTemp = new HashMap<>();
                                operMapDeepCopy(operMapTemp);
                                OperMapIds omi = new OperMapIds();
                                omi.setCqId(id);
                                omi.setUuid(Utils.randomUUID());
                                omi.setOperMap(operMapTemp);
                                omi.setIsAnswer(false);
                                cqIds.add(omi);
                                currentSubjectTrackUUID = omi.getUuid();
                            }
                        }

                        // The question just shown becomes the previous answer for the next move.
                        previousResultCqId = id;
                    }

                    // The backwards marker and the post-navigation state are used once per move.
                    if (navStatus_loop == -1000 || navStatus_loop > 1) {
                        navStatus_loop = 0;
                    }

                    // First findCq after a navigation pick: the next move will check the trail
                    // with checkNavigateNextJumpIsChange.
                    if (navStatus_loop == 1) {
                        navStatus_loop++;
                    }

                    printlnVar(id);
                    // GPS state is per question; fillQc restores it from the saved answer.
                    lat = lon = isOk_map = msg_map = "";
                    gpsFailedCount = 0;

                    // The grid is cleared and notified first, then rebuilt from the question's
                    // media list.
                    srcs.clear();
                    srcAdapter.notifyDataSetChanged();
                    for (int i = 0; i < cqNowData.getSrcs().size(); i++) {
                        String src = cqNowData.getSrcs().get(i);
                        if (!TextUtils.isEmpty(src)) {
                            String file = CommonUtils.getQCSrcPath(this, qcNowData.getQUESTIONID(), src);
                            if (!TextUtils.isEmpty(file)) {
                                srcs.add(file);
                            }
                        }
                    }
                    srcAdapter.notifyDataSetChanged();

                    // Each page shown is journaled with the question id.
                    JournalData jd = new JournalData("题目跳转", id, TimeUtils.getNowTime());
                    journalDatas.add(jd);

                    // 加载界面
                    createCq(cqNowData, qcNowData);

                    // Cached after createCq so that the first block view exists; merge blocks in
                    // later questions read it.
                    if (cqNowData.getSave() != null && cqNowData.getSave().equals("1")) {
                        subjectBlockViewDataMap.put(cqNowData.getId(), blockViewDatas.get(0));
                    }

                    // 滚动到顶部并调整行高
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            answerScrollView.setScrollY(0);
                            setViewRowMaxHight();
                        }
                    }, 20);

                    if (qcLastData != null) {
                        qcNowData.getId().equals(qcLastData.getId());
                    }
                    // Remembers this section for the next page.
                    qcLastData = qcNowData;

                    // SetDefaultValue runs before fillQc, so saved answers written by fillQc land
                    // on top of it; exceptions are ignored.
                    try {
                        JudgeRules.SetDefaultValue(cqViewData, this, operMap, sampleSqlData.getPersion());
                    } catch (Exception e) {
                    }

                    // 遮罩
                    try {
                        JudgeRules.MaskCheck(cqViewData, this, cqNowData, operMap);
                    } catch (Exception e) {
                    }

                    // 填充数据
                    boolean isFillQc = fillQc();

                    // The defaultValueFirst variant runs after fillQc, so it sees the cells
                    // already filled.
                    try {
                        JudgeRules.SetDefaultValue_defaultValueFirst(cqViewData, this, operMap, sampleSqlData.getPersion());
                    } catch (Exception e) {
                    }

                    // The busy dialog ends once the page is built, even when the code below
                    // returns early.
                    pDialog_wait_dismiss();

                    // 需要定位且还没有定位结果时不自动跳转
                    if (TextUtils.isEmpty(cqViewData.getGetGpsRelation())
                            && cqNowData.getGetGps().equals("true") && (resultCqData == null || TextUtils.isEmpty(resultCqData.getGps()))) {
                        return;
                    }

                    // Nothing is saved yet for this question, so the user must answer it.
                    if (resultCqData == null) {
                        return;
                    }

                    // A saved answer whose layout no longer matches is shown for re-entry.
                    if (!isFillQc) {
                        return;
                    }

                    // When isReturn is set with a usable saved answer, the question is saved again
                    // and the flow moves on at once.
                    if (isReturn) {
                        LogUtils.logD("AnswerActivity", "随机题目返回");
                        nextQuestion(false);
                    }
                } else {
                    // An unknown id during a jump steps back to the previous question before the
                    // not-found toast.
                    pDialog_wait_dismiss();
                    if (isJump) {
                        previousQuestion(false, false, false);
                    }

                    Toast.makeText(this, String.format(getString(R.string.not_find_cq), id), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * First saved answer with this id, or null.
     */
    private ResultCqData findSample(String id) {
        ResultCqData sample = null;
        for (ResultCqData rcd : resultCqDatas) {
            if (rcd.getId().equals(id)) {
                sample = rcd;
                break;
            }
        }
        return sample;
    }

    /**
     * True when a question with this id in any section has isMain "1".
     */
    private Boolean checkQidIsLoop(String qid) {
        Boolean result = false;
        for (QcData qcData : app.qcDatas) {
            for (CqData cqData : qcData.getCq()) {
                if (cqData.getId().equals(qid)) {
                    if (cqData.getIsMain() != null && cqData.getIsMain().equals("1")) {
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }


	/**
	 * Restores the saved answer into the views built by createCq and reports whether it was used.
	 * It returns true only when an answer exists and its block and cell layout matches; a missing
	 * answer or any mismatch returns false, which stops auto-advance in findCq. Cells flagged
	 * isMaskHide "1" are emptied whether or not an answer exists.
	 */
	private boolean fillQc(){
		
		LogUtils.logI("AnswerActivity", resultCqData == null ? "fillQc,resultCqData=空":"fillQc,resultCqData=有值");
		
		// Saved answer present: restore location, attachments, then cells.
		if (resultCqData != null) {
			// 有保存记录，先填充定位
			if(!TextUtils.isEmpty(resultCqData.getGps())){
	        	// Non-empty saved GPS text counts as located, which also satisfies findCq's GPS
	        	// check.
	        	isOk_map="true";
	        	System.out.println("2,resultCqData.getGps():" + resultCqData.getGps());
	        	msg_map=resultCqData.getGps();
	        }
			
			LogUtils.logI("AnswerActivity", "fillQc,resultCqData.getId()>>>cqId " + resultCqData.getId() + " / " + cqId + ",cqViewData.getBlock().size():" + cqViewData.getBlock().size());
			
			// After recreation the attachments captured before it are merged instead of the saved
			// lists.
			if (resultCqData.getId().equals(cqId)) {
				// 当前题目才需要加载临时传递出来的src
				System.out.println("tempUpLoadSrcs.size() = " + tempUpLoadSrcs.size());
				upLoadSrcs.addAll(tempUpLoadSrcs);
				
				tempUpLoadSrcs.clear();
			}else{
				// 不是当前题目的话，将本地保存的记录拿出来，填充srcs
		        String pic = resultCqData.getPic();
		        String video = resultCqData.getVideo();
		        String record = resultCqData.getRecord();
		        
		        // Empty fields split to one empty string, which the isEmpty checks skip.
		        String[] pics = pic.split (",");
		        String[] videos = video.split (",");
		        String[] records = record.split (",");
		        
		        for (int i = 0; i < pics.length; i++) {
		        	if (!TextUtils.isEmpty (pics[i])) {
		        		upLoadSrcs.add(pics[i]);
		        	}
				}
		        
		        for (int i = 0; i < videos.length; i++) {
		        	if (!TextUtils.isEmpty (videos[i])) {
		        		upLoadSrcs.add(videos[i]);
		        	}
				}
		        
		        for (int i = 0; i < records.length; i++) {
		        	if (!TextUtils.isEmpty (records[i])) {
		        		upLoadSrcs.add(records[i]);
		        	}
				}
			}
			
			// Attachments are restored even if the cell layout check below fails.
			srcUpLoadAdapter.notifyDataSetChanged();
	       
			// Blocks are compared by count, then per block by column count, row count and cell
			// count.
			if (cqViewData.getBlock().size() != resultCqData.getBlock()
					.size()) {
				// 不给填充其中某一部分，既不是这份答案了
				return false;
			}
			
			// The saved row and column counts are strings and are parsed for comparison.
			for (int i = 0; i < cqViewData.getBlock().size(); i++) {
				if (cqViewData.getBlock().get(i).getCol() != Integer
						.valueOf(resultCqData.getBlock().get(i)
								.getCol())) {
					// 不给填充其中某一部分，既不是这份答案了
					return false;
				}
				if (cqViewData.getBlock().get(i).getRow() != Integer
						.valueOf(resultCqData.getBlock().get(i)
								.getRow())) {
					// 不给填充其中某一部分，既不是这份答案了
					return false;
				}

				BlockViewData blockViewData = cqViewData.getBlock().get(i);

				ResultBlockData resultBlockData = null;
				resultBlockData = resultCqData.getBlock().get(i);

				LogUtils.logI("AnswerActivity", "fillQc,blockViewData.getCellViewData().size() " + blockViewData.getCellViewData().size() + " / ,resultBlockData.getEntry().size():" + resultBlockData.getEntry().size());
				
				if (blockViewData.getCellViewData().size() != resultBlockData
						.getEntry().size()) {
					// 不给填充其中某一部分，既不是这份答案了
					return false;
				}
				for (int j = 0; j < blockViewData.getCellViewData().size(); j++) {
					CellViewData cellData = null;
					cellData = blockViewData.getCellViewData().get(j);// 指定要填充的cell
					ResultCellData resultCellData = null;
					
					resultCellData = resultBlockData.getEntry().get(j);
					
					LogUtils.logI("AnswerActivity", "resultBlockData.getRand_map>>>>>:" + resultBlockData.getRand_map() + ",getCellPosition_random:" + cellData.getCellPosition_random());
					
					// A block saved with a random order stores its entries by random position, so
					// cell j reads entry cellPosition_random; each cell gets back its own data.
					if (resultBlockData.getRand_map() == null
							|| resultBlockData.getRand_map().equals("")) {
						resultCellData = resultBlockData.getEntry().get(j);
					}else{
						resultCellData = resultBlockData
								.getEntry().get(cellData.getCellPosition_random());
					}
					
					
					// Each cell type restores its own value, then clears it if the cell is masked.
					if (cellData.getCellAttr().trim().equals("editText")) {
						EditText edi = (EditText) cellData.getView();
						edi.setText(resultCellData.getTextInputContent());
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							edi.setText("");
						}
					} else if (cellData.getCellAttr().trim().equals("radio")) {
						ImageView radioImageView = (ImageView) cellData
								.getRadioView();
						// A radio saved as "0" is also marked as unchanged.
						cellData.setRadioSelected(resultCellData
								.getRadioSelected());
						if (resultCellData.getRadioSelected().equals("0")) {
							radioImageView
									.setImageResource(R.drawable.sample_un_check);
							cellData.setIsValueNotChange("0");
						} else {
							radioImageView
									.setImageResource(R.drawable.sample_check);
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							radioImageView
							.setImageResource(R.drawable.sample_un_check);
							cellData.setIsValueNotChange("0");
							cellData.setRadioSelected("0");
						}
					} else if (cellData.getCellAttr().trim().equals("option")) {
						Spinner spinner = (Spinner) cellData.getView();
						ArrayAdapter adapter = (ArrayAdapter) spinner
								.getAdapter();
						// An out-of-range saved index falls back to the first item.
						int pos = Integer.valueOf(resultCellData
								.getOptionSelected());
						if (adapter.getCount() > 0 && pos >= 0
								&& pos < adapter.getCount()) {
							spinner.setSelection(pos, false);
						} else {
							if (adapter.getCount() > 0) {
								spinner.setSelection(0, false);
							}
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							spinner.setSelection(0, false);
						}
					} else if (cellData.getCellAttr().trim().equals("check")) {
						CheckBox checkBox = (CheckBox) cellData
								.getView();
						String checked = resultCellData.getCheckSelected();
						if (checked != null && checked.equals("1")) {
							checkBox.setChecked(true);
						} else {
							checkBox.setChecked(false);
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							checkBox.setChecked(false);
						}
					} else if (cellData.getCellAttr().trim().equals("date")) {
						TextView textView = (TextView) cellData
								.getView();
						textView.setText(

						resultCellData.getTextInputContent()

						);
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					} else if (cellData.getCellAttr().trim()
							.equals("time")) {
						final TextView textView = (TextView) cellData
								.getView();
						textView.setText(
								resultCellData.getTextInputContent());
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					}else if(cellData.getCellAttr().trim().equals("checkBoxSort")){
						
						final CheckBox checkBox = (CheckBox) cellData
								.getView();
						
						// The number is set before checking the box, so onCheckedChangeListener
						// sees a non-empty value and keeps it instead of assigning a new one.
						cellData.setCheckSortSelected(resultCellData.getCheckSortSelected());

						if (!TextUtils.isEmpty(

						resultCellData.getCheckSortSelected())

						) {
							checkBox.setChecked(true);
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							if(checkBox.isChecked()){//达到取消的目的
								checkBox.setChecked(false);
							}
						}
						
					}
					else if(cellData.getCellAttr().trim().equals("intInput")) {
						EditText editText = (EditText) cellData.getView();
						editText.setText(resultCellData.getTextInputContent());
					    if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
					    	editText.setText("");
						}
					}
					else if(cellData.getCellAttr().trim().equals("doubleInput")) {
						EditText editText = (EditText) cellData.getView();
						editText.setText(resultCellData.getTextInputContent());
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
						    	editText.setText("");
							}
					}
					else if(cellData.getCellAttr().trim().equals("numberInput")) {
						TextView textView = (TextView) cellData
								.getView();
						textView.setText( resultCellData.getTextInputContent());
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							 textView.setText("");
							}
					}
					else if(cellData.getCellAttr().trim().equals("url")) {
						// URL cells keep their result text in the radio view slot.
						TextView textView = (TextView) cellData
								.getRadioView();
						textView.setText(resultCellData.getTextInputContent());
					}
				}
			}
			// Only this path returns true.
			return true;
		}else{
			
			// Without a saved answer, attachments from before recreation still belong to this
			// question if it is the restored one.
			if (cqNowData.getId().equals(cqId)) {
				// 当前题目才需要加载临时传递出来的src
				upLoadSrcs.addAll(tempUpLoadSrcs);
				srcUpLoadAdapter.notifyDataSetChanged();
				
				tempUpLoadSrcs.clear();
			}
			
			//没有保存记录，开始初始化：如果是隐藏的话，显示为空
			for (int i = 0; i < cqViewData.getBlock().size(); i++) {
				// With nothing saved, only masked cells are emptied; other cells keep their
				// defaults.
				BlockViewData blockViewData = cqViewData.getBlock().get(i);
				
				for (int j = 0; j < blockViewData.getCellViewData().size(); j++) {
					CellViewData cellData =  blockViewData.getCellViewData().get(j);// 指定要填充的cell
					
					if (cellData.getCellAttr().trim().equals("editText")) {
						EditText edi = (EditText) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							edi.setText("");
						}
					} else if (cellData.getCellAttr().trim().equals("radio")) {
						ImageView radioImageView = (ImageView) cellData.getRadioView();

						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							radioImageView
							.setImageResource(R.drawable.sample_un_check);
							cellData.setIsValueNotChange("0");
							cellData.setRadioSelected("0");
						}
					} else if (cellData.getCellAttr().trim().equals("option")) {
						Spinner spinner = (Spinner) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							spinner.setSelection(0, false);
						}
					} else if (cellData.getCellAttr().trim().equals("check")) {
						CheckBox checkBox = (CheckBox) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							checkBox.setChecked(false);
						}
					} else if (cellData.getCellAttr().trim().equals("date")) {
						TextView textView = (TextView) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					} else if (cellData.getCellAttr().trim().equals("time")) {
						final TextView textView = (TextView) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					}else if(cellData.getCellAttr().trim().equals("checkBoxSort")){
						final CheckBox checkBox = (CheckBox) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							if(checkBox.isChecked()){//达到取消的目的
								checkBox.setChecked(false);
							}
						}
					}else if(cellData.getCellAttr().trim().equals("intInput")) {
						EditText editText = (EditText) cellData.getView();
					    if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
					    	editText.setText("");
						}
					} else if(cellData.getCellAttr().trim().equals("doubleInput")) {
						EditText editText = (EditText) cellData.getView();
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
						    	editText.setText("");
							}
					} else  if(cellData.getCellAttr().trim().equals("numberInput")) {
						TextView textView = (TextView) cellData.getView();
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							 textView.setText("");
							}
					}
				}
			}
		}
		
		// Reached only when no saved answer exists.
		return false;
	}


	/**
	 * Rebuilds the question view from its definition: clears the previous views and attachments,
	 * sets note and title, copies the media flags into a new CqViewData and creates each block
	 * through JudgeRules.createBlock. Block creation stops at the first NoteException, leaving the
	 * blocks built so far.
	 */
	private void createCq( final CqData cqData, QcData qcData) { 
		// The old block list is cleared before being dropped, since cqViewData held the same list.
		if (blockViewDatas != null) {
			blockViewDatas.clear();
			blockViewDatas = null;
		}
		if (cqViewData != null) {
			cqViewData = null;
		}
		

		// fillQc refills the attachments after this.
		upLoadSrcs.clear();
		srcUpLoadAdapter.notifyDataSetChanged();
		
		/* 清空布局 */
		contentLayout.removeAllViews();

		// A new CqViewData per question, so no state carries over between questions.
		cqViewData = new CqViewData();
		/* 当前cq备注 */
	
		if (!TextUtils.isEmpty(cqData.getNoteHint())
				&& cqData.getNoteHint().equals("1")) {
			// noteHint "1" shows the note in red; an empty note hides it.
			noteTextView.setText(cqData.getNote());
			noteTextView.setTextColor(getResources().getColor(
					R.color.red_press));
		} else {
			noteTextView.setText(cqData.getNote());
			noteTextView.setTextColor(getResources().getColor(
					R.color.black_press));
		}
		
	
		if (TextUtils.isEmpty(cqData.getNote())) {
			noteTextView.setVisibility(View.GONE);
		}else{
			noteTextView.setVisibility(View.VISIBLE);
		}
		
		

		/* 当前题目统一编号 */
		String subPublicSum = JudgeRules.subjectContentReplace(AnswerActivity.this, operMap, cqData.getTitle());
		
		// The title shows the question id before the text, with variables replaced by
		// JudgeRules.subjectContentReplace.
		cqTitleTextView.setText(cqData.getId()+":"+subPublicSum);

		/* 当前题目序号 */
		indexCqTextView.setText(CommonUtils.indexCq(cqData, qcData));

		// These copies let the validation, media popup and save code read the flags without the
		// definition.
		cqViewData.setQcId(qcData.getId());
		cqViewData.setId(cqData.getId());
		cqViewData.setTitle(cqData.getTitle());
		cqViewData.setGroupId(cqData.getGroupId());
		blockViewDatas = new ArrayList<BlockViewData>();
		cqViewData.setBlock(blockViewDatas);
		
		// The media flags, relations and conditions are what showMultimediaPop and saveCqData2Json
		// check.
		cqViewData.setGetGps(cqData.getGetGps());
		cqViewData.setGetPic(cqData.getGetPic());
		cqViewData.setGetVideo(cqData.getGetVideo());
		cqViewData.setGetRecord(cqData.getGetRecord());
		cqViewData.setGetFromPic(cqData.getGetFromPic());
		
		cqViewData.setGetGpsRelation(cqData.getGetGpsRelation());
		cqViewData.setGetPicRelation(cqData.getGetPicRelation());
		cqViewData.setGetVideoRelation(cqData.getGetVideoRelation());
		cqViewData.setGetRecordRelation(cqData.getGetRecordRelation());
		cqViewData.setGetFromPicRelation(cqData.getGetFromPicRelation());
		
		cqViewData.setGroup(cqData.getGroup());
		
		cqViewData.setGetPicCondition(cqData.getGetPicCondition());
		cqViewData.setGetVideoCondition(cqData.getGetVideoCondition());
		cqViewData.setGetRecordCondition(cqData.getGetRecordCondition());
		cqViewData.setGetFromPicCondition(cqData.getGetFromPicCondition());
		cqViewData.setGetGpsCondition(cqData.getGetGpsCondition());
		
		// A blockCount other than "1" names a variable giving how many times the blocks repeat.
		String blockCount =cqData.getBlockCount();
		String rootdata = qcData.getROOTDATA();
		// Example: blockCount "?n" with n = 3 and two blocks builds six blocks: b0, b1, b0, b1,
		// b0, b1.
		if(!TextUtils.isEmpty(blockCount)&&!blockCount.equals("1")){//随机n个版块
			
			// A true result from isBlockCountCheck stops the build, leaving the content area
			// empty.
			if(JudgeRules.isBlockCountCheck(AnswerActivity.this, blockCount, operMap)){
				return;
			}
			
			// The count comes from the variable's int value.
			int count = operMap.get(blockCount).getIntValue();
			
			cqViewData.setBlockCount(""+count);
			
			// Each repetition passes i as both the block position and the result index.
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < cqData.getBlock().size(); j++) {
					BlockData blockData = cqData.getBlock().get(j);
					
					// A true result from isVariableBlock for any block stops the build.
					if(JudgeRules.isVariableBlock(AnswerActivity.this, blockData)){
						return;
					}
					
					try {
						setMergeRowValue(blockData);
						
						// The saved random order is reused so that answers land in the same cells;
						// repetitions reuse block j's saved order.
						String rand_map="";
						
						if (resultCqData != null) {
							if (resultCqData.getBlock().size()>0) {
								if(resultCqData.getBlock().get(j).getRand_map()!=null){
									rand_map=resultCqData.getBlock().get(j).getRand_map();
								}
							}
						}
						
						// Merge cells are not copied in the repeated branch; only setMergeRowValue
						// runs.
						JudgeRules.createBlock(qcData.getQUESTIONID(),AnswerActivity.this, contentLayout,
								blockViewDatas,//最外临时版块view数据集合
								blockData,//当前版块原始数据
								operMap,//聚合
								i,//第几个随机版块
								i,//转换结果集存放的idx
								onClickListener, radioId,
								dateId, timeId, clearId,
								true,
								onCheckedChangeListener, onSelectItemListener, rootdata,urlId,onTouchListener,rand_map,textWatcher);
					} catch (NoteException e) {
						// Building stops at the first failing block.
						e.printStackTrace();
						return;
					}
				}
			}
		}else{
			
			// Normal build: each block once, with result index -1.
			for (int i = 0; i < cqData.getBlock().size(); i++) {//版块
				try {
					final BlockData blockData = cqData.getBlock().get(i);
					
					// The merged row count must be in operMap before createBlock reads the row
					// variable.
					setMergeRowValue(blockData);
					
					String rand_map="";
					
					if (resultCqData != null) {
						if (resultCqData.getBlock().size()>0) {
							if(resultCqData.getBlock().get(i).getRand_map()!=null){
								rand_map=resultCqData.getBlock().get(i).getRand_map();
							}
						}
					}
					
					// The listeners passed here are how generated cells reach this activity.
					JudgeRules.createBlock(qcData.getQUESTIONID(),AnswerActivity.this, contentLayout, 
							blockViewDatas, //最外临时版块view数据集合
							blockData,//当前版块原始数据
							operMap,//聚合
							i,//第几个版块
							-1,//转换结果集存放的idx
							onClickListener, radioId,
							dateId, timeId, clearId,
							true,
							onCheckedChangeListener, onSelectItemListener, rootdata,urlId,onTouchListener,rand_map,textWatcher);
					
				
					// Values are copied from the cached source blocks after the block views exist.
					replaceMergerCell(blockData);//将item覆盖
				} catch (NoteException e) {
					e.printStackTrace();
					return;
				}
			}
			
			// Recorded so that the saved result knows the block count.
			cqViewData.setBlockCount("1");
		}

	}

	// 将第一个版块中每一行非输入类cell的高度统一为该行最大测量高度
	private void setViewRowMaxHight(){
		// Only the first block is aligned; an empty list means no block was built.
		if (blockViewDatas.size() == 0) {
			return;
		}
		
		// Cells are row-major, so row i covers positions i*col to i*col+col-1.
		int row = blockViewDatas.get(0).getRow(); 
		int col = blockViewDatas.get(0).getCol();
		List<CellViewData> cellViewDatas = blockViewDatas.get(0)
				.getCellViewData();
		for (int i = 0; i < row; i++) {
			int maxHeight = 0;
			for (int j = 0; j < col ; j++) {
				int idx = i * col + j;
				// Measured heights are valid only after layout, which is why callers post this 20
				// ms later.
				int currHeight = cellViewDatas.get(idx).getView().getMeasuredHeight();
				
				if (maxHeight < currHeight) {
					maxHeight = currHeight;
				}
				
				LogUtils.logI("AnswerActivity", "idx:"+idx+",maxHight:"+maxHeight+",height:"+currHeight);
			}

			for (int j = 0; j < col; j++) {
				CellViewData cellData = cellViewDatas.get(i * col + j);
				
				// Input and URL cells keep their own height; the others take the row maximum.
				// Example: heights 40, 60, 50 set the non-input cells to 60.
				if (!cellData.getCellAttr().equals("editText")&&!cellData.getCellAttr().equals("intInput")
						&&!cellData.getCellAttr().equals("doubleInput")&&!cellData.getCellAttr().equals("numberInput")
						&&!cellData.getCellAttr().equals("url")) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cellData.getView()
							.getLayoutParams();
					params.height = maxHeight;
					cellData.getView().setLayoutParams(params);
				}

			}
		}
	}

    //设置合并行
    private void setMergeRowValue(BlockData blockData) {
        // For a merge block, replaces the row setting with the variable "MERGEROW00001" and sets
        // that variable to how many rows the merge sources contribute.
        if (blockData.getMerge() != null && blockData.getMerge().equals("1")) {
            // The row count becomes a variable name that createBlock resolves through operMap.
            blockData.setRow("MERGEROW00001");
            int rowVariableValue = 0;
            // With an empty merge list the variable is set to 0.
            if (!TextUtils.isEmpty(blockData.getMergeList().trim())) {
                String a = blockData.getMergeList().trim().replace("\\)", "");
                String mylist[] = a.split("\\(");


                // The element before the first "(" holds the target columns; each later element
                // describes one source.
                if (mylist.length > 1) {
                    for (int i = 1; i < mylist.length; i++) {
                        String str = mylist[i];
                        String[] subjectKeys = str.split(",");

                        String subjectkey = subjectKeys[0];


                        // 判断长度是否是3
                        if (subjectKeys.length == 3 && subjectBlockViewDataMap.containsKey(subjectkey)) {

                            // Only sources with three comma fields, whose question is cached and
                            // whose "?" variable exists, add rows.
                            if (operMap.containsKey("?" + subjectKeys[1])) {
                                int intValue = operMap.get(
                                        "?" + subjectKeys[1]).getIntValue();
                                // Counts the positions 0 to 31 that Utils.checkMask reports for
                                // the variable; each one adds a row.
                                for (int j = 0; j < 32; j++) {
                                    if (Utils.checkMask(intValue, j)) {
                                        // 获取行数
                                        rowVariableValue++;
                                    }
                                }
                            }

                        }
                    }

                }
            }

            // The log shows the row count with the trimmed merge list.
            LogUtils.logI("AnswerActivity", "setMergeRowValue,rowVariableValue:" + rowVariableValue + ",getMergeList:" + blockData.getMergeList().trim().replace("\\)", ""));
            OperData operData = new OperData();
            operData.setType(OperData.type_int);
            operData.setIntValue(rowVariableValue);
            // Written every time, so each merge block overwrites the previous value.
            operMap.put("MERGEROW00001", operData);

        }
    }


    // 替换合并列
    private void replaceMergerCell(BlockData blockData) {
        // Copies cell values from cached source blocks into the merge block's extra rows, row by
        // row, for each position reported by Utils.checkMask.
        if (blockData.getMerge() != null && blockData.getMerge().equals("1") && !TextUtils.isEmpty(blockData.getMergeList().trim())) {
            // Example: "24(Q5,a,13)" becomes "24" and "Q5,a,13": target columns "24", source Q5,
            // variable "?a", source columns "13".
            String a = blockData.getMergeList().trim().replace(")", "");
            String mylist[] = a.split("\\(");


            if (mylist.length > 1) {

                // The row counter runs across all sources, so each source's rows follow the
                // previous ones.
                int rowVariableValue = 0;
                for (int i = 1; i < mylist.length; i++) {
                    String str = mylist[i];
                    String[] subjectKeys = str.split(",");

                    String subjectkey = subjectKeys[0];


                    // 判断长度是否是3
                    if (subjectKeys.length == 3 && subjectBlockViewDataMap.containsKey(subjectkey)) {
                        // The target is always the first block built for this question.
                        if (operMap.containsKey("?" + subjectKeys[1])) {
                            // 获取子变量
                            BlockViewData subjectBlockViewData = subjectBlockViewDataMap.get(subjectkey);
                            // 获取原主观变量，这个始终在第一个
                            BlockViewData blockViewData = blockViewDatas.get(0);

                            // 计算主变量的行数
                            int rowVariableNum = blockData.getEntry().size() / Integer.valueOf(blockData.getCol());

                            // 这个是完全复制的方式
                            // 获取行数
                            int intValue = operMap.get("?" + subjectKeys[1]).getIntValue();
                            // Each reported position j is a source row to copy.
                            for (int j = 0; j < 32; j++) {
                                if (Utils.checkMask(intValue, j)) {
                                    // 获取行数
                                    rowVariableValue++;
                                    // 拼接行
                                    int row_from = j;
                                    // Example: a target block of 12 entries in 4 columns has 3
                                    // base rows; the first copied row goes to row 3+1-2 = 2.
                                    int row_to = rowVariableNum + rowVariableValue - 1 - 1;

                                    // 拼接列
                                    String map_col_from = subjectKeys[2];
                                    // Each digit pairs a 1-based source column with a target
                                    // column: "13" to "24" copies column 1 to 2 and 3 to 4.
                                    String map_col_to = mylist[0];
                                    LogUtils.logI("AnswerActivity", "replaceMergerCell,row_from:" + row_from + ",row_to:" + row_to + ",map_col_from:" + map_col_from + ",map_col_to:" + map_col_to);

                                    // 子变量列数需要和主变量列数一致
                                    if (map_col_from.length() == map_col_to.length()) {
                                        for (int k = 0; k < map_col_from.length(); k++) {

                                            // Columns are single digits, so only columns 1 to 9
                                            // can be mapped.
                                            int col_from = Integer.valueOf(map_col_from.substring(k, k + 1)) - 1;
                                            int col_to = Integer.valueOf(map_col_to.substring(k, k + 1)) - 1;
                                            // Example: source with 4 columns, row_from 2, col_from
                                            // 0 gives position 8.
                                            int position_from = subjectBlockViewData.getCol() * row_from + col_from;
                                            int position_to = blockViewData.getCol() * row_to + col_to;
                               /*
                             子变量列数==主变量列数判断，防止意外错误发生（Index Array ...）
                             1.子变量总数 >当前要设置值Cell索引
                             2.主变量总数 >当旧子值Cell索引
                                */
                                            if (position_from < subjectBlockViewData.getCellViewData().size() && position_to < blockViewData.getCellViewData().size()) {
                                                CellViewData cellViewData_from = subjectBlockViewData.getCellViewData().get(position_from);
                                                CellViewData cellViewData_to = blockViewData.getCellViewData().get(position_to);

                                                LogUtils.logI("AnswerActivity", "replaceMergerCell,col_from:" + col_from + ",col_to:" + col_to + ",position_from:" + position_from + ",position_to:" + position_to + ",CellAttr:" + cellViewData_to.getCellAttr());
                                                // Values are copied only between cells of the same
                                                // type.
                                                if (cellViewData_from.getCellAttr().equals(cellViewData_to.getCellAttr())) {
                                                    if (cellViewData_to.getCellAttr().trim().equals("editText")) { // input editText
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("radio")) { // radio选择

                                                        ImageView radio_to = (ImageView) cellViewData_to.getRadioView();
                                                        cellViewData_to.setRadioSelected(cellViewData_from.getRadioSelected());
                                                        if (cellViewData_from.getRadioSelected().equals("0")) {//未选
                                                            radio_to.setImageResource(R.drawable.sample_un_check);
                                                        } else {
                                                            radio_to.setImageResource(R.drawable.sample_check);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("option")) { // option
                                                        Spinner spinner_from = (Spinner) cellViewData_from.getView();
                                                        Spinner spinner_to = (Spinner) cellViewData_to.getView();

                                                        // Spinners get the source's whole item list, then
                                                        // its selected index if it exists in the target.
                                                        ArrayAdapter myAdapter_from = (ArrayAdapter) spinner_from.getAdapter();
                                                        List<String> tempList = new ArrayList<String>();
                                                        for (int i1 = 0; i1 < myAdapter_from.getCount(); i1++) {
                                                            tempList.add(myAdapter_from.getItem(i1).toString());
                                                        }

                                                        ArrayAdapter myAdapter_to = (ArrayAdapter) spinner_to.getAdapter();
                                                        myAdapter_to.clear();
                                                        myAdapter_to.addAll(tempList);
                                                        myAdapter_to.notifyDataSetChanged();

                                                        // 设置新的spinner默认值--根据旧spinner的值
                                                        Integer myIndex = Integer.valueOf(spinner_from.getSelectedItemPosition());


                                                        // An index outside the copied list falls back to the
                                                        // first item.
                                                        if (myAdapter_to.getCount() > 0 && myIndex >= 0 && myIndex < myAdapter_to.getCount()) {
                                                            spinner_to.setSelection(myIndex, false);
                                                        } else if (myAdapter_to.getCount() > 0) {
                                                            spinner_to.setSelection(0, false);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("check")) { //勾选框
                                                        CheckBox checkBox_from = (CheckBox) cellViewData_from.getView();
                                                        CheckBox checkBox_to = (CheckBox) cellViewData_to.getView();
                                                        if (checkBox_from.isChecked()) {
                                                            checkBox_to.setChecked(true);
                                                        } else {
                                                            checkBox_to.setChecked(false);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("date")) { // 日期控件
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("time")) { // 时间控件
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("checkBoxSort")) { //勾选框（排序）
                                                        CheckBox checkBox_from = (CheckBox) cellViewData_from.getView();
                                                        CheckBox checkBox_to = (CheckBox) cellViewData_to.getView();
                                                        if (checkBox_from.isChecked()) {
                                                            checkBox_to.setChecked(true);
                                                        } else {
                                                            checkBox_to.setChecked(false);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("intInput")) { //intInput
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("doubleInput")) { //doubleInput
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("numberInput")) { // numberInput
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("text")) {
                                                        TextView textView_from = (TextView) cellViewData_from.getView();
                                                        TextView textView_to = (TextView) cellViewData_to.getView();

                                                        // Text cells also store the copied text, since
                                                        // saveCqData2Json saves text cells from that field.
                                                        textView_to.setText(textView_from.getText());
                                                        cellViewData_to.setTextContent(textView_from.getText().toString());
                                                        LogUtils.logI("AnswerActivity", "replaceMergerCell,textView_to.setText(" + textView_from.getText() + ")");
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    // 清除当前问题的答案
    private void clearCq() {
        // JudgeRules.clearCq clears the cell values; sort numbers and attachments are handled
        // here.
        JudgeRules.clearCq(cqViewData, this);

        // 清空排序，添加刷新通知
        for (int j = 0; j < cqViewData.getBlock().size(); j++) {

            // Sort numbers are kept in the cell data, so each block is cleared separately.
            clearSort(j);
        }
        // 清空上传附件内容
        upLoadSrcs.clear();
        // Only the list is emptied; the attachment files themselves stay on disk.
        srcUpLoadAdapter.notifyDataSetChanged();


    }


    /**
     * Moves forward. isCopyQ true (from handler during replay) runs the question's action
     * directly; otherwise the answer must pass the mandatory check and save first. A dummy
     * question skips the mandatory check.
     */
    private void nextQuestion(boolean isCopyQ) {
        LogUtils.logD("AnswerActivity", "nextQuestion");
        // Replay trusts the saved answer, so nothing is validated or saved again.
        if (isCopyQ) {
            JudgeAction(cqNowData.getAction(), isCopyQ, isAnswerChange);
        } else {


            // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION ,直接不判断必答题
            if ((defaultQcLocation == QcLocationCq && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) || JudgeRules.judgeAskMust(cqViewData, this, operMap)) {


                // A failed save (missing file, GPS, rule or jump limit) keeps the user on the
                // question.
                if (!saveCqData2Json(isCopyQ)) {
                    pDialog_wait_dismiss();
                    return;
                }

                // The action script decides where to go next.
                JudgeAction(cqNowData.getAction(), isCopyQ, isAnswerChange);
            } else {
                pDialog_wait_dismiss();
                return;
            }
        }


        LogUtils.logI("AnswerActivity", "defaultQcLocation:" + defaultQcLocation + ",id:" + cqNowData.getId() + ",isDummy:" + cqNowData.getIsDummy());
        // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION；isCopyQ:true表示复制过来的问题
        if (!isCopyQ && defaultQcLocation == QcLocationCq && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) {
            // cqNowData is now the page the action reached; if that is a dummy question, it is
            // passed through 20 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextQuestion(false);
                }
            }, 20);
        }
    }


    /**
     * Saves the current answer and then replays forward: JudgeAction runs with isCopyQ true, so
     * every following question with a complete saved answer is passed automatically until one
     * needs input.
     */
    private void endCq() {
        // Stops showEndQc from redirecting during this replay.
        isEndCq = true;

        // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION ,直接不判断必答题
        if ((defaultQcLocation == QcLocationCq && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) || JudgeRules.judgeAskMust(cqViewData, this, operMap)) {

            // Saved with jumpFlag false, so the answer gets jump mark "1".
            if (!saveCqData2Json(false)) {
                pDialog_wait_dismiss();
                return;
            }
            // isAnswerChange false is passed, so the answer is treated as unchanged for the move.
            JudgeAction(cqNowData.getAction(), true, false);
            // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION
            if (defaultQcLocation == QcLocationCq && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) {
                // 自动跳问题
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextQuestion(false);
                    }
                }, 20);
            }
        } else {
            pDialog_wait_dismiss();
        }
    }

    /**
     *  * 解析Action
     *  * Action为“”时，为默认下一题
     */
    private void JudgeAction(String Action, boolean isCopyQ, boolean isAnswerChange) {
        // Runs the ";"-separated statements of an action in order; the first statement returning
        // true (a jump, a message or an error) ends the action. If none does, the default next
        // page follows. An empty action goes straight to the default.
        LogUtils.logI("AnswerActivity", "JudgeAction : " + Action);
        if (Action.equals("")) {
            getDefaultNext(isCopyQ, isAnswerChange);
        } else {

            // Example: "?a=1;if(?a=1)gotoQ5" runs the assignment, then the conditional jump.
            String[] actions = Action.split(";");

            for (int i = 0; i < actions.length; i++) {
                // 返回true时不再继续执行
                if (resolveGrammar(actions[i].trim(), isCopyQ, isAnswerChange)) {
                    return;
                }
            }
            // Reached when no statement ended the action.
            getDefaultNext(isCopyQ, isAnswerChange);
        }
    }

    /**
     * The busy flag is cleared only together with a showing dialog.
     */
    private void pDialog_wait_dismiss() {
        if (pDialog_wait != null && pDialog_wait.isShowing()) {
            pDialog_wait_flag = 0;
            pDialog_wait.dismiss();
            pDialog_wait = null;
        }
    }

    /**
     *  * 解析if语句，执行操作 1、if3=1; 2、if(4=3 and 3=2)goto5; 3、if(3=2) setmask(3
     *  * 4.goto:a;
     */

    private boolean resolveGrammar(String str, boolean isCopyQ, boolean isAnswerChange) {

        // Executes one statement and returns true when the action must stop. Statements starting
        // with "if(" or containing "goto" are conditional; a condition that is false returns false
        // so the next statement runs.
        if (str.startsWith("if(") || str.indexOf("goto") > -1) {


            LogUtils.logI("isorc_global_tag", "str:" + str);
            // Any statement containing "goto" is treated as a jump, with or without a condition.
            if (str.indexOf("goto") > -1) {
                String temp[] = str.split("goto");
                String sentence = "";

                // Example: "gotoQ7" has an empty prefix and jumps to Q7 unconditionally.
                if (temp[0].length() > 0) {
                    sentence = temp[0].trim();
                } else {
                    getJumpCq(temp[1].trim(), isCopyQ, false, isAnswerChange);
                    return true;
                }

                // Example: "if(?a>1)gotoQ7" takes "?a>1" from between the first "(" and the last
                // ")" of the prefix.
                if (sentence.indexOf("if") > -1) {
                    // A false condition falls through to return false, so the next statement runs.
                    String condition = sentence.substring(sentence.indexOf("(") + 1, sentence.lastIndexOf(")"));
                    if (OperUtils.isLogic(this, condition, operMap)) {
                        String jumpTo = temp[1].trim();
                        getJumpCq(jumpTo, isCopyQ, false, isAnswerChange);
                        return true;
                    }
                } else {
                    // A goto prefix without "if" cannot be read; the action stops with a toast.
                    Toast.makeText(
                            this,
                            String.format(getString(R.string.not_judge_sentences),
                                    sentence), Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }

            } else if (str.lastIndexOf("setmask") != -1) {
                // The command follows the first ")", so conditions cannot contain ")".
                String setmaskStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!setmaskStr.startsWith("setmask")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                // Example: "if(?a=1)setmask(?m,2)" gives condition "?a=1" and command
                // "setmask(?m,2)".
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));

                LogUtils.logI("isorc_global_tag", "str:" + str + ",condition:" + c + ",c:" + condition + ",setmaskStr:" + setmaskStr);
                // The JudgeRules result decides whether the action stops.
                if (OperUtils.isLogic(this, condition, operMap)) {
                    Boolean isJump = JudgeRules.SetMask(this, operMap, cqViewData,
                            setmaskStr, isCopyQ, resultCqData);
                    if (isJump) {
                        pDialog_wait_dismiss();
                    }
                    return isJump;

                }
            } else if (str.lastIndexOf("clearmask") != -1) {
                String clearmaskStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!clearmaskStr.startsWith("clearmask")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    Boolean isJump = JudgeRules.ClearMask(this, operMap, cqViewData,
                            clearmaskStr, isCopyQ, resultCqData);
                    if (isJump) {
                        pDialog_wait_dismiss();
                    }
                    return isJump;
                }
            } else if (str.lastIndexOf("printf") != -1) {
                // printf shows a message and always stops the action, so no default move follows.
                String printfStr = str.substring(str.indexOf(")") + 1).trim();
                if (!printfStr.startsWith("printf")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    if (printfStr.indexOf("(") != -1
                            && printfStr.indexOf(")") != -1) {
                        // The text between the last "(" and ")" is shown; if it is a variable
                        // name, the variable's value is shown instead.
                        String value = printfStr.substring(
                                printfStr.lastIndexOf("(") + 1,
                                printfStr.lastIndexOf(")"));
                        String myValue = value.trim();
                        if (operMap.containsKey(value)) {
                            myValue = OperData.getVariableStr(operMap
                                    .get(value));
                        }
                        // The toast shows the value text.
                        Toast.makeText(this, myValue, Toast.LENGTH_SHORT)
                                .show();
                        pDialog_wait_dismiss();
                        return true;
                    }
                }
            } else if (str.lastIndexOf("translate") != -1) { // 字典查找替换
                String translateStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!translateStr.startsWith("translate")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    if (translateStr.indexOf("(") != -1
                            && translateStr.indexOf(")") != -1) {

                        // Dictionary lookups use the section's DATA text.
                        Boolean isJump = JudgeRules.deposeScript_translate(this,
                                operMap, translateStr, qcNowData.getDATA());
                        if (isJump) {
                            pDialog_wait_dismiss();
                        }
                        return isJump;
                    }
                }
            } else if (str.lastIndexOf("enumerate") != -1) { // 字典枚举
                String enumerateStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!enumerateStr.startsWith("enumerate")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    if (enumerateStr.indexOf("(") != -1
                            && enumerateStr.indexOf(")") != -1) {

                        Boolean isJump = JudgeRules.deposeScript_enumerate(this,
                                operMap, enumerateStr, qcNowData.getDATA());
                        if (isJump) {
                            pDialog_wait_dismiss();
                        }
                        return isJump;
                    }
                }
            } else {
                // Any other conditional must be an assignment after the ")".
                if (str.lastIndexOf(")") != -1) {
                    String sentence = str.substring(str.indexOf(")") + 1)
                            .trim();
                    // Example: "if(?a=1)?b=2" assigns ?b only when ?a equals 1.
                    if (sentence.indexOf("=") > -1) {
                        String c = str.substring(0, str.indexOf(")") + 1);
                        String condition = c.substring(c.indexOf("(") + 1,
                                c.lastIndexOf(")"));
                        if (OperUtils.isLogic(this, condition, operMap)) {
                            Boolean isJump = JudgeRules.Assignment(this, operMap, cqViewData,
                                    sentence, isCopyQ, resultCqData);
                            if (isJump) {
                                pDialog_wait_dismiss();
                            }
                            return isJump;
                        }
                    } else {
                        Toast.makeText(
                                this,
                                String.format(getString(R.string.not_judge_sentences),
                                        str), Toast.LENGTH_SHORT).show();
                        pDialog_wait_dismiss();
                        return true;
                    }
                } else {
                    Toast.makeText(
                            this,
                            String.format(getString(R.string.not_judge_sentences),
                                    str), Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
            }

        } else {
            // "=" is tested before the keywords, so any unconditional statement containing "=" is
            // run as an assignment.
            if (str.indexOf("=") > -1) { // 赋值
                Boolean isJump = JudgeRules.Assignment(this, operMap, cqViewData, str,
                        isCopyQ, resultCqData);
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("setmask")) // 设置位变量
            {
                // The same mask, message and dictionary commands work without a condition.
                Boolean isJump = JudgeRules.SetMask(this, operMap, cqViewData,
                        str, isCopyQ, resultCqData);
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("clearmask")) // 清空位变量
            {
                Boolean isJump = JudgeRules.ClearMask(this, operMap, cqViewData,
                        str, isCopyQ, resultCqData);
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("printf")) // 消息提示
            {
                // printf without brackets is ignored and returns false.
                if (str.indexOf("(") != -1 && str.indexOf(")") != -1) {
                    String value = str.substring(str.lastIndexOf("(") + 1,
                            str.lastIndexOf(")"));
                    String myValue = value.trim();
                    if (operMap.containsKey(value)) {
                        myValue = OperData.getVariableStr(operMap.get(value));
                    }
                    Toast.makeText(this, myValue, Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
            } else if (str.startsWith("translate")) { // 字典查找替换
                Boolean isJump = JudgeRules.deposeScript_translate(this, operMap, str,
                        qcNowData.getDATA());
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("enumerate")) { // 字典枚举
                Boolean isJump = JudgeRules.deposeScript_enumerate(this, operMap, str,
                        qcNowData.getDATA());
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            }

        }

        // Unknown statements are ignored, so the action continues.
        return false;
    }

    /**
     * @param jumpFlag - 是否修改  跳转标志
     */
    private boolean saveCqData2Json(boolean jumpFlag) {
        // Checks the answer on screen and, if it passes, stores it as a ResultCqData in the result
        // list and writes the whole document to the database. Returns false, after a toast, when
        // an attachment file is missing, the GPS rule fails, a JudgeRules check fails or the jump
        // limit is reached. jumpFlag false marks the saved answer with jump mark "1".
        isAnswerChange = false;
        Boolean isDummy = false;
        // With no current question there is nothing to save.
        if (cqNowData == null) {
            Toast.makeText(this, "检测到答题异常,请退出当前答题，重新答题", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1"))
            isDummy = true;

        // A picture whose file name starts with "gps" counts as the question's location proof.
        Boolean hasGpsPic = false;
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".jpg") > -1 || upLoadStr.toLowerCase().indexOf(".png") > -1) {
                String name = CommonUtils.getSrcName(upLoadStr);

                File file = new File(upLoadStr);
                if (!file.exists()) {
                    Toast.makeText(this, name + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The "gps" prefix comes from the location and single-album image callbacks.
                if (name.toLowerCase().startsWith("gps"))
                    hasGpsPic = true;
                LogUtils.logI("AnswerActivity", "name:" + name + ",hasGPSPic:" + hasGpsPic + ",qViewData.getGetGpsRelation():" + cqViewData.getGetGpsRelation());
            }
        }
        // Videos and recordings are checked for existence too, but they do not count for GPS.
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".mp4") > -1) {
                File file = new File(upLoadStr);
                if (!file.exists()) {
                    Toast.makeText(this, CommonUtils.getSrcName(upLoadStr) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".mp3") > -1) {
                File file = new File(upLoadStr);
                if (!file.exists()) {
                    Toast.makeText(this, CommonUtils.getSrcName(upLoadStr) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // Dummy questions skip the GPS rule in both branches below.
        String msg = "";
        //判断定位要求
        if (cqViewData.getGetGpsRelation() != null && !cqViewData.getGetGpsRelation().equals("")) {
            // With a GPS relation, a GPS picture is required only when the relation's condition
            // holds.
            if (!isDummy) {  //假流程不判断gps
                if (cqNowData.getGetGps().equals("true") || cqNowData.getGetGps().equals("1")) {  //如果标题设置了定位
                    if (cqViewData.getGetGpsCondition() == null || cqViewData.getGetGpsCondition().equals("")) {
                        //直接判断是否有gps信息
                        if (!hasGpsPic) {
                            msg = "请在【右下角：\"+\"】点击【定位】，采集GPS信息";
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        // The relation may be a cell reference, mapped through the block's random
                        // order first.
                        String getGetGpsRelation_now = JudgeRules.CellStr_Tranfer_CheckHasRand(cqViewData.getGetGpsRelation(), cqViewData);
                        String getGetGpsCondition_now = "";
                        String relation = ""; //检测关系
                        Boolean canCheck = true;
                        // A cell value is placed in the temporary variable "ZZZZ100000", so the
                        // condition can be written as a normal variable test; the variable stays
                        // in operMap.
                        if (getGetGpsRelation_now.startsWith("C")) {
                            getGetGpsCondition_now = JudgeRules.getViewData_OptionCell(this, cqViewData, getGetGpsRelation_now);
                            OperData od = JudgeRules.getViewData_getCell(this, cqViewData, getGetGpsRelation_now);
                            if (od == null) {
                                //未找到对应单元格，不检测
                                canCheck = false;
                            } else {
                                // If the referenced cell is not found, the GPS rule is skipped.
                                relation = "ZZZZ100000";
                                operMap.put("ZZZZ100000", od);
                            }
                        } else
                            relation = getGetGpsRelation_now;
                        // Example: relation "?age" with condition ">=18" gives the expression
                        // "?age>=18".
                        String relationCondition = cqViewData.getGetGpsCondition();
                        if (canCheck) {
                            //生成条件表达式
                            String conditionString = String.format("%s%s", relation, relationCondition);
                            LogUtils.logI("isorc_global_tag", "getGetFromPicRelation:" + getGetGpsRelation_now
                                    + ",getGetFromPicCondition_now:" + getGetGpsCondition_now
                                    + ",relationCondition:" + relationCondition);
                            // OperUtils.isTrue evaluates the built expression against operMap.
                            if (OperUtils.isTrue(this, conditionString, operMap)) {
                                if (!hasGpsPic) {
                                    msg = "请在【右下角：\"+\"】点击【定位】，采集GPS信息";
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without a relation, getGps "true" or "1" always requires a GPS picture.
            if (cqNowData.getGetGps().equals("true") || cqNowData.getGetGps().equals("1")) {  //如果标题设置了定位
                if (!isDummy)  //假流程不判断gps
                {
                    if (!hasGpsPic) {
                        msg = "请在【右下角：\"+\"】点击【定位】，采集GPS信息";
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        //判断其他答题要求
        if (!isDummy) {
            //判断资源约束规则
            try {
                // Each check logs and ignores its own exceptions, so a failing check with an
                // exception does not block saving.
                if (!JudgeRules.checkQcResource(cqViewData, upLoadSrcs, this, operMap))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断资源约束,出错>>>>>:" + e.toString());
            }
            //判断分组约束规则
            try {
                if (!JudgeRules.checkQcGroup(cqViewData, this))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断分组约束,出错>>>>>:" + e.toString());
            }
            //判断关联关系约束规则
            try {
                if (!JudgeRules.CheckRelation(cqViewData, this, operMap))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断关联关系约束,出错>>>>>:" + e.toString());
            }
            //判断url参数化
            try {
                if (!JudgeRules.CheckUrl(cqViewData, this, operMap, urlQuery, urlSearch))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断关联关系约束,出错>>>>>:" + e.toString());
            }
        }

        //判断是否修改内容
        if (resultCqData != null) {
            // Only a change to an existing saved answer counts towards the project's jump limit.
            isAnswerChange = JudgeRules.isAnswerChange(upLoadSrcs, resultCqData, cqViewData);
            LogUtils.logI("AnswerActivity", "isAnswerChange = " + isAnswerChange);
            if (isAnswerChange) {
                if (sampleSqlData != null) {
                    //更新sql值
                    if (sampleSqlData.getJUMPCOUNT() >= app.projectData.getJUMPCOUNT()) {
                        // At the limit the answer is refused, except in the two debug modes.
                        msg = String.format(getString(R.string.jump_count), app.projectData.getJUMPCOUNT());
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        // The debug modes show the toast but still save.
                        if (!Const.isQCDebug && !Const.isSampleDebug.booleanValue())
                            return false;
                    } else {
                        // The counter is stored at once, so it counts even if the save fails
                        // later.
                        sampleSqlData.setJUMPCOUNT(sampleSqlData.getJUMPCOUNT() + 1);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("JUMPCOUNT", sampleSqlData.getJUMPCOUNT());
                        DataSupport.update(SampleSqlData.class, contentValues, sampleSqlData.getId());
                    }
                }
            }
        }
        // End time of this session's answering.
        endTime = TimeUtils.getNowTime();
        //答题完成，直接保存
        StringBuffer sb_pic = new StringBuffer(), sb_video = new StringBuffer(), sb_audio = new StringBuffer();
        // Attachments are grouped by extension: jpg and png to pic, mp4 to video, mp3 to record.
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".jpg") > -1 || upLoadStr.toLowerCase().indexOf(".png") > -1) {
                sb_pic.append(upLoadStr);
                sb_pic.append(",");
            } else if (upLoadStr.toLowerCase().indexOf(".mp4") > -1) {
                sb_video.append(upLoadStr);
                sb_video.append(",");
            } else if (upLoadStr.toLowerCase().indexOf(".mp3") > -1) {
                sb_audio.append(upLoadStr);
                sb_audio.append(",");
            }
        }
        // The trailing comma is dropped: ["a.jpg","b.png"] gives "a.jpg,b.png".
        String pic = sb_pic.toString(), video = sb_video.toString(), audio = sb_audio.toString();
        if (pic.length() > 0)
            pic = pic.substring(0, pic.length() - 1);
        if (video.length() > 0)
            video = video.substring(0, video.length() - 1);
        if (audio.length() > 0)
            audio = audio.substring(0, audio.length() - 1);
        ResultCqData tempResultCqData = new ResultCqData();
        // A question needing GPS always stores a non-empty gps field.
        if (cqNowData.getGetGps().equals("true") || cqNowData.getGetGps().equals("1")) {
            LogUtils.logI("AnswerActivity", "tempResultCqData,msg_map：" + msg_map);
            // Two spaces instead of empty text, so fillQc later treats the question as located.
            if (msg_map.equals(""))
                msg_map = "  ";
            tempResultCqData.setGps(msg_map);
        }
        boolean canBreak = false;
        List<ResultCqData> resultCqDatas2 = resultCqDatas;
        // Open, start and end times from an earlier save are kept; this session's times fill only
        // what is missing.
        if (resultCqData != null) {
            if (!TextUtils.isEmpty(resultCqData.getOpenTime()))
                tempResultCqData.setOpenTime(resultCqData.getOpenTime());
            else
                tempResultCqData.setOpenTime(openTime);
            // A re-saved answer keeps its first start time.
            if (!TextUtils.isEmpty(resultCqData.getStartTime()))
                tempResultCqData.setStartTime(resultCqData.getStartTime());
            else
                tempResultCqData.setStartTime(startTime);
            if (!TextUtils.isEmpty(resultCqData.getEndTime()))
                tempResultCqData.setEndTime(resultCqData.getEndTime());
            else
                tempResultCqData.setEndTime(TimeUtils.getNowTime());
        } else {
            tempResultCqData.setOpenTime(openTime);
            tempResultCqData.setStartTime(startTime);
            tempResultCqData.setEndTime(TimeUtils.getNowTime());
        }

        // The entry before the last in the trail is taken as the question before this one.
        String lastCqId = "";
        if (cqIds.size() >= 2)
            lastCqId = cqIds.get(cqIds.size() - 2).getCqId();

        //假跳被点击时处理
        if (!jumpFlag) {
            // jumpFlag false marks the answer with jump mark "1", which findCq uses to set the
            // end-page return point.
            tempResultCqData.setJumpMark("1");
        }
        //填写题目信息
        tempResultCqData.setQcId(cqViewData.getQcId());
        // The result copies ids, block count, group and title from the view data.
        tempResultCqData.setId(cqViewData.getId());
        tempResultCqData.setLastQcId(lastCqId);
        tempResultCqData.setBlockCount(cqViewData.getBlockCount());
        tempResultCqData.setGroupId(cqViewData.getGroupId());

        tempResultCqData.setTitle(cqViewData.getTitle());
        tempResultCqData.setPic(pic);
        tempResultCqData.setVideo(video);
        tempResultCqData.setRecord(audio);

        List<ResultBlockData> resultBlockDataList = new ArrayList<ResultBlockData>();
        tempResultCqData.setBlock(resultBlockDataList);

        List<ResultCellData> resultCellDatas;
        // Each block is saved with its title, sizes and cell entries.
        for (BlockViewData blockViewData : cqViewData.getBlock()) {
            ResultBlockData resultBlockData = new ResultBlockData();
            resultBlockDataList.add(resultBlockData);
            resultBlockData.setTitle(blockViewData.getTitle());
            resultBlockData.setRow(blockViewData.getRow() + "");
            resultBlockData.setCol(blockViewData.getCol() + "");

            resultCellDatas = new ArrayList<ResultCellData>();
            resultBlockData.setEntry(resultCellDatas);
            // For randomized blocks, entries are stored by random position with the order map, so
            // fillQc can restore cell by cell.
            if (blockViewData.getHasRand() != null && blockViewData.getHasRand()) {
                Map<Integer, ResultCellData> map_cd = new HashMap<Integer, ResultCellData>();
                for (CellViewData cellViewData : blockViewData.getCellViewData()) {
                    ResultCellData rcd = new ResultCellData();
                    rcd.setAskMust(cellViewData.getAskMust());
                    rcd.setCellAttr(cellViewData.getCellAttr());
                    rcd.setInputType(cellViewData.getInputType());
                    rcd.setOptionName(cellViewData.getOptionName());
                    rcd.setRadioContent(cellViewData.getRadioContent());
                    rcd.setCheckContent(cellViewData.getCheckContent());
                    // Each cell type stores its value in its own field; text cells store their
                    // configured text.
                    if (cellViewData.getCellAttr().equals("text")) {
                        rcd.setTextInputContent(cellViewData.getTextContent());
                    } else if (cellViewData.getCellAttr().equals("editText")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("radio")) {
                        rcd.setRadioSelected(cellViewData.getRadioSelected());
                    } else if (cellViewData.getCellAttr().equals("option")) {
                        Spinner spinner = (Spinner) (cellViewData.getView());
                        // Spinners store the selected index, its text and the whole item list,
                        // since dependent lists can differ later.
                        rcd.setOptionSelected(spinner.getSelectedItemPosition() + "");
                        if (null != spinner.getSelectedItem()) {
                            rcd.setTextInputContent(spinner.getSelectedItem().toString());
                        }

                        // The item list is saved raw.
                        List optionStr = new ArrayList();
                        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            optionStr.add(adapter.getItem(i));
                        }
                        rcd.setOption(optionStr);
                    } else if (cellViewData.getCellAttr().equals("check")) {
                        CheckBox checkBox = (CheckBox) (cellViewData.getView());
                        if (checkBox.isChecked())
                            rcd.setCheckSelected("1");
                        else
                            rcd.setCheckSelected("0");
                    } else if (cellViewData.getCellAttr().equals("date")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("time")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("checkBoxSort")) {
                        rcd.setCheckSortSelected(cellViewData.getCheckSortSelected());
                    } else if (cellViewData.getCellAttr().equals("intInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("doubleInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("numberInput")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("url")) {
                        TextView editText = (TextView) (cellViewData.getRadioView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    }
                    //判断是否是百分比
                    if (cellViewData.getIsPercent() != null)
                        rcd.setIsPercent(cellViewData.getIsPercent());

                    // Keyed by random position; the next loop turns this into a list ordered 0 to
                    // n-1.
                    map_cd.put(cellViewData.getCellPosition_random(), rcd);
                }
                //自动排序
                for (int i = 0; i < blockViewData.getCellViewData().size(); i++) {
                    // A missing position would add a null entry.
                    resultCellDatas.add(map_cd.get(i));
                }
                //写入真实顺序
                String rand_map = "";
                // Stored as "key-value" pairs joined by ";": {0=2, 1=0} gives "0-2;1-0", in the
                // map's iteration order.
                for (Map.Entry<Integer, Integer> entry : blockViewData.getRand_map().entrySet()) {
                    rand_map += (rand_map.length() > 0 ? ";" : "") + entry.getKey() + "-" + entry.getValue();
                }
                resultBlockData.setRand_map(rand_map);
                LogUtils.logI("isorc_global_tag", "resultBlockData.setRand_map>>>>>:" + rand_map
                        + ",position total:" + blockViewData.getCellViewData().size()
                        + ",resultCellDatas.size():" + resultCellDatas.size());
            } else {
                for (CellViewData cellViewData : blockViewData.getCellViewData()) {
                    ResultCellData rcd = new ResultCellData();
                    rcd.setAskMust(cellViewData.getAskMust());
                    rcd.setCellAttr(cellViewData.getCellAttr());
                    rcd.setInputType(cellViewData.getInputType());
                    rcd.setOptionName(cellViewData.getOptionName());
                    rcd.setRadioContent(cellViewData.getRadioContent());
                    rcd.setCheckContent(cellViewData.getCheckContent());
                    if (cellViewData.getCellAttr().equals("text")) {
                        rcd.setTextInputContent(cellViewData.getTextContent());
                    } else if (cellViewData.getCellAttr().equals("editText")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("radio")) {
                        rcd.setRadioSelected(cellViewData.getRadioSelected());
                    } else if (cellViewData.getCellAttr().equals("option")) {
                        Spinner spinner = (Spinner) (cellViewData.getView());
                        rcd.setOptionSelected(spinner.getSelectedItemPosition() + "");
                        if (null != spinner.getSelectedItem()) {
                            rcd.setTextInputContent(spinner.getSelectedItem().toString());
                        }

                        List optionStr = new ArrayList();
                        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            optionStr.add(adapter.getItem(i));
                        }
                        rcd.setOption(optionStr);
                    } else if (cellViewData.getCellAttr().equals("check")) {
                        CheckBox checkBox = (CheckBox) (cellViewData.getView());
                        if (checkBox.isChecked())
                            rcd.setCheckSelected("1");
                        else
                            rcd.setCheckSelected("0");
                    } else if (cellViewData.getCellAttr().equals("date")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("time")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("checkBoxSort")) {
                        rcd.setCheckSortSelected(cellViewData.getCheckSortSelected());
                    } else if (cellViewData.getCellAttr().equals("intInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("doubleInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("numberInput")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("url")) {
                        TextView editText = (TextView) (cellViewData.getRadioView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    }
                    //判断是否是百分比
                    if (cellViewData.getIsPercent() != null)
                        rcd.setIsPercent(cellViewData.getIsPercent());

                    resultCellDatas.add(rcd);
                }
            }
        }
        // An earlier save of the same question is replaced at its place and keeps its nextQcId.
        for (int k = 0; k < resultCqDatas2.size(); k++) {
            ResultCqData temp_rcd = resultCqDatas2.get(k);
            if (temp_rcd.getId().equals(cqViewData.getId())) {  //包含同一题
                // The old nextQcId is kept so that the replay route stays linked.
                String npId = temp_rcd.getNextQcId();

                // While isFristCq is set, the new answer goes to the front instead of back to
                // index k.
                resultCqDatas2.remove(k);
                //判断next
                if (!TextUtils.isEmpty(npId))
                    tempResultCqData.setNextQcId(npId);
                //处理第一条
                if (isFristCq)
                    resultCqDatas2.add(0, tempResultCqData);
                else
                    resultCqDatas2.add(k, tempResultCqData);
                isFristCq = false;
                canBreak = true;
                break;
            }
        }
        // A first save is appended, or put at the front if it is the sample's first answer.
        if (!canBreak) {
            if (isFristCq)
                resultCqDatas2.add(0, tempResultCqData);
            else
                resultCqDatas2.add(tempResultCqData);
            isFristCq = false;
        }
        // The new result becomes the current saved answer.
        resultCqData = tempResultCqData;

        // The record and journal lists are set back on the document before serialising.
        resultQcData.setRecord(qcRecordDatas);
        resultQcData.setJournal(journalDatas);
        // The current trail entry is marked answered before the track is rebuilt.
        setAnswerFromIds();
        List<String> trackList = new ArrayList<String>();
        for (OperMapIds om : cqIds) {
            if (om.getIsAnswer() != null && om.getIsAnswer()) {
                trackList.add(om.getCqId());
            }
        }
        resultQcData.setTrack(trackList);
        // The last known address goes with the document.
        resultQcData.setGPSAddress(msg_address);
        //写数据到数据库
        String temp_str = gson.toJson(resultQcData);
        // The whole document is rewritten on every save.
        ContentValues values = new ContentValues();
        values.put("content", temp_str);
        if (sampleSqlData != null)
            DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
        // The track string is built only for the log.
        List<String> tempList = resultQcData.getTrack();
        String track_str = "";
        for (String s : tempList)
            track_str += "," + s;
        LogUtils.logD("AnswerActivity", "saveJSON_track_str>>>>>:" + track_str);
        return true;
    }

	/**
	 * Picks a question of the group that has no saved answer yet, at random when several qualify;
	 * returns "" when none is left.
	 */
	private String getRandomGroup(String groupId) {
		List<CqData> tempCqDatas = new ArrayList<>();
		for (QcData qcData : app.qcDatas) {
			for (CqData cqData : qcData.getCq()) {
				// Questions already answered are left out, so each is drawn once per sample.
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
			// Each remaining question is equally likely.
			int index = random.nextInt(tempCqDatas.size());
			LogUtils.logI("AnswerActivity", "random.nextInt(tempCqDatas.size()):" + tempCqDatas.size() + ",index:" + index + ",id:" + tempCqDatas.get(index).getId());
			return tempCqDatas.get(index).getId();
		}
	}

	/**
	 * true when any saved answer has this id.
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
	    // Resolves a goto target. A target containing "group" picks the next question of a random
	    // group: replay follows saved links; otherwise saved links, saved order, the trail and
	    // finally a random unanswered member are tried in that order. Any other target goes
	    // straight to findCq.
	    LogUtils.logD("AnswerActivity","getJumpCq :" + cqId + " , isJump = " + isJump + " isChange = " + isChange + " , previousResultCqId = " + previousResultCqId);

		String nextCq = "";

		// Random group target.
		if (cqId.indexOf("group") > -1) {//随机抽样

			// During replay the saved nextQcId of the previous answer decides; if it is empty the
			// previous question is shown again through navigationId.
			if (isJump) {//上一题中的跳题逻辑
				LogUtils.logD("AnswerActivity", "随机题目按样本逻辑跳题");
				if (resultCqData.getId().equals(previousResultCqId)) {
					nextCq = resultCqData.getNextQcId();
				} else {
					ResultCqData sample = findSample(previousResultCqId);
					nextCq = sample.getNextQcId();
				}
				// navigationId jumps to the previous question's first trail entry.
				if (TextUtils.isEmpty(nextCq)) {
					navigationId(previousResultCqId);
				} else {
					findCq(nextCq, false, isBack, false);
				}
				return;
			}

			// Drops the first six characters (the word "group" and one separator): "group_3" gives
			// group "3".
			String groupId = cqId.substring(6, cqId.length());
			LogUtils.logI("AnswerActivity", "groupId = " + groupId);

			LogUtils.logI("AnswerActivity", "resultCqData.getId() = " + resultCqData.getId() + " , previousResultCqId = " + previousResultCqId);
			// The saved link comes from the current answer or the previous one.
			if (resultCqData.getId().equals(previousResultCqId)) {
				nextCq = resultCqData.getNextQcId();
			} else {
				ResultCqData sample = findSample(previousResultCqId);
				nextCq = sample.getNextQcId();
			}
			LogUtils.logI("AnswerActivity", "previousResultCqId = " + previousResultCqId + " , cqId = " + nextCq);

			// The saved next question is used only if it belongs to this group.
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
				// Next try: a saved answer of this group whose lastQcId is the previous question.
				if (resultCqData.getLastQcId().equals(previousResultCqId) && resultCqData.getGroupId().equals(groupId)) {
					nextCq = resultCqData.getId();
					findCq(nextCq, isJump, isBack, false);
					return;
				}
			}

			//cqIds中匹配组内的题，找到后跳转
			for (int i = 0;i < cqIds.size();i ++) {
				// Then: whatever follows the previous question in the trail.
				if(cqIds.get(i).getCqId().equals(previousResultCqId)){
					if(i + 1 < cqIds.size()){
						nextCq = cqIds.get(i + 1).getCqId();
						findCq(nextCq, isJump, isBack, isChange);
						return;
					}
				}
			}

			// Last: a random group member not yet answered; if none is left, the default next
			// page.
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

	/**
	 * Back in front: a per-question recording no longer needs the notification service.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (recordStatus == CqRecord && isNowRecord){
			stopService(new Intent(this, NotificationService.class));
		}
	}

	/**
	 * Leaving the screen: a running per-question recording gets the notification service, and the
	 * document is saved with an interruption journal entry.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logI("AnswerActivity", "answerActivity,onPause,recordStatus:" + recordStatus);
		if(recordStatus == CqRecord && isNowRecord){
			LogUtils.logI("AnswerActivity", "answerActivity,startService:NotificationService");
			startService(new Intent(this, NotificationService.class));
		}

		// Only when both a question and a sample exist.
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

	/**
	 * Opens the camera. In multi-photo mode, three still-image camera intents are tried in turn,
	 * each falling back to the next when starting fails; the last fallback is IMAGE_CAPTURE with
	 * an explicit output file. Still-image cameras give no file back, so their photos are found
	 * later by polling the gallery for images modified since the recorded start time.
	 */
	private void openCamera() {
		photoPath = "";
		// Seconds, to match MediaStore's date_modified.
		camera_call_startTime = System.currentTimeMillis() / 1000;
		Intent intent = new Intent();
		// is_getPic_more becomes false after a failure, which leads to the single-photo path.
		if (is_getPic_more) {
			try {
				intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
				startActivityForResult(intent, CAMERA);
			} catch (Exception ex) {
				try {
					intent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
					startActivityForResult(intent, CAMERA);
				} catch (Exception ex2) {
					try {
						intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
						startActivityForResult(intent, CAMERA);
					} catch (Exception ex3) {
						// Only this fallback writes to photoPath, so onActivityResult can tell the
						// modes apart.
						intent.setAction("android.media.action.IMAGE_CAPTURE");
						photoPath = SDUtils.getCamera();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
						startActivityForResult(intent, CAMERA);
					}
				}
			}
		} else {
			// Single-photo mode always writes to a known file.
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			photoPath = SDUtils.getCamera();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(intent, CAMERA);
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * System picker for one image; the result comes back under RESULT_LOAD_IMAGE_ONE.
	 */
	private void openFromPhono() {
		Intent intent1 = new Intent(Intent.ACTION_PICK, null);
		intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent1, RESULT_LOAD_IMAGE_ONE);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Opens AlbumActivity for multiple images; the list sent under "dataList" is empty, and "size"
	 * sets the limit to 5.
	 */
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
		// At most 5 images per pick.
		intent1.putExtra("size", 5);
		startActivityForResult(intent1, RESULT_LOAD_IMAGE);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Opens the record popup and starts recording. Dismissing the popup, whether by button,
	 * timeout or MyTask, stops the recording and merges it.
	 */
	private void showRecordLayout() {

		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		LogUtils.logI("AnswerActivity", "showRecordLayout,isShowMultimediaPop = true");
		// Blocks the navigation buttons while the recorder is open.
		isShowMultimediaPop = true;

		LayoutInflater lay = LayoutInflater.from(this);
		View layout = lay.inflate(R.layout.pop_cq_record, null);
		// The popup is not focusable, so the touch interceptor below decides about outside
		// touches.
		popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(clearTextView, Gravity.BOTTOM, 0, bottomLayout.getHeight());
		// stopCqRecord runs on every dismissal.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				stopCqRecord();
			}
		});
		// Touches outside are consumed while the popup is not focusable, so tapping outside does
		// not close it.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		// The question's numeric resDuration overrides the project limit; the bar counts seconds.
		int recordTime = app.projectData.getRECODETIME();

		if (cqNowData.getResDuration() != null && !TextUtils.isEmpty(cqNowData.getResDuration()) && TextUtils.isDigitsOnly(cqNowData.getResDuration())) {
			recordTime = Integer.valueOf(cqNowData.getResDuration());
		}

		progressBar.setMax(recordTime);

		recordTimeTextView = (TextView) layout.findViewById(R.id.recordTimeTextView);
		recordTimeTextView.setText(TimeUtils.getRecordTime(0) + "/" + TimeUtils.getRecordTime(recordTime));

		// Recording starts as soon as the popup opens.
		resetCqRecord();

	}

	/**
	 * Toggles between pause and resume; each resume records a new segment, and the segments are
	 * merged on stop.
	 */
	private void cqRecord() {

		if (isNowRecord) {
			pauseCqRecord();
			pauseImageView.setImageResource(R.drawable.record_start);
		} else {
			resumeCqRecord();
			pauseImageView.setImageResource(R.drawable.record_pause);
		}

		// The flag flips after the action so that both branches see the old value.
		isNowRecord = !isNowRecord;
	}

	/**
	 * Restarts from nothing: the segment list is emptied (old files stay on disk), a new first
	 * segment starts and progress returns to 0.
	 */
	private void resetCqRecord() {
		try {
			// stopTimer also stops the recorder and resets recordStatus, so CqRecord is set again
			// afterwards.
			stopTimer();
			records.clear();
			isNowRecord = true;
			// Set before the recorder starts so that onPause sees a per-question recording.
			recordStatus = CqRecord;
			// Segments are WAV files named by the time in milliseconds, in the sample's folder.
			String recordPath = SDUtils.getSAMPLEDiskDir(this, sampleSqlData.getSAMPLEID()) + "/" + System.currentTimeMillis() + ".wav";
			LogUtils.logI("AnswerActivity", "resetCqRecord:" + recordPath);
			//开始录制
			if (audio.startAudio(recordPath)) {
				// The segment is listed only if recording started.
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
				// First tick after one second, then every second.
				timer.schedule(task, 1000, 1000);
			} else {
				// If the recorder could not start, the popup is closed, which runs stopCqRecord.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends per-question recording: merges the recorded segments into one file through
	 * audio.getInputCollection, adds it as an attachment with a backup copy and a database row,
	 * then restarts whole-questionnaire recording if the section uses it.
	 */
	private void stopCqRecord() {
		LogUtils.logI("AnswerActivity", "stopCqRecord");
		isNowRecord = false;
		recordStatus = NotRecord;
		stopTimer();
		isShowMultimediaPop = false;
		// Nothing is merged if no segment was ever started.
		if (records.size() != 0) {
			LogUtils.logI("AnswerActivity", "stopCqRecord,mLoading.show()");
			mLoading = LoadDialog.createLoadingNoTextDialog(this, "", "");
			mLoading.show();
			String recordPath = SDUtils.getSAMPLEDiskDir(this, sampleSqlData.getSAMPLEID());
			// The merge reports back on another thread, so the UI work is moved to the main
			// thread.
			audio.getInputCollection(AnswerActivity.this, records, recordPath, new Audio.OnRaw2mp3Listener() {
				@Override
				public void onFinsh(final String recordPath) {
					// All list and view changes happen on the UI thread.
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
								// Added only if the merged file exists.
								upLoadSrcs.add(recordPath);
								// A copy goes to the backup folder, and the database row points at
								// that copy.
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

		// Whole recording resumes with a new GR file after each per-question recording.
		if (qcNowData != null && qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
			isStartrecord = true;
			startGlobalRecord(qcNowData.getId());
		}
	}

	/**
	 * Pausing stops the timer and closes the current segment; resumeCqRecord starts the next one.
	 */
	private void pauseCqRecord() {

		stopTimer();
		Toast.makeText(this, R.string.pause_record, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts a new WAV segment and restarts the timer; progress keeps counting from where it
	 * stopped.
	 */
	private void resumeCqRecord() {

		// Also stops any whole-questionnaire recording that is running.
		stopRecorder();
		recordStatus = CqRecord;
		String recordPath = SDUtils.getSAMPLEDiskDir(this, sampleSqlData.getSAMPLEID()) + "/" + System.currentTimeMillis() + ".wav";
		LogUtils.logI("AnswerActivity", "resumeCqRecord:start record,recordStatus:" + recordStatus + ",recordPath:" + recordPath);
		//开始录制
		if (audio.startAudio(recordPath)) {
			// Segments are merged in the order they were added.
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
	 * Cancels the tick timer and task, then stops the recorders, so stopping the timer always
	 * stops recording too.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
		}

		// Also resets recordStatus to NotRecord.
		stopRecorder();
	}


	/**
	 * Stops the per-question WAV recorder if it is running and, for sections with a startrecord
	 * begin action, the whole-questionnaire MP3 encoder.
	 */
	private void stopRecorder() {
		// Reset first, so onPause does not start the notification after this point.
		recordStatus = NotRecord;
		LogUtils.logI("AnswerActivity", "stopRecorder,>>>>>>>>>>>>");
		if (audio.isRecording) {
			audio.stopAudio();
		}

		// The MP3 encoder is stopped whenever the section uses whole recording, whether it is
		// running or not.
		if (qcNowData != null && qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
			LogUtils.logI("AnswerActivity", "结束录音：" + wholeRecordPath);
			mp3EncodeClient.stop();
			try {
				// Blocks the calling thread for 500 ms after stopping the encoder.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the picker for a date cell; the chosen text goes to onDateClickListener with the
	 * cell's block and cell index.
	 */
	private void clickDate(View v) {//点击事件处理
		CellPositionData cellPositionData = (CellPositionData) v.getTag();
		datePop.showPop(this, cqTitleTextView, cellPositionData.getBlockPosition(), cellPositionData.getCellPosition(), 1);
	}

	/**
	 * Same picker for time cells, differing only in the last argument.
	 */
	private void clickTime(View v) {//点击事件处理
		CellPositionData cellPositionData = (CellPositionData) v.getTag();
		datePop.showPop(this, cqTitleTextView, cellPositionData.getBlockPosition(), cellPositionData.getCellPosition(), 4);
	}

	/**
	 * Opens the navigation list with the trail ids in order; a pick returns under request 6 with
	 * result code 9.
	 */
	private void startNavigation() {
		ArrayList<String> ids = new ArrayList<>();
		for (OperMapIds anResultIds : cqIds) {
			ids.add(anResultIds.getCqId());
		}

		Intent intent = new Intent(this, NavigationActivity.class);
		intent.putStringArrayListExtra("answers", ids);
		intent.putExtra("isOver", isOver);

		// The result is handled in onActivityResult and goes through navigationId.
		startActivityForResult(intent, 6);
	}

	/**
	 * Turns picked album images into watermarked JPEG attachments. Resolution comes from the
	 * project unless the question sets a numeric picResolution r, in which case r+1 is used; r = 3
	 * keeps full size at quality 40. flag "black" uses the black watermark and backs up each file;
	 * isOk names files "gps<millis>.jpg" so that they count as GPS pictures.
	 */
	private  void openFromPhono_muti_CB(ArrayList<String> imgArrayList, String flag,Boolean isOk){
		Bitmap bitmap = null;
		FileOutputStream outStream = null; 
		try {
			
			// Project setting by default.
			int picResolution = app.projectData.getPICRESOLUTION();
			int per = 100;
			boolean isMiddle = false;
			// Example: question resolution "2" gives picResolution 3 and the smaller watermark
			// fonts.
			if (cqNowData.getPicResolution() != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {//质控问题里的图片分辨率生效
				int divisor_CQ = Integer.valueOf(cqNowData.getPicResolution());
				if (divisor_CQ == 3) {
					per = 40;
					isMiddle = true;
				}
				picResolution = divisor_CQ +1;
			}
			LogUtils.logI("isorc_global_tag", "app.projectData.getPICRESOLUTION:"+app.projectData.getPICRESOLUTION()+",cqNowData.getPicResolution:"+cqNowData.getPicResolution()+",picResourcetion:"+picResolution);
			//图片
			int picSize = ConfigUtils.getPicSize(picResolution);
			// Each image is processed independently; a decode failure skips only that image.
			for (String imgPath : imgArrayList) {
				FileInputStream fis = new FileInputStream(new File(imgPath));
				// Images are decoded downscaled to the size limit, then scaled again with
				// ConfigUtils.getPicSize.
				if(!isMiddle){//跟据分辨率,来
					bitmap = BitmapUtils.decodeSampledBitmapFromStream(fis,picSize,picSize);
					fis.close();
					if (bitmap == null) {
						Toast.makeText(this, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
						continue;
					}
					bitmap = BitmapUtils.scaleImage(bitmap,ConfigUtils.getPicSize(picResolution));
				}
				else {
					// The middle setting decodes the full image without scaling.
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				}
				// Watermark font and margins depend on the resolution level; values outside 1 to 4
				// keep the defaults.
				int striveFont_black = 30,striveFont = 18,marginY = 30,marginX = 0;
					//水印字体与相片质量的映射
				if (picResolution == 1) {
					striveFont_black = 30;
					striveFont = 18;
					marginY = 30;
					marginX = 0;
				}else if (picResolution == 2) {
					striveFont_black = 20;
					striveFont = 16;
					marginY = 30;
					marginX = 0;
				}else if (picResolution == 3) {
					striveFont_black = 15;
					striveFont = 13;
					marginY = 30;
					marginX = 0;
				}else if (picResolution == 4) {
					striveFont_black = 30;
					striveFont = 60;
					marginY = 70;
					marginX = 0;
				}
				// "black" is the GPS map path; its watermark uses its own font size.
				if (flag != null && flag.equals("black")) {//全黑背景,文字白色
					bitmap = BitmapUtils.createBitmap_1(bitmap, null, TimeUtils.getNowTime(),striveFont_black);
				}else {
					bitmap = BitmapUtils.createBitmap(bitmap, null, TimeUtils.getNowTime(), null,striveFont, marginY,marginX);
				}				
						
					// The file name is the current time in milliseconds.
					String filepath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this, sampleSqlData.getSAMPLEID())+ File.separator + System.currentTimeMillis()+ ".jpg";
					// The "gps" prefix is what saveCqData2Json looks for as location proof.
					if (isOk) {//添加GPS字段
						filepath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this,sampleSqlData.getSAMPLEID())
								+ File.separator + "gps" + System.currentTimeMillis() + ".jpg";									
					}
					outStream = new FileOutputStream(filepath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, per, outStream);
				if (!new File(filepath).exists()) {
					Toast.makeText(this, CommonUtils.getSrcName(filepath) + " "+ getString(R.string.lost), Toast.LENGTH_SHORT).show();
				} else {
					// Also added to tempUpLoadSrcs, so the picture survives activity recreation.
					upLoadSrcs.add(filepath);
	                tempUpLoadSrcs.add(filepath);
	                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());
	                // 保存到应答表中
	            		if (flag != null && flag.equals("black")) {
	            			// Map images get a backup copy with a database row pointing at it.
	            			String srcName = CommonUtils.getSrcName(filepath);
	            			String postfix_picBK = SDUtils.getSAMPLEDiskDir_bak(sampleSqlData.getSAMPLEID())+ File.separator + srcName;
	            			SDUtils.copyFile(filepath,postfix_picBK );
	            			saveInDB_SampleResSqlData(srcName, postfix_picBK);
						}
             	
				}
				// The stream is closed per image; the finally block closes it again.
				outStream.flush();
				outStream.close();				
			}
			srcUpLoadAdapter.notifyDataSetChanged();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the last bitmap is recycled here.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}


	/**
	 * Handles results from the camera, video, navigation, settings and album screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A canceled result (0) is handled too, so photos taken before leaving a still-image
		// camera are still collected by the gallery poll.
		if(requestCode == CAMERA && (resultCode == Activity.RESULT_OK || resultCode == 0)){//相机
			if (photoPath == null) {
				return;
			}
			// No known output file: poll the gallery in multi-photo mode, otherwise try the
			// single-photo path.
			if (photoPath.equals("") || !new File(photoPath).exists()) {
				if (is_getPic_more) {					
					// The end time is recorded but not used for the query.
					camera_call_endTime = System.currentTimeMillis()/1000+1;
					pDialog  = ProgressDialog.show(AnswerActivity.this,
								getString(R.string.note), getString(R.string.wait));
					camera_takePic_callback_more();					
				}else {
					camera_takePic_callback_one();
				}
			}else {
				camera_takePic_callback_one();
			}
		}else if(requestCode == 5 && resultCode == Activity.RESULT_OK){//视频
			// The video screen returns the saved path in "path".
			String filePath = intent.getStringExtra("path");
			String fileName = CommonUtils.getSrcName(filePath);
            if (!new File(filePath).exists()) {
                Toast.makeText(this, fileName + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
            }else {
            	upLoadSrcs.add(filePath);
            	String postfix_video = SDUtils.getSAMPLEDiskDir_bak(sampleSqlData.getSAMPLEID())+ File.separator + fileName;
    			SDUtils.copyFile(filePath, postfix_video);
    			saveInDB_SampleResSqlData(fileName, postfix_video);
            }
            srcUpLoadAdapter.notifyDataSetChanged();
            // Whole recording was stopped before the video started and resumes here.
            if (qcNowData != null && qcNowData.getBegin().getAction()
							.indexOf("startrecord") > -1) {
				isStartrecord = true;
            	startGlobalRecord(qcNowData.getId());
			}
		}else if(requestCode == 5){
			if (qcNowData != null && qcNowData.getBegin().getAction()
							.indexOf("startrecord") > -1) {
				isStartrecord = true;
				startGlobalRecord(qcNowData.getId());
			}
		}else if(requestCode == 6 && resultCode == 9 ){//全局录音完成回调
			// The navigation pick also sets navStatus_loop to 1 before the jump.
			String questID = intent.getStringExtra("id");
			navStatus_loop = 1;
			navigationId(questID);
		}else if(requestCode == 0){//异地回来
			return;
		}else if(requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK){//相册 多选回调
			// Multi-select album images are added without GPS naming or backup.
			ArrayList<String> imgArrayList = (ArrayList<String>) intent.getExtras().getSerializable("dataList");
			openFromPhono_muti_CB(imgArrayList, "",false);

		}else if(requestCode == RESULT_LOAD_MAP && resultCode == Activity.RESULT_OK){//相册 定位回调
			// GPSAmap returns success, location text, address, a failure marker and the map image
			// list.
			Bundle map_bd = intent.getExtras();
			isOk_map = map_bd.getString("GPSIsOk");
			msg_map = map_bd.getString("GPSMsg");
			msg_address = map_bd.getString("GPSAddress");
			// Counts failures in a row; any success resets the count.
			String jumpFailedWindow = map_bd.getString("jumpFailedWindow");
			if (jumpFailedWindow.equals("true")) {
				gpsFailedCount ++;
			}else {
				gpsFailedCount = 0;
			}
			Boolean isOK= false;
			if (isOk_map.equals("true")) {
				isOK = true;
			}
			LogUtils.logI("AnswerActivity", "msg_map："+ msg_map+",GPSAddress:"+msg_address);
			ArrayList<String> imgArrayList = (ArrayList<String>) map_bd.getSerializable("dataList");
			// A successful location names the image "gps...", so it counts as location proof.
			openFromPhono_muti_CB(imgArrayList, "black",isOK);
			String title ="定位提示-从相册选择一张定位图片";
			// After two failures the user is asked to pick a map screenshot from the album.
			if (gpsFailedCount >= 2) {
				showPopWindow(title, "很抱歉,定位失败,你需要从相册选择一张包含有定位信息的图片(图片来源:打开地图软件,定位到当前位置，截屏保存为图片),同时尽量向督导报备下你的情况,否则有可能审核视为废样本!!", true,onClickListener_1);
				gpsFailedCount = 0;
			}
			
		}else if(requestCode == RESULT_LOAD_IMAGE_ONE && resultCode == Activity.RESULT_OK){//相册单选
			// A single album image is saved as a GPS picture.
			Uri uri = intent.getData();
			if(uri!=null){
				loadPic_callback_one(uri);
			}
		
		}
	}
	//单张相片回调
	private  void loadPic_callback_one(Uri uri){
		// Saves one album image as a watermarked "gps" JPEG, rotated by its EXIF angle; the
		// database row points at the original album file.
		Bitmap bitmap = null;
		FileOutputStream outStream = null; 
		try {
			// Same resolution rules as the other photo paths, but the image is always decoded at
			// full size.
			int picresolution = app.projectData.getPICRESOLUTION();
			int per = 100;
			if (cqNowData.getPicResolution() != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {//质控问题里的图片分辨率生效
				int divisor_CQ = Integer.valueOf(cqNowData.getPicResolution());
				if (divisor_CQ == 3) {
					per = 40;
				}
				picresolution = divisor_CQ +1;
			}
			File file = UriTofile.uriToFile(uri,this);
			LogUtils.logI("isorc_global_tag", "app.projectData.getPICRESOLUTION:"+app.projectData.getPICRESOLUTION()+",cqNowData.getPicResolution:"+cqNowData.getPicResolution()+",picResourcetion:"+picresolution+"file:"+file.getAbsolutePath());
			//图片
			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			// Rotation comes from the file's EXIF angle, applied with a Matrix.
			int degree  = BitmapUtils.readPictureDegree(file.getAbsolutePath());
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					int striveFont = 18,marginY = 30,marginX = 0;
					//水印字体与相片质量的映射
					if (picresolution == 1) {
						striveFont = 18;
						marginY = 30;
						marginX = 0;
					}else if (picresolution == 2) {
						striveFont = 16;
						marginY = 30;
						marginX = 0;
					}else if (picresolution == 3) {
						striveFont = 13;
						marginY = 30;
						marginX = 0;
					}else if (picresolution == 4) {
						striveFont = 60;
						marginY = 70;
						marginX = 50;
					}
				// Only the time is used as watermark here.
				bitmap = BitmapUtils.createBitmap(bitmap, null, TimeUtils.getNowTime(), null, striveFont, marginY,marginX);
				// Always a "gps" name, so this picture counts as location proof.
				String filepath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this, sampleSqlData.getSAMPLEID())
						+ File.separator + "gps" + System.currentTimeMillis() + ".jpg";

				outStream = new FileOutputStream(filepath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, per, outStream);
				if (!new File(filepath).exists()) {
					Toast.makeText(this, CommonUtils.getSrcName(filepath) + " "+ getString(R.string.lost), Toast.LENGTH_SHORT).show();
				} else {
					upLoadSrcs.add(filepath);
	                tempUpLoadSrcs.add(filepath);
	                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());
	                // 保存到应答表中
	                String tempFilePath = file.getAbsolutePath();
	                // No backup copy is made; the row records the album path.
	                String srcName = CommonUtils.getSrcName(filepath);
	                saveInDB_SampleResSqlData(srcName, tempFilePath);
					srcUpLoadAdapter.notifyDataSetChanged();
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	
	}

    /**
     * 拍照回调 - 单张模式
     * 流程：从相机返回拿到 photoPath → 读取图片角度 → 缩放裁切 → 加水印(时间/位置) → 保存到样本目录 → 更新答案列表
     */
    private void camera_takePic_callback_one() {

        // is_Compress selects full-size decoding at JPEG quality 40 for question resolution 3.
        Boolean is_Compress = false;
        FileOutputStream out = null;
        // 初始化Btimap
        Bitmap bm = null;
        try {
            // 初始化压缩比例
            int picresolution = app.projectData.getPICRESOLUTION();
            // A numeric question setting r replaces the project value with r+1.
            String pic_quality = cqNowData.getPicResolution();
            int compressSize = 100;
            // Example: "3" gives quality 40, full decode and resolution level 4.
            if (pic_quality != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {
                picresolution = Integer.valueOf(cqNowData.getPicResolution());
                if (picresolution == 3) {
                    is_Compress = true;
                    compressSize = 40;
                }
                picresolution = picresolution + 1;
            }

            LogUtils.logI("isorc_global_tag", "app.projectData.getPICRESOLUTION:" + app.projectData.getPICRESOLUTION() + ",cqNowData.getPicResolution:"+cqNowData.getPicResolution() + ",picResourcetion:" + picresolution);

            // 取图
            int w = ConfigUtils.getPicSize(picresolution);
            String filePath;
            // Otherwise the photo is decoded downscaled and scaled to the size limit.
            if (!is_Compress) {
                bm = BitmapUtils.decodeSampledBitmapFromPath(photoPath, w, w);
                if (bm == null) {
                    Toast.makeText(this, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                bm = BitmapUtils.scaleImage(bm, ConfigUtils.getPicSize(picresolution));
            }else{
                // The full-size path has no null check before rotation.
                bm = BitmapUtils.decodeFullFile(photoPath);
            }

            //图片翻转
            int picDegree = BitmapUtils.readPictureDegree(photoPath);
            Matrix m1 = new Matrix();
            m1.postRotate(picDegree);
            // Rotation is applied after scaling.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m1, true);


            //水印功能
            int textSize = 18;
            int startWidth = 30;
            int startHeight = 0;

            if (picresolution == 1) {
                textSize = 18;
                startWidth = 30;
                startHeight = 0;
            } else if(picresolution == 2) {
                textSize = 16;
                startWidth = 30;
                startHeight = 0;
            } else if(picresolution == 3) {
                textSize = 13;
                startWidth = 30;
                startHeight = 0;
            } else if(picresolution == 4) {
                textSize = 60;
                startWidth = 70;
                startHeight = 50;
            } else {
                textSize = 18;
                startWidth = 30;
                startHeight = 0;
            }
            // With the project position-watermark flag "1", the last known address is added under
            // the time.
            if (app.projectData.getIsPositionWatermark() != null && app.projectData.getIsPositionWatermark().equals("1")) {
                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), msg_address, textSize, startWidth, startHeight);
            } else {
                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), null, textSize, startWidth, startHeight);
            }

            //图片保存位置
            filePath = SDUtils.getSAMPLEDiskDir(this,sampleSqlData.getSAMPLEID()) + File.separator + System.currentTimeMillis() + ".jpg";

            // The file name is the current time in milliseconds.
            out = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.JPEG, compressSize, out);

            File file_pic = new File(filePath);
            if(!file_pic.exists()) {
                String str = CommonUtils.getSrcName(filePath) + " " + getString(R.string.lost);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            } else {
                //选取文件路径
                upLoadSrcs.add(filePath);
                tempUpLoadSrcs.add(filePath);
                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());
                // The database row points at the camera's original file.
                saveInDB_SampleResSqlData(CommonUtils.getSrcName(filePath), photoPath);
                srcUpLoadAdapter.notifyDataSetChanged();
            }
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Cleared so that the next camera result is not mistaken for this one.
        photoPath = "";

        if (bm != null) {
            bm.recycle();
        }

    }

    /**
     * 查询图库中拍照开始后修改的图片，路径按修改时间升序存入 list
     */
    private boolean getPicArr(List<String> list) {
        // Fills list with gallery images (JPEG or PNG) modified since the camera opened, oldest
        // first, at most 30; returns false when the query gives no cursor.
        try {
            // Waits before querying, giving the gallery time to list new photos.
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] projection = {"_id", "_display_name", "_data"};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The start time is in seconds, like date_modified.
        String[] selectionArgs = {"image/jpeg", "image/png", "" + camera_call_startTime};
        // The limit is written into the sort order: newest 30 first.
        Cursor cursor = getContentResolver().query(uri, projection,
                "(mime_type=? or mime_type=? ) and date_modified>=? ", selectionArgs,
                "date_modified desc limit 30");
        if (cursor != null) {
            int index = 0;
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                // Inserting at the front turns newest-first into oldest-first.
                list.add(0, path);
                LogUtils.logI("AnswerActivity", "index:" + index + ",camera_takePic_callback_more, MediaStore.Images.Media.DATA:_data,value: " + path);
                index++;
            }
            cursor.close();
            return true;
        }
        // A null cursor means the gallery could not be queried.
        return false;
    }

    /**
     * 拍照回调 - 连拍模式
     * 流程：轮询图库获取图片列表，再对每张图片做缩放、水印处理后保存到样本目录
     */
    private void camera_takePic_callback_more() {
        // Processes photos from still-image camera intents on a background thread: polls the
        // gallery until the list of photo files is stable, then scales, rotates, watermarks and
        // saves each one like camera_takePic_callback_one.
        LogUtils.logI("AnswerActivity", "camera_takePic_callback_more,>>>>>>>>start depose...");


        // Runs off the UI thread because of the sleeps and the image work; UI updates go through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {


                //重试轮询获取图片列表
                List<String> lst_pic = new ArrayList<>();
                // set holds the query result, lst_pic the existing files among it.
                ArrayList<String> set = new ArrayList<String>();
                boolean isOK = true;
                int same_count = 0;
                // At most 10 polls of about 500 ms each.
                for (int for_cur_idx = 0; for_cur_idx < 10; for_cur_idx++) {
                    set.clear();
                    lst_pic.clear();
                    isOK = getPicArr(set);
                    // Stops at the first missing file, so lst_pic holds only the files before it.
                    for(String item_path : set) {
                        File file = new File(item_path);
                        if(file.exists()) {
                            lst_pic.add(item_path);
                        } else {
                            LogUtils.logI("AnswerActivity", "文件不存在，Path:" +  item_path);
                            // A missing file ends this pass's list.
                            break;
                        }
                    }

                    LogUtils.logI("AnswerActivity", "for_cur_idx:" + for_cur_idx +",call getPicArr, set.size():" + set.size() + ",lst_pic.size(): " +  lst_pic.size());
                    // A failed query ends polling.
                    if(!isOK) {
                        break;
                    }
                    //第二次取到的图片全部存在时结束轮询
                    if(set.size() == lst_pic.size()) {
                        // Two complete passes end polling: pass 1 with all files present counts
                        // once, pass 2 with all present stops.
                        if(same_count > 0) {
                            break;
                        }
                        same_count++;
                    }
                }

                // Failure with nothing found: toast, close the dialog and switch to single-photo
                // mode.
                if(!isOK && (set.size()==0 || lst_pic.size()==0)) {
                    showToast("相机调用出错,请重试！");
                    // The next openCamera will use IMAGE_CAPTURE with an output file.
                    is_getPic_more = false;
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                    pDialog = null;
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("AnswerActivity", "getPicArr", e);
                    }
                    return;
                }

                LogUtils.logI("AnswerActivity", "camera_takePic_callback_more,lst_pic, count: " + lst_pic.size());
                // Nothing to process when the list is empty; the dialog is still closed below.
                if (lst_pic.size() > 0) {

                    // 初始化Btimap
                    Bitmap bm = null;

                    // 初始化压缩比例
                    Boolean is_Compress = false;
                    // Same resolution rules as the single-photo path.
                    int compressSize = 100;
                    int picresolution = app.projectData.getPICRESOLUTION();
                    // 取图
                    String pic_quality = cqNowData.getPicResolution();
                    // A numeric question resolution r gives r+1; r = 3 also selects full decode
                    // and quality 40.
                    if (pic_quality != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {
                        picresolution = Integer.valueOf(cqNowData.getPicResolution());
                        if (picresolution == 3) {
                            is_Compress = true;
                            compressSize = 40;
                        }
                        picresolution = picresolution + 1;
                    }

                    LogUtils.logI("AnswerActivity", "app.projectData.getPICRESOLUTION:" + app.projectData.getPICRESOLUTION() + ",cqNowData.getPicResolution:"+cqNowData.getPicResolution()
                            +", picResourcetion:" + picresolution + ",isNoPress:" + is_Compress);


                    //图片保存路径
                    String filePath;
                    // 取图
                    int w = ConfigUtils.getPicSize(picresolution);
                    // Each photo is saved on its own; one failure does not stop the rest.
                    for (String path : lst_pic) {
                        bm = null;
                        FileOutputStream out = null;
                        try {
                            LogUtils.logI("AnswerActivity", "Path:" + path);
                            if(!is_Compress) {
                                File pic_desc = new File(path);
                                // Files that disappeared since polling are skipped with a toast.
                                if(pic_desc.exists()) {
                                    bm = BitmapUtils.decodeSampledBitmapFromPath(path, w, w);
                                    if (bm == null) {
                                        showToast(getString(R.string.get_pic_fail));
                                        is_getPic_more = false;
                                        continue;
                                    }
                                    bm = BitmapUtils.scaleImage(bm, ConfigUtils.getPicSize(picresolution));

                                } else {
                                    LogUtils.logI("AnswerActivity", "文件不存在，Path:" +  path);
                                    showToast(getString(R.string.get_pic_fail) + ",文件不存在，Path:" +  path);
                                    continue;
                                }
                            } else{
                                // Full decode for the compressed setting.
                                bm = BitmapUtils.decodeFullFile(path);
                            }

                            //水印功能
                            int textSize;
                            int startWidth;
                            int startHeight;
                            if (picresolution == 1) {
                                textSize = 18;
                                startWidth = 30;
                                startHeight = 0;
                            } else if(picresolution == 2) {
                                textSize = 16;
                                startWidth = 30;
                                startHeight = 0;
                            } else if(picresolution == 3) {
                                textSize = 13;
                                startWidth = 30;
                                startHeight = 0;
                            } else if(picresolution == 4) {
                                textSize = 60;
                                startWidth = 70;
                                startHeight = 50;
                            } else {
                                textSize = 18;
                                startWidth = 30;
                                startHeight = 0;
                            }

                            //图片翻转
                            int picDegree = BitmapUtils.readPictureDegree(path);
                            // The EXIF angle is applied after scaling.
                            Matrix m1 = new Matrix();
                            m1.postRotate(picDegree);
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m1, true);

                            // Position watermark follows the project flag, as in single mode.
                            if (app.projectData.getIsPositionWatermark() != null && app.projectData.getIsPositionWatermark().equals("1")) {
                                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), msg_address, textSize, startWidth, startHeight);
                            }else {
                                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), null, textSize, startWidth, startHeight);
                            }


                            // 保存文件
                            filePath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this,sampleSqlData.getSAMPLEID()) + File.separator + System.currentTimeMillis() + ".jpg";
                            // File names use the time in milliseconds.
                            out = new FileOutputStream(filePath);
                            bm.compress(Bitmap.CompressFormat.JPEG, compressSize, out);

                            File file_desc = new File(filePath);
                            if(!file_desc.exists()) {
                                String str = CommonUtils.getSrcName(filePath) + " " + getString(R.string.lost);
                                showToast(str);
                            } else {
                                // Added on this background thread; the grid is notified on the UI
                                // thread afterwards.
                                upLoadSrcs.add(filePath);
                                tempUpLoadSrcs.add(filePath);
                                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());


                                String descFile_name = CommonUtils.getSrcName(filePath);
                                // The row points at the gallery photo.
                                saveInDB_SampleResSqlData(descFile_name, path);

                                // This lookup of the row just saved only feeds the log.
                                List<SampleResSqlData> albums_desc = DataSupport.where("PROJECTID = ? and USER = ? and ResName = ?",  app.projectData.getPROJECTID(), app.USER,  descFile_name).find(SampleResSqlData.class);
                                String descFile_bak = "";
                                String subjectid = "";
                                Boolean isFineInDB = false;
                                Boolean isFineInAblum = false;
                                if(albums_desc.size() > 0) {
                                    SampleResSqlData record_desc = albums_desc.get(0);
                                    descFile_bak = record_desc.getBakResPath();
                                    subjectid = record_desc.getSubjectId();
                                    isFineInDB = true;
                                }
                                if(new File(descFile_bak).exists()) {
                                    isFineInAblum = true;
                                }
                                LogUtils.logI("AnswerActivity","descFile_bak:" + descFile_bak + " , isFineInDB: " + isFineInDB + " ,isFineInAblum:" +isFineInAblum + " ,subjectId:"+subjectid);
                            }


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A null bitmap at this point counts as a failure and switches to
                        // single-photo mode.
                        if (bm != null) {
                            bm.recycle();
                        } else {
                            is_getPic_more = false;
                            showToast("获取拍照图片出错，请重新拍照！");
                        }
                    }
                }
                // Cleared so that the next camera result starts fresh.
                photoPath = "";
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the grid once for all photos, then closes the dialog one
                            // second later.
                            srcUpLoadAdapter.notifyDataSetChanged();
                            //延迟1秒关闭进度框
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                        pDialog = null;
                                    }
                                }
                            }, 1000);

                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
                LogUtils.logI("AnswerActivity", "camera_takePic_callback_more,>>>>>>>>>>>end depose");
            }
        }).start();
    }



    /**
     * Deletes an attachment file. If the gallery lists the path, its MediaStore row is deleted
     * (true when exactly one row went); otherwise the file is deleted directly.
     */
    private boolean DeleteImage(String path) {
        ContentResolver resolver = getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = MediaStore.Images.Media.query(resolver, uri,
                new String[]{MediaStore.Images.Media._ID}
                , MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        boolean result = false;
        // The first matching row's id builds the URI to delete.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int count = getContentResolver().delete(deleteUri, null, null);
            result = count == 1;
        } else {
            // Files the gallery does not know are removed from disk.
            File file = new File(path);
            result = file.delete();
        }
        cursor.close();
        return result;
    }

    /**
     * Shows a toast from any thread by posting to the UI thread.
     */
    private void showToast(final String content) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AnswerActivity.this, content, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //多媒体弹窗
    private void showMultimediaPop() {
        // The popup opens if any of the five media flags is not "false"; a null flag lets it open
        // but hides that entry below.
        if ((cqViewData.getGetPic() == null || !cqViewData.getGetPic().equals("false")) ||
                (cqViewData.getGetVideo() == null || !cqViewData.getGetVideo().equals("false")) ||
                (cqViewData.getGetRecord() == null || !cqViewData.getGetRecord().equals("false")) ||
                (cqViewData.getGetFromPic() == null || !cqViewData.getGetFromPic().equals("false")) ||
                (cqViewData.getGetGps() == null || !cqViewData.getGetGps().equals("false"))) {

            View view = LayoutInflater.from(this).inflate(R.layout.pop_answer, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // A background drawable together with focus and outside touch lets taps outside close
            // this popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Anchored at the bottom, above the button bar.
            popupWindow.showAtLocation(clearTextView, Gravity.BOTTOM, 0, bottomLayout.getHeight());

            LinearLayout picLayout = (LinearLayout) view.findViewById(R.id.picLayout);
            picLayout.setOnClickListener(onClickListener);
            LinearLayout videoLayout = (LinearLayout) view.findViewById(R.id.videoLayout);
            videoLayout.setOnClickListener(onClickListener);
            LinearLayout recordLayout = (LinearLayout) view.findViewById(R.id.recordLayout);
            recordLayout.setOnClickListener(onClickListener);
            ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
            closeImageView.setOnClickListener(onClickListener);

            LinearLayout fromPicLayout = (LinearLayout) view.findViewById(R.id.fromPicLayout);
            fromPicLayout.setOnClickListener(onClickListener);

            LinearLayout gpsLayout = (LinearLayout) view.findViewById(R.id.gpsLayout);
            gpsLayout.setOnClickListener(onClickListener);

            // Entries whose flag is null or "false" are hidden.
            if (cqViewData.getGetPic() == null || cqViewData.getGetPic().equals("false"))
                picLayout.setVisibility(View.GONE);
            if (cqViewData.getGetVideo() == null || cqViewData.getGetVideo().equals("false"))
                videoLayout.setVisibility(View.GONE);
            if (cqViewData.getGetRecord() == null || cqViewData.getGetRecord().equals("false"))
                recordLayout.setVisibility(View.GONE);
            if (cqViewData.getGetFromPic() == null || cqViewData.getGetFromPic() != null && cqViewData.getGetFromPic().equals("false"))
                fromPicLayout.setVisibility(View.GONE);
            if (cqViewData.getGetGps() == null || cqViewData.getGetGps() != null && cqViewData.getGetGps().equals("false"))
                gpsLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the recorders when the screen is destroyed.
        super.onDestroy();
        stopRecorder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens the interrupt popup instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return false;
        }
        // Returns false for every key.
        return false;
    }

    /**
     * Back opens the reason popup; the questionnaire closes only through interruptQc.
     */
    private void back() {
        showInterruptPop();
    }

    /**
     * Shows the full-screen interruption popup: a reason radio group, a date-time wheel for
     * "later" and a free-text field for "other".
     */
    private void showInterruptPop() {
        initTime();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_interrupt, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(clearTextView, Gravity.CENTER, 0, 0);

        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        // Calendar months are zero-based, so 1 is added for display.
        timeTextView.setText(year + "-" + (month + 1) + "-" + day + " " + hour + ":" + min);
        // The wheel starts at the current time; changes rewrite timeTextView.
        wheelMain = new WheelMain(view, 0);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain.screenheight = screenInfo.getHeight();
        wheelMain.initDateTimePicker(this, year, month, day, hour, min);
        wheelMain.setOnTimeChangeListener(new WheelMain.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                timeTextView.setText(time);
            }
        });

        Button interruptButton = (Button) view.findViewById(R.id.interruptButton);
        interruptButton.setOnClickListener(onClickListener);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);

        otherContentEditText = (EditText) view.findViewById(R.id.otherContentEditText);

        RadioGroup reasonRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        final RadioButton nextRadioButton = (RadioButton) view.findViewById(R.id.nextRadioButton);
        final RadioButton privateRadioButton = (RadioButton) view.findViewById(R.id.privateRadioButton);
        final RadioButton botherRadioButton = (RadioButton) view.findViewById(R.id.botherRadioButton);
        final RadioButton otherRadioButton = (RadioButton) view.findViewById(R.id.otherRadioButton);
        final LinearLayout timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
        // Each reason sets type and shows the wheel (reason 0) or the text field (reason 3).
        reasonRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedID) {
                if (checkedID == nextRadioButton.getId()) {
                    type = 0;
                    timeLayout.setVisibility(View.VISIBLE);
                    otherContentEditText.setVisibility(View.GONE);
                } else if (checkedID == privateRadioButton.getId()) {
                    type = 1;
                    timeLayout.setVisibility(View.GONE);
                    otherContentEditText.setVisibility(View.GONE);
                } else if (checkedID == botherRadioButton.getId()) {
                    type = 2;
                    timeLayout.setVisibility(View.GONE);
                    otherContentEditText.setVisibility(View.GONE);
                } else if (checkedID == otherRadioButton.getId()) {
                    type = 3;
                    timeLayout.setVisibility(View.GONE);
                    otherContentEditText.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Records the chosen reason in the journal, saves the document with the current time, stops
     * whole recording and closes the screen. It needs a reason, and "other" needs text.
     */
    private void interruptQc() {
        // type -1 means no reason chosen yet.
        if (type == -1) {
            Toast.makeText(this, R.string.leave_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        JournalData journalData;
        if (type == 0) {
            // The later-time reason logs the picked time with ":00" seconds added.
            journalData = new JournalData("有急事，下次再说", "", timeTextView.getText() + ":00");
            journalDatas.add(journalData);
        } else if (type == 1) {
            journalData = new JournalData("问题涉及隐私，不愿回答", "", TimeUtils.getNowTime());
            journalDatas.add(journalData);
        } else if (type == 2) {
            journalData = new JournalData("问题太繁琐，没有耐心", "", TimeUtils.getNowTime());
            journalDatas.add(journalData);
        } else if (type == 3) {
            // Empty text for "other" keeps the popup open.
            String content = otherContentEditText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.leave_reason, Toast.LENGTH_SHORT).show();
                return;
            }
            journalData = new JournalData("其他", content, TimeUtils.getNowTime());
            journalDatas.add(journalData);
        }
        if (popupWindow != null)
            popupWindow.dismiss();
        // Both time and content are written, not the state.
        String json = gson.toJson(resultQcData);
        ContentValues values = new ContentValues();
        values.put("time", TimeUtils.getNowTime());
        values.put("content", json);
        if (sampleSqlData != null) {
            DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
        }
        //结束录音
        if (qcNowData != null && qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
            // The encoder is stopped here directly, without stopRecorder.
            LogUtils.logI("AnswerActivity", "结束录音：" + wholeRecordPath);
            mp3EncodeClient.stop();
        }

        // The sample stays unfinished so that it can be resumed.
        finish();
    }


    //初始化弹出框时间
    private void initTime() {
        // Current local date and time for the wheel.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
    }

    /**
     * Starts location updates when GPS is on; with isNeedRelocation it shows a wait dialog and
     * checks again after 20 seconds. A timeout increases gpsFailedCount; the second one shows the
     * album popup, the first retries. With GPS off, a dialog opens the location settings.
     */
    private void getLocationSure(boolean isNeedRelocation) {
        LocationManager loctionManager;
        String contextService = Context.LOCATION_SERVICE;
        loctionManager = (LocationManager) getSystemService(contextService);
        // Locating needs the GPS provider to be turned on.
        if (loctionManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startCqLocation();
            //超时提示
            if (isNeedRelocation) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The wait dialog replaces any popup or dialog already shown.
                pDialog = ProgressDialog.show(AnswerActivity.this, getString(R.string.note), "正在定位,请稍等...");
                //------------------------------------------------------20s timer -  auto dismiss
                Handler handler = new Handler();
                // The 20-second check runs whether or not a fix arrived; a closed dialog is left
                // as it is.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // Stops updates so that a late fix does not arrive after the timeout.
                        locationManager.removeUpdates(locationListener);

                        // Second timeout: album fallback and the counter is reset.
                        gpsFailedCount++;
                        if (gpsFailedCount >= 2) {
                            gpsFailedCount = 0;
                            showPopWindow("定位提示-从相册选择一张定位图片", "很抱歉,GPS定位失败,你需要从相册选择一张包含有定位信息的图片(图片来源:打开地图软件,定位到当前位置，截屏保存为图片);同时尽量向督导报备下你的情况,否则有可能审核视为废样本!", true, onClickListener_1);

                        } else {
                            Toast.makeText(AnswerActivity.this, "定位超时,正在尝试重新定位,请稍等...", Toast.LENGTH_SHORT).show();
                            // Each retry starts a new 20-second wait.
                            getLocationSure(true);
                        }

                    }


                }, 20000); // -----------20S -----------
            }//end if,是否需要重新定位

        } else {
            // With GPS off the user is sent to the system settings; the return arrives as request
            // 0.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.note);
            builder.setMessage("该题需要获取定位信息,请打开GPS权限！");
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent main;
                    main = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request 0 is ignored in onActivityResult.
                    startActivityForResult(main, 0);

                }
            });

            builder.create().show();
        }
    }

    //开始地理定位
    private void startCqLocation() {
        // Requests updates from the best enabled provider for fine accuracy at low power;
        // locationListener keeps only the first fix.
        System.out.println("---------------------- startCqLocation");
        // Kept in a field because locationListener removes itself through it.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        //选取定位方式
        Criteria criteria = new Criteria();
        // The criteria allow a provider with cost but need fine accuracy; altitude and bearing are
        // not needed.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);  //定位精度
        criteria.setAltitudeRequired(false);      //海拔信息
        criteria.setBearingRequired(false);   //设备方向信息
        criteria.setCostAllowed(true);        //设备费用
        criteria.setPowerRequirement(Criteria.POWER_LOW);  //能耗
        //经过设定后 只有很少的LOCATION_PROVIDER满足
        //"true" means return the location provider which is currently enabled.
        String ProviderName = locationManager.getBestProvider(criteria, true);
        //进行定位
        locationManager.requestLocationUpdates(ProviderName, 1000, 0, locationListener);
    }

    //引入离线问卷
    private void getAllQcJson() {
        // Loads every stored questionnaire row for this project and user, parses them into QcData,
        // orders them with sortQc and opens section A's begin page. It resumes by replay when
        // answers or a restored question exist. Any parse error shows a toast and stays on the
        // screen.
        try {
            // Without project or user the app returns to MainActivity with "mark" 98.
            if (app.projectData == null || app.USER == null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("mark", 98);

                startActivity(intent);
                return;
            }
            // One row per questionnaire file.
            List<QcSqlData> qcSqlDataList = DataSupport.where("PROJECTID = ? and USER = ?", app.projectData.getPROJECTID(), app.USER).find(QcSqlData.class);
            List<QcData> qcDataList = new ArrayList<QcData>();
            if (qcSqlDataList.size() > 0) {
                // Every row must be fully downloaded; one missing download stops the whole load.
                boolean isDown = true;
                for (QcSqlData qcSqlData : qcSqlDataList) {
                    if (!qcSqlData.isDown())
                        isDown = false;
                    String jsonStr = qcSqlData.getContent();
                    JSONObject object = new JSONObject(jsonStr);
                    // Content may be wrapped in a LOGICALFILE field.
                    if (object.opt("LOGICALFILE") != null) {
                        jsonStr = object.getString("LOGICALFILE");
                    }
                    //测试
                    if (Const.isQCDebug || Const.isSampleDebug)
                        jsonStr = new TestActivity().getCQ(this);
                    // An empty "{}" body is reloaded from TestActivity by question id; an empty
                    // result stops loading.
                    if (jsonStr.length() == 2) {
                        if (jsonStr.equals("{}")) {
                            jsonStr = new TestActivity().getCQ(this, qcSqlData.getQUESTIONID());
                            if (jsonStr.equals("")) {
                                Toast.makeText(this, "问卷数据丢失,请联系管理员重新下发问卷", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }

                    }
                    // root and data are kept as raw strings for the dropdown lookups and the
                    // dictionary commands.
                    String rootData = "";
                    JSONObject dataObject = new JSONObject(jsonStr);
                    if (dataObject.opt("root") != null) {
                        rootData = dataObject.getString("root");
                    }
                    String data = "";
                    JSONObject dataObject2 = new JSONObject(jsonStr);
                    if (dataObject2.opt("data") != null) {
                        data = dataObject2.getString("data");
                        Log.i("AnswerActivity", "data<<<<<<<<<<<<<<<<<<");
                        Log.i("AnswerActivity", data);
                    }
                    // Gson maps the same JSON to QcData; the question id, root and data are set
                    // afterwards.
                    QcData qcData = gson.fromJson(jsonStr, QcData.class);
                    qcData.setQUESTIONID(qcSqlData.getQUESTIONID());
                    qcData.setROOTDATA(rootData);
                    qcData.setDATA(data);
                    qcDataList.add(qcData);
                }
                // Only sections with ids A to Z are kept, in that order.
                sortQc(qcDataList);
                // Resume: saved answers or a restored question start a replay from A's begin page.
                if (isDown) {
                    // The busy dialog is shown so that taps wait for the replay.
                    if (resultCqDatas.size() > 0 || !TextUtils.isEmpty(cqId)) {
                        pDialog_wait_flag = 1;
                        pDialog_wait = ProgressDialog.show(this, "", "");
                        showBeginQc("A.B", true);

                    } else {
                        showBeginQc("A.B", false);
                    }

                } else {
                    // A partly downloaded questionnaire cannot be answered.
                    Toast.makeText(this, R.string.qc_not_down_complete, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // QC debug without stored rows loads the bundled test questionnaire as section A.
                if (Const.isQCDebug) {
                    String jsonStr = new TestActivity().getCQ(this);
                    String rootData = "";
                    JSONObject dataObject = new JSONObject(jsonStr);
                    if (dataObject.opt("root") != null) {
                        rootData = dataObject.getString("root");
                        Log.i("AnswerActivity", "rootData<<<<<<<<<<<<<<<<<<");
                        Log.i("AnswerActivity", rootData);
                    }
                    String data = "";
                    JSONObject dataObject2 = new JSONObject(jsonStr);
                    if (dataObject2.opt("data") != null) {
                        data = dataObject2.getString("data");
                        Log.i("AnswerActivity", "data<<<<<<<<<<<<<<<<<<");
                        Log.i("AnswerActivity", data);
                    }
                    QcData qcData = gson.fromJson(jsonStr, QcData.class);
                    qcData.setQUESTIONID("A");
                    qcData.setROOTDATA(rootData);
                    qcData.setDATA(data);
                    qcDataList.add(qcData);
                    sortQc(qcDataList);
                    showBeginQc("A.B", false);
                    return;
                }
                // No questionnaire at all closes the screen.
                Toast.makeText(this, R.string.no_qc, Toast.LENGTH_SHORT).show();
                finish();

            }

        } catch (Exception e) {
            // Parse errors leave the screen open with a toast.
            e.printStackTrace();
            Toast.makeText(this, R.string.json_qc_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the bundled resource test questionnaire as section A and opens its begin page.
     */
    private void getTestQcJson() {
        try {
            List<QcData> list = new ArrayList<>();
            TestActivity testActivity = new TestActivity();
            // The test JSON comes from TestActivity.
            String json = testActivity.getResourceCQ(this);
            String ROOT = "";
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.opt("root") != null) {
                ROOT = jsonObject.getString("root");
                Log.i("AnswerActivity", ROOT);
            }
            String DATA = "";
            JSONObject jsonObjectDATA = new JSONObject(json);
            if (jsonObjectDATA.opt("data") != null) {
                DATA = jsonObjectDATA.getString("data");
                Log.i("AnswerActivity", "data<<<<<<<<<<<<<<<<<<");
                Log.i("AnswerActivity", DATA);
            }
            QcData qcData = gson.fromJson(json, QcData.class);
            qcData.setQUESTIONID("A");
            qcData.setROOTDATA(ROOT);
            qcData.setDATA(DATA);
            list.add(qcData);
            sortQc(list);
            showBeginQc("A.B", false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.json_qc_error, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Replaces app.qcDatas with the sections whose id is one of A to Z, in letter order; for each
     * letter only the first match is kept. Example: sections C, A and AA give A, C.
     */
    private void sortQc(List<QcData> list) {
        // Cleared first, so sections from an earlier load do not remain.
        app.qcDatas.clear();

        List<QcData> QcDatas;
        QcDatas = new ArrayList<>();


        // Sections with other ids are dropped.
        for (int i = 0; i < qcIds.length; i++) {
            for (QcData qcData : list) {
                if (qcData.getId().equals(qcIds[i])) {
                    QcDatas.add(qcData);
                    break;
                }
            }
        }
        app.qcDatas.addAll(QcDatas);

    }

    /**
     * 渲染问卷背景等信息
     */

    private void showBeginQc(String qcID, boolean isNext) {
        // Shows a section's begin page, or with isNext starts that section right away (used for
        // replay). An unknown section disables the begin button.
        try {
            // Drops the ".B" suffix: "A.B" gives "A".
            String id = qcID.substring(0, qcID.length() - 2);
            boolean findQc = false;
            for (QcData data : app.qcDatas) {
                if (data.getId().equals(id)) {
                    qcNowData = data;
                    CommonUtils.setIsNewQcVersion(qcNowData.getVersion());
                    findQc = true;
                    break;
                }
            }
            if (findQc) {
                // Replay skips the page and runs the begin action at once.
                if (isNext) {
                    beginQc(isNext, false);
                    return;
                }
            } else {
                // The begin button is disabled so that a missing section cannot be started.
                Toast.makeText(this, String.format(getString(R.string.cannot_find_a_begin), id), Toast.LENGTH_SHORT).show();
                beginButton.setEnabled(false);
                return;
            }

            // Begin page visible, question and end pages hidden.
            beginLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);

            int size = qcNowData.getCq().size();
            numCqTextView.setText(String.format(getString(R.string.qc_number), size + ""));

            titleBeginTextView.setText(qcNowData.getBegin().getTitle());
            noteBeginTextView.setText(qcNowData.getBegin().getNote());

            srcs.clear();
            srcAdapter.notifyDataSetChanged();

            if (qcNowData.getBegin() != null) {
                if (qcNowData.getBegin().getSrcs() != null) {
                    for (int i = 0; i < qcNowData.getBegin().getSrcs().size(); i++) {
                        String src = qcNowData.getBegin().getSrcs().get(i);
                        if (!TextUtils.isEmpty(src)) {
                            String path = CommonUtils.getQCSrcPath(this, qcNowData.getQUESTIONID(), src);
                            if (!TextUtils.isEmpty(path)) {
                                srcs.add(path);
                            }
                        }
                    }
                    srcAdapter.notifyDataSetChanged();
                }

            }
            // Scroll to the top after the new content is laid out.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    beginScrollView.setScrollY(0);
                }
            }, 20);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.json_qc_begin_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts a section: outside replay it marks a new sample as started, then runs the begin
     * action or goes to the first question.
     */
    private void beginQc(boolean isNext, boolean isNeedPass) {
        defaultQcLocation = QcLocationBegin;
        if (!isNext) {
            // Only a sample in state 0 moves to state 1 with the start time.
            if (sampleSqlData != null && sampleSqlData.getState() == 0) {
                ContentValues values = new ContentValues();
                values.put("state", 1);
                values.put("time", TimeUtils.getNowTime());
                DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
            }
        }

        // With no begin action, the first question of the section follows.
        if (TextUtils.isEmpty(qcNowData.getBegin().getAction())) {
            getDefaultNextCqIdFromBegin(isNext, isNeedPass);
        } else {
            JudgeAction(qcNowData.getBegin().getAction(), isNext, isNeedPass);
        }
    }

    /**
     * Default next page for the kind of page on screen.
     */
    private void getDefaultNext(Boolean isNext, boolean isNeedPass) {
        if (defaultQcLocation == QcLocationBegin) {
            getDefaultNextCqIdFromBegin(isNext, isNeedPass);
        } else if (defaultQcLocation == QcLocationCq) {
            getDefaultNextCqId(cqNowData.getId(), isNext, isNeedPass);
        } else if (defaultQcLocation == QcLocationEnd) {
            getDefaultNextCqIdFromEnd(isNext, isNeedPass);
        }
    }

    /**
     * First question of the section, or its end page if it has none.
     */
    private void getDefaultNextCqIdFromBegin(Boolean isNext, boolean isNeedPass) {
        if (qcNowData.getCq().size() == 0) {
            findCq(qcNowData.getId() + ".E", isNext, false, isNeedPass);
        } else {
            findCq(qcNowData.getCq().get(0).getId(), isNext, false, isNeedPass);
        }
    }

    /**
     * Finds the current id in every section and goes to the next question, or to that section's
     * end page after the last question. The return value is always empty; the work is done by the
     * findCq call.
     */
    private String getDefaultNextCqId(String id, Boolean isNext, boolean isNeedPass) {
        String currentID = id;
        String nextId = "";

        for (QcData data : app.qcDatas) {
            for (int i = 0; i < data.getCq().size(); i++) {
                // Every section is searched, so a shared id can trigger more than one findCq.
                if (data.getCq().get(i).getId().equals(currentID)) {
                    if (i == data.getCq().size() - 1) {
                        findCq(data.getId() + ".E", isNext, false, isNeedPass);
                    } else {
                        nextId = data.getCq().get(i + 1).getId();
                        if (isNext) {
                            findCq(nextId, isNext, false, isNeedPass);
                        } else {
                            findCq(nextId, isNext, false, isNeedPass);
                        }
                    }
                }
            }
        }
        // Callers ignore the return.
        return "";
    }

    /**
     * Goes from a section's end to the next letter's begin page; section Z has none, and an
     * unknown id does nothing.
     */
    private void getDefaultNextCqIdFromEnd(Boolean isNext, boolean isNeedPass) {
        String currentID = qcNowData.getId();
        String nextId = "";
        for (int i = 0; i < qcIds.length; i++) {
            if (qcIds[i].equals(currentID)) {
                // the last group has no following group
                if (i != qcIds.length - 1) {
                    // Example: section "B" goes to "C.B"; if C does not exist, showBeginQc shows a
                    // toast and disables the begin button.
                    nextId = qcIds[i + 1];
                    findCq(nextId + ".B", isNext, false, isNeedPass);
                }
                return;
            }
        }
    }

    /**
     * Shows a section's end page. A continuing end page shows its continue button and, during
     * replay, continues at once. Otherwise replay returns to jumpID, or to A's begin page with
     * isOver set, unless endCq started the replay.
     */
    private void showEndQc(String qcid, boolean isNext, boolean isNeedPass) {
        // Drops the ".E" suffix: "B.E" gives "B".
        String id = qcid.substring(0, qcid.length() - 2);
        for (QcData data : app.qcDatas) {
            if (!data.getId().equals(id)) {
                continue;
            }
            beginLayout.setVisibility(View.GONE);
            answerLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);

            qcNowData = data;
            CommonUtils.setIsNewQcVersion(qcNowData.getVersion());

            titleEndTextView.setText(qcNowData.getEnd().getTitle());
            noteEndTextView.setText(qcNowData.getEnd().getNote());

            srcs.clear();
            srcAdapter.notifyDataSetChanged();

            if (qcNowData.getEnd() != null) {
                if (qcNowData.getEnd().getSrcs() != null) {
                    for (int i = 0; i < qcNowData.getEnd().getSrcs().size(); i++) {
                        String src = qcNowData.getEnd().getSrcs().get(i);
                        if (!TextUtils.isEmpty(src)) {
                            String path = CommonUtils.getQCSrcPath(this, data.getQUESTIONID(), src);
                            if (!TextUtils.isEmpty(path)) {
                                srcs.add(path);
                            }
                        }
                    }
                    srcAdapter.notifyDataSetChanged();
                }
            }
            // continues "true" means another section follows this end page.
            if (qcNowData.getEnd().getContinues().equals("true")) {
                continuesButton.setVisibility(View.VISIBLE);
                if (isNext) {
                    endQc(isNext, isNeedPass);
                }
            } else {
                continuesButton.setVisibility(View.GONE);
                // endCq's replay stops on the end page.
                if (!isEndCq) {
                    if (isNext) {
                        // Without a return point the sample is treated as complete and shown from
                        // the start.
                        if (TextUtils.isEmpty(jumpID)) {
                            isOver = true;
                            showBeginQc("A.B", false);
                        } else {
                            findCq(jumpID, false, false, false);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Leaves a section's end page through its continue action or, without one, the next section's
     * begin page.
     */
    private void endQc(boolean isNext, boolean isNeedPass) {
        defaultQcLocation = QcLocationEnd;
        if (TextUtils.isEmpty(qcNowData.getEnd().getContinueAction())) {
            getDefaultNextCqIdFromEnd(isNext, isNeedPass);
        } else {
            JudgeAction(qcNowData.getEnd().getContinueAction(), isNext, isNeedPass);
        }
    }

    /**
     * 保存答案和数据
     */
    private void changeState() {
        // Stops recording and marks the sample finished; exceptions are swallowed, so the screen
        // may stay open if saving fails.
        Log.i("AnswerActivity", "------------------答题完毕------------------");
        try {
            stopRecorder();
            updateState();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finishes the sample: journals the end, clears the last question's nextQcId, writes state 3
     * with the time and content, and closes the screen.
     */
    private void updateState() {
        JournalData journalData = new JournalData("问卷结束", "", TimeUtils.getNowTime());
        journalDatas.add(journalData);
        resultQcData.setJournal(journalDatas);

        // Only when a trail exists; the first answer matching lastQuestionID is changed.
        if (cqIds.size() > 0) {
            Log.i("AnswerActivity", "最后一题是：" + lastQuestionID);
            for (ResultCqData resultCqData : resultQcData.getCq()) {
                // The finished sample keeps no link past its last question.
                if (resultCqData.getId().equals(lastQuestionID)) {
                    Log.i("AnswerActivity", "=====清空最后一题下一题的标志=====");
                    resultCqData.setNextQcId("");
                    Log.i("AnswerActivity", resultCqData.toString());
                    break;
                } else {
                    Log.i("AnswerActivity", resultCqData.toString());
                }
            }

        }

        // Serialised after the nextQcId change.
        String content = gson.toJson(resultQcData);

        List<ProjectSQLData> datas = DataSupport.where("PROJECTID = ? and USER = ?", app.projectData.getPROJECTID(), app.USER).find(ProjectSQLData.class);
        String errata = "";
        if (datas.size() > 0) {
            errata = String.valueOf(datas.get(0).getErrata());
        }


        // State 3 with the finish time.
        ContentValues values = new ContentValues();
        values.put("state", 3);
        values.put("time", TimeUtils.getNowTime());
        values.put("content", content);
        if (sampleSqlData != null) {
            DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
        }

        // Closing ends the questionnaire.
        finish();
    }

    /**
     * Thumbnail width: half of the screen width minus 50 dp. Example: a 1080 px screen at density
     * 3 gives (1080 - 150) / 2 = 465.
     */
    private void getImageSize() {
        int width = ResolutionUtil.getScreen(this) - DisplayUtil.dip2px(this, 50.0F);
        imageWidth = width / 2;
    }

    /**
     * Removes the sort numbers of a block's checkBoxSort cells and unchecks them.
     */
    private void clearSort(int block) {
        for (CellViewData cellViewData : cqViewData.getBlock().get(block).getCellViewData()) {
            if (cellViewData.getCellAttr().equals("checkBoxSort")) {
                cellViewData.setCheckSortSelected("");
                ((RadioButton) cellViewData.getView()).setChecked(false);
            }
        }

    }

    /**
     * 获取默认样本或者正在使用的样本
     */
    private void setDefaultSample() {
        // The intent carries the sample row; it is reread by id so that the newest saved content
        // is used.
        sampleSqlData = (SampleSqlData) getIntent().getSerializableExtra("data");
        // DataSupport.find returns the current row from the database.
        sampleSqlData = DataSupport.find(SampleSqlData.class, sampleSqlData.getId());

        String content = "";
        if (sampleSqlData != null && sampleSqlData.getContent() != null) {
            content = sampleSqlData.getContent();
        } else {
            // Without a row, or in QC debug, an empty sample object is used.
            if (Const.isQCDebug || sampleSqlData == null) {
                sampleSqlData = new SampleSqlData();
            }
        }

        // No content yet: a new document with empty answers and track, the sample id and the app
        // version.
        if (TextUtils.isEmpty(content)) {
            resultCqDatas = new ArrayList<>();
            resultQcData.setCq(resultCqDatas);
            if (sampleSqlData.getSAMPLEID() != null) {
                resultQcData.setSampleId(sampleSqlData.getSAMPLEID());
            }
            resultQcData.setVersion(getVersionName());
            trackDatas = new ArrayList<>();
            resultQcData.setTrack(trackDatas);
        } else {
            // Saved content: the document is parsed and its lists are shared, so later saves
            // update the same objects.
            resultQcData = gson.fromJson(content, ResultQcData.class);
            if (resultQcData.getCq() == null) {
                resultCqDatas = new ArrayList<>();
                resultQcData.setCq(resultCqDatas);
            } else {
                // resultCqDatas is the document's own list.
                resultCqDatas = resultQcData.getCq();
            }

            // Earlier recordings and journal entries are appended to this session's lists, which
            // save then puts back on the document.
            if (resultQcData.getRecord() != null) {
                qcRecordDatas.addAll(resultQcData.getRecord());
                for (QcRecordData recordData : qcRecordDatas) {
                    LogUtils.logD("AnswerActivity", recordData.toString());
                }
            }
            if (resultQcData.getJournal() != null) {
                journalDatas.addAll(resultQcData.getJournal());

            }
            if (resultQcData.getTrack() == null) {
                trackDatas = new ArrayList<>();
                resultQcData.setTrack(trackDatas);
            } else {
                trackDatas = resultQcData.getTrack();
            }
            // The last address is restored for watermarks and the next save.
            msg_address = resultQcData.getGPSAddress();
        }
    }

    /**
     * The installed app's version name, stored in new documents; "" if it cannot be read.
     */
    private String getVersionName() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo("com.alvenix.iscore", 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    //点击URL地址自动查询数据
    private void clickUrl(View v) {
        // Runs the lookup behind a URL cell. It checks that every parameter after the last "/" is
        // a cell reference or an existing variable, then sends their values to the server on a
        // background thread. The reply is written into the cell's result view through
        // handler_Http.
        CellPositionData cellPosition = (CellPositionData) v.getTag();
        BlockViewData blockViewData = cqViewData.getBlock().get(cellPosition.getBlockPosition());
        CellViewData cellViewData = blockViewData.getCellViewData().get(cellPosition.getCellPosition());
        TextView resultTextView = (TextView) cellViewData.getRadioView();

        // The URL comes from the cell definition.
        String strUrl = cellViewData.getUrl().trim();  //获取设置的URL地址
        Boolean hasSetOutUrl = true;
        String urlTail = "";


        // The URL needs at least one '/'. urlTail is everything after the last one.
        if (strUrl.indexOf('/') != -1 && strUrl.length() > 1) {
            urlTail = strUrl.substring(strUrl.lastIndexOf('/') + 1);
        } else {
            hasSetOutUrl = false;
        }
        // The tail must contain "?" and be at least two characters long.
        if (hasSetOutUrl && !TextUtils.isEmpty(urlTail) && urlTail.indexOf('?') != -1 && urlTail.length() >= 2) {
            // Example: a URL ending in "/?C1.2?shop" gives the tail "?C1.2?shop" and the
            // parameters "C1.2" and "shop".
            String[] params = urlTail.substring(1).split("[?]");
            for (int i = 0; i < params.length; i++) {
                String str = params[i];
                // Cell references ("C" with a dot) must resolve to a cell; any other name must
                // exist as "?name" in operMap.
                if (str.substring(0, 1).equals("C") && str.indexOf('.') != -1) {
                    OperData cellValue = JudgeRules.getViewData_getCell(this, cqViewData, str);
                    if (cellValue == null) {
                        resultTextView.setText("获取数据失败,url设置变量有误");
                        return;
                    } else {
                        continue;
                    }

                } else {
                    // Every variable key is compared with "?" plus the name.
                    boolean isNotHas = true;
                    for (String key : operMap.keySet()) {
                        if (("?" + str).equals(key)) {
                            isNotHas = false;
                            break;
                        }
                    }
                    if (isNotHas) {
                        String errStr = "获取数据失败,url设置变量" + "(?" + str + ")" + "不存在";
                        resultTextView.setText(errStr);
                        Toast.makeText(AnswerActivity.this, errStr, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // The result view shows a wait text until handler_Http replaces it.
            resultTextView.setText("正在获取数据,请稍等...");
            // handler_Http writes into this view.
            tempUrlTextView = resultTextView;
            Toast.makeText(AnswerActivity.this, "正在获取数据,请稍等...", Toast.LENGTH_SHORT).show();
            //获取URL 操作数据信息
            if (NetUtils.isConnect(this)) {
                // Values are collected on the thread, from the same URL parsing as above.
                final String mySetOutUrl = cellViewData.getUrl().trim();
                final String sampleId = sampleSqlData.getSAMPLEID();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any path that reaches the end posts the generic network-failure message.
                        int code = 2;
                        try {
                            StringBuilder updateSb = new StringBuilder();
                            // Skips the "/" and the first "?", as in the check above.
                            String getCode = mySetOutUrl.substring(mySetOutUrl.lastIndexOf('/') + 2);
                            String[] params = getCode.split("[?]");
                            for (int i = 0; i < params.length; i++) {
                                if (updateSb.length() > 0) {
                                    updateSb.append(",");
                                }
                                String str = params[i];
                                OperData operData = null;
                                // Cell references are mapped through the block's random order
                                // before reading.
                                if (str.substring(0, 1).equals("C") && str.indexOf('.') != -1) {

                                    operData = JudgeRules.getViewData_getCell(AnswerActivity.this, cqViewData,
                                            JudgeRules.CellStr_Tranfer_CheckHasRand(str, cqViewData));
                                } else {
                                    if (operMap.containsKey("?" + str)) {
                                        operData = operMap.get("?" + str);
                                    }
                                }
                                // Each value is quoted by its type: int, double or string.
                                if (operData != null) {
                                    if (operData.getType() == OperData.type_int) {
                                        updateSb.append("\"" + operData.getIntValue() + "\"");
                                    } else if (operData.getType() == OperData.type_double) {
                                        updateSb.append("\"" + operData.getDoubleValue() + "\"");
                                    } else {
                                        updateSb.append("\"" + operData.getStringValue() + "\"");
                                    }
                                }
                            }

                            // The base address is the URL up to its last "/".
                            String newSetOutUrl = mySetOutUrl.substring(0, mySetOutUrl.lastIndexOf('/'));
                            int token = app.getTOKEN();
                            // The auth value is built by MD5Utils.getAUTH from the login values
                            // and the current token.
                            String auth = MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd);

                            newSetOutUrl += "?USER=" + app.USER + "&TOKEN=" + token + "&CHECK=" + app.CHECK + "&AUTH=" + auth;
                            newSetOutUrl += "&dataType=shopinfo";
                            newSetOutUrl += "&PROJECTID=" + app.projectData.getPROJECTID()
                                    + "&SAMPLEID=" + sampleId;
                            String sendUrl = newSetOutUrl;
                            // Example: values 5 and "abc" give the body {"data":["5","abc"]}.
                            String sendData = String.format("{\"data\":[%s]}", updateSb.toString());

                            // the auth hash is masked in the log
                            String logUrl = sendUrl.replaceAll("&AUTH=[^&]*", "&AUTH=***");
                            LogUtils.logI("AnswerActivity", "http_getInfo, sendUrl:" + logUrl + ",sendData:" + sendData);
                            // A synchronous POST; this is why the work runs on its own thread.
                            ResultStatusData httpResultStatusData = NetThread.submitPostData(sendUrl, sendData);
                            // Marks that a request returned; CheckUrl reads it.
                            urlSearch = "1";
                            LogUtils.logI("AnswerActivity", "http_getInfo, ResponseCode:" + httpResultStatusData.getResponseCode() + ",RetCode:" + httpResultStatusData.getRetCode() + ",data:" + httpResultStatusData.getData());
                            // Anything but HTTP 200 falls through to the network-failure message.
                            if (httpResultStatusData == null || httpResultStatusData.getResponseCode() != 200) {
                                code = 4;
                            } else {
                                // A needLogin reply also ends with the network-failure message.
                                if (httpResultStatusData.isNeedLogin()) {
                                    code = 0;
                                } else {
                                    // Return code "9000" means the server handled the request; its
                                    // "result" field says whether data was found.
                                    if (httpResultStatusData.getRetCode().equals("9000")) {
                                        //成功
                                        JSONObject jsonObject = new JSONObject(httpResultStatusData.getData());
                                        // The result value is stored for CheckUrl before the
                                        // message is sent.
                                        urlQuery = jsonObject.getString("result");
                                        if (jsonObject.getString("result").equals("1")) {
                                            sendMessage(1, jsonObject.getString("data"), handler_Http);
                                        } else {
                                            sendMessage(2, "服务器找不到相关信息，请检查输入是否有误!", handler_Http);
                                        }
                                        return;
                                    } else {
                                        sendMessage(2, "获取信息失败，后台处理出错,code:" + httpResultStatusData.getRetCode(), handler_Http);
                                        return;
                                    }

                                }
                            }
                        } catch (Exception e) {
                            code = 2;
                            e.printStackTrace();
                        }
                        // Reached by errors and by the fall-through paths above.
                        if (code != 1) {
                            sendMessage(2, "获取信息失败，请检查网络", handler_Http);
                        }
                    }
                }).start();
            } else {
                // Without a connection nothing is sent.
                resultTextView.setText("无法连接服务器，请检查网络是否可用！");
                Toast.makeText(AnswerActivity.this, "无法连接服务器，请检查网络是否可用！", Toast.LENGTH_SHORT).show();
            }

        } else {
            // A URL without parameters after its last "/" is reported as misconfigured.
            resultTextView.setText("获取数据失败,url参数设置有误");
            Toast.makeText(AnswerActivity.this, "获取数据失败,url参数设置有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts what and obj to the given handler, which handles them on its own thread.
     */
    public void sendMessage(int what, Object obj, Handler handler) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Opens the map screen for a GPS picture when GPS is on, or the location settings when it is
     * off; the media popup closes in both cases.
     */
    private void showGPSWebView() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否正常启动
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The reason type is sent along; the result arrives under RESULT_LOAD_MAP.
            Intent intent = new Intent(
                    AnswerActivity.this,
                    GPSAmap.class);
            intent.putExtra("type", type);
            startActivityForResult(intent, RESULT_LOAD_MAP);
        } else {
            // 返回开启GPS导航设置界面
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.note);
            builder.setMessage("问卷执行需要获取定位信息,请打开GPS权限！");
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                            return;
                        }

                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Closes the media popup whichever way was taken.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * One-second tick of per-question recording: advances the bar and time text on the UI thread
     * and closes the popup, which stops and merges the recording, once the limit is passed.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Example: with a 60-second limit, the popup closes on tick 61.
                        progress++;
                        progressBar.setProgress(progress);
                        int maxRecordTime = app.projectData.getRECODETIME();
                        if (cqNowData.getResDuration() != null && !TextUtils.isEmpty(cqNowData.getResDuration()) && TextUtils.isDigitsOnly(cqNowData.getResDuration())) {
                            maxRecordTime = Integer.valueOf(cqNowData.getResDuration());
                        }
                        recordTimeTextView.setText(TimeUtils.getRecordTime(progress) + "/" + TimeUtils.getRecordTime(maxRecordTime));
                        // Closing the popup runs stopCqRecord through its dismiss listener.
                        if (progress > maxRecordTime && popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    //将数据存入数据库
    private void saveInDB_SampleResSqlData(String ResName, String BakResPath) {
        // Records an attachment in the resource table with user, project, sample, file name,
        // stored path and the current question id; nothing is written when the sample has no id.
        String SAMPLEID = sampleSqlData.getSAMPLEID();
        // Debug samples without an id are not recorded.
        if (SAMPLEID == null)
            return;
        SampleResSqlData sampleResSqlData = new SampleResSqlData();
        sampleResSqlData.setUSER(app.USER);
        sampleResSqlData.setPROJECTID(app.projectData.getPROJECTID());
        sampleResSqlData.setSAMPLEID(sampleSqlData.getSAMPLEID());
        sampleResSqlData.setResName(ResName);
        sampleResSqlData.setBakResPath(BakResPath);
        // The current question is taken when the row is written, so the row belongs to the
        // question on screen.
        sampleResSqlData.setSubjectId(cqNowData.getId());
        sampleResSqlData.save();
    }

    //通用显示弹出框
    private void showPopWindow(String titleShow, String noteShow, Boolean isHideCancel, View.OnClickListener onClickListener) {
        // Shows the shared confirm popup full screen after closing any dialog or popup; both
        // buttons use the given listener, which tells them apart by view id.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_alert_confirm, null);
        // Full size with focus and outside touch, so taps outside close it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部区域是否可触摸
        popupWindow.setFocusable(true); // 获取焦点
        // Anchored to the begin page's views, which exist once initUI has run.
        if (beginScrollView != null) {
            popupWindow.showAtLocation(beginScrollView, Gravity.CENTER, 0, 0);
        } else if (titleBeginTextView != null) {
            popupWindow.showAtLocation(titleBeginTextView, Gravity.CENTER, 0, 0);
        }
        TextView titleTextView = (TextView) contentView.findViewById(R.id.noteTitleTextView);
        titleTextView.setText(titleShow);
        TextView noteTextView = (TextView) contentView.findViewById(R.id.noteTextView);
        noteTextView.setText(noteShow);
        Button sureButton = (Button) contentView.findViewById(R.id.sureButton);
        // One listener handles both buttons by checking the view id.
        sureButton.setOnClickListener(onClickListener);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);
        // Hiding cancel leaves OK as the only way out besides tapping outside.
        if (isHideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
    }
}
