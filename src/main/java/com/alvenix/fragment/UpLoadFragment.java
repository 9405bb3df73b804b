/*
 * Lists the current project's locally saved samples in state 3 and uploads them on a background
 * thread, one sample at a time. setData rebuilds the shared app.sampleUploadDatas list from
 * SampleSqlData rows and marks each picture, video and record path as uploaded when its name
 * appears in the row's comma-separated uploadSrc column. Upload sends each chosen sample in three
 * steps: the sample JSON, then every resource not yet sent, then a report request. Resources go
 * either as one request or, for record and video files over 2 MB, as resumable 2 MB chunks whose
 * progress is kept in SectionData rows. startUpload and stopUpload switch the button and the
 * shared isUpLoad flags around each run. When a login is needed or the network or app stops the
 * run, saveNeedUpLoad sets a flag on the AccountData row before the worker returns.
 */
package com.alvenix.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.UploadAdapter;
import com.alvenix.data.AccountData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.SectionData;
import com.alvenix.data.SrcStateData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.HistoryActivity;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.QcRecordData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.qc.data.SampleUploadData;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.Urls;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Every network step runs on one worker thread, and every change to views and most database
 * updates is posted back to the UI thread through getActivity().runOnUiThread.
 */
public class UpLoadFragment extends BaseFragment {
	private final static String TAG = "UpLoadFragment";

	AppApplication app;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes. It is both the chunk size for resumable uploads and the
	 * threshold above which record and video files are chunked.
	 */
	private static final int blockSize = 2 * 1024 * 1024; // 2M
	Gson gson = new Gson();
	Button startUploadButton;
	/**
	 * True while idle. startUpload clears it and stopUpload sets it again, so upLoadNote ignores
	 * clicks and onResume skips reloading while a run is in progress.
	 */
	boolean isUpLoad = true;
	/**
	 * Holds the resume lookup for the file currently being chunked and is overwritten for each
	 * large file.
	 */
	List<SectionData> sectionDatas;
	UploadAdapter uploadAdapter;
	/**
	 * Empty means every listed sample is uploaded. A non-empty id restricts the run to samples
	 * flagged nowUpLoad and triggers a notice report at the end. updateNOTICEREPORT clears it
	 * afterwards.
	 */
	String NOTICEID = "";

	/**
	 * Only inflates the layout; views are looked up later through the host activity in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upload, container, false);
	}

	/**
	 * initUI and initValue run here because both find views in the host activity, which must exist
	 * by this point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		initValue();
	}

	/**
	 * Shows the host activity's menu icon and makes it open HistoryActivity.
	 */
	@Override
	public void initUI() {
		ImageView menuImageView = (ImageView) getActivity().findViewById(
				R.id.menuImageView);
		menuImageView.setOnClickListener(menuClickListener);
		menuImageView.setVisibility(View.VISIBLE);
	}

	// 立即上传
	public void upLoadNow(String noticeId, ArrayList<String> sampleIds) {
		// Stores the notice id and the per-sample flags, then calls upLoadNote 200 ms later
		// through a Handler on the calling thread's looper. A null list leaves every flag as
		// setData set it (true).
		try {
			this.NOTICEID = noticeId;

			setNoticeUpdateData(sampleIds);

			// 停留 200ms后触发 点击 上传 本地数据 事件
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					upLoadNote();
				}
			}, 200);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets each sample's nowUpLoad flag and sets it again only for matching ids. For example,
	 * ids ["A"] leave only the sample whose SAMPLEID is "A" selected. An empty list leaves every
	 * sample unselected.
	 */
	private void setNoticeUpdateData(ArrayList<String> sampleIds) {
		LogUtils.logD(TAG, "setNoticeUpdateData");
		if (sampleIds != null) {
			if (sampleIds.size() == 0) {
				for (SampleUploadData sampleUploadData : app.sampleUploadDatas) {
					sampleUploadData.setNowUpLoad(false);
				}
			} else {
				for (SampleUploadData sampleUploadData : app.sampleUploadDatas) {
					sampleUploadData.setNowUpLoad(false);
					for (String sampleId : sampleIds) {
						if (sampleUploadData.getSAMPLEID().equals(sampleId)) {
							sampleUploadData.setNowUpLoad(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Assigns app, which most other methods read. The adapter is bound to app.sampleUploadDatas
	 * itself, so setData refills that same list in place and only has to call
	 * notifyDataSetChanged.
	 */
	@Override
	public void initValue() {
		app = (AppApplication) getActivity().getApplication();
		startUploadButton = (Button) getActivity().findViewById(
				R.id.startUploadButton);
		startUploadButton.setOnClickListener(uploadClickListener);
		ListView uploadListView = (ListView) getActivity().findViewById(
				R.id.uploadListView);
		uploadAdapter = new UploadAdapter(getActivity(), app.sampleUploadDatas);
		uploadListView.setAdapter(uploadAdapter);
		uploadListView.setOnItemClickListener(onItemClickListener);

		setData();
	}

	/**
	 * Reloading is skipped during a run so the worker thread's list is not cleared and refilled
	 * while it iterates it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isUpLoad) {
			setData();
		}
	}

	/**
	 * Entry point for both the button and upLoadNow. With no connection it only shows a toast. On
	 * Wi-Fi it starts at once. On other networks it asks for confirmation, and cancelling does
	 * nothing.
	 */
	private void upLoadNote() {
		if (NetUtils.isConnect(UpLoadFragment.this.getActivity())) {
			if (isUpLoad) {
				if (NetUtils.isWifi(UpLoadFragment.this.getActivity())) {
					// 是wifi直接上传
					Upload();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							UpLoadFragment.this.getActivity());
					builder.setTitle(R.string.note);
					builder.setMessage(R.string.upload_note);
					builder.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 点击"确定"按钮之后的事件
									Upload();
								}
							});
					builder.setNegativeButton(R.string.cancel, null);
					builder.create().show();
				}
			}
		} else {
			Toast.makeText(UpLoadFragment.this.getActivity(), R.string.no_net,
					Toast.LENGTH_SHORT).show();
		}
	}

	// listener
	View.OnClickListener menuClickListener = new View.OnClickListener() {

		// Only the menu icon opens the history screen; any other view id is ignored.
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.menuImageView) {
				Intent i = new Intent(getActivity(), HistoryActivity.class);
				startActivity(i);
			}

		}
	};
	/**
	 * A button click goes through the same network and Wi-Fi checks as an upload started from a
	 * notice.
	 */
	View.OnClickListener uploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			upLoadNote();
		}
	};

	/**
	 * Passes the clicked sample's database id as the "id" extra. The position indexes the same
	 * list the adapter shows.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					com.alvenix.iscore.UploadActivity.class);
			intent.putExtra("id", app.sampleUploadDatas.get(position).getId());
			startActivity(intent);
		}
	};

	// 上传主控
	private void Upload() {
		// startUpload runs first on the calling UI thread, so the button is disabled before the
		// worker starts. The crash log goes under external storage when it is mounted or not
		// removable, and under the app cache directory otherwise.
		startUpload();
		String erroTime = TimeUtils.getMonth();
		final String fileName = "crash-"
				+ CommonUtils.getVersionName(getActivity()) + "-" + erroTime
				+ ".log";
		final String filePath;
		if ("mounted".equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			File file = new File(android.os.Environment
					.getExternalStorageDirectory() + "/shenlue/cache"
					+ File.separator + "ipf_log");
			if (!file.exists()) {
				file.mkdirs();
			}
			filePath = file.getAbsolutePath();
		} else {
			filePath = getActivity().getCacheDir().getPath() + File.separator
					+ "shenlue" + File.separator + "ipf_log";
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// Cleared when a sample's files or report fail, or the server reports missing
					// resources. updateNOTICEREPORT runs only if it is still true after every
					// sample.
					boolean allSample = true;
					for (SampleUploadData sampleUploadData : app.sampleUploadDatas) {
						// ----------------开始上传----------------//

						boolean isNeedUpload = false;
						// Without a notice id every sample in the list is sent. With one, only the
						// samples that setNoticeUpdateData flagged are sent.
						if (TextUtils.isEmpty(NOTICEID)) {
							// 没有传入指定Id,
							isNeedUpload = true;
						} else {
							// 指定ID
							if (sampleUploadData.isNowUpLoad()) {
								isNeedUpload = true;
							}
						}

						if (isNeedUpload) {
							LogUtils.logD(TAG, "上传样本：id = "
									+ sampleUploadData.getId() + " , name = "
									+ sampleUploadData.getSAMPLENAME());

							// Both flags start true, so a sample already marked uploaded skips
							// step one and goes straight to its files.
							boolean isSampleSuccess = true;
							boolean isFileUpSuccess = true;
							// 第一步，上传样本
							if (!sampleUploadData.isUpload()) {
								// 还没上传
								// 判断网路是否存在
								if (isExit()) {
									saveNeedUpLoad();
									return;
								}
								// The token is read again for each request, and the auth value is
								// built from CHECK, USER, that token and pwd.
								int token = app.getTOKEN();
								String url = Urls.SETSAMPLE(app.USER, token + "",
										app.CHECK, MD5Utils.getAUTH(app.CHECK,
												app.USER, token, app.pwd),
										app.projectData.getPROJECTID(),
										sampleUploadData.getSAMPLEID());
								// Posts the sample's stored JSON content as the request body.
								ResultStatusData sampleResult = NetThread
										.submitPostData(url,
												sampleUploadData.getContent());
								if (sampleResult != null) {
									LogUtils.logD(
											TAG,
											"结束上传样本"
													+ sampleResult
															.toString());
								}
								if (sampleResult != null
										&& sampleResult.getResponseCode() == 200) {

									// A login-required reply opens the login screen and stops the
									// pass, leaving the remaining samples for a later run.
									if (sampleResult.isNeedLogin()) {
										login();
										saveNeedUpLoad();
										return;
									}

									// Only retCode 4000 counts as accepted here. Any other code
									// shows the server's message and skips this sample's file
									// step.
									if (!sampleResult.getRetCode().equals(
											"4000")) {
										isFileUpSuccess = false;
										isSampleSuccess = false;
										String content = String
												.format(getString(R.string.sample_text_upload_fail_cause),
														sampleUploadData
																.getSAMPLENAME(),
														sampleResult
																.getRetMessage());
										showToast(content);
									} else {
										// 修改样本的信息
										sampleUpLoadSucess(sampleUploadData);
									}
								} else {
									// A missing reply or a non-200 reply is treated as a network
									// failure for this sample. The loop then moves on to the next
									// sample.
									isFileUpSuccess = false;
									isSampleSuccess = false;

									String content = String
											.format(getString(R.string.sample_text_upload_fail),
													sampleUploadData
															.getSAMPLENAME())
											+ ",网络异常,请检查网络!";
									showToast(content);
								}
							}

							// 第二步，上传文件
							if (isSampleSuccess) {

								// Pictures always go through the single-request path whatever
								// their size. Record and video files below are chunked when larger
								// than blockSize.
								for (SrcStateData srcStateData : sampleUploadData
										.getPicDatas()) {
									if (!srcStateData.isUpload()) {
										if (isExit()) {
											saveNeedUpLoad();
											return;
										}
										// 1 means sent and 2 means failed, which marks the sample
										// incomplete but continues with the next file. 0 means a
										// login is needed and aborts the pass.
										int result = uploadOneFile(
												srcStateData,
												sampleUploadData);
										if (result == 2) {
											isFileUpSuccess = false;
										} else if (result == 0) {
											saveNeedUpLoad();
											return;
										}
									}

								}
								for (SrcStateData srcStateDataFinal : sampleUploadData
										.getRecordDatas()) {
									if (!srcStateDataFinal.isUpload()) {
										if (isExit()) {
											saveNeedUpLoad();
											return;
										}
										final SrcStateData srcStateData = srcStateDataFinal;
										// The path is opened only to test existence and size. A
										// record file that no longer exists is skipped without
										// changing isFileUpSuccess.
										File file = new File(srcStateData
												.getName());
										if (file.exists()) {
											// 判断文件大小
											if (file.length() > blockSize) {
												// 文件大于布块大小
												// 从数据库中获取断点
												int sectionPosion = 0;
												// Resume point: the first SectionData row with this
												// path holds how many chunks were already accepted.
												// Without a row the upload starts at chunk 0 and id
												// stays -1.
												int id = -1;
												sectionDatas = DataSupport
														.where("name = ?",
																srcStateData
																		.getName())
														.find(SectionData.class);
												if (sectionDatas.size() > 0) {
													sectionPosion = sectionDatas
															.get(0)
															.getPositon();
													id = sectionDatas.get(0)
															.getId();
												}
												// 开始上传
												int result = sectionUpLoad(
														srcStateData,
														sectionPosion,
														id,
														sampleUploadData
																.getSAMPLEID());
												// Result codes follow sectionUpLoad: 0 aborts the
												// pass for a login, 2 marks the sample incomplete,
												// and 1 means every chunk was accepted.
												if (result == 0) {
													saveNeedUpLoad();
													return;
												} else if (result == 2) {
													isFileUpSuccess = false;
												} else {
													// 上传完成吧数据中的断点记录删除s
													getActivity()
															.runOnUiThread(
																	new Runnable() {
																		@Override
																		public void run() {
																			// On success the file is marked uploaded, its path
																			// is added to uploadSrc, and its resume row is
																			// deleted so a later re-send starts again at chunk
																			// 0.
																			srcStateData
																					.setUpload(true);
																			setAllProgressBar();
																			try {
																				setInSql(
																						srcStateData
																								.getName(),
																						sampleUploadData);
																			} catch (Exception e) {
																				e.printStackTrace();
																			}

																			List<SectionData> doneSections = DataSupport
																					.where("name = ?",
																							srcStateData
																									.getName())
																					.find(SectionData.class);
																			if (doneSections
																					.size() > 0) {
																				DataSupport
																						.delete(SectionData.class,
																								doneSections
																										.get(0)
																										.getId());
																			}
																		}
																	});
												}

											} else {
												// 小于2M的文件
												int result = uploadOneFile(
														srcStateData,
														sampleUploadData);
												if (result == 2) {
													isFileUpSuccess = false;
												} else if (result == 0) {
													saveNeedUpLoad();
													return;
												}
											}
										}
									}
								}
								// 上传视频
								for (SrcStateData srcStateding : sampleUploadData
										.getVideoDatas()) {
									// Videos follow the same path as records: existing files over
									// blockSize are chunked with resume, smaller ones are sent in
									// one request, and missing files are skipped.
									if (!srcStateding.isUpload()) {
										if (isExit()) {
											saveNeedUpLoad();
											return;
										}
										final SrcStateData srcStateData = srcStateding;
										File file = new File(
												srcStateding.getName());
										if (file.exists()) {
											// 判断文件大小
											if (file.length() > blockSize) {
												// 文件大于布块大小
												// 从数据库中获取断点
												int sectionPosion = 0;
												int id = -1;
												// Looked up by the full file path, the same key
												// sectionUpLoad uses when it writes progress rows.
												sectionDatas = DataSupport
														.where("name = ?",
																srcStateding
																		.getName())
														.find(SectionData.class);
												if (sectionDatas.size() > 0) {
													sectionPosion = sectionDatas
															.get(0)
															.getPositon();
													id = sectionDatas.get(0)
															.getId();
												}
												// 开始上传
												int result = sectionUpLoad(
														srcStateData,
														sectionPosion,
														id,
														sampleUploadData
																.getSAMPLEID());
												if (result == 0) {
													saveNeedUpLoad();
													return;
												} else if (result == 2) {
													isFileUpSuccess = false;
												} else {
													// 上传完成吧数据中的断点记录删除s
													getActivity()
															.runOnUiThread(
																	new Runnable() {
																		// Same completion step as for records, run on the UI
																		// thread because it refreshes the list adapter.
																		@Override
																		public void run() {
																			srcStateData
																					.setUpload(true);
																			setAllProgressBar();
																			try {
																				setInSql(
																						srcStateData
																								.getName(),
																						sampleUploadData);
																			} catch (Exception e) {
																				e.printStackTrace();
																			}

																			List<SectionData> doneSections = DataSupport
																					.where("name = ?",
																							srcStateData
																									.getName())
																					.find(SectionData.class);
																			if (doneSections
																					.size() > 0) {
																				DataSupport
																						.delete(SectionData.class,
																								doneSections
																										.get(0)
																										.getId());
																			}
																		}
																	});
												}

											} else {
												// 小于2M的文件
												int result = uploadOneFile(
														srcStateding,
														sampleUploadData);
												// A failed small video marks the sample incomplete
												// but does not stop the other files.
												if (result == 2) {
													isFileUpSuccess = false;
												} else if (result == 0) {
													saveNeedUpLoad();
													return;
												}
											}
										}
									}
								}

								// 上传成功，第三步上传项目报告,
								if (isFileUpSuccess) {
									// Step three runs only when no file of this sample failed;
									// otherwise allSample is cleared below.
									int token = app.getTOKEN();
									ResultStatusData result = NetThread
											.GetData(Urls.SAMPLEUPLOADREPORT(
													app.USER, token + "",
													app.CHECK, MD5Utils
															.getAUTH(
																	app.CHECK,
																	app.USER,
																	token,
																	app.pwd),
													app.projectData
															.getPROJECTID(),
													sampleUploadData
															.getSAMPLEID()));
									if (result != null
											&& result.getResponseCode() == 200) {
										if (result.isNeedLogin()) {
											login();
											saveNeedUpLoad();
											return;
										}

										// 5000 moves the row to state 4 with a new time. Because
										// setData loads only state 3, the sample drops off the
										// list at the next reload.
										if (result.getRetCode().equals("5000")) {
											// 项目结束状态变为已完结
											ContentValues values = new ContentValues();
											values.put("state", 4);
											values.put("time",
													TimeUtils.getNowTime());
											DataSupport
													.update(SampleSqlData.class,
															values,
															sampleUploadData
																	.getId());
											String content = String
													.format(getString(R.string.sample_upload_success),
															sampleUploadData
																	.getSAMPLENAME());
											showToast(content);

										} else if (result.getRetCode().equals(
												"5001")) {
											// 5001 shows the server's reason, and the sample keeps
											// state 3 so it is listed again.
											allSample = false;
											String content = String
													.format(getString(R.string.sample_upload_report_fail_cause),
															sampleUploadData
																	.getSAMPLENAME(),
															result.getRetMessage());
											showToast(content);
										} else if (result.getRetCode().equals(
												"4006")) {
											// 4006 returns the missing resource names in data.
											// changeSrcStatus marks them not uploaded so the next
											// run sends them again.
											allSample = false;
											// 上传项目状态，缺失资源
											String content = "样本("
													+ sampleUploadData
															.getSAMPLEID()
													+ "),资源缺失:"
													+ result.getData();
											showToast(content);
											changeSrcStatus(sampleUploadData,
													result);
										}

									} else {
										// Any other reply code after a 200 response leaves
										// allSample unchanged and shows nothing. A non-200 or
										// missing response shows the report-failure toast.
										allSample = false;
										String content = String
												.format(getString(R.string.sample_upload_report_fail),
														sampleUploadData
																.getSAMPLENAME());
										showToast(content);
									}
								} else {
									allSample = false;
								}
							}

						}
					}
					// The notice is reported only when no sample in this pass cleared allSample.
					if (allSample) {
						updateNOTICEREPORT();
					}
					stopUpload();
				} catch (Exception e) {
					// Any exception ends the pass. The stack trace is saved to the crash log
					// chosen above, a toast shows the saved text when it is non-empty, and
					// stopUpload still restores the button.
					e.printStackTrace();
					String content = CommonUtils.saveCrashInfo2File(filePath,
							fileName, e);
					if (content != null && content.length() > 0) {
						content = "很抱歉,上传发生异常,请重试或联系管理员,"
								+ "错误：" + content;
						showToast(content);
					}
					stopUpload();
				}

			}
		}).start();
	}

	/**
	 * Safe to call from the worker thread because the toast is posted to the UI thread. The catch
	 * covers getActivity() returning null after the fragment is detached.
	 */
	private void showToast(final String content) {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(UpLoadFragment.this.getActivity(), content,
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 单个文件上传(断点续传)
	// 返回 2 失败 ，0 token过期 ,1 成功
	// 错误返回2 ，请求token错误返回0，正常返回1
	private int sectionUpLoad(SrcStateData srcStateData, int sectionPosion,
			int id, String sampleId) {
		// Sends one file as blockSize chunks starting at chunk sectionPosion. It returns 1 when
		// the stream reaches its end, 0 after opening login when the server asks for it, and 2 on
		// any other failure or exception. Each accepted chunk updates or creates the SectionData
		// row for the path, so an interrupted upload resumes from the last accepted chunk. The id
		// argument is not read.
		InputStream inputStream = null;
		try {
			File file = new File(srcStateData.getName());
			if (!file.exists()) {
				return 2;
			}

			int size = 0;
			// Chunk count is the ceiling of length / blockSize. For example, 5,000,000 bytes gives
			// 2 remainder 805,696, so size is 3.
			if (file.length() % blockSize == 0) {
				size = (int) (file.length() / blockSize);
			} else {
				size = (int) (file.length() / blockSize) + 1;
			}

			srcStateData.setSize(size);

			inputStream = new FileInputStream(file);

			// Skips past chunks the server already has. For example, sectionPosion 2 skips
			// 4,194,304 bytes.
			inputStream.skip(sectionPosion * blockSize);

			int len;
			// One 2 MB buffer is reused for every chunk, and len tells postFile how much of it is
			// valid.
			byte[] b = new byte[blockSize];
			while ((len = inputStream.read(b)) != -1) {
				// The chunk name is getMp4Name's result, then "_" plus the chunk count and "_"
				// plus the 1-based chunk index, then the original extension. For example, the
				// third of 3 chunks ends in "_3_3" before the extension.
				String nextName = CommonUtils.getMp4Name(srcStateData.getName());
				nextName += "_" + size;
				nextName += "_" + (sectionPosion + 1);
				nextName += srcStateData.getName().substring(
						srcStateData.getName().lastIndexOf("."));

				int token = app.getTOKEN();
				String url = Urls
						.SETSAMPLERESOURCE(app.USER, token + "", app.CHECK,
								MD5Utils.getAUTH(app.CHECK, app.USER, token,
										app.pwd), app.projectData
										.getPROJECTID(), sampleId, nextName);

				// No form fields are sent; the server identifies the chunk only by the name in the
				// URL.
				int result = postFile(url, new HashMap<String, String>(), b,
						len);
				if (result == 0) {
					login();
					inputStream.close();
					return 0;
				} else if (result == 1) {
					// sectionPosion now counts accepted chunks and doubles as the progress value
					// shown for the file.
					sectionPosion++;
					srcStateData.setProgress(sectionPosion);
					// 写入数据库
					List<SectionData> sectionList = DataSupport.where("name = ?",
							srcStateData.getName()).find(SectionData.class);
					if (sectionList.size() > 0) {
						ContentValues cv = new ContentValues();
						cv.put("positon", sectionPosion);
						DataSupport.update(SectionData.class, cv,
								sectionList.get(0).getId());
					} else {
						// A missing row means this run started at chunk 0, so the first accepted
						// chunk is recorded as position 1.
						SectionData temp = new SectionData();
						temp.setName(srcStateData.getName());
						temp.setPositon(1);
						temp.save();
					}

				} else {
					// 非token 原因上传失败
					inputStream.close();
					return 2;
				}
			}
			inputStream.close();
			return 1;

		} catch (Exception e) {
			// Any exception, including one thrown by postFile, is reported as failure 2 rather
			// than a login request.
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return 2;
		}
	}

	/**
	 * 直接通过HTTP协议以 multipart/form-data 方式提交数据到服务器
	 *
	 * @param actionUrl
	 *            上传路径
	 * @param params
	 *            请求参数
	 * @param data
	 *            上传数据
	 * @param length
	 *            上传数据的长度
	 * @return 0 需要重新登录, 1 成功, 2 失败
	 */
	public static int postFile(String actionUrl, Map<String, String> params,
			byte[] data, int length) throws Exception {
		// A random UUID is the multipart boundary, so the delimiter lines are unique for each
		// request.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		String CHARSET = "UTF-8";

		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {

		// Sends the app's stored JSESSIONID as a cookie when one exists, so the chunk is tied to
		// the current server session.
		if (AppApplication.getInstance().JSESSIONID != null) {
			conn.setRequestProperty("Cookie", "JSESSIONID="
					+ AppApplication.getInstance().JSESSIONID);
		}

		// Only a 30-second read timeout is set on the connection.
		conn.setReadTimeout(30 * 1000); // 超时时间
		conn.setDoInput(true); // 允许输入流
		conn.setDoOutput(true); // 允许输出流
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST"); // 请求方式
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
				+ BOUNDARY);

		// 首先组拼文本类型的参数
		StringBuilder sb = new StringBuilder();
		// Each entry becomes a text part. The callers in this class pass an empty map, so only the
		// file part below is written.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + LINE_END);
			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
			sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
			sb.append(LINE_END);
			sb.append(entry.getValue());
			sb.append(LINE_END);
		}

		// Calling getOutputStream here sends the request headers, so every request property must
		// be set before this line.
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		outStream.write(sb.toString().getBytes());

		StringBuilder sb1 = new StringBuilder();
		sb1.append(PREFIX);
		sb1.append(BOUNDARY);
		sb1.append(LINE_END);
		// The file part is always named BODY with the file name a.mp4, whatever the chunk holds.
		sb1.append("Content-Disposition: form-data; name=\"BODY\"; filename=\"a.mp4\""
				+ LINE_END);
		sb1.append("Content-Type: application/octet-stream; charset="
				+ CHARSET + LINE_END);
		sb1.append(LINE_END);
		outStream.write(sb1.toString().getBytes());

		// Only the first length bytes are sent, so a short last chunk does not carry stale bytes
		// from the previous read.
		outStream.write(data, 0, length);
		outStream.write(LINE_END.getBytes());

		// The closing delimiter is the boundary framed by "--" on both sides.
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
		outStream.write(end_data);
		outStream.write(LINE_END.getBytes());
		outStream.flush();

		// The outcome is read from the RETCODE response header, not from the body.
		if (conn.getResponseCode() == 200) {

			String result = conn.getHeaderField("RETCODE");
			outStream.close();
			
			// A login-required code gives 0, 4002 gives 1, and any other code gives 2. A non-200
			// status also gives 2.
			if(CheckUtils.isNeedLoginForCheck(result)){
				return 0;
			}else if (result.equals("4002")) {

				return 1;
			} else {
				return 2;
			}
		}

		outStream.close();
		conn.disconnect();
		return 2;
		} finally {
			// The finally block disconnects on every path, including exceptions thrown while
			// writing.
			conn.disconnect();
		}

	}

	// 单个文件上传(不包含断点续传)
	// 返回 2 失败 ，0 token过期 ,1 成功
	private int uploadOneFile(final SrcStateData srcStateData,
			final SampleUploadData sampleUploadData) throws Exception {
		// Sends one whole file in a single request and returns 1 when sent, 0 after opening login,
		// and 2 on failure. A failure shows a toast naming the file.
		File file = new File(srcStateData.getName());
		// Only pictures can reach this check with a missing file, because the record and video
		// loops test existence before calling here.
		if (!file.exists()) {
			showToast(CommonUtils.getSrcName(srcStateData.getName()) + "文件不存在");
			return 2;
		}
		// The resource name in the URL is getSrcName of the path, which changeSrcStatus later
		// matches against.
		int token = app.getTOKEN();
		String url = Urls.SETSAMPLERESOURCE(app.USER, token + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd), app.projectData.getPROJECTID(), sampleUploadData.getSAMPLEID(), 
				CommonUtils.getSrcName(srcStateData.getName()));
		LogUtils.logD(TAG, url);
		
		HashMap<String, String> params = new HashMap<String, String>();
		// The map is keyed by the full path, and NetThread.postFile sends the file under the form
		// field BODY.
		Map<String, File> files = new HashMap<String, File>();
		files.put(srcStateData.getName(), new File(srcStateData.getName()));
		try {
			ResultStatusData result = NetThread.postFile(url, params, files,
					"BODY");
			if (result != null && result.getResponseCode() == 200) {

				// A login-required reply opens login and returns 0 so Upload aborts the pass.
				if (result.isNeedLogin()) {
					login();
					return 0;
				}

				// 4002 means the file was accepted, matching the code postFile checks for chunks.
				if (result.getRetCode().equals("4002")) {
					// The flag is set at once on the worker thread. The list refresh and the
					// uploadSrc write follow on the UI thread.
					srcStateData.setUpload(true);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setAllProgressBar();

							try {
								setInSql(srcStateData.getName(),
										sampleUploadData);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					return 1;
				} else {
					String content = String.format(
							getString(R.string.sample_upload_src_fail_cause),
							CommonUtils.getSrcName(srcStateData.getName()),
							result.getRetMessage());
					showToast(content);
					return 2;
				}
			} else {
				String content = String.format(
						getString(R.string.sample_upload_src_fail),
						CommonUtils.getSrcName(srcStateData.getName()));
				showToast(content);
				return 2;
			}
		} catch (Exception e) {
			// Any exception from NetThread becomes failure 2 with the same generic toast as a
			// non-200 response.
			e.printStackTrace();
			String content = String.format(
					getString(R.string.sample_upload_src_fail),
					CommonUtils.getSrcName(srcStateData.getName()));
			showToast(content);
			return 2;
		}
	}

	/**
	 * Redraws the list from the shared sample objects, whose flags the upload code changes
	 * directly.
	 */
	private void setAllProgressBar() {
		uploadAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends name to the sample's in-memory list and rewrites the whole uploadSrc column from it,
	 * with a trailing comma after each entry. For example, ["a.jpg","b.mp4"] becomes
	 * "a.jpg,b.mp4,". getTotalData drops the empty piece after the last comma.
	 */
	private void setInSql(String name, SampleUploadData sampleUploadData)
			throws Exception {

		sampleUploadData.getUploadSrcs().add(name);

		// 上传数据库中的内容
		StringBuffer sb = new StringBuffer();
		for (String uploadSrcName : sampleUploadData.getUploadSrcs()) {
			sb.append(uploadSrcName);
			sb.append(",");
		}
		ContentValues values = new ContentValues();
		values.put("uploadSrc", sb.toString());
		DataSupport.update(SampleSqlData.class, values, sampleUploadData.getId());
	}

	/**
	 * Removes only the first matching entry, then rewrites uploadSrc the same way setInSql does
	 * and redraws the list.
	 */
	private void setDeleteSql(String name, SampleUploadData sampleUploadData)
			throws Exception {

		for (int i = 0; i < sampleUploadData.getUploadSrcs().size(); i++) {
			String str = sampleUploadData.getUploadSrcs().get(i);
			if (str.equals(name)) {
				sampleUploadData.getUploadSrcs().remove(i);
				break;
			}
		}

		// 上传数据库中的内容
		StringBuffer sb = new StringBuffer();
		for (String uploadSrcName : sampleUploadData.getUploadSrcs()) {
			sb.append(uploadSrcName);
			sb.append(",");
		}
		ContentValues values = new ContentValues();
		values.put("uploadSrc", sb.toString());
		DataSupport.update(SampleSqlData.class, values, sampleUploadData.getId());
		setAllProgressBar();
	}

	/**
	 * With no project selected it opens the login screen and leaves the list untouched.
	 */
	private void setData() {

		if (app.projectData == null
				|| TextUtils.isEmpty(app.projectData.getPROJECTID())) {
			// 没有选择项目
			login();
		} else {
			// Clears the list in place because the adapter holds this same list object.
			app.sampleUploadDatas.clear();
			// State is compared as the string "3", so samples in any other state, including state
			// 4 after a successful report, are not listed.
			List<SampleSqlData> sampleSqlDatas = DataSupport.where(
					"PROJECTID = ? and USER = ? and state = ?",
					app.projectData.getPROJECTID(), app.USER, "3").find(
					SampleSqlData.class);
			getTotalData(sampleSqlDatas);
			uploadAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Builds one SampleUploadData per row and appends it to app.sampleUploadDatas. A resource
	 * counts as uploaded only if its exact path appears in the row's uploadSrc.
	 */
	private void getTotalData(List<SampleSqlData> sampleSqlDatas) {
		for (SampleSqlData sampleSqlData : sampleSqlDatas) {
			List<SrcStateData> picDatas = new ArrayList<SrcStateData>();
			List<SrcStateData> videoDatas = new ArrayList<SrcStateData>();
			List<SrcStateData> recordDatas = new ArrayList<SrcStateData>();
			SrcStateData srcStateData;
			// For example, uploadSrc "a.jpg,,b.mp4," gives ["a.jpg","b.mp4"] because empty pieces
			// are dropped.
			List<String> uploadSrcs = new ArrayList<String>();
			// 上传过的资源，添加到数组中
			String upLoadSrc = sampleSqlData.getUpLoadSrc();
			if (!TextUtils.isEmpty(upLoadSrc)) {
				String[] temps = upLoadSrc.split(",");
				for (int i = 0; i < temps.length; i++) {
					if (!TextUtils.isEmpty(temps[i])) {
						uploadSrcs.add(temps[i]);
					}
				}
			}

			// 解析Json
			ResultQcData resultQcData = gson.fromJson(
					sampleSqlData.getContent(), ResultQcData.class);

			// 音频路径
			if (resultQcData.getRecord() != null) {
				// Top-level record paths are added before the record paths listed under each cq
				// entry.
				for (QcRecordData recordData : resultQcData.getRecord()) {
					srcStateData = new SrcStateData();
					srcStateData.setName(recordData.getPath());
					srcStateData.setUpload(false);

					for (String uploadSrc : uploadSrcs) {
						if (uploadSrc.equals(recordData.getPath())) {
							srcStateData.setUpload(true);
							break;
						}
					}
					recordDatas.add(srcStateData);
				}
			}

			// 采图
			if (resultQcData.getCq() != null) {
				// A null track includes every cq entry. A non-null list includes only the entries
				// whose id it contains, so an empty list includes none.
				List<String> track = resultQcData.getTrack();
				for (ResultCqData resultCqData : resultQcData.getCq()) {
					if (track == null || track.contains(resultCqData.getId())) {

						// 照片
						String[] pic = resultCqData.getPic().split(",");
						// Each cq entry stores its pictures, videos and records as comma-separated
						// paths, and empty pieces are skipped.
						for (int j = 0; j < pic.length; j++) {
							if (!TextUtils.isEmpty(pic[j])) {
								srcStateData = new SrcStateData();
								srcStateData.setName(pic[j]);
								srcStateData.setUpload(false);

								for (String uploadSrc : uploadSrcs) {
									if (uploadSrc.equals(pic[j])) {
										srcStateData.setUpload(true);
										break;
									}
								}

								picDatas.add(srcStateData);
							}
						}

						// 视频
						String[] video = resultCqData.getVideo().split(",");
						// Videos go to their own list because Upload chunks them when they are
						// larger than blockSize.
						for (int j = 0; j < video.length; j++) {
							if (!TextUtils.isEmpty(video[j])) {
								srcStateData = new SrcStateData();
								srcStateData.setName(video[j]);
								srcStateData.setUpload(false);

								for (String uploadSrc : uploadSrcs) {
									if (uploadSrc.equals(video[j])) {
										srcStateData.setUpload(true);
										break;
									}
								}

								videoDatas.add(srcStateData);
							}
						}

						// 音频
						String[] record = resultCqData.getRecord().split(",");
						// These record paths join the same recordDatas list as the top-level
						// records.
						for (int j = 0; j < record.length; j++) {
							if (!TextUtils.isEmpty(record[j])) {
								srcStateData = new SrcStateData();
								srcStateData.setName(record[j]);
								srcStateData.setUpload(false);

								for (String uploadSrc : uploadSrcs) {
									if (uploadSrc.equals(record[j])) {
										srcStateData.setUpload(true);
										break;
									}
								}

								recordDatas.add(srcStateData);
							}
						}
					}
				}
			}

			SampleUploadData data = new SampleUploadData();
			data.setSAMPLEID(sampleSqlData.getSAMPLEID());
			data.setSAMPLENAME(sampleSqlData.getSAMPLENAME());
			data.setTime("");
			data.setPicDatas(picDatas);
			data.setVideoDatas(videoDatas);
			data.setRecordDatas(recordDatas);
			// Carries the row's isUpload flag, which decides whether Upload repeats step one for
			// this sample.
			data.setUpload(sampleSqlData.isUpload());
			data.setUploadSrcs(uploadSrcs);
			data.setId(sampleSqlData.getId());
			data.setContent(sampleSqlData.getContent());
			// Every sample starts selected. setNoticeUpdateData narrows this only for
			// notice-driven uploads.
			data.setNowUpLoad(true);
			app.sampleUploadDatas.add(data);

		}
	}

	// 保存需要上传的状态
	private void saveNeedUpLoad() throws Exception {
		// Sets isNeedUpLoadNote on the first AccountData row for the current user. When no row
		// exists, nothing is stored, but the upload still stops.
		List<AccountData> accountDatas = DataSupport
				.where("USER = ?", app.USER).find(AccountData.class);
		if (accountDatas.size() > 0) {
			ContentValues values = new ContentValues();
			values.put("isNeedUpLoadNote", true);
			DataSupport.update(AccountData.class, values, accountDatas.get(0)
					.getId());
		}
		// Runs from the worker thread; stopUpload posts its work to the UI thread.
		stopUpload();

	}

	private void startUpload() {
		// app.isUpLoad is 1 for a running upload and 0 when idle, as stopUpload resets it.
		app.isUpLoad = 1;
		isUpLoad = false;
		// net_status is reset to 1 for each run, and isExit treats a value of 2 as a stop request.
		app.net_status = 1;
		startUploadButton.setEnabled(isUpLoad);
		startUploadButton.setText(R.string.start_uploading);
	}

	/**
	 * Restores the idle state and reloads the list, so samples whose state changed or whose
	 * resources were marked drop off or are rebuilt.
	 */
	private void stopUpload() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						app.isUpLoad = 0;
						isUpLoad = true;
						startUploadButton.setEnabled(isUpLoad);
						startUploadButton.setText(R.string.start_upload);
						// Rebuilds app.sampleUploadDatas from the database, discarding the
						// in-memory flags set during the run.
						setData();
					} catch (Exception e) {
						e.printStackTrace();
						String content = CommonUtils.saveCrashInfo2File(
								UpLoadFragment.this.getActivity(), e);
						if (content != null && content.length() > 0) {
							content = "很抱歉,上传发生异常,请重试或联系管理员," + "错误：" + content;
							showToast(content);
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens MainActivity with mark 0 from any thread. Callers in the worker also save the
	 * need-upload flag and stop.
	 */
	private void login() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getActivity(),
						com.alvenix.iscore.MainActivity.class);
				intent.putExtra("mark", 0);
				startActivity(intent);
			}
		});

	}

	// 当前样本上传成功
	private void sampleUpLoadSucess(final SampleUploadData sampleUploadData)
			throws Exception {
		// Sets the sample's isUpload flag in memory and in its row on the UI thread, so a later
		// run skips posting the sample JSON again.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sampleUploadData.setUpload(true);
				setAllProgressBar();
				ContentValues values = new ContentValues();
				values.put("isUpload", true);
				DataSupport.update(SampleSqlData.class, values,
						sampleUploadData.getId());
			}
		});

	}

	// 判断网络或app是否还允许继续上传
	private boolean isExit() {
		// A lost connection also broadcasts the upload-interrupt action before returning true.
		if (!NetUtils.isConnect(getActivity())) {
			Intent intent = new Intent();
			intent.setAction("com.alvenix.iscore.action.upload.interrupt");
			getActivity().sendBroadcast(intent); // 发送 通知 上传中断
			return true;
		}

		// A set app.isExit flag or a net_status of 2 also stops the run.
		if (app.isExit) {
			return true;
		}
		if (app.net_status == 2) {
			return true;
		}
		return false;
	}

	// 更新指定的任务
	private void updateNOTICEREPORT() throws Exception {
		// A run without a notice id reports nothing.
		if (TextUtils.isEmpty(NOTICEID)) {
			return;
		}

		// Only the first matching notice row is reported, with report type "1".
		List<NoticeSqlData> noticeSqlDatas = DataSupport.where(
				"PROJECTID = ? and USER = ? and NOTICEID = ?",
				app.projectData.getPROJECTID(), app.USER, NOTICEID).find(
				NoticeSqlData.class);
		if (noticeSqlDatas.size() > 0) {
			NOTICEREPORT(noticeSqlDatas.get(0), "1");
		}

		// Cleared even when no row was found or the report failed, so the next plain run uploads
		// every sample.
		NOTICEID = "";
	}

	// 上报任务
	private ResultStatusData NOTICEREPORT(NoticeSqlData noticeSqlData,
			String reportType) throws Exception {
		// Sends the notice report and marks the notice row isDown on code 5000. A login-required
		// reply is returned without any change. updateNOTICEREPORT ignores the returned value.
		int token = app.getTOKEN();
		ResultStatusData result = NetThread
				.GetData(Urls.NOTICEREPORT(app.USER, token + "", app.CHECK,
						MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
						app.projectData.getPROJECTID(),
						noticeSqlData.getNOTICEID(), reportType));

		if (result != null && result.getResponseCode() == 200) {
			if (result.isNeedLogin()) {
				return result;
			}

			if (result.getRetCode().equals("5000")) {
				ContentValues values = new ContentValues();
				values.put("isDown", true);
				DataSupport.update(NoticeSqlData.class, values,
						noticeSqlData.getId());
			}

		}
		return result;
	}

	/**
	 * Parses a 4006 reply whose data is a JSON object with a RESOURCE array of names. Each name
	 * that matches a record, picture or video is marked not uploaded and removed from uploadSrc.
	 * Only the first match in each list is changed.
	 */
	private void changeSrcStatus(final SampleUploadData sampleUploadData,
			ResultStatusData result) throws Exception {

		// A data value that is not such an object makes JSONObject throw, which reaches the catch
		// in Upload.
		JSONObject content = new JSONObject(result.getData());
		JSONArray json2 = content.getJSONArray("RESOURCE");
		for (int i = 0; i < json2.length(); i++) {
			String name = json2.getString(i);
			if (!TextUtils.isEmpty(name)) {
				// Maps a chunk name back to its base name by cutting at the first underscore. For
				// example, "clip_3_2.mp4" becomes "clip.mp4".
				if (name.indexOf(".mp4") > -1) {
					if (name.indexOf("_") > -1) {
						int index = name.indexOf("_");
						name = name.substring(0, index) + ".mp4";
					}
				}

				if (name.indexOf(".mp3") > -1) {
					if (name.indexOf("_") > -1) {
						int index = name.indexOf("_");
						name = name.substring(0, index) + ".mp3";
					}
				}

				// Names are compared against getSrcName of the stored path, the same form used in
				// the single-file upload URL.
				for (final SrcStateData recordData : sampleUploadData
						.getRecordDatas()) {
					if (CommonUtils.getSrcName(recordData.getName()).equals(
							name)) {
						// The flag changes at once on the worker thread. The uploadSrc rewrite is
						// posted to the UI thread.
						recordData.setUpload(false);

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								try {
									setDeleteSql(recordData.getName(),
											sampleUploadData);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

						break;
					}
				}

				for (final SrcStateData picData : sampleUploadData
						.getPicDatas()) {
					if (CommonUtils.getSrcName(picData.getName()).equals(name)) {
						picData.setUpload(false);

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								try {
									setDeleteSql(picData.getName(),
											sampleUploadData);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

						break;
					}
				}

				for (final SrcStateData videoData : sampleUploadData
						.getVideoDatas()) {
					if (CommonUtils.getSrcName(videoData.getName()).equals(name)) {
						videoData.setUpload(false);

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								try {
									setDeleteSql(videoData.getName(),
											sampleUploadData);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

						break;
					}
				}
			}
		}
	}

}
