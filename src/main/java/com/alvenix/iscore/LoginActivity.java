/*
 * Drives sign-in for the app. It reads credentials from the form, makes sure a reachable server
 * address is chosen, then runs a chain of asynchronous GET requests in which each success callback
 * starts the next step, ending by opening ProjectActivity with the project list. The account path
 * runs GETTOKEN, then login, then CHECKCLEAR; the WeChat path runs GETAPPCHECKPARAMETER, then
 * login, then CHECKCLEAR; with no network, offlineLogin checks locally stored accounts instead.
 * The steps pass data through the activity fields USER, pwd, CHECK and loginType and through
 * AppApplication fields such as the token, cookie store and status table, so each must be written
 * before the request that reads it. Side tools cover entering the server address, a network test,
 * a test-resource QC screen and installing a newer APK only when its signature matches the
 * installed one.
 */
package com.alvenix.iscore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alvenix.data.AccountData;
import com.alvenix.data.ProjectData;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.StatusData;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.Const;
import com.alvenix.utils.FileOpenIntent;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.SpUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.ToastErrorUtils;
import com.alvenix.utils.Urls;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import shenlue.ExeApp.record.Mp3EncodeClient;

/**
 * Keeps the login form state across the asynchronous request chain: fields written before a
 * request are read again inside its callbacks, and popupWindow always points at the popup shown
 * most recently.
 */
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    /**
     * Used only to turn the PROJECT JSON array of the login response into the project list held in
     * datas.
     */
    Gson gson = new Gson();
	AppApplication app;
	EditText accountEditText,pwdEditText,securityEditText;
	ImageView securityImageView;
	RelativeLayout codeLayout;
	CheckBox autoLoginCheckBox;
	ProgressDialog pd;
	/**
	 * User names for the drop-down, in most-recent-login order. Rows whose stored code is "-1" are
	 * left out; saveInDB and CHECKCLEAR write "-1" for WeChat logins.
	 */
	List<String> accounts=new ArrayList<>();
	/**
	 * USER, pwd and CHECK hold the credentials of the login in progress. GETTOKEN,
	 * GETAPPCHECKPARAMETER and offlineLogin set them, and login() reads them to build its request.
	 */
	String USER="";
	String pwd="";
	String CHECK="";
	/**
	 * Push registration id read in onCreate; it is sent as DEVICETOKEN in the login request.
	 */
	String device_token="";
    /**
     * "0" for account-and-password login and "1" for WeChat login. It selects where credentials
     * come from, which code is saved for the account, whether checkCodeTime counts failures, and
     * which optType the register dialog passes on.
     */
    String loginType="";
	PushAgent mPushAgent;
	/**
	 * One shared reference for every popup. Each show method overwrites it, so the dismiss
	 * listeners always close whichever popup was opened last.
	 */
	PopupWindow popupWindow;
	TextView noteTextView,errorTextView;
	LinearLayout serviceLayout;
	EditText serviceEditTextView;
	private IWXAPI api;
    /**
     * RegisterStatus from the login response body; checkLoginStatus blocks the login for the
     * values "1", "3" and "4".
     */
    String registerStatus = "";
	/**
	 * Snapshot loaded once in initValue and used by offlineLogin. saveInDB works on its own local
	 * list, so accounts saved later are not added here while the activity lives.
	 */
	List<AccountData> accountDatas;
	/**
	 * Project list parsed in login() and passed as the "datas" extra to ProjectActivity once
	 * CHECKCLEAR succeeds.
	 */
	List<ProjectData> datas;
	/**
	 * Start of the current failed-login window; -1 means no window has been opened yet.
	 * checkCodeTime uses it together with firstLoginErrorCount.
	 */
	long firstLoginErrorTime = -1;//第一次登陆报错时间
    long firstLoginErrorCount = 0;
    /**
     * Verification-code row. While it is visible, account login reads CHECK from securityEditText
     * and refuses to send an empty code.
     */
    LinearLayout codeLinearLayout;

	/**
	 * -1 means no server address has been probed yet. A click on the login button or the code area
	 * stores its view id here and calls setServerUrl, which resumes that action. The id stays set
	 * after a successful probe, so later clicks skip probing; a failed probe resets it to -1.
	 */
	private int curViewId = -1;//记录需要访问网络的ID
	/**
	 * Version string from a 1008 login response; updateVersion builds the APK file name from it.
	 */
	private String serverVersion = "";//新版本信息
	private String RecordPath;
	/**
	 * Order matters: initUI must run before initValue, because initValue writes into the account
	 * field and checkbox that initUI looks up. The push agent is enabled first so its registration
	 * id can be read into device_token.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mPushAgent=PushAgent.getInstance(LoginActivity.this);
		mPushAgent.enable();
		device_token=UmengRegistrar.getRegistrationId(this);
		initUI();
		initValue();
		//检测是否需要动态授权
		if(Build.VERSION.SDK_INT>=23){
			// From API 23 on, permissions are asked at runtime in three separate requests (codes
			// 100009, 100010, 100011). The large first batch is requested only when write-storage
			// is not yet granted.
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.ACCESS_WIFI_STATE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.BLUETOOTH,
						Manifest.permission.WRITE_SETTINGS,
						Manifest.permission.REQUEST_INSTALL_PACKAGES
				},100009);
			}
			// Location is checked on its own, so it is still requested when storage was already
			// granted and the first batch was skipped.
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
					!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.ACCESS_WIFI_STATE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
				},100010);
			}
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.FOREGROUND_SERVICE)
					!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{
						Manifest.permission.FOREGROUND_SERVICE
				},100011);
			}
		}
	}

	/**
	 * Only request code 100009 is handled, and only its first result (external storage write) is
	 * checked; a denial shows a toast and nothing else. Results for 100010 and 100011 fall into
	 * the default branch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.i(TAG, "onActivityResult: "+requestCode);
		switch (requestCode){
			case 100009:
				if(!(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)){
					Toast.makeText(this,"很抱歉，app运行出错：你没有打开相关授权！",Toast.LENGTH_SHORT).show();
				}
				break;
			default:break;
		}
	}

	/**
	 * Looks up the form views and routes every clickable one to the shared onClickListener, which
	 * dispatches on view id.
	 */
	public void initUI() {
		ImageView logoImageView = (ImageView) findViewById(R.id.logoImageView);
		logoImageView.setImageResource(R.drawable.login_logo);

		accountEditText=(EditText) findViewById(R.id.accountEditText);
		pwdEditText=(EditText) findViewById(R.id.pwdEditText);
		// The typeface is set back to the default before the password transformation is applied,
		// so the masked field keeps the normal font.
		pwdEditText.setTypeface(Typeface.DEFAULT);
        pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
		securityEditText=(EditText) findViewById(R.id.securityEditText);
		Button loginButton=(Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(onClickListener);
		TextView setServiceTextView=(TextView) findViewById(R.id.setServiceTextView);
		setServiceTextView.setOnClickListener(onClickListener);
		securityImageView=(ImageView) findViewById(R.id.securityImageView);
		codeLayout=(RelativeLayout) findViewById(R.id.codeLayout);
		codeLayout.setOnClickListener(onClickListener);
		autoLoginCheckBox=(CheckBox) findViewById(R.id.autoLoginCheckBox);
		ImageView dropImageView=(ImageView) findViewById(R.id.dropImageView);
		dropImageView.setOnClickListener(onClickListener);
		noteTextView=(TextView) findViewById(R.id.noteTextView);
		serviceLayout=(LinearLayout) findViewById(R.id.serviceLayout);
		serviceEditTextView=(EditText) findViewById(R.id.serviceEditTextView);
		errorTextView=(TextView) findViewById(R.id.errorTextView);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);
        Button sureButton = (Button) findViewById(R.id.sureButton);
        sureButton.setOnClickListener(onClickListener);
        TextView setRegUser = (TextView) findViewById(R.id.setRegUser);
        setRegUser.setOnClickListener(onClickListener);
        TextView setFindPwd = (TextView) findViewById(R.id.setFindPwd);
        setFindPwd.setOnClickListener(onClickListener);
        Button weiXinloginButton = (Button) findViewById(R.id.weiXinloginButton);
        weiXinloginButton.setOnClickListener(onClickListener);

        codeLinearLayout = (LinearLayout)findViewById(R.id.codeLinearLayout);
		//显示版本号
		TextView setVersionTextView = (TextView) findViewById(R.id.setVersionTextView);
		// getVersionName returns "" when the package lookup fails, so the label can read just "v".
		setVersionTextView.setText("v" + getVersionName());
		TextView serviceAgreementTextView = (TextView) findViewById(R.id.serviceAgreementTextView);
		serviceAgreementTextView.setOnClickListener(onClickListener);
		TextView privacyTextView = (TextView) findViewById(R.id.privacyTextView);
		privacyTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Restores the saved server address and rebuilds the status-code table. It then loads the
	 * stored accounts into the drop-down, pre-fills the latest user, restores the auto-login box
	 * and registers with the WeChat SDK.
	 */
	public void initValue() {
		// Urls.url must be set before any request is built; it falls back to the first default
		// address when nothing is saved, and setServerUrl or setService may replace it later.
		Urls.url = SpUtils.getStringSp(this,"sp_service_1", Urls.defaultUrl[0]);
		app=(AppApplication) getApplication();
		// setStatusData writes into app.statusDatas, so it must run after app is assigned.
		setStatusData();
		
		//查询存储的账号
		accountDatas=DataSupport.order("lastLoginTime desc").find(AccountData.class);
		for (AccountData accountData : accountDatas) {
			if (accountData.getCode().equals("-1")) {
				continue;
			}
			accounts.add(accountData.getUSER());
		}
		// Only read into the checkbox here; CHECKCLEAR writes the box's state back after a
		// successful login.
		boolean checked=SpUtils.getBooleanSp(this,"autoLogin");
		autoLoginCheckBox.setChecked(checked);
		if (accounts.size()>0) {
			accountEditText.setText(accounts.get(0));
		}
		
		//清除下载公告的缓存
		app.downNoticeDatas.clear();
        //注册微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

//想要调用的控件
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared dispatcher for the main layout and for views inside the system-settings
			// popup, all matched by id.
			switch (v.getId()) {
			case R.id.loginButton:
                // With a connection the login is online, otherwise offlineLogin checks stored
                // accounts. On the first online attempt the method returns after starting
                // setServerUrl, which calls GETTOKEN itself once an address answers, so GETTOKEN
                // is not started twice.
                if (NetUtils.isConnect(LoginActivity.this)) {
                    loginType = "0";
                    //这里确保服务URL有效
                    if (curViewId == -1) {
                        curViewId = R.id.loginButton;
                        setServerUrl();
                        return;
                    }
                    GETTOKEN();
                } else {
                    offlineLogin();
				}
				break;
			case R.id.setServiceTextView:
				//弹出系统设置
				showPopView();
				break;
			case R.id.codeLayout:
                    // Same deferral as the login button: the first fetch waits for the server
                    // probe, which then calls getSecurityPic.
                    if (NetUtils.isConnect(LoginActivity.this)) {
                        //如果第一次连接,看当前是否可以访问
                        if (curViewId == -1) {
                            curViewId = R.id.codeLayout;
                            setServerUrl();
                            return;
                        }
                        getSecurityPic();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.login_off_open_net, Toast.LENGTH_SHORT).show();
                    }
				break;
			case R.id.dropImageView:
				showAccounts();
				break;
			case R.id.cancelButton:
				serviceLayout.setVisibility(View.GONE);
				break;
			case R.id.sureButton:
				setService();
				break;
            case R.id.setRegUser:
                showRegisterActive();
                break;
            case R.id.setFindPwd:
                showFindPwdActive();
                break;
            case R.id.weiXinloginButton:
                showWebCharBindActive();
                break;
            case R.id.NetTestTextView:
                // Popup menu entries close the popup before acting, since the next action may open
                // a popup of its own into the same field.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                NetTest();
                break;
            case R.id.QCTestTextView:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                QCTestRes();
                break;
	        case R.id.SystemSetTextView:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
				// Opens the in-page server address panel pre-filled with the saved address (or the
				// first default); sureButton then validates it in setService.
				serviceLayout.setVisibility(View.VISIBLE);
				String url=SpUtils.getStringSp(LoginActivity.this,"sp_service_1", Urls.defaultUrl[0]);
				serviceEditTextView.setText(url);
				break;
			case R.id.serviceAgreementTextView:
				Intent intent1 = new Intent(LoginActivity.this,WebViewActivity.class);
				// The page name is appended to the saved server address with no separator added,
				// so the address is used as a base that ends where the page name begins.
				intent1.putExtra("jumpUrl",SpUtils.getStringSp(LoginActivity.this,"sp_service_1", Urls.defaultUrl[0])+"serviceagreement.htm");
				intent1.putExtra("title","i评分服务协议");
				startActivity(intent1);
				break;
			case R.id.privacyTextView:
				Intent intent2 = new Intent(LoginActivity.this,WebViewActivity.class);
				intent2.putExtra("jumpUrl",SpUtils.getStringSp(LoginActivity.this,"sp_service_1", Urls.defaultUrl[0])+"privacy.htm");
				intent2.putExtra("title","i评分隐私政策");
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 离线登录
	 */
	private void offlineLogin() {
		// Values are trimmed and stored in the USER and pwd fields. Unlike the online path, no
		// verification code is read here.
		USER=accountEditText.getText().toString().trim();
		pwd=pwdEditText.getText().toString().trim();
		if (TextUtils.isEmpty(USER)) {
			Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean state=false;
		
		// Without any stored accounts there is nothing to check offline credentials against.
		if (accountDatas == null || accountDatas.size()== 0) {
			Toast.makeText(this, R.string.login_accounts_null, Toast.LENGTH_SHORT).show();
			return;
		}
		for (AccountData accountData : accountDatas) {
			// The first stored account whose name and password both match exactly is used.
			if (accountData.getUSER().equals(USER)&&accountData.getPwd().equals(pwd)) {
                //判断是否在24小时内离线登录过
                if ((System.currentTimeMillis() - accountData.getOnLineLoginTime()) > (24 * 60 * 60 * 1000)){
					Toast.makeText(this,R.string.off_login_timeout, Toast.LENGTH_SHORT).show();
					return;
				}   
				state=true;
				app.USER=USER;
				app.pwd=pwd;
				// The stored code becomes the current check value for the session.
				app.CHECK=accountData.getCode();
				if (state) {
					//判断当前是否下载过项目
					List<ProjectSQLData> listProjectSQLDatas=DataSupport.where("USER = ?", app.USER).find(ProjectSQLData.class);
					if (listProjectSQLDatas.size()==0) {
						Toast.makeText(this, R.string.project_null, Toast.LENGTH_SHORT).show();
						return;
					}
					startActivity(new Intent(this,ProjectActivity.class));					
					// The application keeps a reference to this activity once a project screen has
					// been opened.
					app.loginAct=this;
					break;
				}
			}
		}
		// The timeout and no-project cases return earlier, so this message covers only the case
		// where no stored account matched.
		if (!state) {
			Toast.makeText(this, R.string.off_login_error, Toast.LENGTH_SHORT).show();
		}
	} 

	/**
	 * 获取TOKEN
	 */	
	private void GETTOKEN(){
		//先判断service是否为空
		if (TextUtils.isEmpty(Urls.url)) {
			// No server address is configured, so no request is built.
			Toast.makeText(this, R.string.service_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// First online step: sends the credentials with a starting TOKEN (app.defaultToken, or the
		// stored token on the WeChat path) to GETTOKEN. A successful reply carries a fresh TOKEN,
		// which is saved through app.setToken before login() runs.
		String TOKEN = app.defaultToken + "";
	// WeChat path: reuses the user bound in the sp_webChatUser preference with its stored password
	// and token. With no local row for that user, a WeChat authorization request is sent and this
	// method returns without contacting the server.
	if (loginType.equals("1")) {
		String weChatUser = SpUtils.getStringSp(this, "sp_webChatUser");
		String weChatCheck = SpUtils.getStringSp(this, "sp_webChatCheck");
        List<AccountData> datas =
				DataSupport.where("USER = ?", weChatUser).find(AccountData.class);
        if(datas.size() > 0) {
            USER = weChatUser;
            pwd = datas.get(0).getPwd();
            CHECK = weChatCheck;
            TOKEN = datas.get(0).getTOKEN() + "";
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
            return;
        }
	} else {
		//获取用户名、密码、验证码、设备标识
		USER=accountEditText.getText().toString().trim();
		pwd=pwdEditText.getText().toString().trim();
		if(loginType.equals("0") && codeLinearLayout != null && codeLinearLayout.getVisibility() == View.VISIBLE){
            CHECK = securityEditText.getText().toString().trim();
        }  else {
			List<AccountData> datas =
					DataSupport.where("USER = ?", USER).find(AccountData.class);
			if (datas.size() > 0) {
				CHECK = datas.get(0).getCode();
			}
		}
	}
		//判断有效性
		if (TextUtils.isEmpty(USER)) {
			Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty code is rejected only for account login while the code row is visible; in every
		// other case an empty CHECK is sent as is.
		if (TextUtils.isEmpty(CHECK) && loginType.equals("0") && codeLinearLayout != null && codeLinearLayout.getVisibility() == View.VISIBLE) {
			Toast.makeText(this, R.string.security_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// The app fields are set before the request so that later steps reading app.USER, app.pwd
		// and app.CHECK, such as CHECKCLEAR, use the same credentials.
		app.CHECK = CHECK;
		app.USER=USER;
		app.pwd=pwd;
		
		// Dismissed in both callbacks; CHECKCLEAR later shows a progress dialog of its own.
		pd=ProgressDialog.show(this, getString(R.string.note), getString(R.string.loging));
		// 8000 ms timeout, no HTTP caching of GET responses, and the shared cookie store, so the
		// session cookie picked up with the verification image goes along with the request.
		HttpUtils utils=new HttpUtils(8000);
		utils.configDefaultHttpCacheExpiry(0L);
		utils.configCookieStore(app.cookieStore);	
		
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("USER", USER);
		params.addQueryStringParameter("TOKEN", TOKEN);
		params.addQueryStringParameter("CHECK", CHECK);
		// AUTH is produced by MD5Utils.getAUTH from CHECK, USER, the numeric TOKEN and the
		// password; the server receives it together with the plain USER, TOKEN and CHECK values.
		params.addQueryStringParameter("AUTH", MD5Utils.getAUTH(CHECK,USER,Integer.valueOf(TOKEN), pwd));
        params.addQueryStringParameter("LOGINTYPE", loginType);

        LogUtils.logI(TAG,"GETTOKEN,url:"+Urls.GETTOKEN()+"?USER="+USER+"&TOKEN="+TOKEN+"&CHECK="+CHECK+"&AUTH="+MD5Utils.getAUTH(CHECK,USER,Integer.valueOf(TOKEN), pwd));
		
		utils.send(HttpMethod.GET, Urls.GETTOKEN(), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {	
				//判断是否超时
				ToastErrorUtils.Show(LoginActivity.this, error, msg);
				if (pd!=null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (pd!=null) {
						pd.dismiss();
					}
					// A reply without a RETCODE header is treated as unusable: a toast is shown
					// and the chain stops.
					if(responseInfo.getFirstHeader("RETCODE")==null){
						Toast.makeText(LoginActivity.this, R.string.no_header, Toast.LENGTH_LONG).show();
					}else {
						String retCode = responseInfo.getFirstHeader("RETCODE").getValue();
						// Any known status code is passed to checkCodeTime, which may reveal the
						// code row after repeated failures.
						for (StatusData statusData : app.statusDatas) {
							if (statusData.getStatusCode().equals(retCode)) {
								//判断显示验证码
								checkCodeTime(statusData.getStatusCode());
							}

						}
						// Only when CheckUtils.checkRetCode accepts the code is the body parsed; a
						// missing or non-numeric TOKEN throws and ends in the catch below.
						if (CheckUtils.checkRetCode(app, LoginActivity.this, retCode)){
							JSONObject jsonObject=new JSONObject(responseInfo.result);
							String TOKEN=jsonObject.getString("TOKEN");
							System.out.println("-------------设置TOKEN");
							//设置最新的TOKEN
							app.setToken(Integer.valueOf(TOKEN));
							login();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "GETTOKEN_Exception", e);
					Toast.makeText(LoginActivity.this, R.string.get_token_error, Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}
	
	/**
	 * 登陆
	 */
	private void login(){
		// Second step: resends the credentials with the token obtained in the previous step, plus
		// client time, device id, OS, brand, model, push token, app version and login type.
		int TOKEN=app.getTOKEN();		
	    
		HttpUtils utils=new HttpUtils(8000);
		utils.configDefaultHttpCacheExpiry(0L);
		utils.configCookieStore(app.cookieStore);
		
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("USER", USER);
		params.addQueryStringParameter("TOKEN", TOKEN+"");
		params.addQueryStringParameter("CHECK", CHECK);
		params.addQueryStringParameter("AUTH", MD5Utils.getAUTH(CHECK,USER,TOKEN, pwd));						
		params.addQueryStringParameter("CLIENTTIME", TimeUtils.getNowTimeForService());
		params.addQueryStringParameter("IMEI", CommonUtils.getIMEI(this));
		params.addQueryStringParameter("OS", "android "+ Build.VERSION.RELEASE);
		params.addQueryStringParameter("BRAND", Build.BRAND);
		params.addQueryStringParameter("TYPE", Build.MODEL);
		params.addQueryStringParameter("DEVICETOKEN", device_token);
		params.addQueryStringParameter("VERSION", getVersionName());
        params.addQueryStringParameter("LOGINTYPE", loginType);
		
		LogUtils.logI(TAG, "login,url:"+Urls.MANUALLOGIN()+"?USER="+USER+"&TOKEN="+TOKEN+"&CHECK="+CHECK+"&AUTH="+MD5Utils.getAUTH(CHECK,USER,TOKEN, pwd));
		utils.send(HttpMethod.GET, Urls.MANUALLOGIN(), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd!=null) {
					pd.dismiss();
				}				
				ToastErrorUtils.Show(LoginActivity.this,error,msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (pd!=null) {
						pd.dismiss();
					}
					if(responseInfo.getFirstHeader("RETCODE")==null){
						Toast.makeText(LoginActivity.this, R.string.no_header, Toast.LENGTH_LONG).show();
					}else {
						String retCode = responseInfo.getFirstHeader("RETCODE").getValue();
						JSONObject jsonObject = null;
						// 如果版本不可用
						if (retCode.equals("1008")) {
							jsonObject = new JSONObject(responseInfo.result);
							String newVersion = jsonObject.getString("newVersion");
							String msg = "很抱歉,i评分已发布新版本(v" + newVersion + ")," +
									"您当前版本(v"+getVersionName()+")已不可用,请点击【确定】更新版本!";
							serverVersion = newVersion;
							showPop("i评分版本检查", msg,popupUpdateListener, false);
							return;
						}

						// An empty body skips the RegisterStatus check. A body without
						// RegisterStatus throws in getString and ends in the login_error toast.
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							LogUtils.logI(TAG, "login,rtnData:" + responseInfo.result);
							jsonObject = new JSONObject(responseInfo.result);
							registerStatus = jsonObject.getString("RegisterStatus");
							// The account is in a blocked registration state; checkLoginStatus has
							// already shown its dialog.
							if (checkLoginStatus()) {
								return;
							}
						}
						// Each known status other than 2002 shows its message and ends the login.
						// 2002 and codes missing from the table fall through and the login
						// continues.
						for (StatusData statusData : app.statusDatas) {
							if (statusData.getStatusCode().equals(retCode)) {
								//判断显示验证码
								checkCodeTime(statusData.getStatusCode());
								if (!statusData.getStatusCode().equals("2002")) {
									Toast.makeText(LoginActivity.this, statusData.getStatusInfo(), Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}

						//登陆成功，将账号存储在数据库中
						//判断是否是微信登陆
						if(loginType.equals("1")) {
							saveInDB(USER, pwd, "-1");
						} else {
							saveInDB(USER, pwd, CHECK);
						}
						//判断成功后再获取项目，获取字符串类型
						String str = jsonObject.getString("PROJECT");
						//GSON解析
						datas = gson.fromJson(str, new TypeToken<List<ProjectData>>(){}.getType());
						// Third step; the project screen opens only after CHECKCLEAR also
						// succeeds.
						CHECKCLEAR();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}

    /**
     * 提供弹出框提示
     * @param msg
     */
    private void showPop(String title,String msg) {
        // Information popup with only the confirm button, which closes it through
        // popupDismissListener. The anchor view only supplies the window; the popup fills the
        // screen and is centered.
        View view= LayoutInflater.from(this).inflate(R.layout.pop_alert_confirm,null);
        popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(codeLayout, Gravity.CENTER,0,0);
        TextView noteTitleTextView = (TextView) view.findViewById(R.id.noteTitleTextView);
        noteTitleTextView.setText(title);
        TextView textView = (TextView) view.findViewById(R.id.noteTextView);
        textView.setText(msg);
        Button sureButton = (Button) view.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(popupDismissListener);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Both branches just close the popup shown most recently.
     */
    View.OnClickListener popupDismissListener = new View.OnClickListener() {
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
     * 提供弹出框提示
     * @param msg
     */
    private void showPop(String title,String msg,View.OnClickListener onClickListener,Boolean isHideSure) {
        // The same listener is set on both buttons, so it must branch on the view id, as
        // popupUpdateListener does. Passing true hides the cancel button; false wires it to the
        // listener.
        View view= LayoutInflater.from(this).inflate(R.layout.pop_alert_confirm,null);
        popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(codeLayout, Gravity.CENTER,0,0);
        TextView noteTitleTextView = (TextView) view.findViewById(R.id.noteTitleTextView);
        noteTitleTextView.setText(title);
        TextView textView = (TextView) view.findViewById(R.id.noteTextView);
        textView.setText(msg);
        Button sureButton = (Button) view.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(onClickListener);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        if (isHideSure) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Confirm closes the popup and starts the APK download; cancel only closes it.
     */
    View.OnClickListener popupUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sureButton:
                    popupWindow.dismiss();
                    updateVersion();
                    break;
                case R.id.cancelButton:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Same behaviour as popupDismissListener; used by the four-argument showPop.
     */
    View.OnClickListener popupCloseListener = new View.OnClickListener() {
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

    public void updateVersion() {
        // The download and signature check run on a worker thread, because network access is not
        // allowed on the main thread. Every outcome posts back to the UI thread to close the
        // progress dialog.
        pd = ProgressDialog.show(this, "", "正在下载更新包,请稍等。。。");

        Thread thread = new Thread() {
            @Override
            public void run() {
                // For example serverVersion "2.3" gives "iScore_v2.3.apk", fetched from Urls.url +
                // "APK" + separator + name and saved under the APK setup directory.
                String apkName = "iScore_v" + serverVersion + ".apk";
                String url = Urls.url + "APK" + File.separator + apkName;
                String apkUrl = SDUtils.getAPKSetupDiskDir(LoginActivity.this) + File.separator + apkName;
                LogUtils.logI(TAG, "url:" + url + ",apkUrl:" + apkUrl);
                try {
                    Boolean rtnVal = NetThread.DownLoad(url, apkUrl);
                    // The installer opens only when the download reports success and the file's
                    // signatures equal those of the installed app; every other case shows the same
                    // error toast.
                    if (rtnVal && hasMatchingSignature(apkUrl)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                Intent installIntent = FileOpenIntent.getApkFileIntent(apkUrl, LoginActivity.this);
                                startActivity(installIntent);
                                }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                Toast.makeText(LoginActivity.this, "下载版本出错!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "updateVersion", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, "下载版本出错!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        thread.start();
    }

    private boolean hasMatchingSignature(String apkPath) {
        // Parses the downloaded archive. Its package name must equal this app's, and its signature
        // array must be non-empty and equal, element by element, to the installed app's. Any
        // exception counts as no match.
        try {
            PackageManager pm = getPackageManager();
            // Returns null when the file cannot be read as a package, which fails the check.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            return archiveSignatures != null && installedSignatures != null
                    && archiveSignatures.length > 0
                    && Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            Log.e(TAG, "hasMatchingSignature", e);
            return false;
        }
    }
	
	/**
	 * 获取验证码
	 */
	private void getSecurityPic() {
		//先判断service是否为空
		if (TextUtils.isEmpty(Urls.url)) {
			Toast.makeText(this, R.string.service_null, Toast.LENGTH_SHORT).show();
			return;
		}
		//判断用户名与密码是否为空
		String USER=accountEditText.getText().toString().trim();
		String pwd=pwdEditText.getText().toString().trim();
		//判断有效性
		if (TextUtils.isEmpty(USER)) {
			Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
			return;
		}		
		
		pd=ProgressDialog.show(this, getString(R.string.note), getString(R.string.get_security));
		// The image always goes to the same file, so each fetch overwrites the previous one before
		// it is decoded.
		String target = SDUtils.getDiskDir(this) + "/securityPic.jpg";
		// A default HttpUtils with no shared cookie store; after the download its client's cookies
		// are copied into app.cookieStore, so later login requests carry the session this image
		// belongs to.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("USER", USER);
		params.addQueryStringParameter("TOKEN", app.defaultToken+"");
		params.addQueryStringParameter("CHECK", app.defaultCheck+"");
		params.addQueryStringParameter("AUTH", MD5Utils.getAUTH(app.defaultCheck+"", USER, app.defaultToken, pwd));
		LogUtils.logI(TAG, Urls.GETCHECK()+"?USER="+USER+"&TOKEN="+app.defaultToken+"&CHECK="+app.defaultCheck+"&AUTH="+MD5Utils.getAUTH(app.defaultCheck+"", USER, app.defaultToken, pwd));
		httpUtils.download(Urls.GETCHECK(), target, params,new RequestCallBack<File>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd!=null) {
							pd.dismiss();
						}
						ToastErrorUtils.Show(LoginActivity.this,error,msg);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						try {
							if (pd!=null) {
								pd.dismiss();
							}
							//保存会话Cookie
							DefaultHttpClient defaultHttpClient = (DefaultHttpClient) httpUtils.getHttpClient();
							app.cookieStore = defaultHttpClient.getCookieStore();
							List<Cookie> cookies = defaultHttpClient.getCookieStore().getCookies();
							for(int i=0;i<cookies.size();i++){
								// The first JSESSIONID cookie found is kept on the application.
								if("JSESSIONID".equals(cookies.get(i).getName())){
									app.JSESSIONID=cookies.get(i).getValue();
									break;
								}
								
							}
							
							//回调
							String retCode=responseInfo.getFirstHeader("RETCODE").getValue();
							if (CheckUtils.checkRetCode(app, LoginActivity.this, retCode)){
								// The image is shown only when the status code is accepted;
								// otherwise the saved file is left unused.
								securityImageView.setImageBitmap(BitmapFactory.decodeFile(target));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "后台处理出错", Toast.LENGTH_SHORT).show();
						}	
					}
				});		
	}
	
	/**
	 * 设置service
	 */
	private void setService() {
		//判断服务地址是否以http://或https://开头
		String url=serviceEditTextView.getText().toString().trim();
		if (url.indexOf("http://")==0 || url.indexOf("https://")==0) {
			errorTextView.setVisibility(View.GONE);
			serviceLayout.setVisibility(View.GONE);
			Urls.url = url;
			SpUtils.setStringSp(this, "sp_service_1", url);
		}else{
			errorTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 添加到账号数据表	
	 * @param USER	用户名
	 * @param pwd		密码
	 */
	private void saveInDB(String USER,String pwd,String code) {
		// Upsert keyed by user name. An existing row gets new login times, password and code;
		// otherwise a new row is saved and app.setAccount is called, which happens only on insert.
		List<AccountData> accountDatas=DataSupport.where("USER = ?", USER).find(AccountData.class);
		if (accountDatas.size()>0) {
			AccountData data=accountDatas.get(0);
			ContentValues values = new ContentValues();
			// lastLoginTime sets the drop-down order, and onLineLoginTime starts the 24-hour
			// offline window checked in offlineLogin.
			values.put("lastLoginTime", System.currentTimeMillis());	
			values.put("onLineLoginTime", System.currentTimeMillis());
			values.put("pwd", pwd);
			values.put("code",code);
			DataSupport.update(AccountData.class, values, data.getId());
		}else{
			AccountData data=new AccountData();
			data.setUSER(USER);
			data.setLastLoginTime(System.currentTimeMillis());			
			data.setOnLineLoginTime(System.currentTimeMillis());			
			data.setPwd(pwd);
			data.setCode(code);
			data.save();
            app.setAccount();
		}
	}
	
	/**
	 * 显示账号列表
	 */
	private void showAccounts() {
		// Drop-down of saved user names shown under lineView, built from the accounts list loaded
		// in initValue.
		View	view=LayoutInflater.from(this).inflate(R.layout.pop_account, null);
		popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(findViewById(R.id.lineView));
		ListView accountListView=(ListView) view.findViewById(R.id.accountListView);
		ArrayAdapter<String> accountAdapter=new ArrayAdapter<String>(this, R.layout.item_account, accounts);
		accountListView.setAdapter(accountAdapter);
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (popupWindow!=null) {
					popupWindow.dismiss(); 
				}
				// Selecting an entry fills only the account field; the password still has to be
				// typed.
				accountEditText.setText(accounts.get(position));
				}
			});
		}

	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	/**
	 * 初始化状态数据
	 */
	private void setStatusData() {
		// Builds the table of server status codes and their messages that the request callbacks
		// look up by RETCODE; comments group the codes by range.
		List<StatusData> statusDatas=new ArrayList<StatusData>();
		StatusData statusData=null;
		
		//1000~1099：操作失败
		statusData=new StatusData("1000", getString(R.string.status_1), false);
		statusDatas.add(statusData);
		statusData=new StatusData("1001", getString(R.string.status_2), true);
		statusDatas.add(statusData);
		statusData=new StatusData("1002", getString(R.string.status_3), true);
		statusDatas.add(statusData);
		statusData=new StatusData("1003", getString(R.string.status_4), true);
		statusDatas.add(statusData);
		statusData=new StatusData("1004", getString(R.string.status_5), true);
		statusDatas.add(statusData);
		statusData=new StatusData("1005", getString(R.string.status_6), true);
		statusDatas.add(statusData);
		statusData=new StatusData("1006", getString(R.string.status_7), true);
		statusDatas.add(statusData);
		//2000~2099：需要新的TOKEN以后重试该操作
		statusData=new StatusData("2000", getString(R.string.status_8), false);
		statusDatas.add(statusData);
		//2001:登录失败
		statusData=new StatusData("2001", getString(R.string.status_9), false);
		statusDatas.add(statusData);
        //2002:当前设备还未列入服务端注册表
        statusData=new StatusData("2002", getString(R.string.status_10), false);
        statusDatas.add(statusData);
        //2003:当前用户绑定手机与当前手机号码不一致
        statusData=new StatusData("2003", getString(R.string.status_11), false);
        statusDatas.add(statusData);
        //2004:微信登陆出错
        statusData=new StatusData("2004", getString(R.string.status_12), false);
        statusDatas.add(statusData);


		//3000~3009：上传文件出错
		statusData=new StatusData("3000", getString(R.string.status_13), false);
		statusDatas.add(statusData);
		statusData=new StatusData("3001", getString(R.string.status_14), false);
		statusDatas.add(statusData);
		statusData=new StatusData("3002", getString(R.string.status_15), false);
		statusDatas.add(statusData);
		statusData=new StatusData("3003", getString(R.string.status_16), false);
		statusDatas.add(statusData);
		//4000~4999：下载文件出错
		statusData=new StatusData("4000", getString(R.string.status_17), false);
		statusDatas.add(statusData);
		statusData=new StatusData("4001", getString(R.string.status_18), false);
		statusDatas.add(statusData);
		statusData=new StatusData("4002", getString(R.string.status_19), false);
		statusDatas.add(statusData);
		statusData=new StatusData("4003", getString(R.string.status_20), false);
		statusDatas.add(statusData);
		statusData=new StatusData("4004", getString(R.string.status_21), false);
		statusDatas.add(statusData);
		statusData=new StatusData("4005", getString(R.string.status_22), false);
		statusDatas.add(statusData);
		statusData=new StatusData("4006", getString(R.string.status_23), false);
		statusDatas.add(statusData);
		//5000~8999：拍照出错
		statusData=new StatusData("5000", getString(R.string.status_24), false);
		statusDatas.add(statusData);
		statusData=new StatusData("5001", getString(R.string.status_25), false);
		statusDatas.add(statusData);
		//9000~9999：操作成功
		statusData=new StatusData("9000", getString(R.string.status_26), false);
		statusDatas.add(statusData);
		statusData=new StatusData("9001", getString(R.string.status_27), false);
		statusDatas.add(statusData);
		statusData=new StatusData("9002", getString(R.string.status_28), false);
		statusDatas.add(statusData);
		statusData=new StatusData("9003", getString(R.string.status_29), false);
		statusDatas.add(statusData);
		
		// The list is cleared first, so creating the activity again does not duplicate entries.
		app.statusDatas.clear();
		app.statusDatas.addAll(statusDatas);
	}

	//显示注册页面
	private void showRegisterActive(){
	    // Registration and password recovery both open RegisterActivity and differ only in the
	    // dataType, dataSource and optType extras.
	    Intent intent = new Intent(this,RegisterActivity.class);
        intent.putExtra("dataType","0");
        intent.putExtra("dataSource","1");
        intent.putExtra("optType","0");
	    startActivity(intent);
    }

	//显示修改密码页面
	private  void showFindPwdActive() {
        Intent intent = new Intent(this,RegisterActivity.class);
        intent.putExtra("dataType","1");
        intent.putExtra("dataSource","1");
        intent.putExtra("optType","1");
        startActivity(intent);
    }

	//显示web交互页面
    private void showWebView() {
        // Opens WebActivity with the same extras as the password-recovery screen.
        Intent intent = new Intent(this,WebActivity.class);
        intent.putExtra("dataType","1");
        intent.putExtra("dataSource","1");
        intent.putExtra("optType","1");
        startActivity(intent);
    }

	//激活微信交互页面
    private void showWebCharBindActive() {
		// Without a bound WeChat user an authorization request is sent; otherwise login starts
		// straight away with the bound account.
		String weChatUser = SpUtils.getStringSp(this, "sp_webChatUser");
		if(weChatUser == null || TextUtils.isEmpty(weChatUser)) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
        } else {
			login_webChat();
		}
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        // Looks up the version name by a fixed package name and returns "" on any failure.
        try {
            // 获取packagemanager的实例
            PackageManager mpackageManager = getPackageManager();
            PackageInfo packageInfo = mpackageManager.getPackageInfo("com.alvenix.iscore", 0);
            String version = packageInfo.versionName;
            return version;
        } catch (Exception e) {
            return "";
        }
    }

    private void login_webChat(){
        //先判断网络是否连接
        if(NetUtils.isConnect(this)){
            // loginType must be "1" before the chain starts, because GETAPPCHECKPARAMETER, login
            // and CHECKCLEAR branch on it.
            loginType = "1";
            GETAPPCHECKPARAMETER();
        } else {
            Toast.makeText(this, "无法连接服务器,请检查网络是否打开", Toast.LENGTH_SHORT).show();
        }
    }

    private Boolean checkLoginStatus() {
        // RegisterStatus "1" and "4" give the same not-activated message, and "3" reports a
        // missing phone binding plus activation. Any other value returns false and the login goes
        // on.
        String strMsg = "";
        Boolean blReturn = false;
        if(registerStatus.equals("1")){
            strMsg = "\n" + "用户登录失败,当前状态: 未激活" + "\n";
            blReturn = true;
        } else if(registerStatus.equals("3")){
            strMsg = "\n" +"用户登录失败,当前状态: 未绑定手机以及激活" + "\n";
            blReturn = true;
        } else if(registerStatus.equals("4")){
            strMsg = "\n" +"用户登录失败,当前状态: 未激活" + "\n";
            blReturn = true;
        }
        if (blReturn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(strMsg);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog button picks optType for RegisterActivity: status "1" or "4"
                    // gives "4" for account login and "3" for WeChat, status "3" gives "2", and
                    // "2" is also the starting value.
                    String optType = "2";
                    if(registerStatus.equals("1")){
                        if (loginType.equals("0")) {
                            optType = "4";
                        } else {
                            optType = "3";
                        }
                    } else if(registerStatus.equals("3")){
                        optType = "2";
                    } else if(registerStatus.equals("4")){
                        if (loginType.equals("0")) {
                            optType = "4";
                        } else {
                            optType = "3";
                        }
                    }
                    Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                    intent.putExtra("dataType","1");
                    intent.putExtra("dataSource","2");
                    intent.putExtra("optType",optType);
                    startActivity(intent);
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
        return blReturn;
    }

    private void checkCodeTime(String code) {
        //微信登陆不校验
        if (loginType.equals("1")) {
            return;
        }
        //1001:密码错误
        //1005:用户名或密码错误
        //1004:当前设备不存在
        //1002:用户信息不存在
        if(code.equals("1001") || code.equals("1005") || code.equals("1004")
                || code.equals("1002")){
            //记录每十分钟内失败的登陆次数
            if (firstLoginErrorTime == -1) {
                // The window opens at the first counted failure.
                firstLoginErrorTime = System.currentTimeMillis();
                firstLoginErrorCount = 0;
            }

            firstLoginErrorCount = firstLoginErrorCount + 1;

            boolean blReturn = false;
            // 1002 shows the code row at once. The other three codes show it on the fifth counted
            // failure while the window is younger than Const.error_time_out. Once shown, the row
            // is not hidden again here.
            if(code.equals("1002")) {
                //验证用户不存在
                blReturn = true;
            } else if ((System.currentTimeMillis() - firstLoginErrorTime) < Const.error_time_out
                    && firstLoginErrorCount >= 5){
                blReturn = true;
            }
            if(blReturn) {
                codeLinearLayout.setVisibility(View.VISIBLE);
            }
            // Reset happens after counting, so the failure that finds the window expired is not
            // counted in the new one. For example, with count 3 and the window expired, the count
            // goes to 4, no row is shown, then it restarts at 0.
            if ((System.currentTimeMillis() - firstLoginErrorTime) > Const.error_time_out){
                firstLoginErrorTime = System.currentTimeMillis();
                firstLoginErrorCount = 0;
            }
        }
    }

	/**
	 * 获取是否清零
	 */
	private void CHECKCLEAR() {
		// Last step: sends the credentials stored on the app, with app.token as TOKEN. On 9000 it
		// clears the stored check value, saves the auto-login choice and opens the project screen.
		pd=ProgressDialog.show(this, getString(R.string.note), getString(R.string.loging));
		HttpUtils utils=new HttpUtils(8000);
		utils.configDefaultHttpCacheExpiry(0L);
		utils.configCookieStore(app.cookieStore);	
		
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("USER",app.USER);
		params.addQueryStringParameter("TOKEN", app.token+"");
		params.addQueryStringParameter("CHECK", app.CHECK);
		params.addQueryStringParameter("AUTH", MD5Utils.getAUTH(app.CHECK,app.USER,app.token, app.pwd));
        LogUtils.logI(TAG, "CHECKCLEAR,url:" + Urls.EXEAPP_CHECKCLEAR()+"?USER="+app.USER+"&TOKEN="+app.token+"&CHECK="+app.CHECK+"&AUTH="+MD5Utils.getAUTH(app.CHECK,app.USER,app.token, app.pwd));
		utils.send(HttpMethod.GET, Urls.EXEAPP_CHECKCLEAR(), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {	
				//判断是否超时
				ToastErrorUtils.Show(LoginActivity.this,error,msg);
				if (pd!=null) {
					pd.dismiss();
				}				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (pd!=null) {
						pd.dismiss();
					}
				if(responseInfo.getFirstHeader("RETCODE")==null){
						Toast.makeText(LoginActivity.this, R.string.no_header, Toast.LENGTH_LONG).show();
					}else {
						String retCode=responseInfo.getFirstHeader("RETCODE").getValue();
						// Any code other than 9000 only shows a toast with that code and leaves
						// the user on this screen.
						if (retCode.equals("9000")) {
							//是否清零成功
							//需要更新TOKEN以及CHECK
							List<AccountData> accountDatas=DataSupport.where("USER = ?", app.USER).find(AccountData.class);
							if (accountDatas.size()>0) {
								AccountData data=accountDatas.get(0);
								ContentValues values = new ContentValues();
                                //微信登陆一直为空
                                if (loginType.equals("1")) {
                                    // After a successful clear the stored code is reset: "-1" for
                                    // WeChat accounts, which keeps them out of the drop-down, and
                                    // empty for account logins.
                                    values.put("code", "-1");
                                } else {
                                    values.put("code", "");
                                }
                                DataSupport.update(AccountData.class,values,data.getId());
							}
							//更新当前CHECK
                            if (loginType.equals("1")) {
                                SpUtils.setStringSp(LoginActivity.this,"sp_webChatCheck", "");
                            }
							// The check value is used up; both the app field and the WeChat
							// preference are cleared.
							app.CHECK="";
							// The checkbox state is saved only here, after a fully successful
							// login.
							if (autoLoginCheckBox.isChecked()) {
								SpUtils.setBooleanSp(LoginActivity.this,"autoLogin", true);
							}else{
								SpUtils.setBooleanSp(LoginActivity.this,"autoLogin",false);
							}
							//登陆成功，进入项目
							Intent intent=new Intent(LoginActivity.this,ProjectActivity.class);
							// The project list from the login response goes to ProjectActivity as
							// a Serializable extra.
							intent.putExtra("datas", (Serializable)datas);
							startActivity(intent);
							app.loginAct=LoginActivity.this;
						}else{
							Toast.makeText(LoginActivity.this, "网络请求失败,错误码:"+retCode, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "后台处理出错", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}

	/**
	 * 获取微信登录的TOKEN与CHECK
	 */
	private void GETAPPCHECKPARAMETER(){
		// The progress dialog is shown before the checks, so each early return below dismisses it.
		pd=ProgressDialog.show(this, getString(R.string.note), getString(R.string.loging));
		//先判断service是否为空
		if (TextUtils.isEmpty(Urls.url)) {
			pd.dismiss();
			Toast.makeText(this, R.string.service_null, Toast.LENGTH_SHORT).show();
			return;
		}

		// Needs a bound WeChat user that also has a local account row; otherwise an authorization
		// request is sent instead.
		String weChatUser = SpUtils.getStringSp(this, "sp_webChatUser");
		List<AccountData> datas = DataSupport.where("USER = ?", weChatUser).find(AccountData.class);
		if(datas.size() > 0) {
			USER = weChatUser;
			pwd = datas.get(0).getPwd();
		} else {
			pd.dismiss();
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
			return;
		}

		//生成TOKEN与CHECK
		int TOKEN = 0;
		String check = "";
		String token = "";
		Random random = new Random();
		// TOKEN is built from eight random digits, each 0 to 7, plus 10,000,000: "01234567" parses
		// to 1,234,567 and gives 11,234,567. The range is 10,000,000 to 87,777,777.
		for(int i = 0;i<8;i++){
			token+=random.nextInt(8);
		}
		TOKEN = 10000000 + Integer.parseInt(token);
		// check is four random digits 0 to 9 kept as text, so leading zeros stay, e.g. "0427".
		for(int i = 0;i<4;i++){
			check+=random.nextInt(10);
		}
		String TOKEN1 = TOKEN + "";
		String AUTH = MD5Utils.getAUTH(check,USER,TOKEN, pwd);
		// app.CHECK is filled only in the success callback with the value the server returns.
		app.USER = USER;
		app.pwd = pwd;

		HttpUtils utils=new HttpUtils(8000);
		utils.configDefaultHttpCacheExpiry(0L);
		utils.configCookieStore(app.cookieStore);

		RequestParams params=new RequestParams();
		params.addQueryStringParameter("USER", USER);
		params.addQueryStringParameter("TOKEN", TOKEN1);
		params.addQueryStringParameter("CHECK", check);
		params.addQueryStringParameter("AUTH", AUTH);
		params.addQueryStringParameter("NORMAL", "1");
        params.addQueryStringParameter("TYPE", "4");

        LogUtils.logI(TAG, "GETAPPCHECKPARAMETER,url:"+Urls.GETAPPCHECKPARAMETER()+"?USER="+USER+"&TOKEN="+TOKEN+"&CHECK="+check+"&AUTH="+AUTH+"&NORMAL=1&TYPE=4");

		utils.send(HttpMethod.GET, Urls.GETAPPCHECKPARAMETER(), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				//判断是否超时
				ToastErrorUtils.Show(LoginActivity.this, error, msg);
				if (pd!=null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (pd!=null) {
						pd.dismiss();
					}
					if(responseInfo.getFirstHeader("RETCODE")==null){
						Toast.makeText(LoginActivity.this, R.string.no_header, Toast.LENGTH_LONG).show();
					}else {
						String retCode = responseInfo.getFirstHeader("RETCODE").getValue();
						LogUtils.logI(TAG,"GETAPPCHECKPARAMETER,onSuccess, retCode:"+retCode+",data:"+responseInfo.result);
						// On 9000 the server's CHECK and TOKEN replace the locally generated
						// values, CHECK is kept in the sp_webChatCheck preference, and login()
						// continues the chain.
						if (retCode.equals("9000")) {
							JSONObject jsonObject=new JSONObject(responseInfo.result);
							CHECK = jsonObject.getString("CHECK");
							String TOKEN=jsonObject.getString("TOKEN");
							//设置最新的TOKEN
							app.setToken(Integer.valueOf(TOKEN));
							app.CHECK = CHECK;
							SpUtils.setStringSp(LoginActivity.this,"sp_webChatCheck", CHECK);
							login();
                        }else{
                            Toast.makeText(LoginActivity.this, "网络请求失败,错误码:"+retCode, Toast.LENGTH_SHORT).show();
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "后台处理出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 显示系统设置
	 */
	private void showPopView() {
		// Menu popup at the bottom with three entries, all sent to onClickListener. Clicks on
		// popLayout itself reach its default branch and do nothing.
		View	view=LayoutInflater.from(this).inflate(R.layout.pop_login_system_set, null);
		popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(accountEditText, Gravity.BOTTOM,0,0);
        LinearLayout popLayout = (LinearLayout) view.findViewById(R.id.popLayout);
        popLayout.setOnClickListener(onClickListener);
        TextView SystemSetTextView = (TextView) view.findViewById(R.id.SystemSetTextView);
        SystemSetTextView.setOnClickListener(onClickListener);
        TextView NetTestTextView = (TextView) view.findViewById(R.id.NetTestTextView);
        NetTestTextView.setOnClickListener(onClickListener);
        TextView QCTestTextView = (TextView) view.findViewById(R.id.QCTestTextView);
        QCTestTextView.setOnClickListener(onClickListener);
	}

	//显示提示信息
	private void showToast(final String title, final String msg, final  Boolean isHideSure, final  Boolean isHideCancel) {
		// Despite the name it shows a popup. Posting to the UI thread lets the worker thread in
		// NetTest call it, and any popup already open is closed first, so only one is showing.
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					showPop(title, msg ,isHideSure,isHideCancel);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * 提供弹出框提示
     * @param msg
     */
    private void showPop(String title,String msg, Boolean isHideSure, Boolean isHideCancel) {
        // Both buttons just close the popup; each flag hides one button. NetTest hides both while
        // a check runs and leaves only the confirm button for the final result.
        View view= LayoutInflater.from(this).inflate(R.layout.pop_alert_confirm,null);
        popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(accountEditText, Gravity.CENTER,0,0);
        TextView noteTitleTextView = (TextView) view.findViewById(R.id.noteTitleTextView);
        noteTitleTextView.setText(title);
        TextView textView = (TextView) view.findViewById(R.id.noteTextView);
        textView.setText(msg);
        Button sureButton = (Button) view.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(popupCloseListener);
		if(isHideSure) {
			sureButton.setVisibility(View.GONE);
		}

		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(popupCloseListener);
		if(isHideCancel) {
			cancelButton.setVisibility(View.GONE);
		}
    }

	private void QCTestRes() {
		// Builds a fixed test project and a fixed test user on the application and opens
		// AnswerActivity with an empty sample and the QCType marker. app.USER is overwritten;
		// every login path sets it again before use.
		ProjectData projectData = new ProjectData();
		projectData.setCHECK(1);
		projectData.setJUMPCOUNT(100);
		projectData.setPICRESOLUTION(3);
		projectData.setPROJECTID("login_test_0000000007_2018");
		projectData.setPROJECTNAME("login_test_0000000007_2018");
		projectData.setRECODETIME(200);
		projectData.setVIDEORESOLUTION(0);
		projectData.setVIDEOTIME(200);
		app.USER = "login_test_0000000007_2018";
		app.projectData = projectData;
		Intent intent = new Intent(this, AnswerActivity.class);
		SampleSqlData sample = new SampleSqlData();
		intent.putExtra("data", sample);
		intent.putExtra("QCType","test_resource_qc");
		startActivity(intent);
	}

	private void NetTest() {
		// Two checks on a worker thread: first a public web address, then the configured server.
		// Any HTTP 200 counts as reachable whatever the body holds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					showToast("测试网络连接", "开始检查网络连接。。。", true,true);
					ResultStatusData resultData = NetThread.GetData_Test("http://www.baidu.com");
					if (resultData == null || resultData.getResponseCode() != 200) {
						showToast("测试网络连接","当前网络连接异常,请重试!", false,true);
					} else {
						LogUtils.logD(TAG,"当前返回:"+resultData.toString());
						showToast("测试网络连接","网络连接正常,开始检查服务器连接。。。", true,true);
						// Placeholder user, token, check and ids; only reachability of the
						// SETSAMPLE endpoint is judged, by its status code.
						resultData = NetThread.GetData_Test(Urls.SETSAMPLE("USER","123456","ABCD",
								MD5Utils.getAUTH("ABCD", "USER", 123456,"pwd"), "PROJECTID", "SAMPLEID"));
						if (resultData == null || resultData.getResponseCode() != 200) {
							showToast("测试网络连接","当前网络,服务器连接异常!", false,true);
						} else {
							LogUtils.logD(TAG,"当前返回:"+resultData.toString());
							showToast("测试网络连接","检查完毕,当前网络连接正常!",false,true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during either check is reported as a plain connection failure.
					showToast("测试网络连接","当前网络连接异常,请重试!", false,true);
				}
			}
		}).start();
	}

    static private Mp3EncodeClient mp3EncodeClient;

	public void startWholeRecord() {
		// Any recording in progress is stopped before a new one starts.
		mp3EncodeClient.stop();
		String cur_Sample = "1234";
		SDUtils.getSAMPLEDiskDir(this, cur_Sample);
		// The folder is built under the base disk directory and created if missing; each start
		// writes to the same 1234.mp3 file.
		String todayDir = SDUtils.getBaseDiskDir(this) + File.separator+"test"+File.separator+File.separator+cur_Sample;
		File files = new File(todayDir);
		if (!files.exists()) {
			files.mkdirs();
		}

		RecordPath = todayDir + File.separator + "1234.mp3";
        LogUtils.logI(TAG, "开始录音：" + RecordPath + ",cur_Sample:" + cur_Sample);
		mp3EncodeClient.start(RecordPath);
	}


	public void stopWholeRecord() {
        LogUtils.logI(TAG, "结束录音：" + RecordPath);
		mp3EncodeClient.stop();
	}

	//获取可用服务地址
	private void setServerUrl() {
		// Builds the candidate list: the saved address first if it is non-empty, then each default
		// address not already listed. Each one is probed on a worker thread; the first to answer
		// 200 is used.
		pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.loging));
		final String cur_url = SpUtils.getStringSp(this, "sp_service_1");
		LogUtils.logD(TAG,"cur_url:"+cur_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> urls = new ArrayList<String>();
				if (cur_url != null && !cur_url.equals("")) {
					urls.add(cur_url);
				}
				for (String url : Urls.defaultUrl) {
					// For example, if the saved address equals defaultUrl[1], the probe order is
					// defaultUrl[1], defaultUrl[0], then the rest in order.
					if (!urls.contains(url)) {
						urls.add(url);
					}
				}

				for (String url : urls) {
					try {
						//用SETSAMPLE接口测试服务地址是否可用
						String tempUrl = url + "SETSAMPLE" + "?USER=USER&TOKEN=123456&CHECK=ABCD&AUTH=" + MD5Utils.getAUTH("ABCD", "USER", 123456,  "pwd") + "&PROJECTID=PROJECTID&SAMPLEID=SAMPLEID";
						ResultStatusData resultData = NetThread.GetData_Test(tempUrl);
						if (resultData != null && resultData.getResponseCode() == 200) {
							LogUtils.logD(TAG,"url("+tempUrl+") request succes,rtnMsg:"+resultData.toString());
							// The working address is set and saved before the UI post, so the
							// resumed GETTOKEN or getSecurityPic builds its URL from it.
							Urls.url = url;
							SpUtils.setStringSp(LoginActivity.this, "sp_service_1", url);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									// Resumes the action recorded in curViewId; curViewId keeps
									// that id afterwards, so later clicks skip probing.
									if (curViewId == R.id.loginButton) {
										GETTOKEN();
									} else if (curViewId == R.id.codeLayout) {
										getSecurityPic();
									}
								}
							});
							return;
						} else {
							LogUtils.logD(TAG,"url("+tempUrl+") request failed,rtnMsg:"+resultData.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while probing skips to the next candidate.
						continue;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// With no address reachable, curViewId goes back to -1 so the next click
						// probes again.
						curViewId = -1;
						Toast.makeText(LoginActivity.this, "请求失败,请检查网络!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
