/*
 * Shows one notice passed in the intent under the "data" extra, with its title, content and
 * attached resource files, and lets the user queue a download of the notice's data. On open, a
 * background thread fetches each missing attachment into a local path. The grid shows only
 * attachments already on disk and is rebuilt whenever one arrives. A download is queued by adding
 * a DownNoticeData to the application's shared downNoticeDatas list and starting DownService. A
 * 500 ms timer then draws progress from that entry and closes the screen once no entry for this
 * notice remains.
 */
package com.alvenix.iscore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.DownNoticeData;
import com.alvenix.data.NoticeData;
import com.alvenix.data.QcSqlData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.TaskSqlData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.ResolutionUtil;
import com.alvenix.utils.Urls;
import com.alvenix.view.DynamicWave;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class DownActivity extends BaseActivity {
    private final String TAG = "DownActivity";
    /**
     * Request type sent with every attachment download from this screen.
     */
    private final static String type_notice = "GETNOTICERESOURC";
    AppApplication app;
    Gson gson = new Gson();

    NoticeData noticeData;
    DownNoticeData downNoticeData;
    ScrollView scrollView;
    TextView titleTextView, introductionTextView, titlesTextView, contentTextView, processTextView;
    Button downButton;
    DynamicWave mDynamicWave;
    GridView actGridView;
    SrcAdapter srcAdapter;

    /**
     * One timer and one task per screen; a TimerTask can be scheduled only once, and both
     * scheduling paths first disable downButton, so a second click cannot schedule it again.
     */
    Timer timer = new Timer();

    /**
     * Placeholder only; initValue replaces it through getImageSize before the adapter is built.
     */
    int imageWidth = 200;
    /**
     * Paths of attachments that exist on disk; the adapter holds this same list, so ShowSrc
     * refills it in place instead of replacing it.
     */
    List<String> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_down);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        scrollView = findViewById(R.id.scrollView);
        titleTextView = findViewById(R.id.titleTextView);
        introductionTextView = findViewById(R.id.introductionTextView);
        TextView backTextView = findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);
        titlesTextView = findViewById(R.id.titlesTextView);
        contentTextView = findViewById(R.id.contentTextView);
        processTextView = findViewById(R.id.processTextView);
        downButton = findViewById(R.id.downButton);
        downButton.setOnClickListener(onClickListener);
        mDynamicWave = findViewById(R.id.mDynamicWave);
        actGridView = findViewById(R.id.actGridView);
        actGridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
        // Runs before the adapter is constructed so the adapter receives the computed width rather
        // than 200.
        getImageSize();

        srcAdapter = new SrcAdapter(DownActivity.this,files, imageWidth,false);
        actGridView.setAdapter(srcAdapter);

        // The notice must be present, as the lines below dereference it without a check.
        noticeData = (NoticeData) getIntent().getSerializableExtra("data");

        // Shows attachments cached by an earlier visit before any network work starts.
        ShowSrc();

        // TYPE "0", "1" and "2" select questionnaire, sample and task texts; any other value keeps
        // the layout's default title.
        if (noticeData.getTYPE().equals("0")){
            titleTextView.setText(R.string.qc_update);
            introductionTextView.setText(R.string.questionnaire_introduction);
        }else if (noticeData.getTYPE().equals("1")){
            titleTextView.setText(R.string.sample_update);
            introductionTextView.setText(R.string.sample_introduction);
        }else if (noticeData.getTYPE().equals("2")){
            titleTextView.setText(R.string.task_update);
            introductionTextView.setText(R.string.work_order_introduction);
        }
        titlesTextView.setText(noticeData.getTITLE());
        contentTextView.setText(noticeData.getCONTENT());

        // Only the attachment fetch depends on connectivity here; the queued-download check below
        // runs either way.
        if (NetUtils.isConnect(this)){
            downNoticeRsc();
        }else{
            Toast.makeText(this,R.string.no_net,Toast.LENGTH_SHORT).show();
        }
        // If this NOTICEID is already queued, polling resumes at once so the screen reattaches to
        // the running download.
        boolean downFlag = false;
        for (DownNoticeData data : app.downNoticeDatas) {
            if (data.getNoticeData().getNOTICEID().equals(noticeData.getNOTICEID())){
                downFlag = true;
                downNoticeData = data;
                downButton.setEnabled(false);
                downButton.setText(R.string.downloading);
                timer.schedule(task, 500, 500);
                break;
            }
        }

        // Delayed by 100 ms so the reset happens after the first layout pass, which can leave the
        // scroll view lower down.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚动到顶部
                scrollView.setScrollY(0);
            }
        }, 100);
        // A single matching row for any one ID under the current project and user is enough to
        // relabel the button.
        if (!downFlag){//未下载服务中的直接显示上次下载状态
            List<String> ids = noticeData.getID();
            if (noticeData.getTYPE().equals("0")){//问卷
                for (int i = 0; i < ids.size(); i++) {
                    List<QcSqlData> qcSqlDatas = DataSupport.where("QUESTIONID = ? and PROJECTID = ? and USER = ?", ids.get(i),app.projectData.getPROJECTID(),app.USER).find(QcSqlData.class);
                    if (qcSqlDatas.size() > 0){
                        downButton.setText(R.string.download_again);
                        break;
                    }
                }
            }else if (noticeData.getTYPE().equals("1")){//样本
                for (int i = 0; i < ids.size(); i++) {
                    List<SampleSqlData> sampleSqlDatas = DataSupport.where("SAMPLEID = ? and PROJECTID = ? and USER = ?" , ids.get(i),app.projectData.getPROJECTID(),app.USER).find(SampleSqlData.class);
                    if (sampleSqlDatas.size() > 0){
                        downButton.setText(R.string.download_again);
                        break;
                    }
                }
            }else if (noticeData.getTYPE().equals("2")){//任务
                for (int i = 0; i < ids.size(); i++) {
                    List<TaskSqlData> taskSqlDatas = DataSupport.where("TASKID = ? and PROJECTID = ? and USER = ?" , ids.get(i), app.projectData.getPROJECTID(),app.USER).find(TaskSqlData.class);
                    if (taskSqlDatas.size() > 0){
                        downButton.setText(R.string.download_again);
                        break;
                    }
                }
            }
        }

    }

    private void getImageSize(){
        // Two grid columns share the screen width less a 50 dp margin; for a 1080 px screen where
        // dip2px gives 150, each image is (1080 - 150) / 2 = 465 px.
        imageWidth = (ResolutionUtil.getScreen(this)- DisplayUtil.dip2px(this,50))/2;
    }

    /**
     * Runs on every timer tick as well as right after queuing; the first call after add always
     * finds the new entry.
     */
    private void isDownInService(){
        boolean downFlag = false;
        for (DownNoticeData data : app.downNoticeDatas) {
            if (data.getNoticeData().getNOTICEID().equals(noticeData.getNOTICEID())){
                downFlag = true;
                downNoticeData = data;
                downButton.setEnabled(false);
                downButton.setText(R.string.downloading);
                break;
            }
        }
        // Once no entry for this notice remains in the shared list, the screen closes; the timer
        // is then cancelled in onDestroy.
        if (!downFlag){
            downButton.setEnabled(false);
            finish();
        }
    }

    /**
     * Timer ticks arrive on the timer's own thread, so all view work is posted to the UI thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {      // UI thread
                @Override
                public void run() {
                    getProcess();
                    isDownInService();
                }
            });
        }
    };

    /**
     * Progress is downRec / totalRec; with 37 of 120 records the wave gets 0.308 and the label
     * shows 30%, since the cast truncates.
     */
    private void getProcess(){
        if (downNoticeData != null){
            // A zero total shows 0% instead of dividing by zero, which would give NaN or Infinity
            // as a float.
            if (downNoticeData.getTotalRec() == 0){
                mDynamicWave.setProgress(0);
                processTextView.setText("0%");
            }else {
                float process = (float)downNoticeData.getDownRec()/downNoticeData.getTotalRec();
                mDynamicWave.setProgress(process);
                processTextView.setText((int)(process*100)+"%");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Stops further ticks so no view updates or finish calls happen after the activity is
            // destroyed.
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backTextView:
                    finish();
                    break;
                case R.id.downButton:
                    if (NetUtils.isConnect(DownActivity.this)){
                        // On Wi-Fi the download is queued at once; on other connections the user
                        // must confirm first, and cancelling queues nothing.
                        if (NetUtils.isWifi(DownActivity.this)){
                            DownNoticeData data = new DownNoticeData();
                            data.setNoticeData(noticeData);
                            // The entry is added before the service starts and before
                            // isDownInService runs, so that check finds it and shows the
                            // downloading state.
                            app.downNoticeDatas.add(data);
                            startService(new Intent(DownActivity.this, DownService.class));
                            isDownInService();
                            timer.schedule(task,500,500);
                        }else{
                            AlertDialog.Builder builder =new AlertDialog.Builder(DownActivity.this);
                            builder.setTitle(R.string.note);
                            builder.setMessage(R.string.down_note);
                            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownNoticeData data = new DownNoticeData();
                                    data.setNoticeData(noticeData);
                                    app.downNoticeDatas.add(data);
                                    startService(new Intent(DownActivity.this, DownService.class));
                                    isDownInService();
                                    timer.schedule(task,500,500);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.create().show();
                        }
                    }else{
                        Toast.makeText(DownActivity.this,R.string.no_net,Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void downNoticeRsc(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> rscs = noticeData.getRESOURCE();
                // Attachments are fetched one by one; a failure (2) moves on to the next, while a
                // login demand (0) stops the whole loop.
                for (int i = 0; i < rscs.size(); i++) {
                    int srcResult = getSrc(type_notice, rscs.get(i), "NOTICEID",noticeData.getNOTICEID());
                    if (srcResult == 0){
                        return;
                    }
                }
            }
        }).start();
    }

    private int getSrc (String type, String resource, String field, String primaryKey){//return 0：需要登录；1：下载成功；2：下载失败
        String filepath = CommonUtils.getNoticeSrcPath(this, noticeData.getNOTICEID(), resource);
        // A file already on disk counts as success with no request; an empty path fails without
        // contacting the server.
        if (!TextUtils.isEmpty(filepath)){
            File file = new File(filepath);
            if (file.exists()) {
                return 1;
            }
        }else{
            return 2;
        }

        // The token and the MD5-based auth value are computed again for each request.
        int tokenValue = app.getTOKEN();
        String url = Urls.getSrc(type, app.USER, tokenValue + "", app.CHECK, MD5Utils.getAUTH(app.CHECK,app.USER,tokenValue,app.pwd), resource, app.projectData.getPROJECTID(), field+"="+primaryKey);

        // The body is written to a path with ".i" appended, so ShowSrc, which checks only the
        // plain path, never lists a partial file.
        String tmpPath = filepath + ".i";
        ResultStatusData statusData = NetThread.downFile(url, tmpPath);
        if (statusData != null && statusData.getResponseCode() == 200){
            // A login demand opens MainActivity with mark 0 and returns 0, which ends
            // downNoticeRsc's loop.
            if (statusData.isNeedLogin()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DownActivity.this, MainActivity.class);
                        intent.putExtra("mark", 0);
                        startActivity(intent);
                    }
                });
                return 0;
            }else{
                // Only retCode "3002" counts as success: cutting the two-character ".i" suffix
                // turns "a.jpg.i" back into "a.jpg", then the grid is refreshed on the UI thread.
                if (statusData.getRetCode().equals("3002")) {
                    File file = new File(tmpPath);
                    String origName = tmpPath.substring(0, tmpPath.length() - 2);
                    file.renameTo(new File(origName));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowSrc();
                        }
                    });
                    return 1;
                } else if (statusData.getRetCode().equals("")) {
                    showToast(String.format(getString(R.string.down_src_save_fail), resource));
                } else {
                    showToast(String.format(getString(R.string.down_src_fail_cause), resource, statusData.getRetMessage()));
                }
            }
        }else {
            // Reached when no status came back or the HTTP code was not 200.
            showToast(String.format(getString(R.string.down_src_fail), resource));
        }
        return 2;
    }

    /**
     * Safe to call from the download thread because the toast is posted to the UI thread.
     */
    private void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DownActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run on the UI thread, as it changes the list the adapter reads; the download thread
     * therefore posts it through runOnUiThread.
     */
    private void ShowSrc(){
        files.clear();
        List<String> rscs = noticeData.getRESOURCE();
        for (int i = 0; i < rscs.size(); i++) {
            // Blank names and files not yet on disk are skipped, so grid positions follow the
            // order of existing files, not the notice's resource order.
            if (!TextUtils.isEmpty(rscs.get(i))){
                String filepath = CommonUtils.getNoticeSrcPath(this, noticeData.getNOTICEID(), rscs.get(i));
                if (!TextUtils.isEmpty(filepath)){
                    File file = new File(filepath);
                    if (file.exists()){
                        files.add(filepath);
                    }
                }
            }

        }
        srcAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes files directly; this holds because the adapter was built on
            // this same list.
            String path = files.get(position);
            CommonUtils.showSrc(DownActivity.this,view,path);
        }
    };
}
