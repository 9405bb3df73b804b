/*
 * Base for the app's activities that keeps session state alive when an activity is recreated.
 * onSaveInstanceState copies the project, user, password, CHECK value, token and server url from
 * AppApplication and Urls into the bundle, and onCreate copies them back when it receives a saved
 * bundle. onCreate then calls initUI and initValue, in that order. Because both hooks run inside
 * onCreate, a subclass must set its content view before calling super.onCreate. Lifecycle
 * callbacks are logged with the concrete class name.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvenix.data.ProjectData;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.Urls;

public abstract class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    AppApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        LogUtils.logD(TAG, getClass().getName() + " onCreate");

        // Assigned before the restore, since the restore writes into this application object and
        // onSaveInstanceState reads from it.
        app=(AppApplication)getApplication();

        if (savedInstanceState!=null){
            LogUtils.logD(TAG, "onCreate : " + getClass().getName());

            // Each value is copied back only when the bundle holds it, so a missing key leaves the
            // application's current value untouched.
            ProjectData projectData= (ProjectData) savedInstanceState.getSerializable("ProjectData");
            if (projectData!=null){
                app.projectData=projectData;
                LogUtils.logD(TAG, app.projectData.toString());
            }else {
                LogUtils.logI(TAG, "app.projectData == null");
            }

            String USER=savedInstanceState.getString("USER");
            if (USER!=null){
                app.USER=USER;
            }else {
                LogUtils.logI(TAG, "app.USER == null");
            }

            String pwd=savedInstanceState.getString("pwd");
            if (pwd!=null){
                app.pwd=pwd;
            }else {
                LogUtils.logI(TAG, "app.pwd == null");
            }

            String CHECK=savedInstanceState.getString("CHECK");
            if (CHECK!=null){
                app.CHECK=CHECK;
            }else {
                LogUtils.logI(TAG, "app.CHECK == null");
            }

            // getInt gives 0 when the key is missing, and saving skips a zero token, so the token
            // is set only when the key is present.
            int token=savedInstanceState.getInt("token");
            if (savedInstanceState.containsKey("token")){
                app.setToken(token);
            }else {
                LogUtils.logI(TAG, "app.token == null");
            }

            String url=savedInstanceState.getString("url");
            if (url!=null){
                Urls.url=url;
            }else {
                LogUtils.logI(TAG, "Urls.url == null");
            }
        }

        // Runs on every create, after any restore, so subclasses see restored session values in
        // initUI and initValue.
        initUI();
        initValue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogUtils.logI(TAG, getClass().getName() + " , onSaveInstanceState");

        if (app!=null&&app.projectData!=null){
            outState.putSerializable("ProjectData",app.projectData);
        }else {
            LogUtils.logI(TAG, "app.projectData == null");
        }

        if (app!=null&&app.USER!=null){
            outState.putString("USER",app.USER);
        }else {
            LogUtils.logI(TAG, "app.USER == null");
        }

        if (app!=null&&app.pwd!=null){
            outState.putString("pwd",app.pwd);
        }else {
            LogUtils.logI(TAG, "app.pwd == null");
        }

        if (app!=null&&app.CHECK!=null){
            outState.putString("CHECK",app.CHECK);
        }else {
            LogUtils.logI(TAG, "app.CHECK == null");
        }

        // A zero token is treated as unset and is not written; the restore side relies on this by
        // checking containsKey.
        if (app!=null&&app.token!=0){
            outState.putInt("token",app.token);
        }else {
            LogUtils.logI(TAG, "app.token == null");
        }

        // Urls.url is a static field and is saved only when non-empty.
        if (!TextUtils.isEmpty(Urls.url)){
            outState.putString("url",Urls.url);
        }else {
            LogUtils.logI(TAG, "Urls.url == null");
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        LogUtils.logD(TAG, getClass().getName() + " onResume");
    }
    @Override
    protected void onPause(){
        super.onPause();
        LogUtils.logD(TAG, getClass().getName() + " onPause");
    }
    @Override
    protected void onStop(){
        super.onStop();
        LogUtils.logD(TAG, getClass().getName() + " onStop");
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        LogUtils.logD(TAG, getClass().getName() + " onDestroy");
    }

    public abstract void initUI();
    public abstract void initValue();
}
