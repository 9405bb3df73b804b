/*
 * Runs the screens for new-user phone registration, password recovery, WeChat phone binding and
 * account activation, picked by the optType intent extra. Each action checks its input on the UI
 * thread, then starts a worker thread that signs a request with user, an incremented token, check
 * and pwd, and reports back through handler using codes 1 to 5 and 100. The handler callbacks
 * change which layout is visible, moving the user from the phone pane to the password or
 * activation pane. The credential fields are shared by all flows and are loaded either from
 * AppApplication or by http_getInit. After a password reset or activation, CHECKCLEAR asks the
 * server to clear check and also clears it locally.
 */
package com.alvenix.iscore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.alvenix.data.ResultStatusData;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.MyBase64;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.Urls;
import com.alvenix.utils.Utils;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 用户注册、激活，找回密码
 */
public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";

    TextView titleTextView;
    //用户信息采集
    EditText userEditText;
    //手机组件
    LinearLayout telephoneLayout;
    EditText telephoneEditText;
    EditText securityEditText;
    TextView codeTextView;
    RelativeLayout codeLayout;
    //密码设置
    LinearLayout registerLayout;
    EditText pwdEditText;
    EditText pwdConfirmEditText;
    //用户激活
    LinearLayout activeLayout;
    EditText nameEditText;
    CheckBox manCheckBox;
    CheckBox womanCheckBox;
    EditText emailEditText;
    EditText addressEditText;
    EditText qqEditText;
    EditText webCharEditText;
    //用户注册激活时进入页面入参
    String dataType;
    String dataSource;
    String optType; //0:新用户注册 1:找回密码； 2:微信用户；3:微信用户激活；4:基础用户激活

    //找回密码
    LinearLayout finePwdLayout;

    //请求初始化参数
    String user = "";
    /**
     * Request credentials shared by every flow. For optType 2 to 4, initValue copies them from
     * AppApplication. Otherwise http_getInit overwrites them with server-issued values. getTOKEN
     * pre-increments token before each signed request.
     */
    String pwd = "";
    String check = "";
    int token = 0;

    Gson gson = new Gson();

    /**
     * Seconds elapsed in the resend countdown. MyTask increments it once per second and resets it
     * to 0 when it reaches 60.
     */
    int progress = 0;

    /**
     * Progress dialog of the request in flight. Each flow replaces it, and the worker thread or
     * http_getInit dismisses it.
     */
    ProgressDialog pd;

    /**
     * Countdown scheduling pair. stopTimer cancels and nulls both, so a new countdown never runs
     * beside an old one.
     */
    Timer timer;
    MyTask task;

    /**
     * Phone number the requests use. It is normally read from telephoneEditText, but while that
     * field is disabled it holds the unmasked bound number set by finePwdCheckUserSucRespone.
     */
    String phone;
    String code;

    AppApplication app;

    /**
     * Profile values are copied into fields in active() on the UI thread because the worker thread
     * reads them to build ActiveObj.
     */
    String password;
    String name;
    String address;
    String email;
    String gender;
    String qq;
    String webChar;

    /**
     * Routes every clickable view of the screen to its flow by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch( v.getId() ) {
                case R.id.backTextView:
                    RegisterActivity.this.finish();
                    break;
                case R.id.telSubmitButton:
                    checkMessageCode();
                    break;
                case R.id.codeLayout:
                    getMessageCode();
                    break;
                case R.id.registerButton:
                    register();
                    break;
                case R.id.activeButton:
                    active();
                    break;
                case R.id.manCheckBox:
                    checkBoxClick(0);
                    break;
                case R.id.womanCheckBox:
                    checkBoxClick(1);
                    break;
                case R.id.fineUserSubmitButton:
                    finePwdCheckUser();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        // The back control is visible only on this screen's layout, so it is shown and wired here.
        TextView textView = (TextView) findViewById(R.id.backTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(onClickListener);

        titleTextView = (TextView) findViewById(R.id.titleTextView);

        telephoneLayout = (LinearLayout) findViewById(R.id.telephoneLayout);
        telephoneEditText = (EditText) findViewById(R.id.telephoneEditText);
        securityEditText = (EditText) findViewById(R.id.securityEditText);
        codeLayout = (RelativeLayout) findViewById(R.id.codeLayout);
        codeLayout.setOnClickListener(onClickListener);
        Button telSubmitButton = (Button) findViewById(R.id.telSubmitButton);
        telSubmitButton.setOnClickListener(onClickListener);
        codeTextView = (TextView) findViewById(R.id.codeTextView);

        registerLayout = (LinearLayout) findViewById(R.id.registerLayout);
        pwdEditText = (EditText) findViewById(R.id.pwdEditText);
        pwdConfirmEditText = (EditText) findViewById(R.id.pwdConfirmEditText);
        Button registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(onClickListener);

        activeLayout = (LinearLayout) findViewById(R.id.activeLayout);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        manCheckBox = (CheckBox) findViewById(R.id.manCheckBox);
        manCheckBox.setOnClickListener(onClickListener);
        womanCheckBox = (CheckBox) findViewById(R.id.womanCheckBox);
        womanCheckBox.setOnClickListener(onClickListener);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        qqEditText = (EditText) findViewById(R.id.qqEditText);
        webCharEditText = (EditText) findViewById(R.id.webCharEditText);
        Button activeButton = (Button) findViewById(R.id.activeButton);
        activeButton.setOnClickListener(onClickListener);

        finePwdLayout = (LinearLayout) findViewById(R.id.finePwdLayout);
        userEditText = (EditText) findViewById(R.id.userEditText);
        Button fineUserSubmitButton = (Button) findViewById(R.id.fineUserSubmitButton);
        fineUserSubmitButton.setOnClickListener(onClickListener);
    }

    @Override
    public void initValue() {
        // optType is dereferenced below with no null check, so the starting intent must supply it
        // as a String extra.
        dataType = (String) getIntent().getSerializableExtra("dataType");
        dataSource = (String) getIntent().getSerializableExtra("dataSource");
        optType = (String) getIntent().getSerializableExtra("optType");

        // Types 0 and 2 keep the phone pane that the layout shows by default. Type 1 swaps it for
        // the username pane. Types 3 and 4 go straight to activation.
        if( optType.equals("0") ) {
            titleTextView.setText("新用户注册");
        } else if( optType.equals("1") ) {
            telephoneLayout.setVisibility(View.GONE);
            finePwdLayout.setVisibility(View.VISIBLE);

            titleTextView.setText("找回密码");
        }else if( optType.equals("2") ) {
            titleTextView.setText("微信用户-绑定手机");
        } else if( optType.equals("3") ) {
            telephoneLayout.setVisibility(View.GONE);
            activeLayout.setVisibility(View.VISIBLE);

            titleTextView.setText("微信用户-激活");
        } else if( optType.equals("4") ) {
            telephoneLayout.setVisibility(View.GONE);
            activeLayout.setVisibility(View.VISIBLE);

            titleTextView.setText("注册用户-激活");
        }

        app = (AppApplication) getApplication();
        // Binding and activation types reuse the credentials the application already holds, which
        // is why they skip http_getInit later.
        if( optType.equals("2") || optType.equals("3") || optType.equals("4") ) {
            user = app.USER;
            pwd = app.pwd;
            check = app.CHECK;
            token = app.token;
        }
    }

    /**
     * Worker threads cannot touch views, so they hand their result to the main-thread handler
     * through this helper.
     */
    public void sendMessage(int what, Object object,Handler handler) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    /**
     * Codes 1 to 5 and 100 are only produced by the worker threads below. Code 1 carries a
     * ready-made error text, and the others carry the server's data string or an empty string.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1://错误信息提示
                    Toast toast = Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 100://获取验证码成功处理
                    getMessageCodeSucRespone_100(msg.obj.toString());
                    break;
                case 2://核验验证码成功返回
                    checkMessageCodeSucRespone(msg.obj.toString());
                    break;
                case 3://注册成功返回
                    registerRespone(msg.obj.toString());
                    break;
                case 4://激活成功返回
                    activeRespone();
                    break;
                case 5://校验用户成功返回
                    finePwdCheckUserSucRespone(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 自增并返回Token值
     * @return
     */
    private int getTOKEN() {
        // Pre-increment, so each signed request uses a value one higher than the last. For
        // example, token 10000005 returns and stores 10000006.
        return ++ token;
    }

    /**
     * 获取用户名：新用户注册时为手机号码，其余情况为user
     * @return
     */
    private String getUSER() {
        // For type 0 the user name is the phone number, so phone must be set before any signed
        // request in that flow.
        String result = user;
        if( optType.equals("0") ) {
            result = phone;
        }
        return result;
    }
    
    /**
     * Fetches a fresh token, check and pwd from the server by signing with a random temporary
     * token and check and an empty password. Returns 1 on success, 2 when the server refuses or
     * the reply cannot be parsed, and 4 on HTTP or network failure. On any failure it dismisses pd
     * and posts the error message itself, so callers only need to return. It runs on a worker
     * thread.
     */
    private int http_getInit() {
        int result = 2;
        Random random = new Random(); // 定义随机类
        // 生成8位随机数：10000000加上每位为0~7的8位随机数
        String randomDigits = "";
        // Each digit is 0 to 7, so the digit string ranges from 00000000 to 77777777. For example,
        // "30571246" gives an initToken of 40571246, and the overall range is 10000000 to
        // 87777777.
        for (int i = 0; i < 8; i++) {
            randomDigits = randomDigits + random.nextInt(8);
        }
        // parseInt drops leading zeros, so "00000001" becomes 1 and the initToken becomes
        // 10000001.
        int initToken = 10000000 + Integer.parseInt(randomDigits);

        // 生成4位随机数，每位为0~9
        String initCheck = "";
        // The temporary check stays a string, so leading zeros survive. For example, "0482" keeps
        // four characters.
        for (int i = 0; i < 4; i++) {
            initCheck = initCheck + random.nextInt(10);
        }

        // 鉴权验证，初始化时密码为空
        String USER = getUSER();
        String R_PWD = "";
        String AUTH = MD5Utils.getAUTH(initCheck, USER, initToken, R_PWD);

        // 组装URL
        String url = Urls.GETAPPCHECKPARAMETER(USER, (initToken+""), initCheck, AUTH, "2", "0");
        LogUtils.logD(TAG, "http_getInit：url = " + url + ",R_PWD:" + R_PWD);

        // Holds the server return code or the HTTP status for the error text, and stays "-1" if
        // the request throws before either is read.
        String code = "-1";
        try {
            ResultStatusData resultStatusData = NetThread.GetData(url);
            if( resultStatusData != null && resultStatusData.getResponseCode() == 200 ) {
                code = resultStatusData.getRetCode();
                // Only retcode 9000 loads the server's TOKEN, CHECK and PASSWORD, and every later
                // request in this activity is signed with them.
                if( resultStatusData.getRetCode().equals("9000") ) {
                    JSONObject jsonObject = new JSONObject(resultStatusData.getData());
                    token = jsonObject.getInt("TOKEN");
                    check = jsonObject.getString("CHECK");
                    pwd = jsonObject.getString("PASSWORD");
                    result = 1;
                }
            } else if( resultStatusData != null ) {
                code = resultStatusData.getResponseCode()+"";
                result = 4;
            } else {
                result = 4;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        if( result != 1 ) {
            if( pd != null )
                pd.dismiss();

            if(  result == 4 )
                sendMessage(1, "网络请求失败,错误码:" + code,handler);
            else
                sendMessage(1, "获取初始化参数失败,错误码:" + code,handler);
        }

        return result;
    }

    /**获取验证码*/
    private void getMessageCode() {
        // A disabled field shows a masked number, so in that case phone already holds the real
        // number and must not be overwritten.
        if( telephoneEditText.isEnabled() )
            phone = telephoneEditText.getText().toString().trim();

        // Only exactly 11 digits pass. For example, "1381234567" with 10 digits is rejected before
        // any network work starts.
        if( phone.length() != 11 || !TextUtils.isDigitsOnly(phone) ) {
            Toast.makeText(RegisterActivity.this,"手机号码不正确",Toast.LENGTH_SHORT).show();
            return;
        }

        if( NetUtils.isConnect(this) ) {
            pd = ProgressDialog.show(RegisterActivity.this, "", "正在处理，请稍等。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Registration and recovery need fresh credentials, while binding and
                    // activation types already hold them from the application.
                    if( !optType.equals("2") && !optType.equals("3") && !optType.equals("4") ) {
                        // http_getInit has already dismissed the dialog and posted the error.
                        if( http_getInit() != 1 )
                            return;
                    }

                    String errcode = "-1";
                    int result = 2;

                    int TOKEN = getTOKEN();
                    String USER = getUSER();
                    String PWD = pwd;
                    String AUTH = MD5Utils.getAUTH(check, USER, TOKEN, PWD);

                    String url = Urls.EXEAPP_GETMESSAGECODE(USER, (TOKEN+""), check, AUTH, phone, dataType, dataSource);
                    LogUtils.logD(TAG, "getMessageCode：url = " + url);

                    try {
                        ResultStatusData resultStatusData = NetThread.GetData(url);
                        //返回的验证码会以短信的形式发放给用户,返回ERRCODE=7000
                        if( resultStatusData != null && resultStatusData.getResponseCode() == 200 ) {
                            errcode = resultStatusData.getRetCode();
                            if (resultStatusData.getRetCode().equals("7000")) {
                                result = 1;
                            }
                        } else if( resultStatusData != null ) {
                            errcode = resultStatusData.getResponseCode()+"";
                            result = 4;
                        } else {
                            result = 4;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if( pd != null )
                        pd.dismiss();

                    // result 1 triggers the countdown via code 100, and 4 reports a network
                    // failure. Any other outcome, including a 200 reply whose code is not 7000,
                    // reports a server error with the returned code.
                    if( result == 1 ) {
                        sendMessage(100, "验证码已下发,请注意接收手机信息",handler);
                    } else if( result == 4 ) {
                        sendMessage(1, "网络请求失败,错误码:" + errcode,handler);
                    } else {
                        sendMessage(1, "后台处理出错,错误码:" + errcode,handler);
                    }
                }
            }).start();
        } else
            Toast.makeText(RegisterActivity.this,"无法连接服务器,请检查网络是否可用",Toast.LENGTH_SHORT).show();
    }

    /**
     * Restarts the 60-second resend countdown. The old timer is stopped first so that two tasks
     * never increment progress together. Ticks start after 1000 ms and repeat every 1000 ms, and
     * the code button stays unclickable until MyTask re-enables it.
     */
    private void getMessageCodeSucRespone_100(String msg) {
        stopTimer();
        timer = new Timer();
        task = new MyTask();
        timer.schedule(task, 1000, 1000);

        codeLayout.setClickable(false);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Can be called whether or not a countdown is scheduled, because each handle is checked for
     * null before it is cancelled.
     */
    private void stopTimer() {
        if( timer != null ) {
            timer.cancel();
            timer = null;
        }
        if( task != null ) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so MyTask no longer posts text updates after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Sends the typed SMS code for verification without calling http_getInit. It relies on
     * credentials loaded earlier by getMessageCode or by initValue, and its reply is routed to
     * checkMessageCodeSucRespone through code 2.
     */
    private void checkMessageCode() {
        if( telephoneEditText.isEnabled() )
            phone = telephoneEditText.getText().toString().trim();
        code = securityEditText.getText().toString().trim();

        if( phone.length() != 11 || !TextUtils.isDigitsOnly(phone) ) {
            Toast.makeText(RegisterActivity.this,"手机号码不正确",Toast.LENGTH_SHORT).show();
            return;
        }
        if( TextUtils.isEmpty(code) ) {
            Toast.makeText(RegisterActivity.this,"验证码不正确",Toast.LENGTH_SHORT).show();
            return;
        }

        if( NetUtils.isConnect(this) ) {
            pd = ProgressDialog.show(RegisterActivity.this, "", "正在处理，请稍等。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String errcode = "-1";
                    int result = 2;

                    int TOKEN = getTOKEN();
                    String USER = getUSER();
                    String PWD = pwd;
                    String AUTH = MD5Utils.getAUTH(check, USER, TOKEN, PWD);

                    //TYPE:0代表着是以注册的名义传入,1代表着是以查询找回密码名义传入
                    String url = Urls.EXEAPP_CHECKMESSAGECODE(USER, (TOKEN+""), check, AUTH, phone, code,optType);

                    String data = null;

                    try {
                        ResultStatusData resultStatusData = NetThread.GetData(url);
                        if( resultStatusData != null && resultStatusData.getResponseCode() == 200 ) {
                            errcode = resultStatusData.getRetCode();
                            // Only 7003 counts as a verified code. Its data string is forwarded
                            // unparsed for the UI thread to interpret.
                            if (resultStatusData.getRetCode().equals("7003")) {
                                result = 1;
                                data = resultStatusData.getData();
                            }
                        } else if( resultStatusData != null ) {
                            errcode = resultStatusData.getResponseCode()+"";
                            result = 4;
                        } else {
                            errcode = "-1";
                            result = 4;
                        }
                    } catch (Exception e) {
                        // A thrown exception is reported as a server error with whatever errcode
                        // was already read.
                        result = 2;
                        e.printStackTrace();
                    }

                    if( pd != null )
                        pd.dismiss();

                    if( result == 1 ) {
                        sendMessage(2, data,handler);
                    } else if( result == 4 ) {
                        sendMessage(1, "网络请求失败,错误码:" + errcode,handler);
                    } else {
                        sendMessage(1, "后台处理出错,错误码:" + errcode,handler);
                    }
                }
            }).start();
        } else
            Toast.makeText(RegisterActivity.this,"无法连接服务器,请检查网络是否可用",Toast.LENGTH_SHORT).show();
    }

    /**
     * Interprets the verification reply. A missing IsSuccess, STATUS or ISTIMEOUT key throws and
     * ends in the generic failure toast. ISTIMEOUT is checked first, so an expired code is
     * reported even when IsSuccess is 1.
     */
    private void checkMessageCodeSucRespone(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String IsSuccess = jsonObject.getString("IsSuccess");
            String STATUS = jsonObject.getString("STATUS");
            String ISTIMEOUT = jsonObject.getString("ISTIMEOUT");

            LogUtils.logI(TAG, "checkMessageCodeSucRespone,data:" + data
                    + ",IsSuccess:" + IsSuccess + ",STATUS:" + STATUS+",ISTIMEOUT" + ISTIMEOUT);

            if( ISTIMEOUT.equals("1") ) {
                Toast.makeText(RegisterActivity.this,"验证码已失效,请重新获取",Toast.LENGTH_SHORT).show();
                return;
            }

            if( IsSuccess.equals("1") ) {
                if( optType.equals("0") ) {
                    // For registration, STATUS 0 means a new number, so the password pane is
                    // shown. STATUS 1 offers activation through a dialog, and STATUS 2 stops with
                    // a toast. Both 1 and 2 return before the phone pane is hidden.
                    if( STATUS.equals("0") ) {//返回用户不存在，为新用户，直接注册
                        registerLayout.setVisibility(View.VISIBLE);
                    } else if( STATUS.equals("1") ) {//返回用户存在但未激活
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("\n该号码已注册,尚未激活" + "\n");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The phone pane is hidden only when the user confirms, which then
                                // reveals the activation pane.
                                telephoneLayout.setVisibility(View.GONE);
                                activeLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return;
                    } else if( STATUS.equals("2") ) {//返回用户存在且激活，直接返回，不进行操作
                        Toast.makeText(RegisterActivity.this,"该号码已被注册,不能重复注册",Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if( optType.equals("1") ) {//找回密码，用户存在设置新密码
                    registerLayout.setVisibility(View.VISIBLE);
                    // Recovery reuses the registration password pane, relabelled as save, so
                    // register() serves both flows.
                    Button registerButton = (Button) findViewById(R.id.registerButton);
                    registerButton.setText("保存");
                } else if( optType.equals("2") ) {//微信用户绑定手机号码
                    activeLayout.setVisibility(View.VISIBLE);
                    titleTextView.setText("微信用户-激活");
                }

                // Reached for a new number in registration, for recovery and for binding,
                // replacing the phone pane with the pane chosen above.
                telephoneLayout.setVisibility(View.GONE);
            } else {
                Toast.makeText(RegisterActivity.this,"后台处理失败",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logI(TAG, "checkMessageCodeSucRespone,Exception:" + e);
            Toast.makeText(RegisterActivity.this,"后台处理失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the password for both registration and recovery. The password must be 6 to 18
     * characters accepted by Utils.isABCOrNumber, and both entries must match. For example,
     * "abc12" is rejected for being 5 characters long.
     */
    private void register() {
        final String pwd_tl = pwdEditText.getText().toString().trim();
        String tmpPWD = pwdConfirmEditText.getText().toString().trim();
        if( pwd_tl.length()<6 || pwd_tl.length()>18 || !Utils.isABCOrNumber(pwd_tl) ) {
            Toast.makeText(RegisterActivity.this,"密码输入不正确",Toast.LENGTH_SHORT).show();
            return;
        }
        if( !pwd_tl.equals(tmpPWD) ) {
            Toast.makeText(RegisterActivity.this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
            return;
        }

        if( NetUtils.isConnect(this) ) {
            pd = ProgressDialog.show(RegisterActivity.this, "", "正在处理，请稍等。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String errcode = "-1";
                    int result = 2;
                    //以check的前两位和其余部分包裹密码后两次Base64编码
                    int len = check.length();
                    String salt1 = "";
                    String salt2 = "";
                    if( len > 2 ) {
                        salt1 = check.substring(0,2);
                    }
                    if( check.length() > 2 ) {
                        salt2 = check.substring(2);
                    }
                    String str = salt1+pwd_tl+salt2;
                    str = MyBase64.encode(salt1+MyBase64.encode(str)+salt2);

                    // The request is still signed with the previous pwd, because the new password
                    // is not yet known to the server.
                    int TOKEN = getTOKEN();
                    String USER = getUSER();
                    String PWD = pwd;
                    String AUTH = MD5Utils.getAUTH(check, USER, TOKEN, PWD);

                    String url = Urls.EXEAPP_REGISTER(USER, (TOKEN+""), check, AUTH, phone, str);

                    try {
                        ResultStatusData resultStatusData = NetThread.GetData(url);
                        if( resultStatusData != null && resultStatusData.getResponseCode() == 200 ) {
                            errcode = resultStatusData.getRetCode();
                            if (resultStatusData.getRetCode().equals("9000")) {
                                result = 1;
                                // After success, pwd becomes the new plain password, so CHECKCLEAR
                                // and activation are signed with it.
                                pwd = pwd_tl;
                            }
                        } else if( resultStatusData != null ) {
                            errcode = resultStatusData.getResponseCode()+"";
                            result = 4;
                        } else {
                            result = 4;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if( pd != null )
                        pd.dismiss();

                    if( result == 1 ) {
                        sendMessage(3, "",handler);
                    } else if( result == 4 ) {
                        sendMessage(1, "网络请求失败,错误码:" + errcode,handler);
                    } else {
                        sendMessage(1, "后台处理出错,错误码:" + errcode,handler);
                    }
                }
            }).start();
        } else
            Toast.makeText(RegisterActivity.this,"无法连接服务器,请检查网络是否可用",Toast.LENGTH_SHORT).show();
    }

    /**
     * Registration continues to activation. Recovery is complete at this point, so check is
     * cleared and the screen closes.
     */
    private void registerRespone(String msg) {
        if( optType.equals("0") ) {
            registerLayout.setVisibility(View.GONE);
            activeLayout.setVisibility(View.VISIBLE);
        } else if( optType.equals("1") ) {
            //把check清空
            CHECKCLEAR();
            finish();
            Toast.makeText(RegisterActivity.this,"密码修改成功,请登录使用",Toast.LENGTH_SHORT).show();
        }
    }

    /**用户激活*/
    private void active() {
        // Name, gender, email and address are required, and email must also pass Utils.checkEmail.
        // QQ and the WeChat field may be sent as empty strings.
        name = nameEditText.getText().toString().trim();
        email = emailEditText.getText().toString().trim();
        address = addressEditText.getText().toString().trim();
        qq= qqEditText.getText().toString().trim();
        webChar = webCharEditText.getText().toString().trim();

        if( TextUtils.isEmpty(name) ) {
            Toast.makeText(RegisterActivity.this,"请输入姓名",Toast.LENGTH_SHORT).show();
            return;
        }

        // If both boxes were somehow checked, man wins. The check-box handler below normally keeps
        // exactly one checked.
        if( manCheckBox.isChecked() )
            gender = "男";
        else if( womanCheckBox.isChecked() )
            gender = "女";
        else {
            Toast.makeText(RegisterActivity.this,"请选择性别",Toast.LENGTH_SHORT).show();
            return;
        }

        if( TextUtils.isEmpty(email) ) {
            Toast.makeText(RegisterActivity.this,"请输入邮箱",Toast.LENGTH_SHORT).show();
            return;
        }

        if( !Utils.checkEmail(email) ) {
            Toast.makeText(RegisterActivity.this,"邮箱输入不正确",Toast.LENGTH_SHORT).show();
            return;
        }
        if( TextUtils.isEmpty(address) ) {
            Toast.makeText(RegisterActivity.this,"请输入地址",Toast.LENGTH_SHORT).show();
            return;
        }

        if( NetUtils.isConnect(this) ) {
            pd = ProgressDialog.show(RegisterActivity.this, "", "正在处理，请稍等。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String errcode = "-1";
                    int result = 2;

                    // Gson serializes ActiveObj using its field names as JSON keys, so NAME, SEX,
                    // EMAIL, ADDRESS, QQ and WECHAT form the POST body.
                    ActiveObj activeObj = new ActiveObj();
                    activeObj.setNAME(name);
                    activeObj.setSEX(gender);
                    activeObj.setEMAIL(email);
                    activeObj.setADDRESS(address);
                    activeObj.setQQ(qq);
                    activeObj.setWECHAT(webChar);
                    String jsonContent = gson.toJson(activeObj);

                    int TOKEN = getTOKEN();
                    String USER = getUSER();
                    String PWD = pwd;
                    String AUTH = MD5Utils.getAUTH(check, USER, TOKEN, PWD);

                    //用户激活
                    String url = Urls.EXEAPP_ACTIVATION(USER, (TOKEN+""), check, AUTH);
                    LogUtils.logI(TAG, "active：url = " + url
                    +",jsonContent:" + jsonContent);

                    try {
                        // Unlike the other flows, activation sends its data as a POST body rather
                        // than in the URL.
                        ResultStatusData resultStatusData = NetThread.submitPostData(url, jsonContent);
                        if( resultStatusData != null && resultStatusData.getResponseCode() == 200 ) {
                            errcode = resultStatusData.getRetCode();
                            if (resultStatusData.getRetCode().equals("9000")) {
                                result = 1;
                            }
                        } else if( resultStatusData != null ) {
                            errcode = resultStatusData.getResponseCode()+"";
                            result = 4;
                        } else {
                            result = 4;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if( pd != null )
                        pd.dismiss();

                    if( result == 1 ) {
                        sendMessage(4, "",handler);
                    } else if( result == 4 ) {
                        sendMessage(1, "网络请求失败,错误码:" + errcode,handler);
                    } else {
                        sendMessage(1, "后台处理出错,错误码:" + errcode,handler);
                    }
                }
            }).start();
        } else
            Toast.makeText(RegisterActivity.this,"无法连接服务器,请检查网络是否可用",Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on code 4. It clears check on the server and locally, then closes the screen.
     * CHECKCLEAR's callback uses only app, not views.
     */
    private void activeRespone() {
        //把check清空
        CHECKCLEAR();
        finish();
        Toast.makeText(RegisterActivity.this,"用户激活成功,请登录使用",Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the two boxes mutually exclusive. The clicked box's new state sets the other box to
     * the opposite, so unchecking man checks woman, and after any click exactly one box is
     * checked.
     */
    private void checkBoxClick(int type) {
        if( type == 0 ) {
            if( manCheckBox.isChecked() ) {
                womanCheckBox.setChecked(false);
            } else {
                womanCheckBox.setChecked(true);
            }
        } else {
            if (womanCheckBox.isChecked()) {
                manCheckBox.setChecked(false);
            } else {
                manCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Starts recovery from a user name. The name is stored in user, which getUSER returns for type
     * 1, and http_getInit and the binding check are both signed with it.
     */
    private void finePwdCheckUser() {
        user = userEditText.getText().toString().trim();

        LogUtils.logI(TAG, "finePwdCheckUser,user = " + user);

        if( user.length() == 0 || TextUtils.isEmpty(user) ) {
            Toast.makeText(RegisterActivity.this,"用户名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        if( NetUtils.isConnect(this) ) {
            pd = ProgressDialog.show(RegisterActivity.this, "", "正在处理，请稍等。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The init call must come first because recovery starts with no credentials.
                    if( http_getInit() != 1 )
                        return;

                    String errcode = "-1";
                    int result = 2;
                    String data = null;

                    int TOKEN = getTOKEN();
                    String USER = getUSER();
                    String PWD = pwd;
                    String AUTH = MD5Utils.getAUTH(check, USER, TOKEN, PWD);

                    String url = Urls.EXEAPP_ISBINDINGTELEPHONE(USER, (TOKEN+""), check, AUTH);
                    LogUtils.logI(TAG, "finePwdCheckUser：url = " + url);

                    try {
                        ResultStatusData resultStatusData = NetThread.GetData(url);
                        if( resultStatusData != null && resultStatusData.getResponseCode() == 200 ) {
                            errcode = resultStatusData.getRetCode();
                            if (resultStatusData.getRetCode().equals("9000")) {
                                result = 1;
                                data = resultStatusData.getData();
                            }
                        } else if( resultStatusData != null ) {
                            errcode = resultStatusData.getResponseCode()+"";
                            result = 4;
                        } else {
                            result = 4;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if( pd != null )
                        pd.dismiss();

                    if( result == 1 ) {
                        sendMessage(5, data,handler);
                    } else if( result == 4 ) {
                        sendMessage(1, "网络请求失败,错误码:" + errcode,handler);
                    } else {
                        sendMessage(1, "后台处理出错,错误码:" + errcode,handler);
                    }
                }
            }).start();
        } else
            Toast.makeText(RegisterActivity.this,"无法连接服务器,请检查网络是否可用",Toast.LENGTH_SHORT).show();
    }

    /**
     * STATUS 0 (not registered) and 1 (not activated) stop recovery. Otherwise the phone pane
     * replaces the username pane. A bound number is masked, for example "13812345678" becomes
     * "138****5678". The field is disabled, and the real number goes into phone. A PHONENO shorter
     * than 7 characters makes substring throw, which ends in the error toast. If the user is not
     * bound, the field stays editable for typing a number.
     */
    private void finePwdCheckUserSucRespone(String data) {
        try {
            LogUtils.logD(TAG, "finePwdCheckUserSucRespone,data:"+data);
            JSONObject jsonObject = new JSONObject(data);
            String ISBINDING = jsonObject.getString("ISBINDING");
            String PHONENO = jsonObject.getString("PHONENO");
            String STATUS = jsonObject.getString("STATUS");
            if( STATUS.equals("0") ) {
                Toast.makeText(RegisterActivity.this,"校验出错,当前用户未注册",Toast.LENGTH_SHORT).show();
                return;
            } else if( STATUS.equals("1") ) {
                Toast.makeText(RegisterActivity.this,"校验出错,当前用户未激活",Toast.LENGTH_SHORT).show();
                return;
            }
            finePwdLayout.setVisibility(View.GONE);
            telephoneLayout.setVisibility(View.VISIBLE);

            if( ISBINDING.equals("1") ) {
                String tmpPhoneNo = PHONENO.substring(0, 3) + "****" + PHONENO.substring(7);
                telephoneEditText.setText(tmpPhoneNo);
                telephoneEditText.setEnabled(false);
                phone = PHONENO;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(RegisterActivity.this,"后台处理出错",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to clear check asynchronously, with an 8000 ms connection timeout and
     * caching disabled so the GET is always sent. It is signed with a freshly incremented token
     * and the current pwd, using the same parameter names the URL-building calls produce.
     */
    private void CHECKCLEAR() {
        int TOKEN = getTOKEN();
        String USER = getUSER();
        String PWD = pwd;
        String AUTH = MD5Utils.getAUTH(check, USER, TOKEN, PWD);

        HttpUtils httpUtils = new HttpUtils(8000);
        httpUtils.configDefaultHttpCacheExpiry(0);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("USER", USER);
        params.addQueryStringParameter("TOKEN", TOKEN+ "");
        params.addQueryStringParameter("CHECK", check);
        params.addQueryStringParameter("AUTH", AUTH);

        // Logs the full URL equivalent to the query parameters.
        LogUtils.logI(TAG, "CHECKCLEAR,url:" + Urls.EXEAPP_CHECKCLEAR() + "?USER="+USER+"&TOKEN="+ TOKEN+ "" +"&CHECK="+check+"&AUTH="+AUTH);
        httpUtils.send(HttpRequest.HttpMethod.GET,Urls.EXEAPP_CHECKCLEAR(),
                params,new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Success is judged only by a RETCODE response header equal to 9000,
                            // not by the response body.
                            if( responseInfo.getFirstHeader("RETCODE") != null &&
                                    responseInfo.getFirstHeader("RETCODE").getValue().equals("9000") ) {
                                // Looks up the locally stored LitePal account row for the
                                // application's user, and only the first match is touched.
                                List<AccountData> accountDataList = DataSupport.where("USER = ?",app.USER).find(AccountData.class);
                                if( accountDataList.size() > 0 ) {
                                    AccountData accountData = accountDataList.get(0);

                                    ContentValues values = new ContentValues();
                                    // A stored code of "-1" is left as is; any other value is
                                    // blanked.
                                    if( !accountData.getCode().equals("-1") ) {
                                        values.put("code", "");
                                        DataSupport.update(AccountData.class, values, accountData.getId());
                                    }
                                }

                                // Cleared only after the server confirms, so a failed request
                                // leaves app.CHECK unchanged.
                                app.CHECK = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, leaving the local check and stored code untouched.
                    @Override
                    public void onFailure(HttpException error, String s) {

                    }
                });
    }

    /**
     * JSON body for activation. Field names are the wire keys, so renaming a field changes the
     * request.
     */
    class ActiveObj {
        String NAME;
        String SEX;
        String EMAIL;
        String ADDRESS;
        String QQ;
        String WECHAT;

        public String getNAME() {
            return NAME;
        }
        public void setNAME(String NAME) {
            this.NAME = NAME;
        }
        public String getSEX() {
            return SEX;
        }
        public void setSEX(String SEX) {
            this.SEX = SEX;
        }
        public String getEMAIL() {
            return EMAIL;
        }
        public void setEMAIL(String EMAIL) {
            this.EMAIL = EMAIL;
        }
        public String getADDRESS() {
            return ADDRESS;
        }
        public void setADDRESS(String ADDRESS) {
            this.ADDRESS = ADDRESS;
        }
        public String getQQ() {
            return QQ;
        }
        public void setQQ(String QQ) {
            this.QQ = QQ;
        }
        public String getWECHAT() {
            return WECHAT;
        }
        public void setWECHAT(String WECHAT) {
            this.WECHAT = WECHAT;
        }
    }

    /**
     * Each tick runs on the UI thread, increments progress and shows the seconds left. For
     * example, progress 1 shows 59 seconds. At 60 it stops the timer, restores the label, makes
     * the code button clickable again and resets progress to 0.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            RegisterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress++;
                        codeTextView.setText((60 - progress) + "秒后获取");
                        if (progress >= 60) {
                            stopTimer();
                            codeTextView.setText("获取验证码");
                            codeLayout.setClickable(true);
                            progress = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
