/*
 * Displays a saved sample's questions one at a time so answers can be reviewed or corrected, then
 * writes the updated answers back to the sample's database row. initValue reads the row's JSON
 * content into resultQcData, collects the questions flagged for errata and shows the first one
 * through findCq. createCq builds the input views from the definitions in app.qcDatas, and fillQc
 * loads the stored answer into them. The read button saves and calls nextCq, which applies the
 * question's assignments to valuesMap and moves on. Dummy and already-corrected questions are
 * skipped by posting to handler, which calls nextCq again.
 */
package com.alvenix.iscore;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarono.exception.NoteException;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.QcRecordData;
import com.alvenix.qc.data.ResultBlockData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.ResolutionUtil;
import com.alvenix.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class ErrataActivity extends BaseActivity {

	TextView titlesTextView;
	LinearLayout contentLayout;
	List<BlockViewData> blockViewDatas;
	SampleSqlData sampleSqlData;
	ResultQcData resultQcData = new ResultQcData();
	ResultCqData resultCqData;
	/**
	 * View model of the question on screen, rebuilt by createCq; fillQc matches its blocks by
	 * position against resultCqData's blocks.
	 */
	CqViewData cqViewData;
	GridView srcGridView, actGridView;
	/**
	 * srcAdapter shows the question's reference resources (srcs); actAdapter shows the media paths
	 * recorded with the stored answer (files), and only these can be deleted.
	 */
	SrcAdapter srcAdapter, actAdapter;
	List<String> files = new ArrayList<>();
	List<String> srcs = new ArrayList<>();
	List<ResultCqData> resultCqDatas;
	/**
	 * The four ids are passed unchanged to every JudgeRules.createBlock call, together with
	 * onClickListener.
	 */
	private static final int radioId = 0;
	private static final int dateId = 1;
	private static final int timeId = 2;
	private static final int clearId = 3;
	AppApplication app;
	CqData cqNowData;
	QcData qcNowData;
	int imageWidth = 200;
	private static final String TAG = "ErrataActivity";
	boolean isErrata;
	ScrollView beginScrollView;
	Button readButton, submitButton;
	/**
	 * Set once no further question id exists; it turns the read button into the final submit or
	 * finish step in NextReadClick.
	 */
	boolean isOver = false;
	List<QcRecordData> qcRecordDatas = new ArrayList<>();
	/**
	 * True when at least one recording listed in the sample was missing on disk; leaving in
	 * non-errata mode then resets the upload flags.
	 */
	boolean isGlobalRecording = false;
	List<CqData> errata_lst = new ArrayList<CqData>();
	/**
	 * Stays -1 until findCq matches the first errata question; each later match in findCq advances
	 * it by one.
	 */
	int errata_lst_idx = -1;  //勘误Cq数组Idx
	/**
	 * SearchErrataCq sets this to true without any condition.
	 */
	boolean isSubjectErrata = false;  //订题勘误模式

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backTextView:
					finish();
					break;
				case R.id.readButton:
					NextReadClick();
					break;
				case R.id.submitButton:
					// Clears every end-correction stamp. Only the question on screen gets end mark
					// "1". Questions after it also lose their jump mark. Example: ids A, B, C with
					// B shown: A and B keep their jump marks, C's is cleared, and only B is
					// marked.
					boolean makeMark = true;
					for(ResultCqData cq : resultQcData.getCq()){
						cq.setEndCorrection("");
						if(!makeMark)cq.setJumpMark("");
						if (cqNowData != null && cq.getId().equals(cqNowData.getId())) {
							cq.setAutoJumpEndMark("1");
							makeMark = false;
						}else {
							cq.setAutoJumpEndMark("");
						}
					}
					// With no stored answer for the question on screen, the first stored answer
					// also gets the end mark.
					if(resultCqData == null && !resultQcData.getCq().isEmpty()){
						resultQcData.getCq().get(0).setAutoJumpEndMark("1");
					}

					for(ResultCqData cq : resultQcData.getCq()){
						LogUtils.logI(TAG, ""+cq.getId() + " / " +cq.getJumpMark() + " / "+ cq.getAutoJumpEndMark());
					}

					// State 1 is saved together with the upload reset, so the sample is stored as
					// reopened for correction.
					ContentValues values = new ContentValues();
					String content = gson.toJson(resultQcData);
					values.put("state", 1);
					values.put("content", content);
					values.put("time", TimeUtils.getNowTime());
					values.put("isUpload", false);
					values.put("upLoadSrc", "");
					DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
					Intent intent = new Intent(ErrataActivity.this, MainActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * Opens the tapped recorded media file; the position indexes files, the list behind
	 * actGridView.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String name = files.get(position);
			CommonUtils.showSrc(ErrataActivity.this, view, name);
		}
	};
	Gson gson = new Gson();
	/**
	 * Holds values written by the question actions in nextCq; createCq reads repeat counts from
	 * it, keyed by a question's block-count name.
	 */
	Map<String, OperData> valuesMap = new HashMap<String, OperData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_errata);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		beginScrollView = (ScrollView) findViewById(R.id.beginScrollView);
		TextView backView = (TextView) findViewById(R.id.backTextView);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(onClickListener);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.sample);
		actGridView = (GridView) findViewById(R.id.actGridView);
		srcGridView = (GridView) findViewById(R.id.srcGridView);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		titlesTextView = (TextView) findViewById(R.id.titlesTextView);
		readButton = (Button) findViewById(R.id.readButton);
		readButton.setOnClickListener(onClickListener);
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(onClickListener);
	}

	@Override
	public void initValue() {
		isErrata = getIntent().getBooleanExtra("isErrata", false);
		app = (AppApplication) getApplication();
		// Must run before the adapters are built, because both receive imageWidth.
		getImageSize();
		// Loads resultCqDatas, which the size check and GetJumpCqId below read.
		setDefaultSample();
		srcAdapter = new SrcAdapter(ErrataActivity.this, srcs, imageWidth, false);
		srcGridView.setAdapter(srcAdapter);
		actAdapter = new SrcAdapter(ErrataActivity.this, files, imageWidth, false);
		actAdapter.setOnDeleteListener(new SrcAdapter.OnDeleteListener() {
			@Override
			public void delete(int position) {
				// Only removes the path from the shown list; resultCqData's stored paths are left
				// as they are.
				files.remove(position);
				actAdapter.notifyDataSetChanged();
			}
		});
		actGridView.setAdapter(actAdapter);
		actGridView.setOnItemClickListener(onItemClickListener);

		SearchErrataCq();
		LogUtils.logI(TAG, "SearchErrataCq,size:" + errata_lst.size() + ",isSubjectErrata:" + isSubjectErrata);
		// A sample with no stored answers goes straight to the end state, and no question is
		// shown.
		if (resultCqDatas.size() > 0) {
			String cqid = GetJumpCqId(true);
			// An empty id means there is no first question, so the screen opens in the end state.
			if(TextUtils.isEmpty(cqid)) {
				isOver = true;
				if (isErrata) {
					readButton.setText(R.string.submit);
					submitButton.setVisibility(View.VISIBLE);
				} else {
					readButton.setText(R.string.over);
				}
			}else{
				if(isErrata){
					readButton.setText(R.string.read);
					submitButton.setVisibility(View.VISIBLE);
				}else{
					readButton.setText(R.string.next_question);
				}
				try {
					findCq(cqid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			isOver = true;
			if (isErrata) {
				readButton.setText(R.string.submit);
				submitButton.setVisibility(View.VISIBLE);
			} else {
				readButton.setText(R.string.over);
			}
		}

	}

	/**
	 * bFrist selects the first question; otherwise the one after the current. In errata-list mode
	 * it reads errata_lst at errata_lst_idx + 1; with three entries and index 2 it returns "",
	 * which callers treat as the end. Otherwise it takes the first stored answer or resultCqData's
	 * next id.
	 */
	private String GetJumpCqId(boolean bFrist){
		String cqid = "";
		if(bFrist){
			if(isSubjectErrata){
				if(errata_lst.size() >0)cqid = errata_lst.get(0).getId();
			}else {
				cqid = searchFristCq();
			}
		}else{
			if(isSubjectErrata){
				if(errata_lst_idx+1 < errata_lst.size()){
					cqid = errata_lst.get(errata_lst_idx + 1).getId();
				}
			}else{
				cqid = resultCqData.getNextQcId();
			}
		}
		LogUtils.logI(TAG, "GetJumpCqId:" + cqid+",errata_lst_idx:"+errata_lst_idx+",isSubjectErrata:"+isSubjectErrata);
		return cqid;
	}

	/**
	 * Callers reach this only after checking that resultCqDatas is not empty.
	 */
	private String searchFristCq() {
		return resultCqDatas.get(0).getId();
	}

	/**
	 * 查找勘误题目
	 */
	private void SearchErrataCq(){
		// Keeps the order of app.qcDatas. Questions whose check flag is "1" are appended, and the
		// list is never cleared here.
		for(QcData qc: app.qcDatas){
			for(CqData cq: qc.getCq()){
				if(cq.getGetCheck() != null && cq.getGetCheck().equals("1")){
					errata_lst.add(cq);
					LogUtils.logI(TAG, "errata_lst.add(cqData),id:" + cq.getId());
				}
			}
		}
		isSubjectErrata = true;
	}

	/**
	 * 获取图片大小
	 */
	private void getImageSize() {
		// Two images fit per row within the screen width less a 50 margin. Example: if getScreen
		// returns 1080 and dip2px returns 150, imageWidth is 465.
		int width = ResolutionUtil.getScreen(this);
		width = width - DisplayUtil.dip2px(this, 50);
		imageWidth = width / 2;
	}

	/**
	 * 获取默认的样本
	 */
	private void setDefaultSample() {
		// The intent extra supplies only the row id. The row is reloaded so the content reflects
		// what is currently stored.
		sampleSqlData = (SampleSqlData) getIntent().getSerializableExtra("data");
		sampleSqlData = DataSupport.find(SampleSqlData.class, sampleSqlData.getId());
		String content;
		if (sampleSqlData.getContent() == null) {
			content = "";
		} else {
			content = sampleSqlData.getContent();
		}
		// An empty sample gets one new list shared by resultQcData and resultCqDatas, so answers
		// added to either are serialized together.
		if (TextUtils.isEmpty(content)) {
			resultCqDatas = new ArrayList<>();
			resultQcData.setCq(resultCqDatas);
		} else {
			resultQcData = gson.fromJson(sampleSqlData.getContent(), ResultQcData.class);

			// qcRecordDatas is a separate list; later calls to setRecord write this filtered list
			// back into resultQcData.
			if (resultQcData.getRecord() != null) {
				qcRecordDatas.addAll(resultQcData.getRecord());

				for (int index = 0; index < qcRecordDatas.size(); index++) {
					QcRecordData qcRecordData = qcRecordDatas.get(index);
					File file = new File(qcRecordData.getPath());
					if (!file.exists()) {
						isGlobalRecording = true;
						// The index steps back after a removal so the element moved into this slot
						// is still checked.
						qcRecordDatas.remove(index);
						index--;
					}
				}
			}
			if (resultQcData.getCq() == null) {
				resultCqDatas = new ArrayList<>();
				resultQcData.setCq(resultCqDatas);
			} else {
				resultCqDatas = resultQcData.getCq();
				for(ResultCqData cq: resultCqDatas){
					LogUtils.logD(TAG, cq.toString());
				}
			}
		}
	}

	/**
	 * 查找并展示题目
	 */
	private void findCq(String cqid) throws Exception {
		LogUtils.logI(TAG, "查找题目id为【" + cqid + "】的题目");
		boolean isFind = false;
		// The break leaves only the inner loop, so later groups are still scanned; a later group
		// with the same id would replace the match and advance errata_lst_idx again.
		for (QcData qcData : app.qcDatas) {
			for (CqData cd : qcData.getCq()) {
				if (cd.getId().equals(cqid)) {
					isFind = true;
					cqNowData = cd;
					qcNowData = qcData;
					if(isSubjectErrata) errata_lst_idx++;
					break;
				}
			}
		}
		if (!isFind) {
			Toast.makeText(ErrataActivity.this, String.format(getString(R.string.not_find_cq), cqid), Toast.LENGTH_SHORT).show();
		} else {
			resultCqData = findSample(cqid);
			// A dummy question is never shown. The handler message runs nextCq after this call
			// returns, so its actions still apply.
			if(cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")){
				Message msg = new Message();
				handler.sendMessage(msg);
				return;
			}
			// An answer that already has an end-correction stamp is skipped in errata mode, unless
			// one of its media files is missing; it is then shown so the file can be replaced.
			if (resultCqData != null && !TextUtils.isEmpty(resultCqData.getEndCorrection()) && isErrata) {
				LogUtils.logD(TAG,"跳题");
				if (isSrcOk()) {
					Message msg = new Message();
					handler.sendMessage(msg);
				}else{
					LogUtils.logD(TAG,"!!!,id:"+cqid);
					createCq(cqNowData, qcNowData);
					fillQc();
					srcs.clear();
					srcAdapter.notifyDataSetChanged();
					for (int a = 0; a < cqNowData.getSrcs().size(); a++) {
						String srcName = cqNowData.getSrcs().get(a);
						if (!TextUtils.isEmpty(srcName)) {
							String path = CommonUtils.getQCSrcPath(ErrataActivity.this, qcNowData.getQUESTIONID(), srcName);
							if (!TextUtils.isEmpty(path)) {
								srcs.add(path);
							}
						}
					}
					srcAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							beginScrollView.setScrollY(0);
						}
					}, 20);
				}
			} else {
				// The target has no stored answer, so the walk looks forward for the next errata
				// question that has an answer but no end-correction stamp.
				if(resultCqData == null && isSubjectErrata && isErrata){
					//自动跳到下一未完题
					int old_idx = errata_lst_idx;
					boolean b_find = false;
					String goto_cq="";
					int has_done = 0;
					// Entries without a stored answer are passed over and entries already stamped
					// are counted in has_done. The index advances for each entry passed but not
					// for the one found. Example: [A, B, C] at A, with B stamped and C open, stops
					// on C with the index on B.
					for(int i=errata_lst_idx+1;i<errata_lst.size();i++) {
						String cq = errata_lst.get(i).getId();
						goto_cq = cq;
						ResultCqData tmp_resultCqData = findSample(cq);
						if(tmp_resultCqData != null){
							if(tmp_resultCqData.getEndCorrection()== null || TextUtils.isEmpty(tmp_resultCqData.getEndCorrection())){
								b_find = true;
								break;
							}else{
								has_done++;
							}
						}
						errata_lst_idx++;
					}
					LogUtils.logI(TAG, "resultCqData == null && isSubjectErrata,errata_lst_idx:" + errata_lst_idx+",has_done:"+has_done+",isFind:"+b_find);
					boolean bFind = false;
					// If nothing ahead was stamped, the current question is shown with no answer,
					// and fillQc leaves its views empty.
					if(has_done == 0){
						errata_lst_idx = old_idx;
						bFind = true;
					}else{
						// When no open answer remains, the last errata question is shown.
						if (b_find) {
							resultCqData = findSample(goto_cq);
						}else{
							String cq = errata_lst.get(errata_lst.size()-1).getId();
							resultCqData = findSample(cq);
							goto_cq = cq;
						}
						for (QcData qcData : app.qcDatas) {
							for (CqData cd : qcData.getCq()) {
								if (cd.getId().equals(goto_cq)) {
									bFind = true;
									cqNowData = cd;
									qcNowData = qcData;
									break;
								}
							}
						}
					}
					if(bFind) {
						// Unlike the first dummy check, this returns without posting to the
						// handler, so the walk stops here.
						if(cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")){
							return;
						}
						createCq(cqNowData, qcNowData);
						fillQc();
						srcs.clear();
						srcAdapter.notifyDataSetChanged();
						for (int a = 0; a < cqNowData.getSrcs().size(); a++) {
							String srcName = cqNowData.getSrcs().get(a);
							if (!TextUtils.isEmpty(srcName)) {
								String path = CommonUtils.getQCSrcPath(ErrataActivity.this, qcNowData.getQUESTIONID(), srcName);
								if (!TextUtils.isEmpty(path)) {
									srcs.add(path);
								}
							}
						}
						srcAdapter.notifyDataSetChanged();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								beginScrollView.setScrollY(0);
							}
						}, 20);
					}
					return;
				}
				// Normal path: build the views, load any stored answer, list the reference
				// resources, then scroll back to the top.
				createCq(cqNowData, qcNowData);
				fillQc();
				srcs.clear();
				srcAdapter.notifyDataSetChanged();
				for (int a = 0; a < cqNowData.getSrcs().size(); a++) {
					String srcName = cqNowData.getSrcs().get(a);
					if (!TextUtils.isEmpty(srcName)) {
						String path = CommonUtils.getQCSrcPath(ErrataActivity.this, qcNowData.getQUESTIONID(), srcName);
						if (!TextUtils.isEmpty(path)) {
							srcs.add(path);
						}
					}
				}
				srcAdapter.notifyDataSetChanged();
				// Deferred by 20 ms so the scroll applies after the new views have been added.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						beginScrollView.setScrollY(0);
					}
				}, 20);
			}
		}
	}

	/**
	 * 判断资源文件是否完好
	 */
	private boolean isSrcOk() {
		// With no stored answer there is nothing to check, so the result is true.
		if (resultCqData != null) {
			String pic = resultCqData.getPic();
			String video = resultCqData.getVideo();
			String record = resultCqData.getRecord();
			// Each field is a comma-separated list of file paths. Empty pieces are skipped, and
			// the first missing file is named in a toast and ends the check with false.
			String[] pics = pic.split(",");
			String[] videos = video.split(",");
			String[] records = record.split(",");
			for (int i = 0; i < pics.length; i++) {
				if (!TextUtils.isEmpty(pics[i])) {
					File file = new File(pics[i]);
					if (!file.exists()) {
						Toast.makeText(ErrataActivity.this, CommonUtils.getSrcName(pics[i]) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			for (int i = 0; i < videos.length; i++) {
				if (!TextUtils.isEmpty(videos[i])) {
					if (!TextUtils.isEmpty(videos[i])) {
						File file = new File(videos[i]);
						if (!file.exists()) {
							Toast.makeText(ErrataActivity.this, CommonUtils.getSrcName(videos[i]) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
			}
			for (int i = 0; i < records.length; i++) {
				if (!TextUtils.isEmpty(records[i])) {
					if (!TextUtils.isEmpty(records[i])) {
						File file = new File(records[i]);
						if (!file.exists()) {
							Toast.makeText(ErrataActivity.this, CommonUtils.getSrcName(records[i]) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 查找题目
	 */
	private ResultCqData findSample(String cqid) {
		// Returns the first stored answer with this id, or null if the question was never
		// answered.
		ResultCqData result = null;
		for (ResultCqData tmp : resultCqDatas) {
			if (tmp.getId().equals(cqid)) {
				result = tmp;
				break;
			}
		}
		return result;
	}

	/**
	 * 创建题目
	 */
	private void createCq(CqData cqData, QcData qcData) throws Exception {
		boolean isMain = false;
		if (blockViewDatas != null) {
			blockViewDatas.clear();
			blockViewDatas = null;
		}
		// Clears the previous question's recorded media before fillQc adds the new question's
		// files.
		files.clear();
		actAdapter.notifyDataSetChanged();
		contentLayout.removeAllViews();
		cqViewData = new CqViewData();
		titlesTextView.setText(cqData.getId() + ":" + cqData.getTitle());
		cqViewData.setQcId(qcData.getId());
		cqViewData.setId(cqData.getId());
		cqViewData.setTitle(cqData.getTitle());
		cqViewData.setGroupId(cqData.getGroupId());
		// The same list is given to cqViewData and passed to every createBlock call, along with
		// contentLayout.
		blockViewDatas = new ArrayList<>();
		cqViewData.setBlock(blockViewDatas);
		cqViewData.setGetGps(cqData.getGetGps());
		cqViewData.setGetPic(cqData.getGetPic());
		cqViewData.setGetVideo(cqData.getGetVideo());
		cqViewData.setGetRecord(cqData.getGetRecord());
		String blockCount = cqData.getBlockCount();
		String dataPath = qcData.getROOTDATA();
		// A single copy of the blocks is built, with repeat index -1. Any exception other than
		// NoteException goes to the caller.
		if (TextUtils.isEmpty(blockCount) || blockCount.equals("1")) {
			for (int k = 0; k < cqData.getBlock().size(); k++) {
				try {
					JudgeRules.createBlock(qcData.getQUESTIONID(), ErrataActivity.this, contentLayout, blockViewDatas, cqData.getBlock().get(k), valuesMap, k, -1, onClickListener, radioId, dateId, timeId, clearId, isMain, null, null, dataPath, 0, null, "",null);
				} catch (NoteException e) {
					e.printStackTrace();
				}
			}
			cqViewData.setBlockCount("1");
		} else {
			// The key is in valuesMap once an earlier assignment in nextCq set it. When the errata
			// walk skipped that question, the count the question was answered with is used.
			int numData = valuesMap.containsKey(blockCount) ? valuesMap.get(blockCount).getIntValue() : Integer.parseInt(resultCqData.getBlockCount());
			cqViewData.setBlockCount("" + numData);
			// Every block definition is built once per repetition. Example: 3 repetitions of 2
			// blocks give 6 createBlock calls, with indices 0, 0, 1, 1, 2, 2.
			for (int i = 0; i < numData; i++) {
				for (int j = 0; j < cqData.getBlock().size(); j++) {
					try {
						JudgeRules.createBlock(qcData.getQUESTIONID(), ErrataActivity.this, contentLayout, blockViewDatas, cqData.getBlock().get(j), valuesMap, i, i, onClickListener, radioId, dateId, timeId, clearId, isMain, null, null, dataPath, 0, null, "",null);
					} catch (NoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 设置样本
	 */
	private void fillQc() {
		// With no stored answer the views are left as createCq built them.
		if (resultCqData != null) {
			boolean isOK = isSrcOk();
			// Missing media shows the submit button so the sample can still be saved.
			if (!isOK) {
				submitButton.setVisibility(View.VISIBLE);
			}
			String pic = resultCqData.getPic();
			String video = resultCqData.getVideo();
			String record = resultCqData.getRecord();

			String[] pics = pic.split(",");
			String[] videos = video.split(",");
			String[] records = record.split(",");
			for (int i = 0; i < pics.length; i++) {
				if (!TextUtils.isEmpty(pics[i])) {
					files.add(pics[i]);
				}
			}
			for (int i = 0; i < videos.length; i++) {
				if (!TextUtils.isEmpty(videos[i])) {
					files.add(videos[i]);
				}
			}
			for (int i = 0; i < records.length; i++) {
				if (!TextUtils.isEmpty(records[i])) {
					files.add(records[i]);
				}
			}
			actAdapter.notifyDataSetChanged();
			// View blocks and cells are paired by position with the stored blocks and entries. The
			// stored answer must have at least as many of each.
			for (int i = 0; i < cqViewData.getBlock().size(); i++) {
				BlockViewData blockViewData = cqViewData.getBlock().get(i);
				ResultBlockData block = resultCqData.getBlock().get(i);
				for (int j = 0; j < blockViewData.getCellViewData().size(); j++) {
					CellViewData cellViewData = blockViewData.getCellViewData().get(j);
					ResultCellData cell = block.getEntry().get(j);
					if (cellViewData.getCellAttr().trim().equals("editText")) {
						EditText editText = (EditText) cellViewData.getView();
						editText.setText(cell.getTextInputContent());
					} else if (cellViewData.getCellAttr().trim().equals("radio")) {
						ImageView imageView = (ImageView) cellViewData.getRadioView();
						cellViewData.setRadioSelected(cell.getRadioSelected());
						// Only "0" shows the unchecked image; any other value, including null,
						// shows it as checked.
						if (cell.getRadioSelected() != null && cell.getRadioSelected().equals("0")) {
							imageView.setImageResource(R.drawable.sample_un_check);
						} else {
							imageView.setImageResource(R.drawable.sample_check);
						}
					} else if (cellViewData.getCellAttr().trim().equals("option")) {
						Spinner spinner = (Spinner) cellViewData.getView();
						ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
						// Stored text replaces the spinner's items with that one entry. Otherwise
						// the stored index is used: an index of 5 with 3 items falls back to item
						// 0.
						if (cell.getTextInputContent() != null) {
							adapter.clear();
							List<String> list = new ArrayList<>();
							list.add(cell.getTextInputContent());
							adapter.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							int selectInt = Integer.valueOf(cell.getOptionSelected());
							if (adapter.getCount() > 0 && selectInt >= 0 && selectInt < adapter.getCount()) {
								spinner.setSelection(selectInt);
							} else {
								if (adapter.getCount() > 0) {
									spinner.setSelection(0);
								}
							}
						}
					} else if (cellViewData.getCellAttr().trim().equals("check")) {
						CheckBox checkBox = (CheckBox) cellViewData.getView();
						// Only "1" checks the box.
						if (cell.getCheckSelected().equals("1")) {
							checkBox.setChecked(true);
						} else {
							checkBox.setChecked(false);
						}
					} else if (cellViewData.getCellAttr().trim().equals("date")) {
						TextView textView = (TextView) cellViewData.getView();
						textView.setText(cell.getTextInputContent());
					} else if (cellViewData.getCellAttr().trim().equals("time")) {
						TextView textView = (TextView) cellViewData.getView();
						textView.setText(cell.getTextInputContent());
					} else if (cellViewData.getCellAttr().trim().equals("checkBoxSort")) {
						CheckBox checkBox = (CheckBox) cellViewData.getView();
						// An empty sort value leaves the box in the state createBlock gave it.
						if (!TextUtils.isEmpty(cell.getCheckSortSelected())) {
							checkBox.setChecked(true);
						}
					} else if (cellViewData.getCellAttr().trim().equals("intInput")) {
						EditText editText = (EditText) cellViewData.getView();
						editText.setText(cell.getTextInputContent());
					} else if (cellViewData.getCellAttr().trim().equals("doubleInput")) {
						EditText editText = (EditText) cellViewData.getView();
						editText.setText(cell.getTextInputContent());
					} else if (cellViewData.getCellAttr().trim().equals("numberInput")) {
						TextView editText = (TextView) cellViewData.getView();
						editText.setText(cell.getTextInputContent());
					}
				}
			}
		}
	}

	private void nextCq() {
		// Pieces containing goto, == or return are ignored; any other piece with = is applied.
		// Example: "n=3;goto Q5" applies only n=3.
		String[] actions = cqNowData.getAction().split(";");
		for (int b = 0; b < actions.length; b++) {
			String parr = actions[b].trim();
			if (parr.indexOf("goto") > -1 || parr.indexOf("==") > -1 || parr.indexOf("return") > -1) {

			} else if (parr.indexOf("=") > -1) {
				JudgeRules.Assignment(ErrataActivity.this, valuesMap, cqViewData, parr,
						true, resultCqData);
			}
		}

		// The next id is looked up only after the assignments, so values they set are present when
		// createCq runs for the next question.
		String cqid = GetJumpCqId(false);
		if (TextUtils.isEmpty(cqid)) {
			isOver = true;
			if (isErrata) {
				readButton.setText(R.string.submit);
				submitButton.setVisibility(View.VISIBLE);
				// At the end on a dummy question, the submit button is hidden and nothing is
				// redrawn.
				if(cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")){
					submitButton.setVisibility(View.GONE);
					return;
				}
				// At the end, the last question is rebuilt and refilled so it stays on screen for
				// the final submit.
				try {
					createCq(cqNowData, qcNowData);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				fillQc();
				srcs.clear();
				srcAdapter.notifyDataSetChanged();
				for (int a = 0; a < cqNowData.getSrcs().size(); a++) {
					String srcName = cqNowData.getSrcs().get(a);
					if (!TextUtils.isEmpty(srcName)) {
						String path = CommonUtils.getQCSrcPath(ErrataActivity.this, qcNowData.getQUESTIONID(), srcName);
						if (!TextUtils.isEmpty(path)) {
							srcs.add(path);
						}
					}
				}
				srcAdapter.notifyDataSetChanged();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						beginScrollView.setScrollY(0);
					}
				}, 20);
			} else {
				readButton.setText(R.string.over);
			}

		} else {
			try {
				findCq(cqid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void NextReadClick() {
		// In the end state, errata mode confirms first and saves as state 3. Other modes save only
		// the content.
		if (isOver) {
			if (isErrata) {
				new AlertDialog.Builder(ErrataActivity.this).setTitle(R.string.note).setMessage(R.string.errata_over).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The question on screen gets its end-correction stamp only after the
						// confirmation.
						if (resultCqData != null) {
							resultCqData.setEndCorrection(TimeUtils.getNowTime());
						}
						resultQcData.setRecord(qcRecordDatas);
						ContentValues values = new ContentValues();
						String content = gson.toJson(resultQcData);
						values.put("state", 3);
						values.put("content", content);
						values.put("time", TimeUtils.getNowTime());
						DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
						Intent intent = new Intent(ErrataActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).show();
			} else {
				resultQcData.setRecord(qcRecordDatas);
				String content = gson.toJson(resultQcData);
				ContentValues values = new ContentValues();
				values.put("content", content);
				// Recordings were found missing on load, so the sample is marked as needing
				// another upload.
				if (isGlobalRecording) {
					values.put("isUpload", false);
					values.put("upLoadSrc", "");
				}
				DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
				Intent intent = new Intent(ErrataActivity.this, MainActivity.class);
				startActivity(intent);
			}
		} else {
			// If a media file is missing, the toast from isSrcOk is the only result and the
			// question does not change.
			boolean isOk = isSrcOk();
			if (isOk) {
				if (isErrata) {
					resultQcData.setRecord(qcRecordDatas);
					// A question with no stored answer is neither stamped nor saved before moving
					// on.
					if (resultCqData == null) {
						nextCq();
					} else {
						// The stamp is saved at once, so a correction is kept even if the screen
						// is left before the final submit.
						String time = TimeUtils.getNowTime();
						if (time == null) time = "";
						if (resultCqData != null) {
							resultCqData.setEndCorrection(time);
							String content = gson.toJson(resultQcData);
							ContentValues values = new ContentValues();
							values.put("content", content);
							DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
						}
						nextCq();
					}
				} else {
					resultQcData.setRecord(qcRecordDatas);
					String content = gson.toJson(resultQcData);
					ContentValues values = new ContentValues();
					values.put("content", content);
					DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
					nextCq();
				}
			}
		}
	}

	/**
	 * Every message calls nextCq. findCq posts here so skipping a question happens after it
	 * returns, not inside it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtils.logI(TAG, "Handler handler = new Handler, nextCq()");
			nextCq();
		}
	};

}
