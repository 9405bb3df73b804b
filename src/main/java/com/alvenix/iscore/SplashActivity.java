/*
 * Launch screen that waits two seconds and then decides where the app starts. If Const.isQCDebug
 * is set, it builds a fixed test project and opens AnswerActivity directly. If auto-login is off,
 * it opens the login screen. Otherwise it logs in automatically with the most recent AccountData
 * row. With a network connection that login is replayed against the server, and the returned
 * project settings are kept in AppApplication and upserted into the local ProjectSQLData table.
 * Without one, the cached account and project row are reused for up to 24 hours after the last
 * online login. Before the delay starts, the status table shared through AppApplication is
 * rebuilt, and on the first launch the app's base disk directory is deleted.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvenix.data.AccountData;
import com.alvenix.data.ProjectData;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.StatusData;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.Const;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.SpUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.ToastErrorUtils;
import com.alvenix.utils.Urls;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * @Project iscore
 * @Package com.alvenix.iscore
 * @FileName SplashActivity
 * @Describe:启动页
 */
public class SplashActivity extends Activity {

    /**
     * Root layout whose background is set to the splash image in initUI.
     */
    RelativeLayout bgLayout;

    Gson gson = new Gson();

    /**
     * Application object shared by all screens; this activity fills its USER, pwd, CHECK, token,
     * projectData and statusDatas fields so that later activities can read them.
     */
    AppApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // initUI runs before initValue, and initValue only schedules the routing, so onCreate
        // returns at once while the two-second delay runs.
        initUI();
        initValue();
        // sp_remark is empty only until the line below writes it, so the base disk directory is
        // deleted on the first launch and again only if the preferences are cleared.
        if(TextUtils.isEmpty(SpUtils.getStringSp(SplashActivity.this, "sp_remark"))){
            SDUtils.delFolder(SDUtils.getBaseDiskDir(this));
        }
        SpUtils.setStringSp(SplashActivity.this, "sp_remark", "remark");
    }

    public void initUI() {
        bgLayout = (RelativeLayout) findViewById(R.id.bgLayout);
        bgLayout.setBackgroundResource(R.drawable.splash);
    }

    /**
     * The Handler is created on the main thread here, so the posted Runnable also runs on the UI
     * thread 2000 ms later, where starting activities is allowed; setStatusData has already filled
     * app.statusDatas by then.
     */
    public void initValue() {
        app = (AppApplication) getApplication();
        setStatusData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Debug shortcut: fakes a logged-in user and a project with fixed settings, then
                // opens AnswerActivity with a sample record, skipping login completely; unlike the
                // other branches it does not finish this activity.
                if (Const.isQCDebug) {
                    ProjectData projectData = new ProjectData();
                    projectData.setCHECK(0);
                    projectData.setJUMPCOUNT(1000);
                    projectData.setPICRESOLUTION(3);
                    projectData.setPROJECTID("p_test");
                    projectData.setPROJECTNAME("test");
                    projectData.setRECODETIME(200);
                    projectData.setVIDEORESOLUTION(0);
                    projectData.setVIDEOTIME(200);
                    projectData.setIsManualPosition("1");
                    app.USER = "u_test";
                    app.projectData = projectData;
                    Intent intent = new Intent(SplashActivity.this, AnswerActivity.class);
                    SampleSqlData sampleSqlData = new SampleSqlData();
                    sampleSqlData.setId(11);
                    sampleSqlData.setSAMPLEID("s_123");
                    intent.putExtra("data", sampleSqlData);
                    startActivity(intent);
                    return;
                }
                //判断是否显示密码页面
                boolean autoLogin = SpUtils.getBooleanSp(SplashActivity.this, "autoLogin");
                // With auto-login on, connectivity chooses the path: offline reuses cached data,
                // online asks the server again.
                if (autoLogin) {
                    //自动登录
                    if (!NetUtils.isConnect(SplashActivity.this)) {//离线
                        autoOfflineLogin();
                    } else {
                        autoLogin();
                    }
                } else {
                    // The splash is finished after each hand-off so that the back key does not
                    // return to it.
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * Logs in from local data only. It takes the newest AccountData and rejects it once its last
     * online login is more than 24 hours old. It then rebuilds ProjectData from the ProjectSQLData
     * row stored for that user and project. Every failure path falls back to LoginActivity.
     */
    private void autoOfflineLogin() {
        //离线登录
        boolean overTime = false;
        AccountData accountData = getLastLogin();
        if (accountData != null) {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; an online login 25 hours
            // ago gives 90,000,000 ms, above the limit, so overTime is true and the user must log
            // in online.
            overTime = (System.currentTimeMillis() - accountData.getOnLineLoginTime()) > 24 * 60 * 60 * 1000;
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
            return;
        }
        //离线登录过期
        if (overTime) {
            Toast.makeText(SplashActivity.this, R.string.off_login_timeout, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
            return;
        } else {
            app.USER = accountData.getUSER();
            app.pwd = accountData.getPwd();
            app.CHECK = accountData.getCode();
            app.setToken(accountData.getTOKEN());
            // This matches the USER and project id that saveInDB writes, so only a project cached
            // by an earlier online login can be found here; with several matches the first one is
            // used.
            List<ProjectSQLData> projectSQLDatas = DataSupport.where("USER = ? and projectId = ?", app.USER, accountData.getPROJECTID()).find(ProjectSQLData.class);
            if (projectSQLDatas.size() == 0) {
                Toast.makeText(SplashActivity.this, R.string.project_null, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
                return;
            }
            ProjectSQLData sqlData = projectSQLDatas.get(0);
            ProjectData projectData = new ProjectData();
            // The stored errata column feeds CHECK, the reverse of the mapping in saveInDB; both
            // places must change together when a project setting is added.
            projectData.setCHECK(sqlData.getErrata());
            projectData.setJUMPCOUNT(sqlData.getJumpCount());
            projectData.setPICRESOLUTION(sqlData.getPicResolution());
            projectData.setPROJECTID(sqlData.getProjectId());
            projectData.setPROJECTNAME(sqlData.getProjectName());
            projectData.setRECODETIME(sqlData.getRecodeTime());
            projectData.setVIDEORESOLUTION(sqlData.getVideoResolution());
            projectData.setVIDEOTIME(sqlData.getVideoTime());
            projectData.setIsManualPosition(sqlData.getIsManualPosition());
            projectData.setIsPositionWatermark(sqlData.getIsPositionWatermark());
            app.projectData = projectData;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
            return;
        }
    }

    /**
     * Replays the last login against the auto-login endpoint using stored credentials. The request
     * is asynchronous, and the response callbacks decide between MainActivity and LoginActivity.
     */
    private void autoLogin() {
        // Makes sure a base server address is set before the request is sent, taking the saved
        // sp_service_1 value or, failing that, the first default address.
        if (Urls.url == null || Urls.url.equals(""))
            Urls.url = SpUtils.getStringSp(this, "sp_service_1", Urls.defaultUrl[0]);
        AccountData accountData = getLastLogin();
        String PROJECTID = "";
        if (accountData != null) {
            PROJECTID = accountData.getPROJECTID();
            // An account without a project id cannot be logged in automatically, because the
            // request carries PROJECTID.
            if (TextUtils.isEmpty(PROJECTID)) {
                Toast.makeText(this, R.string.project_null, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
                return;
            }
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
            return;
        }
        //是否是系统登陆
        String LOGINTYPE = "0";
        // A stored code of "-1" marks a system login. Then LOGINTYPE becomes "1", and an empty
        // CHECK is both sent and hashed. Any other code, including null, is sent as CHECK with
        // LOGINTYPE "0".
        if (accountData.getCode() != null && accountData.getCode().equals("-1")) {
            LOGINTYPE = "1";//系统登录
            app.CHECK = "";
        } else {
            app.CHECK = accountData.getCode();
        }
        app.USER = accountData.getUSER();
        app.pwd = accountData.getPwd();
        //令牌
        app.setToken(accountData.getTOKEN());
        // The token is read back once after setToken, so the TOKEN parameter and the value mixed
        // into AUTH are the same number.
        int token = app.getTOKEN();
        // 8000 is the xUtils connection timeout in milliseconds; the shared cookie store lets
        // later requests from other screens reuse any session cookies this login sets.
        HttpUtils httpUtils = new HttpUtils(8000);
        httpUtils.configCookieStore(app.cookieStore);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("USER", app.USER);
        params.addQueryStringParameter("TOKEN", token + "");
        params.addQueryStringParameter("CHECK", app.CHECK);
        // AUTH is computed from CHECK, USER, token and password, so any change to how those
        // parameters are filled must be matched in what is hashed.
        params.addQueryStringParameter("AUTH", MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd));
        params.addQueryStringParameter("PROJECTID", PROJECTID);
        params.addQueryStringParameter("CLIENTTIME", TimeUtils.getNowTimeForService());
        params.addQueryStringParameter("IMEI", CommonUtils.getIMEI(this));
        params.addQueryStringParameter("OS", "android");
        params.addQueryStringParameter("BRAND", Build.BRAND);
        params.addQueryStringParameter("TYPE", Build.MODEL);
        params.addQueryStringParameter("VERSION", getVersionName());
        params.addQueryStringParameter("LOGINTYPE", LOGINTYPE);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.AUTOLOGIN(), params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastErrorUtils.Show(SplashActivity.this, e, s);
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    // The RETCODE response header decides the outcome: when CheckUtils reports
                    // that a fresh login is needed, the user goes to LoginActivity. Any exception,
                    // such as a missing header or a body Gson cannot parse, is caught below and
                    // also routes to LoginActivity.
                    if (CheckUtils.isNeedLoginForCheck(info.getFirstHeader("RETCODE").getValue())) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    } else {
                        // The body is parsed directly as ProjectData, kept in app for later
                        // screens, and cached locally so that the offline path can use it next
                        // time.
                        ProjectData projectData = gson.fromJson(info.result, ProjectData.class);
                        app.projectData = projectData;
                        saveInDB(projectData);
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                // The splash screen is closed whichever way the response went.
                finish();
            }
        });
    }

    /**
     * 获取最后一次登陆信息
     */
    private AccountData getLastLogin() {
        // Returns the AccountData row with the latest lastLoginTime, or null when the table is
        // empty; both login paths treat null as "go to LoginActivity".
        AccountData accountData = null;
        List<AccountData> accountDatas = DataSupport.order("lastLoginTime desc").find(AccountData.class);
        if (accountDatas.size() > 0) {
            accountData = accountDatas.get(0);
        }
        return accountData;
    }

    //更新或插入项目配置
    private void saveInDB(ProjectData data) {
        // Upsert keyed by project id and user. An existing row is updated in place by its id
        // through ContentValues keyed by column name; otherwise a new row is saved with USER set.
        // Both branches copy the same nine settings, and autoOfflineLogin reads them back, so a
        // new field needs all three places.
        List<ProjectSQLData> projectSQLDatas = DataSupport.where("PROJECTID = ? and USER = ?", data.getPROJECTID(), app.USER).find(ProjectSQLData.class);
        if (projectSQLDatas.size() > 0) {//更新
            ProjectSQLData sqlData = projectSQLDatas.get(0);
            ContentValues values = new ContentValues();
            values.put("projectName", data.getPROJECTNAME());
            values.put("picResolution", data.getPICRESOLUTION());
            values.put("errata", data.getCHECK());
            values.put("videoResolution", data.getVIDEORESOLUTION());
            values.put("videoTime", data.getVIDEOTIME());
            values.put("recodeTime", data.getRECODETIME());
            values.put("jumpCount", data.getJUMPCOUNT());
            values.put("isManualPosition", data.getIsManualPosition());
            values.put("isPositionWatermark", data.getIsPositionWatermark());
            DataSupport.update(ProjectSQLData.class, values, sqlData.getId());
        } else {//插入
            ProjectSQLData projectSQLData = new ProjectSQLData();
            projectSQLData.setProjectId(data.getPROJECTID());
            projectSQLData.setProjectName(data.getPROJECTNAME());
            projectSQLData.setPicResolution(data.getPICRESOLUTION());
            projectSQLData.setErrata(data.getCHECK());
            projectSQLData.setVideoResolution(data.getVIDEORESOLUTION());
            projectSQLData.setVideoTime(data.getVIDEOTIME());
            projectSQLData.setRecodeTime(data.getRECODETIME());
            projectSQLData.setJumpCount(data.getJUMPCOUNT());
            projectSQLData.setIsManualPosition(data.getIsManualPosition());
            projectSQLData.setIsPositionWatermark(data.getIsPositionWatermark());
            projectSQLData.setUSER(app.USER);
            projectSQLData.save();
        }
    }

    /**
     * Looks up this package's versionName for the VERSION request parameter; any lookup failure
     * leaves an empty string.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.alvenix.iscore", 0);
            versionName = info.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    /**
     * Builds the fixed list of status codes with their localized labels and a boolean flag per
     * code; only codes 1001 through 1006 get true. The contents of app.statusDatas are then
     * replaced in place rather than the list being reassigned, so every holder of that same list
     * sees the new entries.
     */
    private void setStatusData() {
        List<StatusData> statusDatas = new ArrayList<StatusData>();
        statusDatas.add(new StatusData("1000", getString(R.string.status_1), false));
        statusDatas.add(new StatusData("1001", getString(R.string.status_2), true));
        statusDatas.add(new StatusData("1002", getString(R.string.status_3), true));
        statusDatas.add(new StatusData("1003", getString(R.string.status_4), true));
        statusDatas.add(new StatusData("1004", getString(R.string.status_5), true));
        statusDatas.add(new StatusData("1005", getString(R.string.status_6), true));
        statusDatas.add(new StatusData("1006", getString(R.string.status_7), true));
        statusDatas.add(new StatusData("2000", getString(R.string.status_8), false));
        statusDatas.add(new StatusData("2001", getString(R.string.status_9), false));
        statusDatas.add(new StatusData("2002", getString(R.string.status_10), false));
        statusDatas.add(new StatusData("2003", getString(R.string.status_11), false));
        statusDatas.add(new StatusData("2004", getString(R.string.status_12), false));
        statusDatas.add(new StatusData("3000", getString(R.string.status_13), false));
        statusDatas.add(new StatusData("3001", getString(R.string.status_14), false));
        statusDatas.add(new StatusData("3002", getString(R.string.status_15), false));
        statusDatas.add(new StatusData("3003", getString(R.string.status_16), false));
        statusDatas.add(new StatusData("4000", getString(R.string.status_17), false));
        statusDatas.add(new StatusData("4001", getString(R.string.status_18), false));
        statusDatas.add(new StatusData("4002", getString(R.string.status_19), false));
        statusDatas.add(new StatusData("4003", getString(R.string.status_20), false));
        statusDatas.add(new StatusData("4004", getString(R.string.status_21), false));
        statusDatas.add(new StatusData("4005", getString(R.string.status_22), false));
        statusDatas.add(new StatusData("4006", getString(R.string.status_23), false));
        statusDatas.add(new StatusData("5000", getString(R.string.status_24), false));
        statusDatas.add(new StatusData("5001", getString(R.string.status_25), false));
        statusDatas.add(new StatusData("9000", getString(R.string.status_26), false));
        statusDatas.add(new StatusData("9001", getString(R.string.status_27), false));
        statusDatas.add(new StatusData("9002", getString(R.string.status_28), false));
        statusDatas.add(new StatusData("9003", getString(R.string.status_29), false));
        app.statusDatas.clear();
        app.statusDatas.addAll(statusDatas);
    }
}
