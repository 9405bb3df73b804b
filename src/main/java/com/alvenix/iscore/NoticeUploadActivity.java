/*
 * Shows which samples of a notice are ready to upload and starts the upload through a broadcast.
 * initValue takes the NoticeData from the "data" extra and looks up each of its sample ids in the
 * LitePal table for the current project and user. Rows in state 3 are listed and their ids
 * collected, rows in state 4 are skipped, and a row in any other state clears isNeedUploadNotice.
 * The start button sends the collected ids, plus the notice id when that flag is still set, then
 * closes the screen.
 */
package com.alvenix.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenix.adapter.NoticeUploadInfoAdapter;
import com.alvenix.data.NoticeData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 样本上传Activity
 */
public class NoticeUploadActivity extends BaseActivity {
    private static final String TAG = "NoticeUploadActivity";
    AppApplication app;
    NoticeData noticeData;
    List<SampleSqlData> sampleSqlDatas = new ArrayList<>();
    NoticeUploadInfoAdapter noticeUploadInfoAdapter;
    boolean isNeedUploadNotice = true; /* 是否上传Notice */
    /**
     * Kept in step with sampleSqlDatas: each state-3 row adds its SAMPLEID here and its row there.
     */
    ArrayList<String> sampleIDs = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_upload);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        Button startUploadButton = (Button) findViewById(R.id.startUploadButton);
        startUploadButton.setOnClickListener(onClickListener);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.upload_notice);
        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);
        ListView uploadListView = (ListView) findViewById(R.id.uploadListView);
        noticeUploadInfoAdapter = new NoticeUploadInfoAdapter(this, sampleSqlDatas);
        uploadListView.setAdapter(noticeUploadInfoAdapter);
    }

    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
        noticeData = (NoticeData) getIntent().getSerializableExtra("data");

        /* 把状态为3的样本加入上传列表 */
        for (String id : noticeData.getID()) {
            List<SampleSqlData> list = DataSupport.where("PROJECTID = ? and SAMPLEID = ? and USER = ?",
                    app.projectData.getPROJECTID(), id, app.USER).find(SampleSqlData.class);
            // An id with no matching row leaves the notice flag untouched, and when several rows
            // match only the first is considered.
            if (list.size() > 0) {
                SampleSqlData sampleSqlData = list.get(0);
                if (sampleSqlData.getState() == 3) {
                    sampleSqlDatas.add(list.get(0));
                    sampleIDs.add(list.get(0).getSAMPLEID());
                    continue;
                }
                // State 4 is neither listed for upload nor counted against uploading the notice.
                if (sampleSqlData.getState() == 4) {
                    continue;
                }
                isNeedUploadNotice = false; /* 必须所有样本都完成时才需要上传Notice */
            }
        }
        noticeUploadInfoAdapter.notifyDataSetChanged();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
                case R.id.startUploadButton:
                    // Any nonzero app.isUpLoad shows the now_upload message instead of sending a
                    // second upload request.
                    if (app.isUpLoad == 0) {
                        LogUtils.logD(TAG,"isNeedUploadNotice = "+isNeedUploadNotice);
                        Intent intent = new Intent();
                        intent.setAction("com.alvenix.iscore.action.upload");
                        // Example: sample states 3 and 4 keep the flag true, so NOTICEID is sent;
                        // states 3 and 2 clear it, so only the state-3 sample id is sent.
                        if(isNeedUploadNotice) {
                            intent.putExtra("NOTICEID", noticeData.getNOTICEID());
                        }
                        intent.putExtra("sampleIDs", sampleIDs);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(NoticeUploadActivity.this, R.string.now_upload, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
