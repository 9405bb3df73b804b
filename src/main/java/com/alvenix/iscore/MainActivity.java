/*
 * Runs the app's main screen. Five bottom tabs switch the sample, task, upload, notice and system
 * fragments inside one container, and the activity also does background work for the logged-in
 * project. On create it restores session values into the shared AppApplication, binds the tabs,
 * registers two broadcast receivers, fetches the server notice list, schedules the storage and
 * upload prompts, offers to resume pending downloads, starts a once-per-second unread poll, and
 * finally opens the notice tab. Each fetched notice is either stored locally as unread or, for the
 * delete types, turned into local database and folder deletions that are reported back to the
 * server; local sample states are uploaded after that. Requests are signed with USER, TOKEN, CHECK
 * and an AUTH value from MD5Utils, and a need-to-login answer from the notice calls or a login
 * broadcast sends the user to LoginActivity and finishes this activity.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvenix.data.AccountData;
import com.alvenix.data.DownNoticeData;
import com.alvenix.data.NoticeData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.ProjectData;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.data.QcSqlData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.StatusData;
import com.alvenix.data.TaskSqlData;
import com.alvenix.fragment.NoticeFragment;
import com.alvenix.fragment.SampleFragment;
import com.alvenix.fragment.SystemFragment;
import com.alvenix.fragment.TaskFragment;
import com.alvenix.fragment.UpLoadFragment;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.Urls;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    // sd卡剩余空间提示，默认1G
    private static final int SD_NOTE_SIZE = 1;
    /**
     * Shared application object. The user, password, CHECK value, token, current project, network
     * status, upload flag and download queue used throughout this class all live on it.
     */
    AppApplication app;
    /**
     * Badge that getUnReadNotice shows when at least one unread notice is stored and hides
     * otherwise.
     */
    ImageView unReadImageView;
    TextView sampleTextView, taskTextView, uploadTextView,
            noticeTextView, systemTextView;

    // Fragment
    SampleFragment sampleFragment;
    /**
     * Each fragment field stays null until its tab is first opened. The click methods create and
     * add it once and then only show or hide it, which is why several refresh calls check for null
     * first.
     */
    TaskFragment workOrderFragment;
    UpLoadFragment upLoadFragment;
    NoticeFragment noticeFragment;
    SystemFragment systemFragment;

    /**
     * Parses notice JSON in GETNOTICETEXT and getDownNotice.
     */
    Gson gson = new Gson();
    /**
     * Tab code set by the click methods: 1 sample, 2 task, 3 upload, 4 notice, 5 system. The
     * default of 4 matches the notice tab that onCreate opens last.
     */
    int type = 4;// 当前页面标记
    /**
     * Holds whichever popup was shown last, because all three popup builders assign it; the sure,
     * cancel and popupClickListener dismiss paths act on this one.
     */
    PopupWindow popupWindow;
    PopupWindow sdPopupWindow;
    /**
     * Shared by the five tabs and by the buttons of the upload prompt and the storage popup,
     * dispatching on view id. The confirm popup from showPop(title, note, isHideCancel) has
     * buttons with the same ids sureButton and cancelButton but uses popupClickListener, so
     * tapping them only closes that popup and never starts an upload.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sampleTextView:
                    clickSample();
                    break;
                case R.id.taskTextView:
                    clickWorkOrder();
                    break;
                case R.id.uploadTextView:
                    // A manual tab tap only switches to the upload page: autoUpload is false, so
                    // no upload starts.
                    clickUpload(false,"",null);
                    break;
                case R.id.noticeTextView:
                    clickNotice();
                    break;
                case R.id.systemTextView:
                    clickSystem();
                    break;
                case R.id.sureButton:// 立即上传
                    sureUpLoadNote();
                    break;
                case R.id.cancelButton:
                    cancelUpLoadNote();
                    break;
                case R.id.sureSdButton:
                    // Every popup method replaces popupWindow, so the storage popup is kept in
                    // sdPopupWindow.
                    if (sdPopupWindow != null) {
                        sdPopupWindow.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Keeps the polling loop in cycleUnRead running. onDestroy clears it, so the loop ends after
     * its current one-second sleep.
     */
    boolean isCycle = true;
    MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
    /**
     * Both are refreshed on every connectivity broadcast and hold only the latest lookup.
     */
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    /**
     * Keeps app.net_status up to date: 0 when there is no network or it is unavailable, 1 for
     * Wi-Fi, 2 for any other network type.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        app.net_status = 1;
                    } else {
                        // On a non-Wi-Fi network with an upload running (isUpLoad == 1) or
                        // downloads queued, the user is warned. With both, the message is
                        // net_is_3g followed by the upload string, a comma and the down string.
                        if (app.isUpLoad == 1 || app.downNoticeDatas.size() != 0) {
                            StringBuffer sb = new StringBuffer();
                            if (app.isUpLoad == 1) {
                                sb.append(getString(R.string.upload));
                            }
                            if (app.downNoticeDatas.size() != 0) {
                                sb.append(",");
                                sb.append(getString(R.string.down));
                            }
                            // 检测到非WIFI网络并且正在上传或下载
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(R.string.note);
                            builder.setMessage(getString(R.string.net_is_3g)+sb.toString());
                            builder.setPositiveButton(R.string.sure, null);
                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            app.net_status = 2;
                                        }
                                    });
                            builder.create().show();
                        }
                        // The status becomes 2 whether or not the dialog was shown and whichever
                        // button is pressed; the dialog only informs the user.
                        app.net_status = 2;
                    }
                } else {
                    app.net_status = 0;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (AppApplication) getApplication();
        // A non-null bundle means the activity is being recreated. Each session value that
        // onSaveInstanceState wrote is copied back only if present, so a missing key leaves the
        // application's current value untouched.
        if (savedInstanceState != null) {
            LogUtils.logD(TAG, getClass().getName());
            ProjectData data = (ProjectData) savedInstanceState.getSerializable("ProjectData");
            if (data != null) {
                app.projectData = data;
                LogUtils.logD(TAG, app.projectData.toString());
            } else {
                LogUtils.logI(TAG, "app.projectData == null");
            }
            String user = savedInstanceState.getString("USER");
            if (user != null) {
                app.USER = user;
            } else {
                LogUtils.logI(TAG, "app.USER == null");
            }
            String pwd = savedInstanceState.getString("pwd");
            if (pwd != null) {
                app.pwd = pwd;
            } else {
                LogUtils.logI(TAG, "app.pwd == null");
            }
            String check = savedInstanceState.getString("CHECK");
            if (check != null) {
                app.CHECK = check;
            } else {
                LogUtils.logI(TAG, "app.CHECK == null");
            }
            // getInt gives 0 when the key is missing, and onSaveInstanceState leaves out a token
            // of 0. So the token is set only when the key is present.
            int token = savedInstanceState.getInt("token");
            LogUtils.logD(TAG, token + "");
            LogUtils.logD(TAG, app + "");

            if (savedInstanceState.containsKey("token")) {
                app.setToken(token);
            }
            // The server base URL lives in the static Urls.url and is restored the same way.
            String url = savedInstanceState.getString("url");
            if (url != null) {
                Urls.url = url;
            } else {
                LogUtils.logI(TAG, "app.CHECK == null");
            }
        }
        // The order matters: initUI must bind the tab views before initValue's polling and delayed
        // popups use unReadImageView and sampleTextView, and before clickNotice toggles the tabs'
        // enabled state.
        initUI();
        initValue();
        clickNotice();
    }

    /**
     * Writes the session fields from app plus Urls.url. A null string or a token of 0 is left out,
     * and onCreate then keeps whatever the application already holds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("type", type);
        LogUtils.logI(TAG, getClass().getName() + " , onSaveInstanceState");
        if (app != null && app.projectData != null) {
            outState.putSerializable("ProjectData", app.projectData);
            LogUtils.logI(TAG, "保存 app.projectData");
        } else {
            LogUtils.logI(TAG, "app.projectData == null");
        }
        if (app != null && app.USER != null) {
            outState.putString("USER", app.USER);
            LogUtils.logI(TAG, "保存 app.USER");
        } else {
            LogUtils.logI(TAG, "app.USER == null");
        }
        if (app != null && app.pwd != null) {
            outState.putString("pwd", app.pwd);
            LogUtils.logI(TAG, "保存 app.pwd");
        } else {
            LogUtils.logI(TAG, "app.pwd == null");
        }
        if (app != null && app.CHECK != null) {
            outState.putString("CHECK", app.CHECK);
            LogUtils.logI(TAG, "保存 app.CHECK");
        } else {
            LogUtils.logI(TAG, "app.CHECK == null");
        }
        if (app != null && app.token != 0) {
            outState.putInt("token", app.token);
            LogUtils.logI(TAG, "保存 app.token");
        } else {
            LogUtils.logI(TAG, "app.token == null");
        }

        if (!TextUtils.isEmpty(Urls.url)) {
            outState.putString("url", Urls.url);
            LogUtils.logI(TAG, "保存 app.token");
        } else {
            LogUtils.logI(TAG, "Urls.url == null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to 99 when absent. 0 means a new login is required, 1 goes to login
        // without a message, and any other value does nothing.
        int mark = intent.getIntExtra("mark", 99);
        if (mark == 0) {
            // 0为需要重新登陆
            String retCode = intent.getStringExtra("retCode");
            // The status text is the first entry in app.statusDatas whose code equals retCode; if
            // none matches, no toast appears. An empty retCode shows status_5 instead.
            if (!TextUtils.isEmpty(retCode)) {
                Iterator<StatusData> iterator = app.statusDatas.iterator();
                while (iterator.hasNext()) {
                    StatusData obj = iterator.next();
                    if (obj.getStatusCode().equals(retCode)) {
                        Toast.makeText(MainActivity.this, obj.getStatusInfo(), Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            } else {
                Toast.makeText(MainActivity.this, R.string.status_5, Toast.LENGTH_LONG).show();
            }
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        } else if (mark == 1) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Binds the bottom tab views and sends all five taps to onClickListener.
     */
    public void initUI() {
        unReadImageView = (ImageView) findViewById(R.id.unReadImageView);
        sampleTextView = (TextView) findViewById(R.id.sampleTextView);
        sampleTextView.setOnClickListener(onClickListener);
        taskTextView = (TextView) findViewById(R.id.taskTextView);
        taskTextView.setOnClickListener(onClickListener);
        uploadTextView = (TextView) findViewById(R.id.uploadTextView);
        uploadTextView.setOnClickListener(onClickListener);
        noticeTextView = (TextView) findViewById(R.id.noticeTextView);
        noticeTextView.setOnClickListener(onClickListener);
        systemTextView = (TextView) findViewById(R.id.systemTextView);
        systemTextView.setOnClickListener(onClickListener);
    }

    public void initValue() {
        // Receivers are registered before any request is made, so the login, upload and notice
        // broadcasts listed in setBroadcastReceiver reach this activity from the start.
        setBroadcastReceiver();
        app.isMainActivity = true;
        app.time = TimeUtils.getNowTime();
        // Notices are fetched only when NetUtils reports a connection. Nothing retries this here,
        // but an ACTION_MAIN_GETNOTICELIST broadcast triggers another fetch later.
        if (NetUtils.isConnect(MainActivity.this)) {
            GETNOTICELIST();
        }
        app.isExit = false;
        // The 500 ms delay lets the activity window attach before the popups are anchored to
        // sampleTextView. The storage popup is created first, so if both appear, popupWindow ends
        // up pointing at the upload prompt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检测一次sd卡容量，然后弹出提示框
                getSDAvailableSize();
                showUpLoadNote();
            }
        }, 500);
        // Any failure while reading the pending download list is printed, and startup continues.
        try {
            getDownNotice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cycleUnRead();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Every step sits in one try block: an exception is printed instead of propagating,
            // but the steps after it in the block are then skipped.
            isCycle = false;
            System.out.println("mainActivity onDestroy");
            app.isMainActivity = false;
            app.isExit = true;
            if (myBroadcastReceiver != null) {
                unregisterReceiver(myBroadcastReceiver);
            }
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
            // Stopping DownService here ties any resumed download to this activity's lifetime.
            Intent intent = new Intent(MainActivity.this, DownService.class);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 样本
     */
    private void clickSample() {
        // 这里判断提交结果是否是异常，如果是，那么需要修改相应的状态
        try {
            // Samples in state "2" for this project and user are the flagged ones. If the
            // project's errata flag is 1, each is set back to state "1" and its SAMPLEID is added
            // to the message; for example S1 and S7 give "(S1,S7)".
            List<SampleSqlData> isErrataDatas = DataSupport.where("state = ? and PROJECTID = ? and USER = ? ",
                    "2", app.projectData.getPROJECTID(), app.USER).find(SampleSqlData.class);
            if (isErrataDatas.size() > 0) {
                List<ProjectSQLData> projectSQLDatas = DataSupport.where("PROJECTID = ? and USER = ?",
                        app.projectData.getPROJECTID(), app.USER).find(ProjectSQLData.class);
                // The errata flag comes from the first stored ProjectSQLData row for this project
                // and user, and falls back to app.projectData.getCHECK() when no row exists.
                int check = app.projectData.getCHECK();
                if (projectSQLDatas.size() > 0) {
                    check = projectSQLDatas.get(0).getErrata();
                }
                if (check == 1) {
                    StringBuffer sb = new StringBuffer();
                    for (SampleSqlData tempData : isErrataDatas) {
                        ContentValues values = new ContentValues();
                        values.put("state", "1");
                        DataSupport.update(SampleSqlData.class, values, tempData.getId());
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(tempData.getSAMPLEID());
                    }
                    // isHideCancel true leaves only the confirm button, which just dismisses the
                    // popup through popupClickListener.
                    showPop("样本异常",
                            "检测到提交的样本(" + sb.toString() + ")出现异常,请打开【执行中】页面,重新做题,再次提交样本!",
                            true);
                }
            }
        } catch (Exception e) {
            // Any exception in this check, including one from a null app.projectData, is printed,
            // and the tab still switches below.
            e.printStackTrace();
        }
        type = 1;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // hideFragments hides every fragment already created and re-enables all tabs in the same
        // transaction; the chosen fragment is then added on first use, tagged with its class name,
        // or shown.
        hideFragments(transaction);
        if (sampleFragment == null) {
            sampleFragment = new SampleFragment();
            transaction.add(R.id.fragmentLayout, sampleFragment,
                    sampleFragment.getClass().getName());
            transaction.commit();
        } else {
            transaction.show(sampleFragment);
            transaction.commit();
        }
        // Disabling the current tab makes a second tap on it do nothing until another tab is
        // chosen.
        sampleTextView.setEnabled(false);
    }

    /**
     * 作业
     */
    private void clickWorkOrder() {
        // Uses the same hide, add-or-show and disable steps as clickSample, without any pre-check.
        type = 2;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (workOrderFragment == null) {
            workOrderFragment = new TaskFragment();
            transaction.add(R.id.fragmentLayout, workOrderFragment,
                    workOrderFragment.getClass().getName());
            transaction.commit();
        } else {
            transaction.show(workOrderFragment);
            transaction.commit();
        }
        taskTextView.setEnabled(false);
    }

    /**
     * 上传
     */
    private void clickUpload(boolean autoUpload,String NOTICEID,ArrayList<String> sampleIDs) {
        // Called with autoUpload false from a tab tap and with true from the upload prompt or an
        // upload broadcast. NOTICEID may be empty and sampleIDs may be null; both are passed
        // unchanged to upLoadFragment.upLoadNow.
        type = 3;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (upLoadFragment == null) {
            upLoadFragment = new UpLoadFragment();
            transaction.add(R.id.fragmentLayout, upLoadFragment,
                    upLoadFragment.getClass().getName());
            // commitAllowingStateLoss is used because this can run from a broadcast after
            // onSaveInstanceState, where commit() throws IllegalStateException.
            transaction.commitAllowingStateLoss();
        } else {
            transaction.show(upLoadFragment);
            transaction.commitAllowingStateLoss();
        }
        uploadTextView.setEnabled(false);
        // 如果需要进行上传的处理的话
        if (autoUpload) {
            // 使用延迟是为了页面能够显现出来，页面显现出来后才有数据刷新顶部的UI
            // 处理被动的上传
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // upLoadFragment is non-null here, because the code above assigned it before
                    // the delay started.
                    upLoadFragment.upLoadNow(NOTICEID,sampleIDs);
                }
            }, 200);
        }
    }

    /**
     * 通告
     */
    private void clickNotice() {
        LogUtils.logD(TAG, "clickNotice");
        // Also called at the end of onCreate, so the notice tab is the first page shown.
        type = 4;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (noticeFragment == null) {
            noticeFragment = new NoticeFragment();
            transaction.add(R.id.fragmentLayout, noticeFragment,
                    noticeFragment.getClass().getName());
            transaction.commit();
        } else {
            transaction.show(noticeFragment);
            transaction.commit();
            // A notice fragment that is shown again is refreshed at once, rather than waiting for
            // the next poll tick.
            noticeFragment.onRefresh();
        }
        noticeTextView.setEnabled(false);
    }

    /**
     * 设置
     */
    private void clickSystem() {
        // Uses the same hide, add-or-show and disable steps as the other tabs.
        type = 5;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (systemFragment == null) {
            systemFragment = new SystemFragment();
            transaction.add(R.id.fragmentLayout, systemFragment,
                    systemFragment.getClass().getName());
            transaction.commit();
        } else {
            transaction.show(systemFragment);
            transaction.commit();
        }
        systemTextView.setEnabled(false);
    }


    /**
     * 隐藏Fragment
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; a null one was never added to the
        // transaction's manager.
        if (sampleFragment != null) {
            transaction.hide(sampleFragment);
        }
        if (workOrderFragment != null) {
            transaction.hide(workOrderFragment);
        }
        if (upLoadFragment != null) {
            transaction.hide(upLoadFragment);
        }
        if (noticeFragment != null) {
            transaction.hide(noticeFragment);
        }
        if (systemFragment != null) {
            transaction.hide(systemFragment);
        }
        // Re-enabling every tab here lets the caller disable just the newly selected one.
        setAllEnabled();
    }

    /**
     * 底部按钮全部恢复可点击
     */
    private void setAllEnabled() {
        sampleTextView.setEnabled(true);
        taskTextView.setEnabled(true);
        uploadTextView.setEnabled(true);
        noticeTextView.setEnabled(true);
        systemTextView.setEnabled(true);
    }

    /**
     * 循环显示未读状态
     */
    private void cycleUnRead() {
        // A plain thread that, while isCycle is true, posts one update to the UI thread each
        // second: the unread badge, then a sample list refresh and a notice list refresh for
        // fragments that exist. The posted work touches views, so it runs on the main thread; the
        // background thread itself only sleeps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCycle) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getUnReadNotice();
                            if (sampleFragment != null) {
                                sampleFragment.refresh();
                            }
                            if (noticeFragment != null) {
                                noticeFragment.onRefresh();
                            }
                        }
                    });
                    try {
                        // An interrupt only prints the stack trace, and the loop keeps going while
                        // isCycle stays true.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 判断有无未读取通告
     */
    private void getUnReadNotice() {
        // Unread means isDown = "0" for the current project and user. Only the count is used, not
        // the order. Nothing is done while app.projectData is null.
        if (app.projectData == null) {
            return;
        }
        List<NoticeSqlData> sqlDatas = DataSupport.where("PROJECTID = ? and USER = ? and isDown = ?",
                app.projectData.getPROJECTID(), app.USER, "0")
                .order("id desc").find(NoticeSqlData.class);
        // Any matching row shows the badge and none hides it; the ordering has no effect on the
        // result.
        if (sqlDatas.size() > 0) {
            unReadImageView.setVisibility(View.VISIBLE);
        } else {
            unReadImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取通告列表，并逐条获取通告内容
     */
    private void GETNOTICELIST() {
        String projectId = "";
        // Without a current project no request can be built, so the user is sent back to login and
        // this activity finishes.
        if (app.projectData == null) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        } else {
            projectId = app.projectData.getPROJECTID();
        }
        // The token read once here is used both as the TOKEN parameter and inside AUTH, so the two
        // match for this request.
        int token = app.getTOKEN();
        HttpUtils httpUtils = new HttpUtils();
        // Cookies held in the application's store go with this request.
        httpUtils.configCookieStore(app.cookieStore);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("USER", app.USER);
        params.addQueryStringParameter("TOKEN", token + "");
        params.addQueryStringParameter("CHECK", app.CHECK);
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd);
        params.addQueryStringParameter("AUTH", AUTH);
        params.addQueryStringParameter("PROJECTID", projectId);
        // The callback runs later. onFailure is empty, so a failed fetch leaves the local notices
        // unchanged until another fetch.
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.GETNOTICELIST(), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.logD(TAG, responseInfo.result);
                        Header retCode_header = responseInfo
                                .getFirstHeader("RETCODE");
                        // 9000完成 其他为错误代码请查阅状态代码表
                        String retCode = retCode_header.getValue();
                        LogUtils.logD(TAG, "retCode = " + retCode);
                        // 检查返回码
                        if (!CheckUtils.checkRetCode(app, MainActivity.this, retCode)) {
                            return;
                        }
                        try {
                            // Only code 3000 carries a notice list; any other accepted code ends
                            // processing here.
                            if (retCode.equals("3000")) {
                                // {"NOTICE":[]}
                                JSONObject jo = new JSONObject(responseInfo.result);
                                final JSONArray jsonArray = jo.getJSONArray("NOTICE");
                                // 逐条获取通告内容，然后上传样本状态
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Notices are fetched one at a time in list order. A false
                                        // return, meaning login is needed, stops the loop, and an
                                        // entry that fails to read as a string is skipped.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            try {
                                                if (!GETNOTICETEXT(jsonArray.getString(i))) {
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Sample statuses are uploaded after the loop, whether it
                                        // ran to the end or stopped early.
                                        http_UploadStatus();
                                    }
                                }).start();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * 上传样本状态<br/>
     *
     * @return int :0-要重登、1-成功、2-失败、4-执行网络（不包括业务代码）<br/>
     */
    private int http_UploadStatus() {
        // Posts the local state of every downloaded sample (isDown = 1) for the current project
        // and user. It returns 1 when there is nothing to send or the server answers 9000, 0 when
        // a 200 response asks for login, 2 for any other code or an exception, and 4 when there is
        // no result or a non-200 response.
        String retCode = "";
        int token = app.getTOKEN();
        // The upload URL carries USER, TOKEN, CHECK and the AUTH signature built from the same
        // token.
        String upLoadUri = Urls.EXEAPP_UPLOADFWYSAMPLESTATUS(app.USER, token
                + "", app.CHECK, MD5Utils.getAUTH(app.CHECK, app.USER,
                token, app.pwd));
        try {
            StringBuilder samples = new StringBuilder();
            List<SampleSqlData> sampleSqlDatas = DataSupport
                    .where("PROJECTID = ? and USER = ? and isDown = 1",
                            app.projectData.getPROJECTID(), app.USER)
                    .find(SampleSqlData.class);
            // With no downloaded samples no request is sent at all, and the result counts as
            // success.
            if (sampleSqlDatas.size() == 0) {
                return 1;
            }
            int i = 0;
            // 组合所需要上传的样本状态
            for (SampleSqlData sampleSQLData : sampleSqlDatas) {
                String SampleID = sampleSQLData.getSAMPLEID();
                String DateTime = sampleSQLData.getTime();
                String Status = sampleSQLData.getState() + "";
                if (i == 0) {
                    samples.append(String.format("{\"SAMPLEID\":\"%s\",\"STATUS\":\"%s\",\"DATETIME\":\"%s\"}",
                            SampleID, Status, DateTime));
                } else {
                    samples.append(String.format(",{\"SAMPLEID\":\"%s\",\"STATUS\":\"%s\",\"DATETIME\":\"%s\"}",
                            SampleID, Status, DateTime));
                }
                i++;
            }
            ResultStatusData resultData = NetThread.submitPostData(
                    upLoadUri,
                    String.format(
                            "{\"PROJECTID\":\"%s\",\"SAMPLES\":[%s]}",
                            app.projectData.getPROJECTID(),
                            samples.toString()));
            if (resultData == null) {
                return 4;
            }
            if (resultData.getResponseCode() == 200) {
                if (resultData.isNeedLogin()) {
                    return 0;
                } else {
                    retCode = resultData.getRetCode();
                    if (!retCode.equals("9000")) {
                        return 2;
                    }
                }
            } else {
                return 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
        LogUtils.logI("isorc_global_tag", ">>>>样本状态上传成功!!");
        return 1;
    }

    /**
     * 具体项目的通告信息
     *
     * @param NOTICEID 通告ID
     * @return 需要重新登陆时返回false
     */
    private boolean GETNOTICETEXT(String NOTICEID) {
        // Runs on the background thread started in GETNOTICELIST. It returns false only when the
        // server asks for login; every other outcome returns true, so the caller moves on to the
        // next notice.
        LogUtils.logD(TAG, "NOTICEID = " + NOTICEID);
        // A notice already stored for this project and user is not fetched again. Only notices
        // saved further below count, so failed fetches and the delete types 5 to 8 are requested
        // again whenever a later list still names them.
        List<NoticeSqlData> sqlDatas = DataSupport
                .where("NOTICEID = ? and PROJECTID = ? and USER = ?", NOTICEID, app.projectData.getPROJECTID(),
                        app.USER)
                .find(NoticeSqlData.class);
        if (sqlDatas.size() > 0) {
            // 说明已存在，那么需要跳过并且退出该方法
            return true;
        }
        int token = app.getTOKEN();
        ResultStatusData resultData = NetThread.GetData(Urls.GETNOTICETEXT(
                app.USER, token + "", app.CHECK,
                MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
                NOTICEID, app.projectData.getPROJECTID()));
        // No result, a non-200 response or a code other than 3000 stores nothing for this notice.
        if (resultData == null) {
            return true;
        }
        if (resultData.getResponseCode() == 200) {
            if (resultData.isNeedLogin()) {
                // Opening login has to happen on the UI thread; the false return then stops the
                // caller's loop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                return false;
            } else {
                String retCode = resultData.getRetCode();
                if (retCode.equals("3000")) {
                    // The data field is parsed as NoticeData. NOTICEID is copied into it because
                    // NOTICEREPORT later reads the ID from this object.
                    NoticeData noticeData = gson.fromJson(resultData.getData(),
                            NoticeData.class);
                    if (noticeData != null) {
                        noticeData.setNOTICEID(NOTICEID);
                        // Types 5, 6, 7 and 8 delete local projects, samples, tasks and QC entries
                        // and are not saved as notices. Any other non-null type is saved as
                        // unread, and a null type is ignored.
                        if (noticeData.getTYPE() != null && noticeData.getTYPE().equals("5")) {// 删除项目
                            deleteProject(noticeData);
                        } else if (noticeData.getTYPE() != null && noticeData.getTYPE().equals("6")) {// 删除样本
                            deleteSample(noticeData);
                        } else if (noticeData.getTYPE() != null && noticeData.getTYPE().equals("7")) {// 删除作业
                            deleteTask(noticeData);
                        } else if (noticeData.getTYPE() != null && noticeData.getTYPE().equals("8")) {// 删除质控
                            deleteQC(noticeData);
                        } else if (noticeData.getTYPE() != null) {
                            // setDown(false) is what getUnReadNotice's isDown = "0" query counts
                            // as unread. Content keeps the raw JSON, which getDownNotice later
                            // parses again.
                            NoticeSqlData noticeSqlData = new NoticeSqlData();
                            noticeSqlData.setUSER(app.USER);
                            noticeSqlData.setPROJECTID(app.projectData.getPROJECTID());
                            noticeSqlData.setContent(resultData.getData());
                            noticeSqlData.setDown(false);
                            noticeSqlData.setNOTICEID(NOTICEID);
                            noticeSqlData.setTYPE(noticeData.getTYPE());
                            noticeSqlData.setTime(TimeUtils.getNowTime());
                            noticeSqlData.save();
                            // 处理上传通告
                            dealUploadNotice(noticeData);
                            // The badge is updated on the UI thread right after saving, and once
                            // more together with a list refresh when the notice fragment exists.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getUnReadNotice();
                                }
                            });
                            if (noticeFragment != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noticeFragment.onRefresh();
                                        getUnReadNotice();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    LogUtils.logD(TAG, "GETNOTICETEXT 失败");
                    return true;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * 剔除需要被重新上传的样本<br/>
     * 当通告是3的时候。<br/>
     *
     * @param noticeData
     */
    private void dealUploadNotice(NoticeData noticeData) {
        // 通告类型为3表示需要重新上传
        if (noticeData.getTYPE().equals("3")) {
            // Type 3 lists sample IDs that must be sent again. For each ID, only an uploaded
            // sample (state 4) is touched: its first matching row goes back to state 3 with
            // isUpload false and an empty upLoadSrc. IDs with no such row are skipped.
            if (noticeData.getID() != null && noticeData.getID().size() > 0) {
                for (String sampleId : noticeData.getID()) {
                    List<SampleSqlData> sampleSqlDatas = DataSupport
                            .where("PROJECTID = ? and SAMPLEID = ? and USER = ? and state = 4",
                                    app.projectData.getPROJECTID(), sampleId, app.USER)
                            .find(SampleSqlData.class);
                    if (sampleSqlDatas.size() > 0) {
                        LogUtils.logD(TAG, "已上传样本" + sampleId + "需要重新上传");
                        // 重置样本的上传状态
                        ContentValues values = new ContentValues();
                        values.put("state", 3);
                        values.put("isUpload", false);
                        values.put("upLoadSrc", "");
                        DataSupport.update(SampleSqlData.class, values, sampleSqlDatas.get(0).getId());
                    }
                }
            }
        }
    }

    /**
     * 删除项目<br/>
     * 删除本地数据库中的项目记录以及SDCard上对应的项目文件夹
     */
    private void deleteProject(NoticeData noticeData) {
        // 告知服务器：已收到通告，并开始业务处理
        NOTICEREPORT(noticeData, "2");
        // 当前项目是否被删除，如果被删除了，需要进行重新登陆
        boolean isThisProjectDelete = false;
        // For each listed project, this user's rows are deleted. If nothing matched, the project's
        // folder is left alone and the loop moves on; deleting the current project sets a flag
        // that is acted on after the loop.
        for (String PROJECTID : noticeData.getID()) {
            try {
                // projectSQLData中包含了PROJECTID、USER
                int efect = DataSupport.deleteAll(ProjectSQLData.class, "projectId = ? and USER = ?",
                        PROJECTID, app.USER);
                LogUtils.logD(TAG, "删除了projectId = " + PROJECTID + " , 删除状态：" + efect);
                // efect is the number of deleted rows; 0 means this user had no such project
                // stored locally.
                if (efect != 0) {
                    if (PROJECTID.equals(app.projectData.getPROJECTID())) {
                        isThisProjectDelete = true;
                    }
                } else {
                    continue;
                }
                // 删除sdcard上的内容
                LogUtils.logD(TAG, "删除文件夹");
                LogUtils.logD(TAG, SDUtils.getPROJECTDiskDir(this, PROJECTID));
                SDUtils.delFolder(SDUtils
                        .getPROJECTDiskDir(this, PROJECTID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 告知服务器：业务处理完成
        NOTICEREPORT(noticeData, "3");
        // Losing the current project ends the session: a toast appears, then login opens. Both are
        // posted to the UI thread because this runs on the notice thread.
        if (isThisProjectDelete) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.project_delete, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * 删除样本<br/>
     * 删除的时候除了删除图片文件夹外，还需要上报给服务器已删除
     */
    private void deleteSample(NoticeData noticeData) {
        // 告知服务器：已收到通告，并开始业务处理
        NOTICEREPORT(noticeData, "2");
        // Unlike deleteProject, this deletes the sample folder even when no row matched, and it
        // posts one refresh per sample ID.
        for (String sampleId : noticeData.getID()) {
            try {
                int efect = DataSupport.deleteAll(SampleSqlData.class, "USER = ? and SAMPLEID = ? and PROJECTID = ?", app.USER, sampleId, app.projectData.getPROJECTID());
                LogUtils.logD(TAG, "删除了SAMPLEID = " + sampleId + " , 删除状态：" + efect);
                // 删除sdcard上的内容
                SDUtils.delFolder(SDUtils.getSAMPLEDiskDir(this, sampleId));
                // 刷新sampleFragment
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // sampleFragment is null if the sample tab was never opened, and the catch
                        // absorbs that case.
                        try {
                            sampleFragment.refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 告知服务器：业务处理完成
        NOTICEREPORT(noticeData, "3");
    }

    /**
     * 删除作业<br/>
     */
    private void deleteTask(NoticeData noticeData) {
        // 告知服务器：已收到通告，并开始业务处理
        NOTICEREPORT(noticeData, "2");
        // Rows and folders are removed for each task ID. The task fragment is refreshed once after
        // the final report, by calling its onResume directly, and only if the task tab has been
        // opened.
        for (String taskId : noticeData.getID()) {
            try {
                int efect = DataSupport
                        .deleteAll(TaskSqlData.class, "USER = ? and TASKID = ? and PROJECTID = ?", app.USER, taskId, app.projectData.getPROJECTID());
                LogUtils.logD(TAG, "删除了taskID = " + taskId + " , 删除状态：" + efect);
                // 删除sdcard上的内容
                SDUtils.delFolder(SDUtils.getTASKDiskDir(this, taskId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 告知服务器：业务处理完成
        NOTICEREPORT(noticeData, "3");
        // 刷新作业Fragment
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (workOrderFragment != null) {
                    workOrderFragment.onResume();
                }
            }
        });
    }

    /**
     * 删除质检<br/>
     * 删除的时候除了删除图片文件夹外，还需要上报给服务器已删除
     */
    private void deleteQC(NoticeData noticeData) {
        // 告知服务器：已收到通告，并开始业务处理
        NOTICEREPORT(noticeData, "2");
        // Works like deleteTask but is keyed on QUESTIONID, and no refresh follows.
        for (String questionId : noticeData.getID()) {
            try {
                DataSupport
                        .deleteAll(QcSqlData.class, "USER = ? and QUESTIONID = ? and PROJECTID = ?", app.USER, questionId, app.projectData.getPROJECTID());
                // 删除sdcard上的内容
                SDUtils.delFolder(SDUtils.getQCDiskDir(this, questionId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 告知服务器：业务处理完成
        NOTICEREPORT(noticeData, "3");
    }

    /**
     * 告知服务器通告的处理状态
     */
    private ResultStatusData NOTICEREPORT(NoticeData noticeData, String STATUS) {
        // Sends the processing STATUS for one notice, signed with a freshly read token. Every
        // branch below returns resultData itself, or null when there was no result, so callers get
        // the raw outcome whatever the code.
        int token = app.getTOKEN();
        ResultStatusData resultData = NetThread.GetData(Urls.NOTICEREPORT(
                app.USER, token + "", app.CHECK,
                MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd),
                app.projectData.getPROJECTID(), noticeData.getNOTICEID(),
                STATUS));
        if (resultData == null) {
            return resultData;
        } else {
            if (resultData.getResponseCode() == 200) {
                if (resultData.isNeedLogin()) {
                    return resultData;
                } else {
                    String retCode = resultData.getRetCode();
                    if (retCode.equals("5000")) {// 签收成功
                        return resultData;
                    } else {
                        return resultData;
                    }
                }
            } else {
                return resultData;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always asks before finishing. With downloads still queued in
        // app.downNoticeDatas, the message warns about them instead of the plain exit text.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (app.downNoticeDatas.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.note);
                builder.setMessage(R.string.downing);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.note);
                builder.setMessage(R.string.drop_out);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        }
        // false is returned for every key, including back, and super.onKeyDown is never called;
        // the activity finishes through the dialog's confirm button.
        return false;
    }

    /**
     * Registers the app-action receiver for six actions and the connectivity receiver; onDestroy
     * unregisters both.
     */
    private void setBroadcastReceiver() {
        // 登陆广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvenix.iscore.action.login");
        intentFilter.addAction("com.alvenix.iscore.action.upload");
        intentFilter.addAction("com.alvenix.iscore.action.down.interrupt");
        intentFilter.addAction("com.alvenix.iscore.action.upload.interrupt");
        intentFilter.addAction("com.alvenix.iscore.action.notice.down");
        intentFilter.addAction("ACTION_MAIN_GETNOTICELIST");
        registerReceiver(myBroadcastReceiver, intentFilter);
        // 是否使用流量的广播
        IntentFilter mintentFilter = new IntentFilter();
        mintentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, mintentFilter);
    }

    /**
     * Dispatches the app's own broadcasts by action; each action has exactly one branch.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到service里登录状态为需要重新登录的广播
            if (intent.getAction().equals("com.alvenix.iscore.action.login")) {
                LogUtils.logD(TAG, "收到service里需要登录的广播");
                // Uses the same retCode lookup and fallback as onNewIntent with mark 0, then
                // always goes to login.
                String retCode = intent.getStringExtra("retCode");
                if (!TextUtils.isEmpty(retCode)) {
                    Iterator<StatusData> iterator = app.statusDatas.iterator();
                    while (iterator.hasNext()) {
                        StatusData obj = iterator.next();
                        if (obj.getStatusCode().equals(retCode)) {
                            Toast.makeText(MainActivity.this, obj.getStatusInfo(), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.status_5, Toast.LENGTH_LONG).show();
                }
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else if (intent.getAction().equals("com.alvenix.iscore.action.upload")) {// 接收上传文件广播
                LogUtils.logD(TAG, "上传文件广播");
                // A missing or empty NOTICEID is passed on as an empty string; sampleIDs may be
                // null and is passed on as it is.
                String NOTICEID = intent.getStringExtra("NOTICEID");
                ArrayList<String> sampleIDs = intent.getStringArrayListExtra("sampleIDs");
                if (TextUtils.isEmpty(NOTICEID)) {
                    clickUpload(true, "", sampleIDs);
                } else {
                    clickUpload(true, NOTICEID,sampleIDs);
                }
            } else if (intent.getAction().equals(
                    "com.alvenix.iscore.action.down.interrupt")) {// 断开
                // An interrupted download or upload shows only a one-button notice; nothing is
                // restarted here.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.this);
                builder.setTitle(R.string.note);
                builder.setMessage(R.string.net_disconnect_download_stopped);
                builder.setNegativeButton(R.string.sure, null);
                builder.create().show();
            } else if (intent.getAction().equals(
                    "com.alvenix.iscore.action.upload.interrupt")) {// 断开
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.this);
                builder.setTitle(R.string.note);
                builder.setMessage(R.string.net_disconnect_upload_stopped);
                builder.setNegativeButton(R.string.sure, null);
                builder.create().show();
            } else if (intent.getAction().equals("com.alvenix.iscore.action.notice.down")) {
                // The notice.down action updates the badge and the notice list at once, rather
                // than waiting for the poll.
                getUnReadNotice();
                if (noticeFragment != null) {
                    noticeFragment.onRefresh();
                }
            } else if (intent.getAction().equals("ACTION_MAIN_GETNOTICELIST")) {
                // Fetches the notice list again, with the same check for a null project, which
                // falls back to login.
                GETNOTICELIST();
            }
        }
    }

    private void showUpLoadNote() {
        // 根据网络类型提示是否继续上传
        if (NetUtils.isConnect(MainActivity.this)) {
            List<AccountData> accountDatas = DataSupport.where("USER = ?", app.USER).find(AccountData.class);
            if (accountDatas.size() > 0) {
                if (accountDatas.get(0).isNeedUpLoadNote()) {
                    if (NetUtils.isWifi(MainActivity.this)) {
                        showPop(getString(R.string.wifi_continue_upload));
                    } else {
                        showPop(getString(R.string.not_wifi_continue_upload));
                    }
                }
            }
        } else {
            LogUtils.logD(TAG, "网络连接未打开。");
        }
    }

    /**
     * Builds a full-screen popup from pop_upload_note whose sure and cancel buttons go through
     * onClickListener to sureUpLoadNote and cancelUpLoadNote.
     */
    private void showPop(String note) {
        View contentView = LayoutInflater.from(MainActivity.this).inflate(
                R.layout.pop_upload_note, null);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置背景后点击外部才能消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // sampleTextView only supplies the window for the popup; Gravity.CENTER with offsets of 0
        // places it in the middle of the screen.
        popupWindow.showAtLocation(sampleTextView, Gravity.CENTER, 0, 0);
        TextView noteTextView = (TextView) contentView.findViewById(R.id.noteTextView);
        noteTextView.setText(note);
        Button sureButton = (Button) contentView.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(onClickListener);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);
    }

    /**
     * Builds a general full-screen confirm popup whose buttons use popupClickListener and only
     * close it; isHideCancel true leaves a single button.
     */
    private void showPop(String title, String note, Boolean isHideCancel) {
        View contentView = LayoutInflater.from(MainActivity.this).inflate(
                R.layout.pop_alert_confirm, null);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置背景后点击外部才能消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(sampleTextView, Gravity.CENTER, 0, 0);
        TextView noteTitleTextView = (TextView) contentView.findViewById(R.id.noteTitleTextView);
        noteTitleTextView.setText(title);
        TextView noteTextView = (TextView) contentView.findViewById(R.id.noteTextView);
        noteTextView.setText(note);
        Button sureButton = (Button) contentView.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(popupClickListener);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(popupClickListener);
        if (isHideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons dismiss popupWindow, which is the last popup shown, and do nothing else.
     */
    View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
     * 用户选择稍后上传，那么点击取消
     */
    private void cancelUpLoadNote() {
        // Choosing later still clears the prompt flag, and no upload starts.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        saveNeedUpLoad();
    }

    /**
     * 用户选择立即上传，保存这个动作并开始上传
     */
    private void sureUpLoadNote() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        saveNeedUpLoad();
        // Switches to the upload tab and starts an upload 200 ms later, with no notice ID and a
        // null sample list.
        clickUpload(true, "", null);
    }

    private void saveNeedUpLoad() {
        // 这里就是下次用户重新登陆，那么上传不再提示
        List<AccountData> accountDatas = DataSupport.where("USER = ?", app.USER).find(AccountData.class);
        if (accountDatas.size() > 0) {
            // 那么再也不需要再次出现
            ContentValues values = new ContentValues();
            values.put("isNeedUpLoadNote", false);
            DataSupport.update(AccountData.class, values, accountDatas.get(0).getId());
        }
    }

    /**
     * sd卡容量弹窗
     */
    private void getSDAvailableSize() {
        try {
            // Space is checked only when external storage is mounted; any error is printed, and no
            // popup appears.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long availCount = sf.getAvailableBlocks();
                // Integer division floors to whole GiB, so anything under one full GiB counts as
                // 0. For example, 200,000 free blocks of 4,096 bytes make 819,200,000 bytes, which
                // becomes 800,000, then 781, then 0, which is below SD_NOTE_SIZE of 1, so the
                // popup shows.
                long SDSize = availCount * blockSize / 1024 / 1024 / 1024;
                if (SDSize < SD_NOTE_SIZE) {
                    View contentView = LayoutInflater.from(MainActivity.this).inflate(
                            R.layout.pop_sd_note_size, null);

                    popupWindow = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, false);
                    sdPopupWindow = popupWindow;
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // 设置背景后点击外部才能消失
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation(sampleTextView, Gravity.CENTER, 0, 0);
                    TextView noteTextView = (TextView) contentView
                            .findViewById(R.id.noteTextView);
                    // The not_sd text is filled in with the threshold SD_NOTE_SIZE, not with the
                    // measured size.
                    noteTextView.setText(String.format(
                            getString(R.string.not_sd), SD_NOTE_SIZE));
                    Button sureSdButton = (Button) contentView
                            .findViewById(R.id.sureSdButton);
                    sureSdButton.setOnClickListener(onClickListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 继续上次未完成的下载：将未下载完的通告交给DownService进行处理
     */
    private void getDownNotice() {
        // Resumes downloads saved for this user: the downNotice field of the first AccountData row
        // holds local NoticeSqlData ids separated by commas.
        List<AccountData> accountDatas = DataSupport.where("USER = ?",
                app.USER).find(AccountData.class);
        if (accountDatas.size() > 0) {
            final String notices = accountDatas.get(0).getDownNotice();
            LogUtils.logD(TAG, "notices = " + notices);
            if (!TextUtils.isEmpty(notices)) {
                String message = "";
                if (NetUtils.isWifi(MainActivity.this)) {
                    message = getString(R.string.wifi_continue_down);
                } else {
                    message = getString(R.string.not_wifi_continue_down);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.note);
                builder.setMessage(message);
                // The dialog's only button is this one; closing it any other way starts nothing.
                builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty pieces are skipped, so "12,,15" yields ids 12 and 15; an id with
                        // no matching row is dropped.
                        String noticeArray[] = notices.split(",");
                        DownNoticeData downNoticeData = null;
                        for (int i = 0; i < noticeArray.length; i++) {
                            if (!TextUtils.isEmpty(noticeArray[i])) {
                                List<NoticeSqlData> sqlDatas = DataSupport
                                        .where("id = ?",
                                                noticeArray[i]).find(NoticeSqlData.class);
                                if (sqlDatas.size() > 0) {
                                    // Each notice is rebuilt from its stored JSON, then given the
                                    // row's id, read flag, NOTICEID, TYPE and time.
                                    NoticeData data = gson.fromJson(
                                            sqlDatas.get(0).getContent(),
                                            NoticeData.class);
                                    data.setId(sqlDatas.get(0).getId());
                                    data.setDown(sqlDatas.get(0).isDown());
                                    data.setNOTICEID(sqlDatas.get(0).getNOTICEID());
                                    data.setTYPE(sqlDatas.get(0).getTYPE());
                                    data.setTime(sqlDatas.get(0).getTime());
                                    downNoticeData = new DownNoticeData();
                                    downNoticeData.setNoticeData(data);
                                    // Entries join app.downNoticeDatas, which onKeyDown and the
                                    // connectivity receiver check. The service is started even
                                    // when no id matched a row.
                                    app.downNoticeDatas.add(downNoticeData);
                                }
                            }
                        }
                        Intent intent = new Intent(MainActivity.this, DownService.class);
                        startService(intent);
                    }
                });
                builder.create().show();
            }
        }
    }
}
