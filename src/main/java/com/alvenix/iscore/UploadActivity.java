/*
 * Shows the upload state of one sample, chosen by the "id" extra from the application's
 * sampleUploadDatas, and can repair its missing media files. A Timer ticks every second and posts
 * a refresh of four progress bars onto the UI thread: the sample itself, pictures, records and
 * videos. The menu action checks that each picture, record and video file of the sample exists.
 * Missing files are restored on a worker thread from the backup path stored in SampleResSqlData,
 * either by a plain copy or by re-encoding the image with rotation and a watermark. The result is
 * shown in a popup; when files are still missing, confirming resets the stored sample row so it
 * can be filled again, then closes the screen.
 */
package com.alvenix.iscore;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvenix.data.QcSqlData;
import com.alvenix.data.SampleResSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.SrcStateData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.qc.data.SampleUploadData;
import com.alvenix.utils.BitmapUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.ConfigUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class UploadActivity extends BaseActivity {

    /**
     * Parses and writes the JSON of ResultQcData and QcData held in the database content columns.
     */
    Gson gson = new Gson();
    AppApplication app;
    /**
     * Sample id from the intent extra "id", 0 when absent; it is passed on unchanged to
     * UploadProgressActivity.
     */
    int id;

    /**
     * Wait dialog shown while checkResource runs; it is set back to null once dismissed.
     */
    ProgressDialog pDialog = null;

    /**
     * Drives task; it is cancelled in onDestroy, so no refresh is scheduled after that.
     */
    Timer timer = new Timer();
    TextView nameTextView;
    LinearLayout picLayout, videoLayout, recordLayout;
    /**
     * Holds the most recent popup only; each showPop variant overwrites it, and the recovery
     * thread dismisses whatever it holds before showing its result.
     */
    PopupWindow popupWindow;

    ProgressBar sampleProgressBar, picProgressBar, videoProgressBar, recordProgressBar;
    /**
     * The matching entry from app.sampleUploadDatas, or null when none matches, in which case the
     * activity finishes.
     */
    SampleUploadData sampleUploadData;
    /**
     * True only after a recovery left at least one file missing; the confirm button reads it to
     * decide whether to reset the sample row and close. Each check sets it back to false.
     */
    Boolean isMissResource = false;
    private static final String TAG = "AnswerActivity";

    /**
     * The layout is set before super.onCreate, so view lookups made during the base class's
     * creation can find the inflated views.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initUI() {
        // Every clickable row, the back text and the menu text share one listener, which tells
        // them apart by view id.
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.upload);
        TextView back = (TextView) findViewById(R.id.backTextView);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(onClickListener);
        ((LinearLayout) findViewById(R.id.answerLayout)).setOnClickListener(onClickListener);
        picLayout = (LinearLayout) findViewById(R.id.picLayout);
        picLayout.setOnClickListener(onClickListener);
        videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
        videoLayout.setOnClickListener(onClickListener);
        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        recordLayout.setOnClickListener(onClickListener);
        sampleProgressBar = (ProgressBar) findViewById(R.id.sampleProgressBar);
        picProgressBar = (ProgressBar) findViewById(R.id.picProgressBar);
        videoProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        recordProgressBar = (ProgressBar) findViewById(R.id.recordProgressBar);
        // The menu text view is reused as the button that starts the resource check.
        TextView menu = (TextView) findViewById(R.id.menuTextView);
        menu.setVisibility(View.VISIBLE);
        menu.setText("检查资源");
        menu.setOnClickListener(onClickListener);


    }

    QcData qcData = new QcData();
    String msg_address="";
    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
        // Linear search by id; the first match wins and the loop stops there.
        id = getIntent().getIntExtra("id", 0);
        for (SampleUploadData sampleUploadData : app.sampleUploadDatas) {
            if (sampleUploadData.getId() == id) {
                this.sampleUploadData = sampleUploadData;
                break;
            }
        }
        // Finishing here keeps setAllProgressBar and the timer from ever using a null sample.
        if (sampleUploadData == null) {
            finish();
        } else {
            nameTextView.setText(sampleUploadData.getSAMPLENAME());
            // Fills the bars at once, because the timer's first tick comes only after one second.
            setAllProgressBar();
            // First run after 1000 ms, then every 1000 ms, so the bars follow uploads done
            // elsewhere on the same shared objects.
            timer.schedule(task, 1000, 1000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Runs on the Timer's own thread, so it must not touch views directly.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            // View updates are posted to the UI thread; any exception during the refresh closes
            // the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setAllProgressBar();

                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            });
        }
    };

    /**
     * The sample bar is binary: max 1 and progress 0 or 1. Each media list sets its bar's max to
     * the number of entries and its progress to the number already uploaded; for example, 5
     * pictures with 3 uploaded give max 5 and progress 3.
     */
    private void setAllProgressBar() {
        sampleProgressBar.setMax(1);
        if (sampleUploadData.isUpload()) {
            sampleProgressBar.setProgress(1);
        } else {
            sampleProgressBar.setProgress(0);
        }
        // The two counters are reused for pictures, then records, then videos, and are reset to
        // zero before each list.
        int pictureAll = 0;
        int pictureSrcUpload = 0;
        for (SrcStateData srcStateData : sampleUploadData.getPicDatas()){
            if(srcStateData.isUpload()){
                pictureSrcUpload++;
            }
            pictureAll++;
        }
        // An empty list hides its row and shows the bar full (1 of 1), so that kind counts as
        // complete and a setMax of 0 is avoided.
        if(pictureAll==0){
            picLayout.setVisibility(View.GONE);
            picProgressBar.setMax(1);
            picProgressBar.setProgress(1);
        }else{
            picProgressBar.setMax(pictureAll);
            picProgressBar.setProgress(pictureSrcUpload);
        }
        pictureAll = 0;
        pictureSrcUpload = 0;
        for (SrcStateData srcStateData : sampleUploadData.getRecordDatas()){
            if(srcStateData.isUpload()){
                pictureSrcUpload++;
            }
            pictureAll++;
        }
        if(pictureAll==0){
            recordLayout.setVisibility(View.GONE);
            recordProgressBar.setMax(1);
            recordProgressBar.setProgress(1);
        }else{
            recordProgressBar.setMax(pictureAll);
            recordProgressBar.setProgress(pictureSrcUpload);
        }
        pictureAll = 0;
        pictureSrcUpload = 0;
        for (SrcStateData srcStateData : sampleUploadData.getVideoDatas()){
            if(srcStateData.isUpload()){
                pictureSrcUpload++;
            }
            pictureAll++;
        }
        if(pictureAll==0){
            videoLayout.setVisibility(View.GONE);
            videoProgressBar.setMax(1);
            videoProgressBar.setProgress(1);
        }else{
            videoProgressBar.setMax(pictureAll);
            videoProgressBar.setProgress(pictureSrcUpload);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The type extra tells UploadProgressActivity what to show: 0 for the answer row, 1
            // pictures, 2 videos, 3 records; the sample id goes with it.
            switch (view.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
                case R.id.answerLayout:
                    startActivity(new Intent(UploadActivity.this, UploadProgressActivity.class).putExtra("type", 0).putExtra("id", id));
                    break;
                case R.id.picLayout:
                    startActivity(new Intent(UploadActivity.this, UploadProgressActivity.class).putExtra("type", 1).putExtra("id", id));
                    break;
                case R.id.videoLayout:
                    startActivity(new Intent(UploadActivity.this, UploadProgressActivity.class).putExtra("type", 2).putExtra("id", id));
                    break;
                case R.id.recordLayout:
                    startActivity(new Intent(UploadActivity.this, UploadProgressActivity.class).putExtra("type", 3).putExtra("id", id));
                    break;
                case R.id.menuTextView:
                    // The dialog is shown first; checkResource then runs on the UI thread and
                    // dismisses it itself.
                    pDialog = ProgressDialog.show(UploadActivity.this, getString(R.string.note), getString(R.string.wait));
                    checkResource();
                    break;
            }
        }
    };
    /**
     * Scans pictures, records and videos in that order. Each entry whose file path does not exist
     * adds its name from CommonUtils.getSrcName to lst_res, which later drives recovery, and only
     * the first ten names are appended to the display text.
     */
    private void checkResource(){
        isMissResource = false;
        final List<String> lst_res = new ArrayList<>();
        String err_res = "";// 最多记录前10个缺失的资源文件名称，然后显示...
        int err_res_count = 0;// 缺失的资源文件个数总数_该字段用于显示缺失的总个数
        // Stays true only if every file of all three lists exists.
        Boolean status_ok = true;
        for (SrcStateData srcStateData : sampleUploadData.getPicDatas()) {
            if (!new File(srcStateData.getName()).exists()) {
                if (err_res_count>0)
                    err_res += ",";
                if (err_res_count<10)
                    err_res += CommonUtils.getSrcName(srcStateData.getName());
                err_res_count++;
                lst_res.add(CommonUtils.getSrcName(srcStateData.getName()));
                status_ok = false;
            }
        }
        for (SrcStateData srcStateData : sampleUploadData.getRecordDatas()) {
            if (!new File(srcStateData.getName()).exists()) {
                if (err_res_count>0)
                    err_res += ",";
                if (err_res_count<10)
                    err_res += CommonUtils.getSrcName(srcStateData.getName());
                err_res_count++;
                lst_res.add(CommonUtils.getSrcName(srcStateData.getName()));
                status_ok = false;
            }
        }
        for (SrcStateData srcStateData : sampleUploadData.getVideoDatas()) {
            if (!new File(srcStateData.getName()).exists()) {
                if (err_res_count>0)
                    err_res += ",";
                if (err_res_count<10)
                    err_res += CommonUtils.getSrcName(srcStateData.getName());
                err_res_count++;
                lst_res.add(CommonUtils.getSrcName(srcStateData.getName()));
                status_ok = false;
            }
        }
        // 资源检查完,取消等待
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }

        // 根据检查结果,给出提示
        if (status_ok) {
            // 该样本无资源缺失
            showPop("上传样本资源检查", "资源检查完成,该样本无资源缺失!",status_ok);
        } else {
            // 有资源缺失,提示并开始恢复
            showPop_NoButton("上传样本资源检查", "资源检查完成,该样本有" + err_res_count + "个资源缺失("
                    + (err_res_count > 10 ? err_res + "..." : err_res)+ "),正在尝试恢复,请稍等。。。");
            // The Handler is created on the UI thread, so recovery starts there after 2000 ms
            // while the no-button popup stays on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reconverResource(lst_res);
                }
            },2000);
        }
    }

    /**
     * Full-screen popup from the shared confirm layout, anchored centrally on picLayout, with both
     * buttons hidden. It shows progress only; the recovery result code dismisses it through
     * popupWindow.
     */
    private void showPop_NoButton(String title,String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_alert_confirm, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(picLayout, Gravity.CENTER, 0, 0);
        ((TextView) view.findViewById(R.id.noteTitleTextView)).setText(title);
        ((TextView) view.findViewById(R.id.noteTextView)).setText(message);
        Button sure = (Button) view.findViewById(R.id.sureButton);
        sure.setVisibility(View.GONE);
        Button cancel = (Button) view.findViewById(R.id.cancelButton);
        cancel.setVisibility(View.GONE);
    }

    /**
     * Same layout as showPop_NoButton, but both buttons report to popupClickListener; hide removes
     * the cancel button, so only confirm is left.
     */
    private void showPop(String title,String message,Boolean hide) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_alert_confirm, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(picLayout, Gravity.CENTER, 0, 0);
        ((TextView) view.findViewById(R.id.noteTitleTextView)).setText(title);
        ((TextView) view.findViewById(R.id.noteTextView)).setText(message);
        Button sure = (Button) view.findViewById(R.id.sureButton);
        sure.setOnClickListener(popupClickListener);
        Button cancel = (Button) view.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(popupClickListener);
        if (hide){
            cancel.setVisibility(View.GONE);
        }
    }
    View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //确认
                case R.id.sureButton:
                    // The reset happens only after a failed recovery; otherwise confirm just
                    // closes the popup.
                    if (isMissResource){
                        // Looks up the stored sample row by the current user, project id and
                        // sample id; only the first row found is changed.
                        final List<SampleSqlData> lst_samData = DataSupport.where("USER = ? and PROJECTID = ? and SAMPLEID = ?",
                                app.USER, app.projectData.getPROJECTID(), sampleUploadData.getSAMPLEID())
                                .find(SampleSqlData.class);
                        if (lst_samData.size() > 0) {
                            // 重置sample表中的样本状态,以便重新补充资源
                            ContentValues con = new ContentValues();
                            con.put("isDown", true);
                            // The stored answers are rewritten: each cq entry loses its jump mark
                            // and end correction, and only the first gets AutoJumpEndMark "1"
                            // while all others get "0".
                            final ResultQcData resultQcData = gson.fromJson(lst_samData.get(0).getContent(), ResultQcData.class);
                            ResultCqData cqData;
                            for (int i = 0; i < resultQcData.getCq().size(); i++) {
                                cqData = resultQcData.getCq().get(i);
                                cqData.setJumpMark("");
                                cqData.setEndCorrection("");
                                if (i == 0) {
                                    cqData.setAutoJumpEndMark("1");
                                } else {
                                    cqData.setAutoJumpEndMark("0");
                                }
                            }
                            // The row is marked with state 1, not uploaded, with no upload source,
                            // and isDown true, and is written back by its row id so the sample can
                            // be edited and resupplied.
                            con.put("state", 1);
                            con.put("content", gson.toJson(resultQcData));
                            con.put("isUpload", false);
                            con.put("upLoadSrc","");
                            DataSupport.update(SampleSqlData.class, con, lst_samData.get(0).getId());
                        }
                    }
                    // The popup is closed before finish, so no window outlives the activity.
                    popupWindow.dismiss();
                    if(isMissResource){
                        finish();
                    }
                    break;
                // Cancel leaves the stored sample untouched.
                case R.id.cancelButton:
                    popupWindow.dismiss();
                    break;
            }
        }
    };
    /**
     * First gathers, on the calling UI thread, the data needed for re-encoding: the question set
     * with id "A" into qcData and the sample's GPS address into msg_address. Any exception there
     * is only logged, and recovery still runs with the current values.
     */
    private void reconverResource(final List<String> lst_res) {
        final String SAMPLEID = sampleUploadData.getSAMPLEID();
        try{
            List<QcSqlData> qcSqlDatas = DataSupport.where("PROJECTID = ? and USER = ?"
                    , app.projectData.getPROJECTID(), app.USER).find(QcSqlData.class);
            if(qcSqlDatas.size()>0) {
                for (QcSqlData qcSqlData : qcSqlDatas) {
                    String mess = qcSqlData.getContent();
                    // Only rows whose stored content is exactly "{}" have their question set
                    // loaded through TestActivity.getCQ; if several load with id "A", the last one
                    // wins.
                    if(mess.length()==2&&mess.equals("{}")){
                        TestActivity test = new TestActivity();
                        String cq = test.getCQ(UploadActivity.this,qcSqlData.getQUESTIONID());
                        QcData qc = gson.fromJson(cq,QcData.class);
                        if (qc.getId().equals("A")){
                            qcData=qc;
                        }
                    }
                }
            }
            List<SampleSqlData> sampleSqlDatas = DataSupport.where("PROJECTID = ? and USER = ? and SAMPLEID = ?"
                    , app.projectData.getPROJECTID(), app.USER,SAMPLEID).find(SampleSqlData.class);
            if(sampleSqlDatas.size()>0){
                ResultQcData resultQcData = gson.fromJson(sampleSqlDatas.get(0).getContent(),ResultQcData.class);
                // Used later as the watermark address when the project enables position
                // watermarks.
                msg_address=resultQcData.getGPSAddress();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Restored files are written under the sample's own disk folder, named by the resource
        // name.
        final String sampleResPath = SDUtils.getSAMPLEDiskDir(this, sampleUploadData.getSAMPLEID()) + File.separator;
        // The file copying and bitmap work run on a new thread; the result is posted back to the
        // UI thread at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> lst_res_fail = new ArrayList<>();
                for (String res : lst_res) {
                    // 查询当前样本中的fail资源，若有，则从bak目录下恢复该资源
                    List<SampleResSqlData> lst_resData=null;
                    // The backup path comes from the first SampleResSqlData row with the same
                    // project, user, sample and ResName. A name with no row is neither restored
                    // nor reported as failed.
                    lst_resData = DataSupport.where("PROJECTID = ? and USER = ? and SAMPLEID = ? and ResName = ?"
                            ,app.projectData.getPROJECTID(), app.USER, SAMPLEID,res)
                            .find(SampleResSqlData.class);
                    if(lst_resData.size()>0){
                        String descFile_bak = lst_resData.get(0).getBakResPath();
                        // A missing backup file counts as a failure, and the loop moves on to the
                        // next name.
                        if (!new File(descFile_bak).exists()) {
                            lst_res_fail.add(res);
                            LogUtils.logI(TAG, "descFile_bak:" + descFile_bak+",文件不存在!!!");
                            continue;
                        }
                        String bak_sourceFile = sampleResPath + res;
                        // A backup under the bak base folder is copied byte for byte, with no
                        // re-encoding.
                        if (descFile_bak.startsWith(SDUtils.getBaseDiskDir_bak())) {// 如采集到了bak目录下的资源，则直接copy到SAMPLEID目录下
                            SDUtils.copyFile(descFile_bak, bak_sourceFile);
                        } else {
                            // Otherwise the backup is treated as an image to re-encode, with the
                            // settings of the question whose id equals the resource's subject id.
                            String subjectId = lst_resData.get(0).getSubjectId();
                            Boolean isNoPress = false;
                            // Starts from the project resolution. A question value made only of
                            // digits replaces it and is then raised by one: "1" becomes 2. The
                            // value "3" also turns off scaling and sets JPEG quality 40, and ends
                            // as 4. Without a question value, the project value is used as it is.
                            int picResourcetion = app.projectData.getPICRESOLUTION();
                            CqData cqNowData = null;
                            if (qcData.getCq() != null) {
                                for (CqData cqData : qcData.getCq()) {
                                    if (cqData.getId().equals(subjectId)) {
                                        cqNowData = cqData;
                                        break;
                                    }
                                }
                            }
                            int quality = 100;

                            if (cqNowData!=null&&cqNowData.getPicResolution()!=null&&!TextUtils.isEmpty(cqNowData.getPicResolution())) {
                                if (TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {
                                    picResourcetion = Integer.valueOf(cqNowData.getPicResolution());
                                    if(picResourcetion==3){
                                        isNoPress = true;
                                        quality = 40;
                                    }
                                    picResourcetion += 1;
                                }
                            }
                            LogUtils.logI(TAG,"app.projectData.getPICRESOLUTION:"+app.projectData.getPICRESOLUTION()
                                    +",cqNowData.getPicResolution:"+(cqNowData != null ? cqNowData.getPicResolution() : null)+
                                    ", picResourcetion:"+picResourcetion+",isNoPress:"+isNoPress);
                            // Target edge size in pixels for the chosen level, used for both
                            // decoding and scaling.
                            int picSize = ConfigUtils.getPicSize(picResourcetion);
                            Bitmap bmp = null;
                            FileOutputStream fos = null;
                            try {
                                // When scaling is on, the image is decoded downsampled to picSize
                                // and then scaled; otherwise the full-size image is decoded.
                                if (!isNoPress){
                                    bmp = BitmapUtils.decodeSampledBitmapFromPath(descFile_bak,picSize,picSize);
                                    bmp = BitmapUtils.scaleImage(bmp,ConfigUtils.getPicSize(picResourcetion));
                                }else {
                                    bmp = BitmapUtils.decodeFullFile(descFile_bak);
                                }
                                // Watermark defaults of font 18, bottom margin 30 and right margin
                                // 0 apply to level 1 and to any level outside 1 to 4.
                                int marginBottom = 30;
                                int fontSize = 18;
                                int marginRight = 0;

                                if (picResourcetion == 1) {//较低精度

                                } else if (picResourcetion == 2) {//较高精度
                                    fontSize = 16;

                                } else if (picResourcetion == 3) {//最高精度
                                    fontSize = 13;

                                } else if (picResourcetion == 4) {//原始精度
                                    // Level 4 keeps the full-size image, so the text is much
                                    // larger and set further in from the edges.
                                    fontSize = 60;
                                    marginBottom = 70;
                                    marginRight = 50;

                                }
                                // The rotation degree read from the backup file is applied with
                                // filtering, so the restored image has the same orientation as the
                                // backup.
                                int degree = BitmapUtils.readPictureDegree(descFile_bak);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(degree);
                                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                                // The address is drawn only when the project flag equals "1"; the
                                // time text is always the value of TimeUtils.getNowTime at
                                // recovery.
                                if(app.projectData.getIsPositionWatermark()!=null&&app.projectData.getIsPositionWatermark().equals("1")) {
                                    bmp = BitmapUtils.createBitmap(bmp, null, TimeUtils.getNowTime(),
                                            msg_address, fontSize, marginBottom, marginRight);
                                }else{
                                    bmp = BitmapUtils.createBitmap(bmp, null, TimeUtils.getNowTime(), null, fontSize, marginBottom, marginRight);
                                }
                                fos = new FileOutputStream(bak_sourceFile);
                                // Written as JPEG at quality 100, or 40 at the unscaled level,
                                // over any file of the same name.
                                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Flushed and closed in finally, so the stream is closed even when
                                // decoding or drawing throws.
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Frees the pixel memory before the next resource is processed.
                            if (bmp != null) {
                                bmp.recycle();
                            }
                        }
                        Boolean isFindInIPF = false;
                        // Success is judged only by the target file existing after the copy or
                        // encode, whichever branch ran.
                        if (new File(bak_sourceFile).exists()) {// 查询目标文件是否已恢复到样本目录下
                            isFindInIPF = true;
                        } else {
                            lst_res_fail.add(res);
                        }
                        LogUtils.logI(TAG,"descFile_bak:" + descFile_bak + " , bak_sourceFile: " + bak_sourceFile + " ,isFindInIPF:" + isFindInIPF);
                    }
                }

                // Joins the failed names with commas; after the eleventh name "..." is added and
                // the loop stops, so 12 failures list 11 names.
                String err_res_fail = "";
                int failCount = 0;
                String printMsg ="";
                for(String res_fail : lst_res_fail){
                    if(err_res_fail.length()!=0){
                        err_res_fail += ",";
                    }
                    err_res_fail += res_fail;
                    failCount++;
                    if(failCount>10){
                        err_res_fail += "...";
                        break;
                    }
                }
                // The message gives the full failure count and asks whether to switch the sample
                // from submitted back to in progress.
                if(lst_res_fail.size()>0){
                    printMsg = "资源恢复完成,有"+lst_res_fail.size()+"个资源("+err_res_fail+")恢复失败,是否把样本【提交】状态改为【执行中】,以便重新补充资源?";
                }else{
                    printMsg = "资源恢复完成,请重新上传该样本!";
                }
                // Passed as hide, so full success shows only confirm, while failures keep both
                // confirm (reset) and cancel.
                final Boolean isOk = lst_res_fail.size()>0?false:true;
                final String printMsg1 = printMsg;
                // 回到主线程显示恢复结果
                try{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A screen that was left meanwhile has no window to show the result on.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // Closes the popup in popupWindow, normally the waiting one from
                            // checkResource, before the result replaces it.
                            popupWindow.dismiss();
                            if (!isOk){
                                // Set only on failure, so confirm resets the sample only when
                                // files could not be restored.
                                isMissResource = true;
                            }
                            showPop("上传样本资源检查",printMsg1,isOk);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
