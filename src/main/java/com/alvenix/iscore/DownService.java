/*
 * Downloads queued notices in the background and stores them locally. Each entry of the
 * application's shared downNoticeDatas list has its questionnaire, sample or task JSON fetched and
 * saved to LitePal tables or disk. Then each missing resource file is downloaded and completion is
 * reported to the server per id and per notice. onStartCommand starts one worker thread, guarded
 * by isThread, which always works on the head of the list. Every ending path runs downOver or
 * login, which empty the list and reset the flag. The text and file steps return 0 for login
 * needed, 1 for success, 2 for failure and 3 for exception.
 */
package com.alvenix.iscore;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarono.exception.JsonException;
import com.alvenix.data.AccountData;
import com.alvenix.data.DownNoticeData;
import com.alvenix.data.NoticeData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.QcSqlData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.SrcData;
import com.alvenix.data.TaskAllData;
import com.alvenix.data.TaskData;
import com.alvenix.data.TaskSqlData;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.EntryData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.Urls;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DownService extends Service {

	/**
	 * Message code read by the handler below; it only has a case for MESSAGE_TOAST, so any other
	 * code is ignored.
	 */
	private static final int MESSAGE_TOAST = 2;
	private static final int MESSAGE_DOWNOVER = MESSAGE_TOAST + 1;

	private static final String TAG = "DownService";

	/**
	 * Compared against NoticeData.getTYPE() to pick the download branch, and stored in each
	 * SrcData built for the resource queue.
	 */
	private static final String TYPE_QC = "0";
	private static final String TYPE_SAMPLE = "1";
	private static final String TYPE_TASK = "2";

	/**
	 * Request type names passed to Urls.getSrc; getSrc also uses them to pick the local path, and
	 * treats any value other than type_qs or type_sample as a task.
	 */
	private static final String type_qs = "GETQUESTIONRESOURCE";
	private static final String type_sample = "GETSAMPLERESOURCE";
	private static final String type_task = "GETTASKSOURCE";

	/**
	 * Shared application state: user, password, check value, token, current project, the notice
	 * queue and the net_status and isExit flags; assigned in onCreate.
	 */
	AppApplication app;
	/**
	 * Single Gson instance used for every parse and for re-serialising sample answers.
	 */
	Gson gson = new Gson();

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		// The cast requires the manifest's application class to be AppApplication.
		app = (AppApplication) getApplication();
		super.onCreate();
	}

	// 是否开启下载线程
	boolean isThread = false;

	/**
	 * Each start command sets net_status to 1, which clears a stop request (isExit treats 2 as
	 * stop) even if a worker is already running. A second worker is never started while isThread
	 * is true; the call only logs.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.logD(TAG, "onStartCommand");
		app.net_status = 1;
		if (isThread) {
			LogUtils.logD(TAG, "线程已开启");
		} else {
			isThread = true;
			downSrc();
		}
		// Returns the default start mode chosen by Service.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.logD(TAG, "onDestroy");
	}

	/**
	 * Created during service construction on the main thread, so its messages run there; the
	 * worker thread posts toasts here because Toast needs a looper thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_TOAST:
				// msg.obj is expected to be the String set by showToast.
				Toast.makeText(DownService.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 下载通知源
	 */
	private void downSrc() {
		// All network, disk and database work runs on this thread so the main thread is not
		// blocked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The loop always processes index 0, because the end of each pass removes the
					// head and steps i back; it ends when the list is empty.
					for (int i = 0; i < app.downNoticeDatas.size(); i++) {
						// 退出判断
						if (isExit()) {
							downOver();
							return;
						}

						// 获取当前通知
						DownNoticeData downNoticeData = app.downNoticeDatas
								.get(i);
						NoticeData noticeData = downNoticeData.getNoticeData();

						// 下载通知数据
						int textStatus = 1;
						// textStatus starts at 1, so a TYPE other than "0", "1" or "2" skips the
						// text stage and goes straight to the resource loop.
						if (noticeData.getTYPE().equals(TYPE_QC)) {
							textStatus = downAllQcJson(downNoticeData);
						} else if (noticeData.getTYPE().equals(TYPE_SAMPLE)) {
							textStatus = downAllSampleJson(downNoticeData);
						} else if (noticeData.getTYPE().equals(TYPE_TASK)) {
							textStatus = downAllTaskJson(downNoticeData);
						}
						LogUtils.logW(TAG, "textStatus = " + textStatus);

						// 文本数据下载判断
						if (textStatus == 0) {
							// token过期需要登录
							Intent loginIntent = new Intent();
							// Status 0 broadcasts the login action without a retCode extra, unlike
							// login(); downOver then drops the rest of the queue.
							loginIntent.setAction("com.alvenix.iscore.action.login");
							sendBroadcast(loginIntent);
							downOver();
							return;
						} else if (textStatus == 2) {
							// 其他原因不需登录
							downOver();
							// Status 2 and 3 both end the whole run; the remaining notices are
							// discarded by downOver.
							return;
						} else if (textStatus == 3) {
							// 异常或Json异常
							downOver();
							return;
						}

						/*********************** 下载资源 ********************************/
						LogUtils.logD(TAG, "downNoticeData.getSrcDatas().size() = "
								+ downNoticeData.getSrcDatas().size());
						// Stays true only if every resource group's completion report succeeds
						// with 5000; the notice-level report below is sent only then.
						boolean isReport = true;
						// getSrcDatas holds one group per id, added in id order by the
						// downAll*Json method, each group listing that id's files still missing
						// from disk.
						for (int j = 0; j < downNoticeData.getSrcDatas()
								.size(); j++) {
							// 退出判断
							if (isExit()) {
								downOver();
								return;
							}

							List<SrcData> srcDatas = downNoticeData
									.getSrcDatas().get(j);

							LogUtils.logD(TAG,
									"srcDatas.size() = " + srcDatas.size());

							// An empty group means every file for that id already existed; the
							// per-id report was already sent inside downAll*Json, so skipping
							// avoids a second report.
							if (srcDatas == null || srcDatas.size() == 0) {
								LogUtils.logD(TAG, "通知资源为空");
								continue;
							}

							// All files of one group share one type id, so after the loop idTemp
							// holds the id to report; sampleidTemp is only filled for tasks and
							// comes from the group's last file.
							String idTemp = "0";
							String sampleidTemp = null;
							for (SrcData srcData : srcDatas) {
								// 退出判断
								if (isExit()) {
									downOver();
									return;
								}

								// Each file's id and resource name pick the request type and the
								// query parameter name sent to the server (QUESTIONID, SAMPLEID or
								// WORKID).
								idTemp = srcData.getTypeID();
								int netStatus = 1;
								if (noticeData.getTYPE().equals(TYPE_QC)) {
									// 下载问卷资源
									netStatus = getSrc(
											type_qs,
											srcData.getRESOURCEID(),
											"QUESTIONID",
											srcData.getTypeID());
								} else if (noticeData.getTYPE().equals(
										TYPE_SAMPLE)) {
									// 下载样本资源
									netStatus = getSrc(type_sample,
											srcData.getRESOURCEID(),
											"SAMPLEID", srcData.getTypeID());
								} else if (noticeData.getTYPE().equals(TYPE_TASK)) {
									// 下载任务文件
									sampleidTemp = srcData.getSAMPLEID();
									netStatus = getSrc(type_task,
											srcData.getRESOURCEID(), "WORKID",
											srcData.getTypeID());
								}

								// Same meaning as the text-stage codes: 0 broadcasts login, 2 and
								// 3 end the run.
								if (netStatus == 0) {
									// token过期
									Intent loginIntent = new Intent();
									loginIntent
											.setAction("com.alvenix.iscore.action.login");
									sendBroadcast(loginIntent);
									downOver();
									return;
								} else if (netStatus == 2) {
									// 其他异常原因
									downOver();
									return;
								} else if (netStatus == 3) {
									// 程序异常
									downOver();
									return;
								}
								// downRec is the progress counter; totalRec was already raised for
								// this file in the JSON stage, so after all files downRec reaches
								// totalRec.
								downNoticeData.setDownRec(downNoticeData
										.getDownRec() + 1);
							}

							/*********************** 上报第j个子通知下载完毕 ********************************/

							if (noticeData.getTYPE().equals(TYPE_QC)) {
								LogUtils.logW(TAG, "问卷" + idTemp
										+ "资源下载完毕，开始更新状态");
								// 上报问卷下载完毕
								ResultStatusData statusData = QUESTIONREPORT(idTemp);
								if (statusData == null
										|| statusData.getResponseCode() != 200) {
									isReport = false;
								} else if (statusData.isNeedLogin()) {
									login(statusData.getRetCode());
									return;
								} else if (!statusData.getRetCode().equals(
										"5000")) {
									isReport = false;
								}
							} else if (noticeData.getTYPE().equals(TYPE_SAMPLE)) {
								// 样本下载完毕
								ResultStatusData statusData = SAMPLEDOWNLOADREPORT(idTemp);
								if (statusData == null
										|| statusData.getResponseCode() != 200) {
									isReport = false;
								} else if (statusData.isNeedLogin()) {
									login(statusData.getRetCode());
									return;
								} else if (!statusData.getRetCode().equals(
										"5000")) {
									isReport = false;
								}
							} else if (noticeData.getTYPE().equals(TYPE_TASK)) {

								// 上报任务下载完毕
								ResultStatusData statusData = TASKDOWNLOADREPORT(sampleidTemp,
										idTemp);
								if (statusData == null
										|| statusData.getResponseCode() != 200) {
									isReport = false;
								} else if (statusData.isNeedLogin()) {
									login(statusData.getRetCode());
									return;
								} else if (!statusData.getRetCode().equals(
										"5000")) {
									isReport = false;
								}
							}
						}

						// Checked again after all groups so an interrupted notice is not reported
						// as complete.
						if (isExit()) {
							downOver();
							return;
						}

						/*********************** 上报通知下载完毕 ********************************/

						if (isReport) {
							// Report type "1" is passed for the notice; apart from the login case
							// its result does not change the flow, and the queue advances either
							// way.
							ResultStatusData statusData = NOTICEREPORT(
									noticeData, "1");
							if (statusData == null
									|| statusData.getResponseCode() != 200) {
							} else if (statusData.isNeedLogin()) {
								login(statusData.getRetCode());
								return;
							} else if (!statusData.getRetCode().equals(
									"5000")) {
							}
						}

						try {
							// Removing the head and stepping i back makes the next pass use index
							// 0 again. With 3 notices: i=0, remove, i=-1, i++ gives 0; after the
							// third removal the size is 0 and the loop stops.
							app.downNoticeDatas.remove(0);
							i--;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Only a run that empties the queue reaches clearDownMark, which blanks the
					// saved downNotice ids; exits through isExit keep them.
					downOver();
					clearDownMark();
				} catch (Exception e) {
					e.printStackTrace();
					downOver();
				}
			}
		}).start();
	}

	/**
	 * Clears the shared queue so leftover notices are dropped, resets isThread so the next
	 * onStartCommand can start a worker, and broadcasts that downloading stopped.
	 */
	private void downOver() {
		app.downNoticeDatas.clear();
		isThread = false;

		// 发送广播
		Intent intent = new Intent();
		intent.setAction("com.alvenix.iscore.action.notice.down");
		sendBroadcast(intent);
	}

	/**
	 * 下载问卷Json更新数据库
	 * 
	 * @return 0：需要登录，1：成功，2：失败，3：异常
	 * @throws Exception
	 */
	private int downAllQcJson(DownNoticeData downNoticeData) throws Exception {
		NoticeData noticeData = downNoticeData.getNoticeData();

		// Per questionnaire id: read the local row, fetch the JSON, insert a row or reset isDown
		// to false, collect missing resources into a new group, and write the JSON to disk. If
		// nothing is missing, report completion at once. Returns 1 only after every id passes.
		List<String> qcIds = noticeData.getID();
		for (int i = 0; i < qcIds.size(); i++) {
			// 查询问卷库中是否添加了此问卷，如果没有，则下载问卷json，下载完毕插入，添加到需要下载资源列表中
			// 如果问卷已下载，则更新json，并把问卷资源添加到需要下载资源列表中

			// 查询问卷库
			List<QcSqlData> data = DataSupport
					.where("QUESTIONID = ? and PROJECTID = ? and USER = ?", qcIds.get(i),app.projectData.getPROJECTID(),app.USER)
					.find(QcSqlData.class);
			// Only the first row matching id, project and user is used.
			QcSqlData tempQcSqlData = null;
			if (data.size() > 0) {
				tempQcSqlData = data.get(0);
			}

			// 联网获取问卷信息
			int token = app.getTOKEN();
			String textUrl = Urls.GETQUESTION(app.USER, "" + token, app.CHECK,
					MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd), qcIds.get(i),app.projectData.getPROJECTID());
			ResultStatusData resultStatusData = NetThread.GetData(textUrl);
			// A null result or a non-200 HTTP code is treated as a network failure: toast and
			// status 2.
			if (resultStatusData == null
					|| resultStatusData.getResponseCode() != 200) {
				showToast(String.format(getString(R.string.down_qc_fail),
						qcIds.get(i)));
				return 2;
			}

			// 判断是否需要登录
			if (resultStatusData.isNeedLogin()) {
				// needLogin is checked before the return code; 3000 is the success code for text
				// fetches, while reports expect 5000 and file downloads 3002.
				return 0;
			} else if (!resultStatusData.getRetCode().equals(
					"3000")) {
				showToast(String.format(getString(R.string.down_qc_fail_cause),
						qcIds.get(i), resultStatusData.getRetMessage()));
				return 2;
			}

			// 此时已在更新问卷
			app.isQcBeginUpdate = true;

			// lss is this id's group of missing files; findQcSrcs returns null when a resource
			// name yields no path, which aborts with 2.
			List<SrcData> lss;
			if (tempQcSqlData == null) {
				// 插入
				LogUtils.logD(TAG, "插入问卷");
				QcSqlData qcSqlData = new QcSqlData();
				// The row keeps "{}" as content and isDown false; the fetched JSON is written to a
				// file below, and QUESTIONREPORT later sets isDown true.
				qcSqlData.setContent("{}");
				qcSqlData.setQUESTIONID(qcIds.get(i));
				qcSqlData.setPROJECTID(app.projectData.getPROJECTID());
				qcSqlData.setUSER(app.USER);
				qcSqlData.setDown(false);
				qcSqlData.save();

				try {
					lss = findQcSrcs(downNoticeData,
							qcIds.get(i), resultStatusData.getData());
					if (lss == null) {
						return 2;
					} else {
						downNoticeData.getSrcDatas().add(lss);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(String.format(
							getString(R.string.qc_json_exception), qcIds.get(i)));
					return 3;
				}
			} else {
				// 更新
				LogUtils.logD(TAG, "更新问卷");
				// An existing row only has isDown flipped back to false until the completion
				// report succeeds.
				ContentValues values = new ContentValues();
				values.put("isDown", false);
				DataSupport.update(QcSqlData.class, values,
						tempQcSqlData.getId());
				try {
					lss = findQcSrcs(downNoticeData,
							qcIds.get(i), resultStatusData.getData());
					if (lss == null) {
						return 2;
					} else {
						downNoticeData.getSrcDatas().add(lss);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(String.format(
							getString(R.string.qc_json_exception), qcIds.get(i)));
					return 3;
				}
			}

			// 写入文件
			String filePath = SDUtils.getQCDiskDir(this, qcIds.get(i)) + "/"
					+ qcIds.get(i) + ".txt";
			// The file is deleted and recreated, so it always holds the latest fetched JSON at
			// <questionnaire dir>/<id>.txt.
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			BufferedWriter bufferedWriter = null;
			bufferedWriter = new BufferedWriter(new FileWriter(file));
			bufferedWriter.write(resultStatusData.getData());
			bufferedWriter.flush();
			bufferedWriter.close();

			// downSrc skips empty groups, so an id with nothing to download must be reported here;
			// a failed report aborts the notice with 2, a login need with 0.
			if (lss == null || lss.size() == 0) {

				// 更新状态
				ResultStatusData status = QUESTIONREPORT(qcIds.get(i));
				if (status == null
						|| status.getResponseCode() != 200) {
					return 2;
				} else if (status.isNeedLogin()) {
					return 0;
				} else if (!status.getRetCode().equals(
						"5000")) {
					return 2;
				}
			} else {
				LogUtils.logW(TAG, "srcDatas.size() = " + lss.size());
			}
		}

		LogUtils.logW(TAG, "返回成功，开始下载。");
		// Reached only after every id was fetched, saved and, when it had no missing files,
		// reported.
		return 1;
	}

	/**
	 * 下载样本json更新数据库
	 * 
	 * @return 0：需要登录，1：成功，2：失败，3：Json异常
	 * @throws Exception
	 */
	private int downAllSampleJson(DownNoticeData downNoticeData)
			throws Exception {
		NoticeData noticeData = downNoticeData.getNoticeData();

		// Unlike questionnaires, a sample that already has a local row is not fetched again; its
		// stored JSON is re-parsed to rebuild the resource list.
		List<String> sampleIds = noticeData.getID();
		for (int i = 0; i < sampleIds.size(); i++) {

			// A new group per id, added even when empty so the groups line up with the ids.
			List<SrcData> lss = new ArrayList<SrcData>();
			// 查询样本数据库是否添加了此样本
			List<SampleSqlData> data = DataSupport
					.where("SAMPLEID = ? and PROJECTID = ? and USER = ?", sampleIds.get(i),app.projectData.getPROJECTID(),app.USER)
					.find(SampleSqlData.class);
			SampleSqlData tempSampleSqlData = null;
			if (data.size() > 0) {
				// 已下载
				tempSampleSqlData = data.get(0);
				try {
					SampleData sampleData = gson.fromJson(
							tempSampleSqlData.getPersion(), SampleData.class);
					for (int j = 0; j < sampleData.getRESOURCE().size(); j++) {

						String rName = sampleData.getRESOURCE().get(j);

						// Empty names and names with no path are skipped silently here, whereas
						// findQcSrcs aborts on a name with no path.
						if (TextUtils.isEmpty(rName)) {
							continue;
						}

						String srcPath = CommonUtils.getSampleSrcPath(this,
								sampleIds.get(i), rName);
						if (TextUtils.isEmpty(srcPath)) {
							continue;
						}
						// Example: resources ["a.jpg", "", "b.mp3"] with only a.jpg on disk raise
						// totalRec by 2 and downRec by 1, and queue b.mp3.
						downNoticeData.setTotalRec(downNoticeData.getTotalRec() + 1);
						if (new File(srcPath).exists()) {
							downNoticeData.setDownRec(downNoticeData
									.getDownRec() + 1);
						} else {
							lss.add(new SrcData(TYPE_SAMPLE, sampleIds.get(i),
									rName));
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return 3;
				}
			} else {
				// 下载json再插入数据库
				// 联网获取样本信息
				int token = app.getTOKEN();
				// Samples with no local row are fetched from the server; the same token-and-AUTH
				// pattern as the questionnaire fetch is used.
				String textUrl = Urls.GETSAMPLE(app.USER, "" + token, app.CHECK,
						MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
						sampleIds.get(i),app.projectData.getPROJECTID());
				ResultStatusData resultStatusData = NetThread.GetData(textUrl);
				if (resultStatusData == null
						|| resultStatusData.getResponseCode() != 200) {
					showToast(String.format(
							getString(R.string.down_sample_fail),
							sampleIds.get(i)));
					return 2;
				}

				// 判断是否需要登录
				if (resultStatusData.isNeedLogin()) {
					return 0;
				} else if (!resultStatusData.getRetCode().equals(
						"3000")) {
					showToast(String.format(
							getString(R.string.down_sample_fail_cause),
							sampleIds.get(i), resultStatusData.getRetMessage()));
					return 2;
				}

				// 解析json字符串
				app.isSampleBeginUpdate = true;
				// Parsing comes before the insert, so malformed JSON returns 3 without creating a
				// row. The row takes SAMPLEID from the parsed JSON, not the requested id, with
				// state 0 and the current time.
				try {
					SampleData sampleData = gson.fromJson(
							resultStatusData.getData(), SampleData.class);

					// 插入样本
					SampleSqlData sampleSqlData = new SampleSqlData();
					sampleSqlData.setPersion(resultStatusData.getData());
					sampleSqlData.setSAMPLEID(sampleData.getSAMPLEID());
					sampleSqlData.setSAMPLENAME(sampleData.getSAMPLENAME());
					sampleSqlData.setPROJECTID(app.projectData.getPROJECTID());
					sampleSqlData.setUSER(app.USER);
					sampleSqlData.setState(0);
					sampleSqlData.setTime(TimeUtils.getNowTime());
					sampleSqlData.save();

					for (int j = 0; j < sampleData.getRESOURCE().size(); j++) {

						String rName = sampleData.getRESOURCE().get(j);

						if (TextUtils.isEmpty(rName)) {
							continue;
						}

						String srcPath = CommonUtils.getSampleSrcPath(this,
								sampleIds.get(i), rName);
						if (TextUtils.isEmpty(srcPath)) {
							continue;
						}
						downNoticeData.setTotalRec(downNoticeData.getTotalRec() + 1);
						if (new File(srcPath).exists()) {
							downNoticeData.setDownRec(downNoticeData
									.getDownRec() + 1);
						} else {
							lss.add(new SrcData(TYPE_SAMPLE, sampleIds.get(i),
									rName));
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return 3;
				}
			}

			// The group is attached before the report so downSrc sees one group per id.
			downNoticeData.getSrcDatas().add(lss);
			// With nothing to download, the sample is reported now; SAMPLEDOWNLOADREPORT also
			// marks the row and may reset its answers.
			if (lss.size() == 0) {
				// 上报状态
				ResultStatusData status = SAMPLEDOWNLOADREPORT(sampleIds
						.get(i));
				if (status == null
						|| status.getResponseCode() != 200) {
					return 2;
				} else if (status.isNeedLogin()) {
					return 0;
				} else if (!status.getRetCode().equals(
						"5000")) {
					return 2;
				}
			}
		}
		return 1;
	}

	/**
	 * 下载任务Json更新数据库
	 * 
	 * @return 0：需要登录，1：成功，2：失败，3：Json异常
	 * @throws Exception
	 */
	private int downAllTaskJson(DownNoticeData downNoticeData) throws Exception {
		NoticeData noticeData = downNoticeData.getNoticeData();

		// Each id has the form "taskId|cqId"; the pipe is escaped because split takes a regex.
		List<String> taskIds = noticeData.getID();
		for (int i = 0; i < taskIds.size(); i++) {
			String idWithCq = taskIds.get(i);
			LogUtils.logD(TAG, idWithCq);
			String taskId = idWithCq;
			String cqId = "";
			// "T1|C2" gives task T1 and cq C2. "T1" makes ss[1] throw, which is caught with taskId
			// already set to "T1" and cqId left "".
			try {
				String[] ss = idWithCq.split("\\|");
				taskId = ss[0];
				cqId = ss[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.logD(TAG, "taskId = " + taskId);
			LogUtils.logD(TAG, "cqId = " + cqId);
			List<SrcData> lss = new ArrayList<SrcData>();
			// 查询任务数据库是否添加了此任务
			List<TaskSqlData> data = DataSupport
					.where("NOTICEID = ? and TASKID = ? and PROJECTID = ? and USER = ?",
							noticeData.getNOTICEID(), taskId, app.projectData.getPROJECTID(), app.USER)
					.find(TaskSqlData.class);
			// The lookup includes NOTICEID, so the same task arriving in another notice gets its
			// own row.
			TaskSqlData tempTaskSqlData = null;
			TaskAllData taskAllData = null;
			if (data.size() > 0) {
				// 已下载
				tempTaskSqlData = data.get(0);
				// A JsonSyntaxException here is not caught in this method; it reaches downSrc's
				// outer catch and ends the run.
				taskAllData = gson.fromJson(tempTaskSqlData.getContent(),
						TaskAllData.class);

				for (int j = 0; j < taskAllData.getTASK().size(); j++) {
					TaskData taskData = taskAllData.getTASK().get(j);
					for (int k = 0; k < taskData.getRESOURCE().size(); k++) {
						String rName = taskData.getRESOURCE().get(k);
						if (TextUtils.isEmpty(rName)) {
							continue;
						}

						String srcPath = CommonUtils.getTaskSrcPath(this,
								taskId, rName);
						if (TextUtils.isEmpty(srcPath)) {
							continue;
						}
						downNoticeData.setTotalRec(downNoticeData.getTotalRec() + 1);
						if (new File(srcPath).exists()) {
							downNoticeData.setDownRec(downNoticeData
									.getDownRec() + 1);
						} else {
							// SrcData also carries the task's SAMPLEID, which downSrc uses for the
							// task completion report.
							lss.add(new SrcData(TYPE_TASK, taskId, rName,
									taskAllData.getSAMPLEID()));
						}
					}
				}

			} else {
				// 下载任务，并更新数据库
				int token = app.getTOKEN();
				// Tasks with no local row for this notice are fetched; the URL carries the bare
				// taskId, not the combined id.
				String textUrl = Urls.GETTASKTEXT(app.USER, "" + token,
						app.CHECK,
						MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
						taskId,app.projectData.getPROJECTID());
				ResultStatusData resultStatusData = NetThread.GetData(textUrl);
				if (resultStatusData == null
						|| resultStatusData.getResponseCode() != 200) {
					showToast(String.format(
							getString(R.string.down_task_fail),
							taskIds.get(i)));
					return 2;
				}

				// 判断是否需要登录
				if (resultStatusData.isNeedLogin()) {
					return 0;
				} else if (!resultStatusData.getRetCode().equals(
						"3000")) {
					showToast(String.format(
							getString(R.string.down_task_fail_cause), taskId,
							resultStatusData.getRetMessage()));
					return 2;
				}

				// The row, including cqId, is saved before parsing, so malformed JSON returns 3
				// but leaves the saved row.
				TaskSqlData taskSqlData = new TaskSqlData();
				taskSqlData.setNOTICEID(noticeData.getNOTICEID());
				taskSqlData.setTASKID(taskId);
				taskSqlData.setContent(resultStatusData.getData());
				taskSqlData.setPROJECTID(app.projectData.getPROJECTID());
				taskSqlData.setDown(false);
				taskSqlData.setUSER(app.USER);
				taskSqlData.setCqId(cqId);
				taskSqlData.save();
				try {
					taskAllData = gson.fromJson(resultStatusData.getData(),
							TaskAllData.class);

					for (int j = 0; j < taskAllData.getTASK().size(); j++) {
						TaskData taskData = taskAllData.getTASK().get(j);
						for (int k = 0; k < taskData.getRESOURCE().size(); k++) {
							String rName = taskData.getRESOURCE().get(k);
							if (TextUtils.isEmpty(rName)) {
								continue;
							}

							String srcPath = CommonUtils.getTaskSrcPath(this,
									taskId, rName);
							LogUtils.logD(TAG, srcPath);
							if (TextUtils.isEmpty(srcPath)) {
								continue;
							}
							downNoticeData.setTotalRec(downNoticeData
									.getTotalRec() + 1);
							if (new File(srcPath).exists()) {
								downNoticeData.setDownRec(downNoticeData
										.getDownRec() + 1);
							} else {
								lss.add(new SrcData(TYPE_TASK, taskId, rName,
										taskAllData.getSAMPLEID()));
							}
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return 3;
				}
			}
			downNoticeData.getSrcDatas().add(lss);
			if (lss.size() == 0) {
				// 更新状态
				ResultStatusData status = TASKDOWNLOADREPORT(
						taskAllData.getSAMPLEID(), taskId);
				if (status == null
						|| status.getResponseCode() != 200) {
					return 2;
				} else if (status.isNeedLogin()) {
					return 0;
				} else if (!status.getRetCode().equals(
						"5000")) {
					return 2;
				}
			}
		}
		return 1;
	}

	/**
	 * 查找问卷资源，并做好下载记录；如果返回null，则资源名称异常
	 * 
	 * @param downNoticeData
	 * @param qcId
	 * @param json
	 * @return 需要下载的资源列表
	 * @throws JsonException
	 */
	private List<SrcData> findQcSrcs(DownNoticeData downNoticeData,
			String qcId, String json) throws JsonException {

		// Walks the begin sources, end sources, each question's sources and each block entry whose
		// cellAttr is "pic". Every name found raises totalRec, a file already present raises
		// downRec, and missing files are returned. Names are not de-duplicated, so a file listed
		// twice is counted twice.
		List<SrcData> lss = new ArrayList<SrcData>();
		String qcPath = null;

		QcData qcData = gson.fromJson(json, QcData.class);

		// If Gson yields null, an empty list is returned and the caller reports the questionnaire
		// as complete.
		if (qcData != null) {
			if (qcData.getBegin() == null
					|| qcData.getBegin().getSrcs() == null) {
				LogUtils.logI(TAG, "问卷id为【" + qcId + "】头部信息资源为空");
			} else {
				List<String> s = qcData.getBegin().getSrcs();
				if (s != null) {
					for (int i = 0; i < s.size(); i++) {
						qcPath = CommonUtils
								.getQCSrcPath(this, qcId, s.get(i));
						// A name with no path returns null at once; counters already raised for
						// earlier names are kept.
						if (TextUtils.isEmpty(qcPath)) {
							showToast(String.format(
									getString(R.string.src_name_exception),
									s.get(i)));
							return null;
						}
						downNoticeData.setTotalRec(downNoticeData
								.getTotalRec() + 1);
						if (new File(qcPath).exists()) {
							downNoticeData.setDownRec(downNoticeData
									.getDownRec() + 1);
						} else {
							lss.add(new SrcData(TYPE_QC, qcId, s.get(i)));
						}
					}
				} else {
					LogUtils.logI(TAG, "问卷id为【" + qcId + "】头部信息资源为空");
				}
			}

			if (qcData.getEnd() == null || qcData.getEnd().getSrcs() == null) {
				LogUtils.logI(TAG, "问卷id为【" + qcId + "】尾部信息资源为空");
			} else {
				List<String> s = qcData.getEnd().getSrcs();
				if (s != null) {
					for (int i = 0; i < s.size(); i++) {
						qcPath = CommonUtils
								.getQCSrcPath(this, qcId, s.get(i));
						if (TextUtils.isEmpty(qcPath)) {
							showToast(String.format(
									getString(R.string.src_name_exception),
									s.get(i)));
							return null;
						}
						downNoticeData.setTotalRec(downNoticeData
								.getTotalRec() + 1);
						if (new File(qcPath).exists()) {
							downNoticeData.setDownRec(downNoticeData
									.getDownRec() + 1);
						} else {
							lss.add(new SrcData(TYPE_QC, qcId, s.get(i)));
						}
					}
				} else {
					LogUtils.logI(TAG, "问卷id为【" + qcId + "】尾部信息资源为空");
				}
			}

			if (qcData.getCq() == null) {
				LogUtils.logI(TAG, "问卷id为【" + qcId + "】题目信息资源为空");
			} else {
				List<CqData> ccs = qcData.getCq();

				for (CqData cqData : ccs) {

					if (cqData.getSrcs() == null) {
						LogUtils.logI(
								TAG,
								"问卷id为【" + qcId + "】,题目id为【" + cqData.getId()
										+ "】资源为空");
					} else {
						List<String> s = cqData.getSrcs();
						for (int i = 0; i < s.size(); i++) {
							// Only question-level sources skip empty names; begin and end names go
							// straight to path lookup.
							if (TextUtils.isEmpty(s.get(i))) {
								continue;
							}
							qcPath = CommonUtils.getQCSrcPath(this, qcId,
									s.get(i));
							if (TextUtils.isEmpty(qcPath)) {
								showToast(String.format(
										getString(R.string.src_name_exception),
										s.get(i)));
								return null;
							}
							downNoticeData.setTotalRec(downNoticeData
									.getTotalRec() + 1);
							if (new File(qcPath).exists()) {
								downNoticeData.setDownRec(downNoticeData
										.getDownRec() + 1);
							} else {
								lss.add(new SrcData(TYPE_QC, qcId, s.get(i)));
							}
						}
					}

					// Picture cells name a resource through their text content.
					List<BlockData> blocks = cqData.getBlock();
					for (BlockData blockData : blocks) {
						List<EntryData> entries = blockData.getEntry();
						for (EntryData entryData : entries) {
							if (entryData.getCellAttr().equals("pic")) {
								String srcName = entryData.getTextContent();
								if (!TextUtils.isEmpty(srcName)) {
									qcPath = CommonUtils
											.getQCSrcPath(this, qcId, srcName);

									if (TextUtils.isEmpty(qcPath)) {
										showToast(String
												.format(getString(R.string.src_name_exception),
														srcName));
										return null;
									}
									downNoticeData.setTotalRec(downNoticeData
											.getTotalRec() + 1);
									if (new File(qcPath).exists()) {
										downNoticeData
												.setDownRec(downNoticeData
														.getDownRec() + 1);
									} else {
										lss.add(new SrcData(TYPE_QC, qcId,
												srcName));
									}
								}
							}
						}
					}
				}
			}
		} else {
			LogUtils.logI(TAG, "问卷id为【" + qcId + "】解析文本为空");
		}
		return lss;
	}

	/**
	 * 下载一个资源
	 * 
	 * @return 0：token过期，1：下载成功，2：失败
	 * @throws Exception
	 */
	private int getSrc(String type, String resourceId, String idTypeAdd,
			String id) throws Exception {

		String path = null;

		// The path is chosen by type; a file already at the final path counts as downloaded
		// without a request.
		if (type.equals(type_qs)) {
			path = CommonUtils.getQCSrcPath(this, id, resourceId);
		} else if (type.equals(type_sample)) {
			path = CommonUtils.getSampleSrcPath(this, id, resourceId);
		} else {
			path = CommonUtils.getTaskSrcPath(this, id, resourceId);
		}

		if (path != null && new File(path).exists()) {
			return 1;
		}

		if (path == null) {
			showToast(String.format(getString(R.string.src_name_exception),
					resourceId));
			return 2;
		}

		int token = app.getTOKEN();
		// The last argument forms the id query pair, e.g. "QUESTIONID=Q1".
		String urlString = Urls.getSrc(type, app.USER, "" + token,
				app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
				resourceId, app.projectData.getPROJECTID(), idTypeAdd + "=" + id);
		// The download goes to a ".i" temporary file, so the exists check above only sees files
		// that finished and were renamed.
		ResultStatusData result = NetThread.downFile(urlString, path + ".i");
		if (result == null
				|| result.getResponseCode() != 200) {
			showToast(String.format(getString(R.string.down_src_fail),
					resourceId));
			return 2;
		}

		if (result.isNeedLogin()) {
			return 0;
		} else if (result.getRetCode().equals("3002")) {
			// 下载完成后去掉临时后缀
			File file = new File(path + ".i");
			// Removing the two-character ".i" suffix gives back path, e.g. "/d/a.jpg.i" becomes
			// "/d/a.jpg".
			String toPath = (path + ".i").substring(0, (path + ".i").length()
					- 2);
			file.renameTo(new File(toPath));
			return 1;
		} else if (result.getRetCode().equals("")) {
			showToast(String.format(getString(R.string.down_src_save_fail),
					resourceId));
			return 2;
		} else {
			showToast(String.format(getString(R.string.down_src_fail_cause),
					resourceId, result.getRetMessage()));
			return 2;
		}
	}

	/**
	 * 是否退出线程
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean isExit() throws Exception {
		// With no network: save the remaining notice ids, clear the queue, broadcast the interrupt
		// and reset the flag. With net_status 2, only true is returned and the caller's downOver
		// clears the queue. On app exit, ids are saved and the queue cleared without a broadcast.
		// addDownMark must run before clear because it reads the queue.
		if (!NetUtils.isConnect(this)) {
			// 无网络
			addDownMark();
			app.downNoticeDatas.clear();
			Intent intent = new Intent();
			intent.setAction("com.alvenix.iscore.action.down.interrupt");
			sendBroadcast(intent);
			isThread = false;
			return true;
		} else if (app.net_status == 2) {
			// 停止后台下载
			return true;
		} else if (app.isExit) {
			// 应用退出
			addDownMark();
			app.downNoticeDatas.clear();
			isThread = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Blanks downNotice on the first account row of the user after a complete run.
	 */
	private void clearDownMark() throws Exception {
		List<AccountData> account = DataSupport.where("USER = ?", app.USER).find(
				AccountData.class);
		if (account.size() > 0) {
			ContentValues values = new ContentValues();
			values.put("downNotice", "");
			DataSupport.update(AccountData.class, values, account.get(0)
					.getId());
		}
	}

	/**
	 * 退出时添加下载中标识
	 * 
	 * @throws Exception
	 */
	private void addDownMark() throws Exception {
		// Joins the local ids (getId, not NOTICEID) of the still-queued notices with a trailing
		// comma, e.g. "5,7,".
		isThread = false;
		List<AccountData> a = DataSupport.where("USER = ?", app.USER).find(
				AccountData.class);
		if (a.size() > 0) {
			StringBuffer ids = new StringBuffer();
			for (DownNoticeData downNoticeData : app.downNoticeDatas) {
				ids.append(downNoticeData.getNoticeData().getId());
				ids.append(",");
			}
			ContentValues values = new ContentValues();
			values.put("downNotice", ids.toString());
			DataSupport.update(AccountData.class, values, a.get(0).getId());
		}
	}

	// 联网更新问卷状态
	private ResultStatusData QUESTIONREPORT(String qcId) throws Exception {
		// 通知服务器问卷下载完毕，并更新问卷下载状态
		int token = app.getTOKEN();
		// The status is always returned for the caller to check. On 5000 the questionnaire row is
		// marked isDown; a missing row or zero updated rows throws, which ends the run in downSrc.
		String textUrl2 = Urls.QUESTIONREPORT(app.USER, "" + token, app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd), app.projectData.getPROJECTID(),
				qcId);
		ResultStatusData status = NetThread.GetData(textUrl2);
		if (status == null
				|| status.getResponseCode() != 200) {
			// 网络异常
			showToast(String.format(getString(R.string.qc_report_fail), qcId));
		} else {
			if (status.isNeedLogin()) {
				// 需要登录
				return status;
			} else {
				if (status.getRetCode().equals("5000")) {
					/***************** 成功 *******************/
					// 更新问卷表状态
					List<QcSqlData> qcSqlDatas = DataSupport.where(
							"USER = ? and PROJECTID = ? and QUESTIONID = ?", app.USER,app.projectData.getPROJECTID(),
							qcId).find(QcSqlData.class);
					if (qcSqlDatas.size() > 0) {
						ContentValues values = new ContentValues();
						values.put("isDown", true);
						if (DataSupport.update(QcSqlData.class, values,
								qcSqlDatas.get(0).getId()) == 0) {
							showToast(getString(R.string.sql_status_fail));
							throw new Exception();
						}
					} else {
						showToast(getString(R.string.sql_status_fail));
						throw new Exception();
					}
				} else {
					showToast(String.format(
							getString(R.string.qc_report_fail_cause), qcId,
									status.getRetMessage()));
				}
			}
		}
		return status;
	}

	/**
	 * 通知服务器样本下载完毕
	 * 
	 * @param sampleId
	 * @return
	 * @throws Exception
	 */
	private ResultStatusData SAMPLEDOWNLOADREPORT(String sampleId)
			throws Exception {
		// 通知服务器样本下载完毕，并更新样本下载状态
		int token = app.getTOKEN();
		// Same flow as QUESTIONREPORT, but the matched sample row may also have its answers reset.
		String textUrl2 = Urls.SAMPLEDOWNLOADREPORT(app.USER, "" + token,
				app.CHECK, MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
				app.projectData.getPROJECTID(), sampleId);
		ResultStatusData status = NetThread.GetData(textUrl2);
		if (status == null
				|| status.getResponseCode() != 200) {
			// 网络异常
			showToast(String.format(getString(R.string.sample_report_fail),
					sampleId));
		} else {
			if (status.isNeedLogin()) {
				// 需要登录
				return status;
			} else {
				if (status.getRetCode().equals("5000")) {
					/***************** 成功 *******************/
					// 更新样本表状态
					List<SampleSqlData> sampleSqlDatas = DataSupport
							.where("USER = ? and PROJECTID = ? and SAMPLEID = ?",
									app.USER, app.projectData.getPROJECTID(),
									sampleId).find(SampleSqlData.class);
					if (sampleSqlDatas.size() > 0) {
						ContentValues values = new ContentValues();
						values.put("isDown", true);

						// 状态为2、3、4的样本重置答题结果
						if (sampleSqlDatas.get(0).getState() == 2
								|| sampleSqlDatas.get(0).getState() == 3
								|| sampleSqlDatas.get(0).getState() == 4) {
							// Samples in state 2, 3 or 4 get their stored answers reset and return
							// to state 1 with upload flags cleared. Example with three questions:
							// autoJumpEndMark becomes "1", "0", "0" and all jump marks are
							// emptied.
							ResultQcData resultQcData = gson.fromJson(
									sampleSqlDatas.get(0).getContent(),
									ResultQcData.class);

							for (int i = 0; i < resultQcData.getCq().size(); i++) {
								ResultCqData resultCqData = resultQcData
										.getCq().get(i);
								resultCqData.setJumpMark("");
								resultCqData.setEndCorrection("");
								if (i == 0) {
									resultCqData.setAutoJumpEndMark("1");
								} else {
									resultCqData.setAutoJumpEndMark("0");
								}
							}
							values.put("state", 1);
							values.put("content", gson.toJson(resultQcData));
							values.put("isUpload", false);
							values.put("upLoadSrc", "");
						}

						if (DataSupport.update(SampleSqlData.class, values,
								sampleSqlDatas.get(0).getId()) == 0) {
							showToast(getString(R.string.sql_status_fail));
							throw new Exception();
						}
					} else {
						showToast(getString(R.string.sql_status_fail));
						throw new Exception();
					}
				} else {
					showToast(String.format(
							getString(R.string.sample_report_fail_cause),
							sampleId, status.getRetMessage()));
				}
			}
		}
		return status;
	}

	/**
	 * 通知服务器任务下载完毕
	 * 
	 * @param sampleId
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	private ResultStatusData TASKDOWNLOADREPORT(String sampleId, String taskId)
			throws Exception {
		// 通知服务器任务下载完毕，并更新任务下载状态
		LogUtils.logD(TAG, "SAMPLEID = " + sampleId);
		int token = app.getTOKEN();
		// The server receives the sample id, while the local update below is keyed by task id.
		String textUrl2 = Urls.TASKDOWNLOADREPORT(app.USER, "" + token,
				app.CHECK, MD5Utils.getAUTH(app.CHECK, app.USER, token,
						app.pwd), app.projectData.getPROJECTID(), sampleId);
		ResultStatusData status = NetThread.GetData(textUrl2);
		if (status == null
				|| status.getResponseCode() != 200) {
			// 网络异常
			showToast(String.format(getString(R.string.task_report_fail),
					sampleId));
		} else {
			if (status.isNeedLogin()) {
				// 需要登录
				return status;
			} else {
				if (status.getRetCode().equals("5000")) {
					/***************** 成功 *******************/
					// 更新任务表状态
					List<TaskSqlData> taskSqlDatas = DataSupport
							.where("USER = ? and PROJECTID = ? and TASKID = ?",
									app.USER, app.projectData.getPROJECTID(), taskId)
							.order("isDown asc")
							.find(TaskSqlData.class);
					if (taskSqlDatas.size() > 0) {
						ContentValues values = new ContentValues();
						values.put("isDown", true);
						int i = DataSupport.update(TaskSqlData.class, values,
								taskSqlDatas.get(0).getId());
						LogUtils.logD(TAG, "status = " + i);
						if (i == 0) {
							showToast(getString(R.string.sql_status_fail));
							throw new Exception();
						}
					} else {
						showToast(getString(R.string.sql_status_fail));
						throw new Exception();
					}
				} else {
					showToast(String.format(
							getString(R.string.task_report_fail_cause),
							sampleId, status.getRetMessage()));
				}
			}
		}
		return status;
	}

	/**
	 * 通知服务器，通知下载完毕
	 * 
	 * @param noticeData
	 * @param reportType
	 * @return
	 * @throws Exception
	 */
	private ResultStatusData NOTICEREPORT(NoticeData noticeData,
			String reportType) throws Exception {
		// 通知服务器通知下载完毕，并更新通知下载状态
		int token = app.getTOKEN();
		String textUrl2 = Urls.NOTICEREPORT(app.USER, "" + token, app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
				app.projectData.getPROJECTID(), noticeData.getNOTICEID(), reportType);
		ResultStatusData status = NetThread.GetData(textUrl2);
		// Only a 200 answer without login need updates the notice row; the update count is not
		// checked, and a non-5000 code just shows the server message.
		if (status != null
				&& status.getResponseCode() == 200
				&& !status.isNeedLogin()) {
			if (status.getRetCode().equals("5000")) {
				/***************** 成功 *******************/
				// 更新通知表状态
				ContentValues values = new ContentValues();
				values.put("isDown", true);
				DataSupport.update(NoticeSqlData.class, values,
						noticeData.getId());
			} else {
				showToast(status.getRetMessage());
			}
		}
		return status;
	}

	/**
	 * 发起登录请求
	 */
	private void login(String retCode) {
		Intent intent = new Intent();
		// A null retCode is sent as "" so receivers always get a string extra.
		intent.putExtra("retCode", retCode == null ? "" : retCode);
		intent.setAction("com.alvenix.iscore.action.login");
		sendBroadcast(intent);
		// Clearing the queue and flag here does the same reset as downOver, but without the
		// notice.down broadcast.
		app.downNoticeDatas.clear();
		isThread = false;
	}

	/**
	 * 显示接口提示信息
	 * 
	 * @param mString
	 */
	private void showToast(String mString) {
		// Called from the worker thread; the handler shows the toast on the main thread.
		android.os.Message msg = new android.os.Message();
		msg.what = MESSAGE_TOAST;
		msg.obj = mString;
		handler.sendMessage(msg);
	}
}
