package com.alvenix.iscore;
import android.content.ContentValues;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperData;
import com.alvenix.data.OperMapIds;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.QcRecordData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.view.DatePop;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.litepal.crud.DataSupport;

import shenlue.ExeApp.record.Mp3EncodeClient;

public class AnswerActivity extends BaseActivity {
	ScrollView answerScrollView, beginScrollView;
	GridView actGridView, srcGridView, actBeginGridView, actEndGridView;
	LinearLayout contentLayout, bottomLayout, beginLayout, answerLayout,
			endLayout;
	TextView indexCqTextView, cqTitleTextView, clearTextView,
			titleBeginTextView, titleEndTextView, noteTextView, noteEndTextView,
			noteBeginTextView, numCqTextView;
	Gson gson = new Gson();
	QcData qcNowData;
	CqData cqNowData;
	DatePop datePop = new DatePop();
	Button beginButton, continuesButton, overAnserButton;

	int imageWidth = 200;
	List<String> upLoadSrcs = new ArrayList<String>();
	List<String> srcs = new ArrayList<String>();

	AppApplication app;
	SrcAdapter srcAdapter, srcUpLoadAdapter;
	ResultQcData resultQcData = new ResultQcData();
	SampleSqlData sampleSqlData = null;
	List<QcRecordData> qcRecordDatas = new ArrayList<QcRecordData>();

	List<JournalData> journalDatas = new ArrayList<JournalData>();

	String previousResultCqId = "";

	ArrayList<OperMapIds> cqIds = new ArrayList<OperMapIds>();
	String cqId;

	Map<String, OperData> operMap = new HashMap<String, OperData>();

	/**
	 * Static, so it is shared by every instance. Each initValue replaces it.
	 */
	private static Mp3EncodeClient mp3EncodeClient;

	int recordStatus = 0;

	int navStatus_loop = 0;

	String currentSubjectTrackUUID = "";

	private String wholeRecordPath = "";
	boolean isStartrecord = false;

	DatePop.OnTimeClickListener onDateClickListener = new DatePop.OnTimeClickListener() {

		@Override
		public void onTime(String date, int blockIndex, int cellIndex) {
			// blockIndex and cellIndex locate the cell in cqViewData whose picker produced the
			// date.
			TextView contentTextView = (TextView) cqViewData.getBlock()
					.get(blockIndex).getCellViewData().get(cellIndex).getView();
			contentTextView.setText(date);
		}
	};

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

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		// Must run before the adapters are built, because they take imageWidth.
		getImageSize();

		srcAdapter = new SrcAdapter(AnswerActivity.this, srcs, imageWidth,
				false);
		srcGridView.setAdapter(srcAdapter);
		srcGridView.setOnItemClickListener(onSrClickListener);
		// The three grids share one adapter, so srcs feeds all of them at once.
		actBeginGridView.setAdapter(srcAdapter);
		actBeginGridView.setOnItemClickListener(onSrClickListener);
		actEndGridView.setAdapter(srcAdapter);
		actEndGridView.setOnItemClickListener(onSrClickListener);

		srcUpLoadAdapter = new SrcAdapter(AnswerActivity.this, upLoadSrcs,
				imageWidth, true);
		srcUpLoadAdapter.setOnDeleteListener(new SrcAdapter.OnDeleteListener() {
			@Override
			public void delete(int position) {
				LogUtils.logI("AnswerActivity",
						"srcUpLoadAdapter.setOnDeleteListener, delete,position:"
								+ position);
				// Ignores positions that no longer exist in the list.
				if (position < upLoadSrcs.size()) {
					upLoadSrcs.remove(position);
					srcUpLoadAdapter.notifyDataSetChanged();
				}
			}
		});

		actGridView.setAdapter(srcUpLoadAdapter);
		actGridView.setOnItemClickListener(onItemClickListener);

		setDefaultSample();

		// Only "test_resource_qc" selects the test questionnaire. A missing extra loads all
		// questionnaires.
		String qcType = (String) getIntent().getSerializableExtra("QCType");
		if (qcType != null && qcType.equals("test_resource_qc")) {
			getTestQcJson();
		} else {
			getAllQcJson();
		}

		JournalData journalData = new JournalData("问卷展开", "",
				TimeUtils.getNowTime());
		journalDatas.add(journalData);
		journalData = new JournalData("问卷开始", "", TimeUtils.getNowTime());
		journalDatas.add(journalData);

		mp3EncodeClient = new Mp3EncodeClient(AnswerActivity.this);
		//following code is to check whether to show popwindow of record.
		if (qcNowData != null
				&& qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
			if (beginLayout.getVisibility() == View.VISIBLE) {
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						showPopWindow("全程录音", "当前问卷需要全程录音,是否继续执行？", false, onClickListener_wholeRecord);						
					}
				}, 500L);					
			} else {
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
	 * Any running recorder is stopped first, so only one file is being written. The record list is
	 * saved into the sample row's content right away, which keeps the file path even if the
	 * questionnaire is never finished. sampleSqlData must already be set.
	 */
	private void startGlobalRecord(String qcid) {
		stopRecorder();
		recordStatus = 1;
		// The file name is "GR" + service timestamp + ".mp3", placed in the sample's own
		// directory.
		String wholeRecordName = "GR"
				+ TimeUtils.getNowTimeForService()
				+ ".mp3";
		wholeRecordPath = SDUtils.getSAMPLEDiskDir(this,
				sampleSqlData.getSAMPLEID())
				+ "/" + wholeRecordName;
		mp3EncodeClient.start(wholeRecordPath);
		QcRecordData qcRecordData = new QcRecordData();
		qcRecordData.setPath(wholeRecordPath);
		qcRecordData.setQcId(qcid);
		qcRecordDatas.add(qcRecordData);
		resultQcData.setRecord(qcRecordDatas);
		LogUtils.logI("AnswerActivity",
				"开始全程录音：qcTempRecordDatas.add(qcRecordData), Path:"
						+ wholeRecordPath);
		String resultJson = gson.toJson(resultQcData);
		
		ContentValues values = new ContentValues();
		values.put("content", resultJson);
		DataSupport.update(SampleSqlData.class, values,
				sampleSqlData.getId());
	}

	/**
	 * Steps back one entry in cqIds. At position 0 it only dismisses the wait dialog. When
	 * isNavagateBackCqId is false, operMap is restored from the target entry before findCq runs.
	 */
	private void previousQuestion(boolean isNavJump,
			boolean isNavagateBackCqId, boolean isNeedLoopback) {
		int nowIndex = findLocationFromIds();
		LogUtils.logD("AnswerActivity", "previousQuestion : isJump = " + isNavJump
				+ " , isReturn = " + isNavagateBackCqId + " , isRemove = "
				+ isNeedLoopback + ",nowIndex = " + nowIndex);
		if (nowIndex == 0) {
			pDialog_wait_dismiss();
			return;
		}
		if (nowIndex == 1) {
			if (!isNavagateBackCqId) {
				previousResultCqId = "";
			}
			String subjectId = cqIds.get(0).getCqId();

			if (!isNavagateBackCqId) {
				undo(0);
			}
			// Drops the last path entry so that re-entering a loop does not leave a stale
			// occurrence behind.
			if (isNeedLoopback) {
				cqIds.remove(cqIds.size() - 1);
			}
			// Kept below 1 so that checkNavigateNextJumpIsChange does not truncate cqIds until the
			// counter rises above 1 again.
			navStatus_loop = -1000;
			currentSubjectTrackUUID = cqIds.get(0).getUuid();
			findCq(subjectId, isNavJump, isNavagateBackCqId, false);
			return;
		} else {
			String subjectId = "";
			if (isNavagateBackCqId) {
				subjectId = findLastNotGroupId();
			} else {
				subjectId = cqIds.get(nowIndex - 1).getCqId();
				currentSubjectTrackUUID = cqIds.get(nowIndex - 1).getUuid();
				// For example, nowIndex 3 targets entry 2, restores its variables, and makes entry
				// 1 the previous result question.
				int index = nowIndex - 1;
				index = index < 0 ? 0 : index;
				undo(index);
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
	 * Clears operMap first so variables set by later questions do not survive the restore.
	 */
	private void undo(int nowIndex) {
		operMap.clear();
		operMap.putAll(cqIds.get(nowIndex).getOperMap());
		LogUtils.logD("AnswerActivity",
				"还原变量,position = " + nowIndex + " , cqId = " + cqIds.get(nowIndex).getCqId());
		printlnVar(cqIds.get(nowIndex).getCqId());
	}
	
	
	/**
	 * Walks back from the first occurrence of the current question (or from 0) to the nearest
	 * entry whose question in app.qcDatas has an empty group id. Returns null if there is none.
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
		return null;
	}

	/**
	 * Finds the position of the current question in cqIds. The entry tagged with
	 * currentSubjectTrackUUID wins if it holds the current question. Otherwise the first matching
	 * id is used, or the last one for a looping question, and the tracked UUID moves to that
	 * entry. Returns 0 when the question is not in cqIds at all.
	 */
	private int findLocationFromIds() {
		String subjectId = "";

		int index = -1;
		for (int i = 0; i < cqIds.size(); i++) {
			index++;
			if (cqIds.get(i).getUuid().equals(currentSubjectTrackUUID)) {
				subjectId = cqIds.get(i).getCqId();
				break;
			}
		}

		if (subjectId.equals(cqNowData.getId()))
			return index;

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

		for (int i = 0; i < cqIds.size(); i++) {
			if (cqIds.get(i).getCqId().equals(cqNowData.getId())) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Marks the current question's entry as answered, using the same lookup order as
	 * findLocationFromIds. The UUID loop has no break, so the last entry with that UUID is used.
	 * If nothing matches, nothing is marked.
	 */
	private void setAnswerFromIds() {
		String subjectId = "";
		OperMapIds operMapIds = null;

		for (int i = 0; i < cqIds.size(); i++) {
			if (cqIds.get(i).getUuid().equals(currentSubjectTrackUUID)) {
				subjectId = cqIds.get(i).getCqId();
				operMapIds = cqIds.get(i);
			}

		}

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
	 * Runs only while navStatus_loop > 1. If the entry after the current one is not the question
	 * being jumped to, the path is cut just after the current UUID's entry. For example, [A,B,C]
	 * at B jumping to D becomes [A,B]. If that UUID is absent, cqIds is left as is.
	 */
	private void checkNavigateNextJumpIsChange(String subjectId) {
		if (cqNowData == null) {
			return;
		}
		if (navStatus_loop > 1) {
			int index = findLocationFromIds();
			index++;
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
				if (isSave == true) {
					cqIds.clear();
					cqIds.addAll(arrayList);
				}
				return;
			}

		}
	}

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
	 * Restores the variables of the chosen entry and jumps to it. The previous result question is
	 * the entry before it, or empty for entry 0.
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

			previousResultCqId = cqIds.get(position - 1).getCqId();

			findCq(subjectId, false, false, false);
		}
		return;
	}

	private void printlnVar(String subjectId) {
		String str = "";
		for (int i = 0; i < cqIds.size(); i++) {
			str += "," + i + "_" + cqIds.get(i).getCqId();
		}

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
	 * Values are copied with cloneCopy, so later edits to operMap leave the snapshot unchanged.
	 * Keys already in desOperMap are overwritten, and other keys are kept.
	 */
	private void operMapDeepCopy(Map<String, OperData> desOperMap) {
		for (String key : operMap.keySet()) {
			desOperMap.put(key, operMap.get(key).cloneCopy());
		}
	}

}
