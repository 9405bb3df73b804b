/*
 * Shows the details of one task record passed in by intent and lets the user send that task back
 * for correction. initValue parses the record's JSON content for SAMPLEID and a TASK array, which
 * TaskInfoAdapter renders. The correction menu opens a confirmation popup, and confirming reports
 * the notice to the server on a background thread. When the server answers with retCode 5000, the
 * matching local sample is rewritten with a journal entry and reset marks, and the task is marked
 * as dealt with.
 */
package com.alvenix.iscore;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.adapter.TaskInfoAdapter;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.TaskData;
import com.alvenix.data.TaskSqlData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.ResolutionUtil;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.Urls;

import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * @Project iscore
 * @Package com.alvenix.iscore
 * @FileName TaskActivity
 */
public class TaskActivity extends BaseActivity {

    private static final String TAG = "TaskActivity";

    AppApplication app;

    ListView taskListView;

    /**
     * Record received through the "data" extra; its content, TASKID, NOTICEID, cqId and id are all
     * read later, so the activity expects it to be present.
     */
    TaskSqlData taskSqlData;

    Gson gson = new Gson();

    /**
     * Sample id parsed from the task content; it stays null when parsing fails, and setSampleState
     * then stops with a toast.
     */
    String SAMPLEID;

    /**
     * Image width handed to the adapter; getImageSize replaces the 200 default before the adapter
     * is created.
     */
    int imageWidth = 200;

    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        TextView titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText(R.string.task);
        TextView menuTextView = (TextView) findViewById(R.id.menuTextView);
        menuTextView.setText(R.string.correction);
        menuTextView.setOnClickListener(onClickListener);
        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);
        taskListView = (ListView) findViewById(R.id.taskListView);
    }

    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
        getImageSize();
        // Any JSON or Gson error is only printed, leaving the list without an adapter and SAMPLEID
        // unset.
        taskSqlData = (TaskSqlData) getIntent().getSerializableExtra("data");
        String content = taskSqlData.getContent();
        try {
            JSONObject jsonObject = new JSONObject(content);
            SAMPLEID = jsonObject.getString("SAMPLEID");
            List<TaskData> taskDatas = gson.fromJson(jsonObject.getString("TASK"), new TypeToken<List<TaskData>>() {
            }.getType());
            taskListView.setAdapter(new TaskInfoAdapter(this, taskDatas, imageWidth, taskSqlData.getTASKID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getImageSize() {
        int screenWidth = ResolutionUtil.getScreen(this);
        int margin = DisplayUtil.dip2px(this, 50);
        // Two images share each row after 50 dp of total margin: on a 1080 px wide screen where 50
        // dp is 150 px, each image gets (1080 - 150) / 2 = 465 px.
        imageWidth = (screenWidth - margin) / 2;
    }

    private void showPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_task_correct, null);
        // Full-screen, focusable popup; setting a background drawable is what lets outside touches
        // dismiss a PopupWindow on older Android versions.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.backTextView), Gravity.CENTER, 0, 0);
        Button sureButton = (Button) view.findViewById(R.id.sureButton);
        // Both popup buttons share the activity's click listener, which tells them apart by view
        // id.
        sureButton.setOnClickListener(onClickListener);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);
        TextView noteTextView = (TextView) view.findViewById(R.id.noteTextView);
        noteTextView.setText(taskSqlData.getTASKID() + getString(R.string.task_status_update));
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.menuTextView:
                    showPop();
                    break;
                case R.id.cancelButton:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    break;
                // Confirm closes the popup and then starts the report and the local rewrite.
                case R.id.sureButton:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    setSampleState();
                    break;
                case R.id.backTextView:
                    finish();
                    break;
            }
        }
    };

    //设置样本状态为修改
    private void setSampleState() {
        // The local sample is looked up on the UI thread by sample id, current project and user.
        // Only when it exists does the network call and database rewrite run on a new thread, with
        // toasts posted back through runOnUiThread.
        if (TextUtils.isEmpty(SAMPLEID)) {
            Toast.makeText(this, R.string.sample_id_null, Toast.LENGTH_SHORT).show();
            return;
        }
        final List<SampleSqlData> sampleSqlDatas = DataSupport.where("SAMPLEID = ? and PROJECTID = ? and USER = ?", SAMPLEID, app.projectData.getPROJECTID(), app.USER).find(SampleSqlData.class);
        if (sampleSqlDatas.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // changeStatus "2" is sent with the task's notice id; a null result or any
                    // response code other than 200 is shown as a network error.
                    ResultStatusData resultStatusData = NOTICEREPORT(taskSqlData.getNOTICEID(), "2");
                    if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
                        // When the server asks for a new login, MainActivity is opened with mark 0
                        // and nothing is changed locally.
                        if (resultStatusData.isNeedLogin()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(TaskActivity.this, MainActivity.class);
                                    intent.putExtra("mark", 0);
                                    startActivity(intent);
                                }
                            });
                            return;
                        }
                        // Only retCode "5000" counts as success; any other code shows the failure
                        // toast and leaves both the sample and the task untouched.
                        if (resultStatusData.getRetCode().equals("5000")) {
                            //更改校正状态
                            String CQID = taskSqlData.getCqId();
                            ResultQcData resultQcData = gson.fromJson(sampleSqlDatas.get(0).getContent(), ResultQcData.class);
                            if (resultQcData != null) {
                                JournalData journalData = new JournalData("修改记录", "", TimeUtils.getNowTime());
                                resultQcData.getJournal().add(journalData);
                                // With no cqId on the task, every cq entry loses its jump mark and
                                // end correction. With a cqId, the matching entry is instead
                                // flagged with autoJumpEndMark "1" and the others are cleared. For
                                // example, with entries a, b and c and cqId b, entries a and c are
                                // cleared and b keeps its marks and gets the flag.
                                if (TextUtils.isEmpty(CQID)) {
                                    for (int i = 0; i < resultQcData.getCq().size(); i++) {
                                        ResultCqData resultCqData = resultQcData.getCq().get(i);
                                        resultCqData.setJumpMark("");
                                        resultCqData.setEndCorrection("");
                                    }
                                } else {
                                    for (int i = 0; i < resultQcData.getCq().size(); i++) {
                                        ResultCqData resultCqData = resultQcData.getCq().get(i);
                                        if (resultCqData.getId().equals(CQID)) {
                                            resultCqData.setAutoJumpEndMark("1");
                                        } else {
                                            resultCqData.setJumpMark("");
                                            resultCqData.setEndCorrection("");
                                        }
                                    }
                                }
                                // The edited content is stored with state 1, isUpload false and an
                                // empty upLoadSrc, so the sample no longer counts as uploaded.
                                ContentValues values = new ContentValues();
                                values.put("state", 1);
                                values.put("content", gson.toJson(resultQcData));
                                values.put("isUpload", false);
                                values.put("upLoadSrc", "");
                                DataSupport.update(SampleSqlData.class, values, sampleSqlDatas.get(0).getId());
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TaskActivity.this, R.string.sample_status_sucess, Toast.LENGTH_SHORT).show();
                                }
                            });
                            //数据库更新标识
                            ContentValues values = new ContentValues();
                            // isDeal is written even when the sample content could not be parsed,
                            // so the task is still marked as handled in that case.
                            values.put("isDeal", true);
                            DataSupport.update(TaskSqlData.class,values,taskSqlData.getId());
                            finish();

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TaskActivity.this, R.string.sample_status_fail, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskActivity.this, R.string.net_worry_status, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, R.string.not_find_sample, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通知状态修改为通知修改
     *
     * @param NOTICEID
     * @param changeStatus
     */
    private ResultStatusData NOTICEREPORT(String NOTICEID, String changeStatus) {
        // Blocks until NetThread.GetData returns, which is why setSampleState calls it from its
        // worker thread; the token is read once so that the token argument and the AUTH hash use
        // the same value.
        int token = app.getTOKEN();
        return NetThread.GetData(Urls.NOTICEREPORT(app.USER, token + "", app.CHECK, MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd), app.projectData.getPROJECTID(), NOTICEID, changeStatus));
    }
}
