/*
 * Implements the system settings screen: it shows the current project, user, login time and app
 * version, and handles logout, error-log upload, sample-status upload, test questionnaires, a
 * network check and a GPS test. initUI wires the views to one shared click listener, which sends
 * each tap to a helper. Network work runs on plain background threads, which post their results to
 * the main-thread handler as toasts. The popupWindow and childFile fields are shared between a
 * dialog or button callback and the work it starts, so the last popup or file list created is the
 * one later callbacks use.
 */
package com.alvenix.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.iscore.AnswerActivity;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.GPSAmap;
import com.alvenix.iscore.MainActivity;
import com.alvenix.iscore.R;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.SpUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.Urls;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SystemFragment extends BaseFragment {
    private static final String TAG = "SystemFragment";

    PopupWindow popupWindow;
    TextView projectNameTextView;
    TextView userNameTextView;
    TextView loginTimeTextView;
    TextView versionTextView;
    AppApplication app;
    ProgressDialog pd;
    PushAgent mPushAgent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run before initValue, because initValue writes into the TextViews that
        // initUI looks up.
        initUI();
        initValue();
    }

    @Override
    public void initUI() {
        // Kept so the logout branch can disable push delivery for this device.
        mPushAgent=PushAgent.getInstance(getActivity());
        ((Button)getActivity().findViewById(R.id.logoutButton)).setOnClickListener(onClickListener);
        projectNameTextView=(TextView)getActivity().findViewById(R.id.projectNameTextView);
        userNameTextView=(TextView)getActivity().findViewById(R.id.userNameTextView);
        loginTimeTextView=(TextView)getActivity().findViewById(R.id.loginTimeTextView);
        versionTextView=(TextView)getActivity().findViewById(R.id.versionTextView);
        ((LinearLayout)getActivity().findViewById(R.id.UploadLogLayout)).setOnClickListener(onClickListener);
        ((LinearLayout)getActivity().findViewById(R.id.UploadStatusLayout)).setOnClickListener(onClickListener);
        ((LinearLayout)getActivity().findViewById(R.id.QCTestLayout)).setOnClickListener(onClickListener);
        ((LinearLayout)getActivity().findViewById(R.id.QCTestResLayout)).setOnClickListener(onClickListener);
        ((LinearLayout)getActivity().findViewById(R.id.NetTestLayout)).setOnClickListener(onClickListener);
        ((LinearLayout)getActivity().findViewById(R.id.GPSTestLayout)).setOnClickListener(onClickListener);
    }

    @Override
    public void initValue() {
        app=(AppApplication)getActivity().getApplication();
        // Without a project, or with an empty project name, the screen is left unfilled and
        // MainActivity is started with mark 98 instead.
        if(app.projectData==null || TextUtils.isEmpty(app.projectData.getPROJECTNAME())){
            Intent intent=new Intent(getActivity(), MainActivity.class);
            intent.putExtra("mark",98);
            startActivity(intent);
            return;
        }
        projectNameTextView.setText(app.projectData.getPROJECTNAME());
        userNameTextView.setText(app.USER);
        // Falls back to the current time when the application holds no login time.
        if(TextUtils.isEmpty(app.time)){
            loginTimeTextView.setText(TimeUtils.getNowTime());
        }else{
            loginTimeTextView.setText(app.time);
        }
        versionTextView.setText(getVersionName());
    }

    /**
     * Reads versionName for the fixed package name and adds "V", so versionName "2.3.1" gives
     * "V2.3.1"; any exception, such as the package not being found, gives an empty string.
     */
    private String getVersionName(){
        try{
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.alvenix.iscore", 0);
            return "V" + pinfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }


    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The logout request is asynchronous and not awaited, so push is disabled,
                // auto-login is cleared and MainActivity is opened (mark 1) whatever the server
                // answers.
                case R.id.logoutButton:
                    logout();
                    mPushAgent.disable();
                    SpUtils.setBooleanSp(getActivity(),"autoLogin",false);
                    Intent intent=new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
                case R.id.UploadLogLayout:
                    clickErrorLog();
                    break;
                case R.id.UploadStatusLayout:
                    clickUploadStatus();
                    break;
                case R.id.QCTestLayout:
                    // The sure button opens the test questionnaire through onConfirmClickListener;
                    // passing false keeps the cancel button visible and wires it to the same
                    // listener.
                    showPop("重要提醒","请注意：你当前进入的是测试问卷，仅用于测试问卷逻辑，退出后，填写数据不作保留；若是正式执行样本，请点击【取消】退出，转到【样本】模块执行,谢谢！",onConfirmClickListener,false);
                    break;
                case R.id.QCTestResLayout:
                    QCTestRes();
                    break;
                case R.id.NetTestLayout:
                    NetTest();
                    break;
                case R.id.GPSTestLayout:
                    GPSTest();
                    break;
            }
        }
    };



    /**
     * Sends the logout as a GET with USER, TOKEN, CHECK and the AUTH hash from MD5Utils.getAUTH;
     * both callbacks are empty, so the result is ignored.
     */
    private void logout(){
        int TOKEN=app.getTOKEN();
        HttpUtils http = new HttpUtils();
        // Reusing the application's cookie store sends the logged-in session's cookies with the
        // logout request.
        if(app.cookieStore!=null){
            http.configCookieStore(app.cookieStore);
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("USER", app.USER);
        params.addQueryStringParameter("TOKEN", "" + TOKEN);
        params.addQueryStringParameter("CHECK", app.CHECK);
        params.addQueryStringParameter("AUTH", MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd));
        http.send(HttpRequest.HttpMethod.GET, Urls.LOGOUT(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }


    /**
     * 日志上传部分
     */
    private int getErrorLogCount(){
        String baseLogPath = "";
        // Uses the app's external cache when external storage is mounted or not removable,
        // otherwise the internal cache, then counts entries in its "icheck" subfolder; returns 0
        // when that folder does not exist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            baseLogPath = getActivity().getExternalCacheDir().getPath() + File.separator + "icheck";
        } else {
            baseLogPath = getActivity().getCacheDir().getPath() + File.separator + "icheck";
        }
        File baseLogDir = new File(baseLogPath);
        if(!baseLogDir.exists()){
            return 0;
        }
        File[] childFile=baseLogDir.listFiles();
        return childFile.length;
    }

    private void clickErrorLog() {
        String baseLogPath = "";
        File fileError=null;
        // The log folder is under the external storage root and is created if missing; in the
        // internal-cache branch it is not created, so the existence check below can end the
        // method.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File f = new File(Environment.getExternalStorageDirectory() + "/shenlue/cache" + File.separator + "ipf_log");
            if(!f.exists()){
                f.mkdirs();
            }
            baseLogPath=f.getAbsolutePath();
            fileError=f;
        } else {
            baseLogPath = getActivity().getCacheDir().getPath() + File.separator + "shenlue" + File.separator + "ipf_log";
            fileError = new File(baseLogPath);
        }
        if(!fileError.exists()){
            Toast.makeText(getActivity(),"错误日志不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored in the childFile field so that the upload thread started from the dialog uploads
        // this same listing.
        childFile = fileError.listFiles();
        // An existing but empty folder gets the same "no error log" toast as a missing one.
        if(childFile.length==0){
            Toast.makeText(getActivity(),"错误日志不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getActivity(),"检测到错误日志个数："+childFile.length,Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("请确定是否上传日志？");
        // The negative button, labelled confirm, starts the upload; the positive button, labelled
        // cancel, has an empty handler, so the dialog just closes.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Connectivity is checked on the UI thread before the progress dialog is shown, so
                // an offline tap only gets a toast.
                if(!NetUtils.isConnect(getActivity())){
                    Toast.makeText(getActivity(),"网络连接出错，无法连接服务器",Toast.LENGTH_SHORT).show();
                    return;
                }
                pd = ProgressDialog.show(getActivity(),"","正在上传，请稍等。。。");
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // Runs off the UI thread because each file is posted synchronously; the
                        // result reaches the user as a what=1 message through handler.
                        int code =uploadErrorLog(childFile);
                        if(pd!=null){
                            pd.dismiss();
                        }
                        if(code==1){
                            sendMessage(1,"上传成功",handler);
                        }else{
                            sendMessage(1,"上传失败，请重试",handler);
                        }
                    }
                }).start();
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Uploads in array order and stops at the first code other than 1, returning that code; an
     * empty array returns 1. For three files where the second returns 4, the first is uploaded and
     * deleted, the third is not tried, and 4 is returned.
     */
    private int uploadErrorLog(File[] childFile){
        int code=1;
        for(File child:childFile){
            code= uploadOneLog(child);
            if(code!=1){
                break;
            }
        }
        return code;
    }

    // 返回值：1 成功，0 需要重新登录，2 失败，4 网络错误
    private int uploadOneLog(File file){
        // The file's name, project id, user credentials and AUTH hash go into the URL built by
        // Urls.PRINTLOG; the file body is sent by NetThread.postFile.
        if(!file.exists()){
            return 2;
        }
        int TOKEN=app.getTOKEN();
        String Url= Urls.PRINTLOG(app.USER,TOKEN+"",app.CHECK,MD5Utils.getAUTH(app.CHECK,app.USER,TOKEN,app.pwd),app.projectData.getPROJECTID(),file.getName(),"android");
        try {
            ResultStatusData statusData= NetThread.postFile(Url,file);
            // A null result or any HTTP status other than 200 counts as a network error (4) before
            // the body's fields are read.
            if(statusData == null||statusData.getResponseCode()!=200){
                return 4;
            }
            if(statusData.isNeedLogin()){
                return 0;
            }else if(statusData.getRetCode().equals("4000")){
                file.delete();
                return 1;
            }else{
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }


    /**
     * Wraps what and obj in a new Message; background threads use it to hand text to the main
     * thread for display.
     */
    public void sendMessage(int what,Object msg,Handler handler){
        Message message=new Message();
        message.what=what;
        message.obj=msg;
        handler.sendMessage(message);
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * so handleMessage runs on that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // What 1 shows msg.obj as a toast, only while the fragment is still attached to an
                // activity; what 2 calls getErrorLogCount.
                case 1:
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    getErrorLogCount();
                    break;
            }
        }
    };

    File[] childFile;

    /**
     * 状态上传部分
     */
    private void clickUploadStatus(){
        // Same pattern as the log upload: check connectivity on the UI thread, show a progress
        // dialog, then do the request on a new thread and report through handler.
        if(!NetUtils.isConnect(getActivity())){
            Toast.makeText(getActivity(),"网络连接出错，无法连接服务器",Toast.LENGTH_SHORT).show();
            return;
        }
        pd = ProgressDialog.show(getActivity(),"","正在处理，请稍等。。。");
        new Thread(new Runnable(){
            @Override
            public void run() {
                int code =http_UploadStatus();
                if(pd!=null){
                    pd.dismiss();
                }
                // Every code except 1 (re-login 0, failure 2, network 4) is shown with the same
                // failure text.
                if(code==1){
                    sendMessage(1,"上传成功",handler);
                }else{
                    sendMessage(1,"上传失败",handler);
                }
            }
        }).start();
    }

    private int http_UploadStatus(){
        int TOKEN=app.getTOKEN();
        String Url= Urls.EXEAPP_UPLOADFWYSAMPLESTATUS(app.USER,TOKEN+"",app.CHECK,MD5Utils.getAUTH(app.CHECK,app.USER,TOKEN,app.pwd));
        try {
            StringBuilder builder=new StringBuilder();
            // Selects the local samples of the current project and user whose isDown is 1; with
            // none, the method returns success without any request.
            List<SampleSqlData> list= DataSupport.where("PROJECTID = ? and USER = ? and isDown = 1",app.projectData.getPROJECTID(),app.USER).find(SampleSqlData.class);
            if(list.size()==0){
                return 1;
            }
            int i=0;
            for(SampleSqlData data:list){
                String sampleID=data.getSAMPLEID();
                String datetime=data.getTime();
                String status=data.getState()+"";
                // Only the first object is written without a leading comma, so the elements join
                // into a valid array body.
                if(i==0){
                    String each=String.format("{\"SAMPLEID\":\"%s\",\"STATUS\":\"%s\",\"DATETIME\":\"%s\"}",sampleID,status,datetime);
                    builder.append(each);
                }else{
                    String each=String.format(",{\"SAMPLEID\":\"%s\",\"STATUS\":\"%s\",\"DATETIME\":\"%s\"}",sampleID,status,datetime);
                    builder.append(each);
                }
                i=i+1;
            }
            // For two samples the body is
            // {"PROJECTID":"P1","SAMPLES":[{"SAMPLEID":"S1","STATUS":"2","DATETIME":"t1"},{"SAMPLEID":"S2",...}]},
            // with STATUS taken from getState.
            String text=String.format("{\"PROJECTID\":\"%s\",\"SAMPLES\":[%s]}",app.projectData.getPROJECTID(),builder.toString());
            ResultStatusData statusData=NetThread.submitPostData(Url,text);
            if(statusData == null||statusData.getResponseCode()!=200){
                return 4;
            }
            if(statusData.isNeedLogin()){
                return 0;
            }else if(statusData.getRetCode().equals("9000")){
                return 1;
            }else{
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * 进入测试问卷
     */
    private void QCTest(){
        Intent intent=new Intent(getActivity(), AnswerActivity.class);
        // A new, empty SampleSqlData is passed as the "data" extra, so AnswerActivity gets no real
        // sample.
        intent.putExtra("data",new SampleSqlData());
        startActivity(intent);
    }

    /**
     * Builds a full-screen, focusable popup from pop_alert_confirm and anchors it to
     * projectNameTextView; the caller's listener handles the sure button, and the cancel button
     * too unless isDimiss hides it.
     */
    private void showPop(String title,String content,View.OnClickListener onClickListener,Boolean isDimiss){
        View contentView= LayoutInflater.from(getActivity()).inflate(R.layout.pop_alert_confirm,null);
        popupWindow=new PopupWindow(contentView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,false);
        // A background drawable is set together with outside-touchable and focusable so that a
        // touch outside the content can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(projectNameTextView, Gravity.CENTER,0,0);
        TextView noteTitleTextView=(TextView)contentView.findViewById(R.id.noteTitleTextView);
        noteTitleTextView.setText(title);
        TextView noteTextView=(TextView)contentView.findViewById(R.id.noteTextView);
        noteTextView.setText(content);
        Button sureButton=(Button)contentView.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(onClickListener);
        Button cancelButton=(Button)contentView.findViewById(R.id.cancelButton);
        if(isDimiss){
            cancelButton.setVisibility(View.GONE);
        }else{
            cancelButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Both buttons dismiss the shared popupWindow; only the sure button then opens the test
     * questionnaire.
     */
    View.OnClickListener onConfirmClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.sureButton:
                    popupWindow.dismiss();
                    QCTest();
                    break;
                case R.id.cancelButton:
                    popupWindow.dismiss();
                    break;
            }
        }
    };



    /**
     * 进入资源测试问卷
     */
    private void QCTestRes(){
        // Differs from QCTest only by the QCType extra "test_resource_qc", which AnswerActivity
        // receives.
        Intent intent=new Intent(getActivity(), AnswerActivity.class);
        intent.putExtra("data",new SampleSqlData());
        intent.putExtra("QCType","test_resource_qc");
        startActivity(intent);
    }

    /**
     * 网络测试
     */
    private void NetTest(){
        // Runs in two stages on a background thread: first a request to a public web page, then
        // one to the app's server; each stage only checks for HTTP status 200.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Passing true for both flags hides both buttons, so these progress popups
                    // cannot be closed by a button and are replaced by the next showToast call.
                    showToast("测试网络连接","开始检查网络连接。。。",true,true);
                    ResultStatusData statusData= NetThread.GetData_Test("http://www.baidu.com");
                    if(statusData != null&&statusData.getResponseCode()==200){
                        LogUtils.logD(TAG,"当前返回:"+statusData.toString());
                        showToast("测试网络连接","网络连接正常,开始检查服务器连接。。。",true,true);
                        // The server check builds the sample URL from fixed literal arguments;
                        // only the HTTP status is tested, not the server's ret code.
                        ResultStatusData statusData1= NetThread.GetData_Test(Urls.SETSAMPLE("USER","123456","ABCD",MD5Utils.getAUTH("ABCD","USER",123456,"pwd"),"PROJECTID","SAMPLEID"));
                        if(statusData1 != null&&statusData1.getResponseCode()==200){
                            LogUtils.logD(TAG,"当前返回:"+statusData1.toString());
                            // Final results pass isSure false, so only the sure button is shown to
                            // close the popup.
                            showToast("测试网络连接","检查完毕,当前网络连接正常!",false,true);
                            return;
                        }else{
                            showToast("测试网络连接","当前网络,服务器连接异常!",false,true);
                            return;
                        }
                    }else{
                        showToast("测试网络连接","当前网络连接异常,请重试!",false,true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast("测试网络连接","当前网络连接异常,请重试!",false,true);
                }
            }
        }).start();
    }

    /**
     * Despite its name, shows a popup rather than a toast; it switches to the UI thread, closes
     * any popup still showing, and opens the new one, so each call replaces the previous message.
     */
    private void showToast(final String title,final String body,final Boolean isSure,final Boolean isDimiss){
        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow!= null&&popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    showPop(title,body,isSure,isDimiss);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * This overload is controlled by flags instead of a listener: true isSure hides the sure
     * button and true isDimiss hides the cancel button; both buttons use onAlertClickListener. It
     * is anchored to versionTextView.
     */
    private void showPop(String title,String content,Boolean isSure,Boolean isDimiss){
        View contentView= LayoutInflater.from(getActivity()).inflate(R.layout.pop_alert_confirm,null);
        popupWindow=new PopupWindow(contentView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(versionTextView, Gravity.CENTER,0,0);
        TextView noteTitleTextView=(TextView)contentView.findViewById(R.id.noteTitleTextView);
        noteTitleTextView.setText(title);
        TextView noteTextView=(TextView)contentView.findViewById(R.id.noteTextView);
        noteTextView.setText(content);
        Button sureButton=(Button)contentView.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(onAlertClickListener);
        if(isSure){
            sureButton.setVisibility(View.GONE);
        }
        Button cancelButton=(Button)contentView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onAlertClickListener);
        if(isDimiss){
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons only dismiss the current popupWindow; the network test needs no further action.
     */
    View.OnClickListener onAlertClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.sureButton:
                    popupWindow.dismiss();
                    break;
                case R.id.cancelButton:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * gps点击测试
     */
    private void GPSTest(){
        // Opens GPSAmap with request code 3.
        startActivityForResult(new Intent(getActivity(), GPSAmap.class),3);
    }



}
