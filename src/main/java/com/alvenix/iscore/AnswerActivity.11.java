package com.alvenix.iscore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.data.QcSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.time.utils.ScreenInfo;
import com.alvenix.time.utils.WheelMain;
import com.alvenix.utils.Const;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import shenlue.ExeApp.record.Mp3EncodeClient;

/**
 * Questionnaire answering screen. It loads the offline questionnaires, offers a media popup,
 * records why an interview was interrupted, and can require a GPS fix that is retried on timeout.
 */
public class AnswerActivity extends BaseActivity {
    AppApplication app;
    int year, month, day, hour, min;
    TextView timeTextView;

    PopupWindow popupWindow;
    LinearLayout bottomLayout;
    TextView clearTextView;

    WheelMain wheelMain;

    String cqId;
    Gson gson = new Gson();
    CqViewData cqViewData;
    QcData qcNowData;

    ResultQcData resultQcData = new ResultQcData();
    List<ResultCqData> resultCqDatas;

    SampleSqlData sampleSqlData = null;
    List<JournalData> journalDatas = new ArrayList<JournalData>();


    ProgressDialog pDialog_wait = null;
    int pDialog_wait_flag = 0;

    private LocationManager locationManager;

    private static Mp3EncodeClient mp3EncodeClient;

    private String wholeRecordPath = "";//完整录音

    EditText otherContentEditText;



    private boolean DeleteImage(String path) {
        ContentResolver resolver = getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = MediaStore.Images.Media.query(resolver, uri,
                new String[]{MediaStore.Images.Media._ID}
                , MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        boolean result = false;
        // Media-indexed images are deleted through the resolver, and success means exactly one row
        // was removed. Paths the media index does not know are deleted as plain files.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int count = getContentResolver().delete(deleteUri, null, null);
            result = count == 1;
        } else {
            File file = new File(path);
            result = file.delete();
        }
        return result;
    }

    private void showToast(final String content) {
        try {
            // Posting to the UI thread lets this be called from background threads.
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
        // The popup opens when at least one flag is null or anything other than "false". Each row
        // below stays visible only when its flag is non-null and not "false", so null counts as
        // enabled here but hides the row.
        if ((cqViewData.getGetPic() == null || !cqViewData.getGetPic().equals("false")) ||
                (cqViewData.getGetVideo() == null || !cqViewData.getGetVideo().equals("false")) ||
                (cqViewData.getGetRecord() == null || !cqViewData.getGetRecord().equals("false")) ||
                (cqViewData.getGetFromPic() == null || !cqViewData.getGetFromPic().equals("false")) ||
                (cqViewData.getGetGps() == null || !cqViewData.getGetGps().equals("false"))) {

            View view = LayoutInflater.from(this).inflate(R.layout.pop_answer, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // A background drawable is needed for outside touches and Back to dismiss a
            // PopupWindow.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // The y offset of the bottom bar's height places the popup just above that bar.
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
        // Stops any ongoing recording when the screen goes away.
        super.onDestroy();
        stopRecorder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with repeat count 0 opens the interruption popup. Every key returns false without
        // calling super, so Back never finishes the activity by itself. Leaving goes through
        // interruptQc.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return false;
        }
        return false;
    }

    private void back() {
        showInterruptPop();
    }

    //中断问题
    int type = -1;

    private void showInterruptPop() {
        // The fields are refreshed on each opening so the wheel starts at the current time.
        initTime();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_interrupt, null);
        // Full-screen in both directions, so the whole interruption form covers the question.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(clearTextView, Gravity.CENTER, 0, 0);

        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        // Calendar.MONTH is zero-based, so it is shown +1 but passed unchanged to the wheel
        // picker.
        timeTextView.setText(year + "-" + (month + 1) + "-" + day + " " + hour + ":" + min);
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
        // Reason codes: 0 next time (shows time picker), 1 privacy, 2 too tedious, 3 other (shows
        // free text).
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


    private void interruptQc() {
        // type stays -1 until a reason radio button is checked, and nothing is saved or closed
        // until then.
        if (type == -1) {
            Toast.makeText(this, R.string.leave_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        JournalData journalData;
        if (type == 0) {
            // The picker text has only minutes, so ":00" appends the seconds. Only the "next time"
            // reason keeps the chosen time. The other reasons stamp the current time.
            journalData = new JournalData("有急事，下次再说", "", timeTextView.getText() + ":00");
            journalDatas.add(journalData);
        } else if (type == 1) {
            journalData = new JournalData("问题涉及隐私，不愿回答", "", TimeUtils.getNowTime());
            journalDatas.add(journalData);
        } else if (type == 2) {
            journalData = new JournalData("问题太繁琐，没有耐心", "", TimeUtils.getNowTime());
            journalDatas.add(journalData);
        } else if (type == 3) {
            String content = otherContentEditText.getText().toString().trim();
            // An empty trimmed "other" text returns here, so the popup stays open and no journal
            // entry is added.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.leave_reason, Toast.LENGTH_SHORT).show();
                return;
            }
            journalData = new JournalData("其他", content, TimeUtils.getNowTime());
            journalDatas.add(journalData);
        }
        if (popupWindow != null)
            popupWindow.dismiss();
        // The answers are serialized in full and written with the current time into the sample
        // row. Without a loaded sampleSqlData, the activity still finishes but nothing is
        // persisted.
        String json = gson.toJson(resultQcData);
        ContentValues values = new ContentValues();
        values.put("time", TimeUtils.getNowTime());
        values.put("content", json);
        if (sampleSqlData != null) {
            DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
        }
        //结束录音
        if (qcNowData != null && qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
            // Reached only when the current question's begin action contains "startrecord", which
            // ends the whole-interview recording before finish.
            LogUtils.logI("AnswerActivity", "结束录音：" + wholeRecordPath);
            mp3EncodeClient.stop();
        }

        finish();
    }


    //初始化弹出框时间
    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
    }

    //授权提示，GPS
    int gpsFailedCount = 0;
    ProgressDialog pDialog = null;

    private void getLocationSure(boolean isNeedRelocation) {
        LocationManager loctionManager;
        String contextService = Context.LOCATION_SERVICE;
        loctionManager = (LocationManager) getSystemService(contextService);
        if (loctionManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startCqLocation();
            //超时提示
            if (isNeedRelocation) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                pDialog = ProgressDialog.show(AnswerActivity.this, getString(R.string.note), "正在定位,请稍等...");
                //------------------------------------------------------20s timer -  auto dismiss
                Handler handler = new Handler();
                // Each pass schedules one 20 s timeout that dismisses the dialog and removes the
                // location listener. The first timeout raises gpsFailedCount to 1 and retries
                // through getLocationSure(true), which starts updates and a new 20 s timer. The
                // second raises it to 2, resets it to 0 and asks for a picture with location info
                // instead, so the user waits about 40 s before that fallback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        locationManager.removeUpdates(locationListener);

                        gpsFailedCount++;
                        if (gpsFailedCount >= 2) {
                            gpsFailedCount = 0;
                            showPopWindow("定位提示-从相册选择一张定位图片", "很抱歉,GPS定位失败,你需要从相册选择一张包含有定位信息的图片(图片来源:打开地图软件,定位到当前位置，截屏保存为图片);同时尽量向督导报备下你的情况,否则有可能审核视为废样本!", true, onClickListener_1);

                        } else {
                            Toast.makeText(AnswerActivity.this, "定位超时,正在尝试重新定位,请稍等...", Toast.LENGTH_SHORT).show();
                            getLocationSure(true);
                        }

                    }


                }, 20000); // -----------20S -----------
            }//end if,是否需要重新定位

        } else {
            // With GPS off, no location is requested. The dialog only opens the system location
            // settings, with request code 0.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.note);
            builder.setMessage("该题需要获取定位信息,请打开GPS权限！");
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent main;
                    main = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(main, 0);

                }
            });

            builder.create().show();
        }
    }

    //开始地理定位
    private void startCqLocation() {
        System.out.println("---------------------- startCqLocation");
        // The best enabled provider for fine accuracy at low power is used, with updates every
        // 1000 ms and no minimum distance.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        //选取定位方式
        Criteria criteria = new Criteria();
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
        try {
            // Without a project or user, it goes back to MainActivity with mark 98 instead of
            // loading anything.
            if (app.projectData == null || app.USER == null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("mark", 98);

                startActivity(intent);
                return;
            }
            // Questionnaires are scoped to the current project and user. If any row is not fully
            // downloaded, isDown becomes false and the activity finishes after a toast.
            List<QcSqlData> qcSqlDataList = DataSupport.where("PROJECTID = ? and USER = ?", app.projectData.getPROJECTID(), app.USER).find(QcSqlData.class);
            List<QcData> qcDataList = new ArrayList<QcData>();
            if (qcSqlDataList.size() > 0) {
                boolean isDown = true;
                for (QcSqlData qcSqlData : qcSqlDataList) {
                    if (!qcSqlData.isDown())
                        isDown = false;
                    String jsonStr = qcSqlData.getContent();
                    JSONObject object = new JSONObject(jsonStr);
                    // Stored content may wrap the questionnaire JSON under LOGICALFILE. When that
                    // key is absent, the content is used as is.
                    if (object.opt("LOGICALFILE") != null) {
                        jsonStr = object.getString("LOGICALFILE");
                    }
                    //测试
                    if (Const.isQCDebug || Const.isSampleDebug)
                        jsonStr = new TestActivity().getCQ(this);
                    // A two-character content of exactly "{}" is reloaded by question id. If that
                    // also comes back empty, the method returns after the toast without finishing
                    // the activity or starting any question.
                    if (jsonStr.length() == 2) {
                        if (jsonStr.equals("{}")) {
                            jsonStr = new TestActivity().getCQ(this, qcSqlData.getQUESTIONID());
                            if (jsonStr.equals("")) {
                                Toast.makeText(this, "问卷数据丢失,请联系管理员重新下发问卷", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }

                    }
                    String rootData = "";
                    JSONObject dataObject = new JSONObject(jsonStr);
                    // root and data are kept as raw strings alongside the Gson-mapped QcData, and
                    // QUESTIONID comes from the row, not the JSON.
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
                    QcData qcData = gson.fromJson(jsonStr, QcData.class);
                    qcData.setQUESTIONID(qcSqlData.getQUESTIONID());
                    qcData.setROOTDATA(rootData);
                    qcData.setDATA(data);
                    qcDataList.add(qcData);
                }
                // Questionnaires are sorted before showBeginQc so that answering starts from a
                // fixed order at "A.B".
                sortQc(qcDataList);
                if (isDown) {
                    // Existing results or a given cqId mean a resumed answer sheet.
                    // pDialog_wait_flag 1 marks that a waiting dialog is showing while showBeginQc
                    // is called with true.
                    if (resultCqDatas.size() > 0 || !TextUtils.isEmpty(cqId)) {
                        pDialog_wait_flag = 1;
                        pDialog_wait = ProgressDialog.show(this, "", "");
                        showBeginQc("A.B", true);

                    } else {
                        showBeginQc("A.B", false);
                    }

                } else {
                    Toast.makeText(this, R.string.qc_not_down_complete, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // With no stored questionnaire, the debug build loads the test questionnaire under
                // id "A". Otherwise the activity finishes with a toast.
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
                Toast.makeText(this, R.string.no_qc, Toast.LENGTH_SHORT).show();
                finish();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.json_qc_error, Toast.LENGTH_SHORT).show();
        }
    }
}
