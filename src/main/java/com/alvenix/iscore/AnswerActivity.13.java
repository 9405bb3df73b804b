package com.alvenix.iscore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.alvenix.data.OperData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleResSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellPositionData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.TimeUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

public class AnswerActivity extends BaseActivity {
    PopupWindow popupWindow;
    AppApplication app;
    ProgressDialog pDialog = null;
    ScrollView beginScrollView;

    CqViewData cqViewData;
    CqData cqNowData;
    SampleSqlData sampleSqlData = null;
    Map<String, OperData> operMap = new HashMap<>();
    TextView titleBeginTextView;
    ProgressBar progressBar;
    TextView recordTimeTextView;

    TextView tempUrlTextView;
    String urlQuery = "";
    String urlSearch = "";
    int progress = 0;
    int type = -1;

    //点击URL地址自动查询数据
    private void clickUrl(View v) {
        CellPositionData cellPosition = (CellPositionData) v.getTag();
        BlockViewData blockViewData = (BlockViewData) cqViewData.getBlock().get(cellPosition.getBlockPosition());
        CellViewData cellViewData = (CellViewData) blockViewData.getCellViewData().get(cellPosition.getCellPosition());
        TextView resPath = (TextView) cellViewData.getRadioView();

        String strUrl = cellViewData.getUrl().trim();  //获取设置的URL地址
        Boolean hasSetOutUrl = true;
        String getUrl = "";


        // The URL needs at least one '/'. getUrl is everything after the last one.
        if (strUrl.indexOf('/') != -1 && strUrl.length() > 1) {
            getUrl = strUrl.substring(strUrl.lastIndexOf('/') + 1);
        } else {
            hasSetOutUrl = false;
        }
        // The part after the last '/' must contain a '?' and be at least two characters long.
        if (hasSetOutUrl && !TextUtils.isEmpty(getUrl) && getUrl.indexOf('?') != -1 && getUrl.length() >= 2) {
            // Drops the character right after the last '/', which is expected to be '?', then
            // splits on '?'. For example, "?shop?C1.2" gives ["shop", "C1.2"].
            String[] params = getUrl.substring(1).split("[?]");
            for (int i = 0; i < params.length; i++) {
                String str = params[i];
                // A token that starts with "C" and contains '.' is a cell reference. Any other
                // token is a variable, stored in operMap under its name with a leading '?'.
                if (str.substring(0, 1).equals("C") && str.indexOf('.') != -1) {
                    OperData thisCellViewData = JudgeRules.getViewData_getCell(this, cqViewData, str);
                    if (thisCellViewData == null) {
                        resPath.setText("获取数据失败,url设置变量有误");
                        return;
                    } else {
                        continue;
                    }

                } else {
                    boolean isNotHas = true;
                    for (String key : operMap.keySet()) {
                        if (("?" + str).equals(key)) {
                            isNotHas = false;
                            break;
                        }
                    }
                    if (isNotHas) {
                        String errStr = "获取数据失败,url设置变量" + "(?" + str + ")" + "不存在";
                        resPath.setText(errStr);
                        Toast.makeText(AnswerActivity.this, errStr, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            resPath.setText("正在获取数据,请稍等...");
            // Only the last clicked cell's view is held. A second click before the reply replaces
            // it.
            tempUrlTextView = resPath;
            Toast.makeText(AnswerActivity.this, "正在获取数据,请稍等...", Toast.LENGTH_SHORT).show();
            //获取URL 操作数据信息
            if (NetUtils.isConnect(this)) {
                // These are copied into finals so the worker thread can read them.
                final String mySetOutUrl = cellViewData.getUrl().trim();
                final String sampleId = sampleSqlData.getSAMPLEID();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int code = 2;
                        try {
                            StringBuilder updateSb = new StringBuilder();
                            // The +2 skips both the '/' and the leading '?', so this yields the
                            // same tokens that were checked before the thread started.
                            String getCode = mySetOutUrl.substring(mySetOutUrl.lastIndexOf('/') + 2);
                            String[] params = getCode.split("[?]");
                            for (int i = 0; i < params.length; i++) {
                                if (updateSb.length() > 0) {
                                    updateSb.append(",");
                                }
                                String str = params[i];
                                OperData operData = null;
                                if (str.substring(0, 1).equals("C") && str.indexOf('.') != -1) {

                                    // Unlike the check on the UI thread, the worker passes cell
                                    // references through CellStr_Tranfer_CheckHasRand before
                                    // looking them up.
                                    operData = JudgeRules.getViewData_getCell(AnswerActivity.this, cqViewData,
                                            JudgeRules.CellStr_Tranfer_CheckHasRand(str, cqViewData));
                                } else {
                                    if (operMap.containsKey("?" + str)) {
                                        operData = operMap.get("?" + str);
                                    }
                                }
                                // A token with no value adds nothing here, although the comma for
                                // it may already have been appended.
                                if (operData != null) {
                                    // Type 0 is sent as an int and type 2 as a double; anything
                                    // else is sent as a string. Every value is wrapped in quotes.
                                    if (operData.getType() == 0) {
                                        updateSb.append("\"" + operData.getIntValue() + "\"");
                                    } else if (operData.getType() == 2) {
                                        updateSb.append("\"" + operData.getDoubleValue() + "\"");
                                    } else {
                                        updateSb.append("\"" + operData.getStringValue() + "\"");
                                    }
                                }
                            }

                            String newSetOutUrl = mySetOutUrl.substring(0, mySetOutUrl.lastIndexOf('/'));
                            int token = app.getTOKEN();
                            String auth = MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd);

                            newSetOutUrl += "?USER=" + app.USER + "&TOKEN=" + token + "&CHECK=" + app.CHECK + "&AUTH=" + auth;
                            newSetOutUrl += "&dataType=shopinfo";
                            newSetOutUrl += "&PROJECTID=" + app.projectData.getPROJECTID()
                                    + "&SAMPLEID=" + sampleId;
                            String sendUrl = newSetOutUrl;
                            // The body lists the values in placeholder order, for example
                            // {"data":["12","3.5"]}.
                            String sendData = String.format("{\"data\":[%s]}", updateSb.toString());

                            // the auth hash is masked in the log
                            String logUrl = sendUrl.replaceAll("&AUTH=[^&]*", "&AUTH=***");
                            LogUtils.logI("AnswerActivity", "http_getInfo, sendUrl:" + logUrl + ",sendData:" + sendData);
                            ResultStatusData httpResultStatusData = NetThread.submitPostData(sendUrl, sendData);
                            // This is set once the POST returns, whatever the outcome.
                            urlSearch = "1";
                            LogUtils.logI("AnswerActivity", "http_getInfo, ResponseCode:" + httpResultStatusData.getResponseCode() + ",RetCode:" + httpResultStatusData.getRetCode() + ",data:" + httpResultStatusData.getData());
                            if (httpResultStatusData == null || httpResultStatusData.getResponseCode() != 200) {
                                code = 4;
                            } else {
                                if (httpResultStatusData.isNeedLogin()) {
                                    code = 0;
                                } else {
                                    // Only RetCode "9000" counts as handled. A "result" of "1"
                                    // then means data was found.
                                    if (httpResultStatusData.getRetCode().equals("9000")) {
                                        //成功
                                        JSONObject jsonObject = new JSONObject(httpResultStatusData.getData());
                                        urlQuery = jsonObject.getString("result");
                                        if (jsonObject.getString("result").equals("1")) {
                                            sendMessage(1, jsonObject.getString("data"), handler_Http);
                                        } else {
                                            sendMessage(2, "服务器找不到相关信息，请检查输入是否有误!", handler_Http);
                                        }
                                        // Returning here skips the generic network message at the
                                        // end.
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
                        // code is never set to 1. A non-200 response, a login-required reply and
                        // any exception all end in this message.
                        if (code != 1) {
                            sendMessage(2, "获取信息失败，请检查网络", handler_Http);
                        }
                    }
                }).start();
            } else {
                resPath.setText("无法连接服务器，请检查网络是否可用！");
                Toast.makeText(AnswerActivity.this, "无法连接服务器，请检查网络是否可用！", Toast.LENGTH_SHORT).show();
            }

        } else {
            resPath.setText("获取数据失败,url参数设置有误");
            Toast.makeText(AnswerActivity.this, "获取数据失败,url参数设置有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results go through the given Handler, so the UI is updated on that handler's thread, not the
     * worker's.
     */
    public void sendMessage(int what, Object obj, Handler handler) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void showGPSWebView() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否正常启动
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(
                    AnswerActivity.this,
                    GPSAmap.class);
            intent.putExtra("type", type);
            // Request code 3 is used for the map screen and 0 for the location settings screen.
            startActivityForResult(intent, 3);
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
        // The popup is closed whichever branch ran.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Runs on the timer thread, so every view update is posted to the UI thread.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each tick adds one to progress, and the same count is formatted as the
                        // elapsed record time.
                        progress++;
                        progressBar.setProgress(progress);
                        int maxRecordTime = app.projectData.getRECODETIME();
                        // A non-empty, all-digit resDuration overrides the project's RECODETIME.
                        // For example, "90" caps the label at TimeUtils.getRecordTime(90).
                        if (cqNowData.getResDuration() != null && !TextUtils.isEmpty(cqNowData.getResDuration()) && TextUtils.isDigitsOnly(cqNowData.getResDuration())) {
                            maxRecordTime = Integer.valueOf(cqNowData.getResDuration());
                        }
                        recordTimeTextView.setText(TimeUtils.getRecordTime(progress) + "/" + TimeUtils.getRecordTime(maxRecordTime));
                        // The popup closes on the first tick where progress exceeds the cap, which
                        // is one tick after reaching it.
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
        // Without a sample id nothing is saved, and the caller gets no signal.
        String SAMPLEID = sampleSqlData.getSAMPLEID();
        if (SAMPLEID == null)
            return;
        SampleResSqlData sampleResSqlData = new SampleResSqlData();
        sampleResSqlData.setUSER(app.USER);
        sampleResSqlData.setPROJECTID(app.projectData.getPROJECTID());
        sampleResSqlData.setSAMPLEID(sampleSqlData.getSAMPLEID());
        sampleResSqlData.setResName(ResName);
        sampleResSqlData.setBakResPath(BakResPath);
        // The resource is tied to the question currently shown.
        sampleResSqlData.setSubjectId(cqNowData.getId());
        sampleResSqlData.save();
    }

    //通用显示弹出框
    private void showPopWindow(String titleShow, String noteShow, Boolean isHideCancel, View.OnClickListener onClickListener) {
        // Any open progress dialog or popup is closed first, so at most one is on screen.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_alert_confirm, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // On older Android versions, outside touches only dismiss a PopupWindow that has a
        // background drawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部区域是否可触摸
        popupWindow.setFocusable(true); // 获取焦点
        // The popup is anchored to the scroll view, or else to the title view. If both are null it
        // is never shown, but its buttons are still wired.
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
        // Both buttons share one listener, so callers must tell them apart by view id.
        sureButton.setOnClickListener(onClickListener);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);
        if (isHideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
    }
}
