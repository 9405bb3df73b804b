/*
 * Handles the result of a WeChat authorization request and exchanges the returned one-time code
 * with the app's server on a worker thread. onCreate passes the launching intent to the WeChat
 * API, which calls back onResp; a successful response stores the code and starts webChatBind. The
 * worker thread reports back through the handler, with message 2 carrying the server payload or
 * message 3 carrying an error text. Message 2 leads to webChatBindSucRespone, which saves the
 * account through saveInDB, writes shared preferences and application fields, then opens
 * RegisterActivity. Both result messages end by finishing the activity.
 */
package com.alvenix.iscore.wxapi;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenix.data.AccountData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.BaseActivity;
import com.alvenix.iscore.R;
import com.alvenix.iscore.RegisterActivity;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.SpUtils;
import com.alvenix.utils.Urls;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implementing IWXAPIEventHandler lets this activity receive the onReq and onResp callbacks that
 * handleIntent dispatches.
 */
public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    /**
     * Created in onCreate and used there only to dispatch the launching intent.
     */
    private IWXAPI api;

    private static final String TAG = "RegisterActivity";

    AppApplication app;

    /**
     * onResp assigns this before webChatBind starts the worker thread, and the thread reads it to
     * build both the auth value and the request URL.
     */
    String code = "";

    /**
     * Null until webChatBind shows it; the worker thread dismisses it once the request has
     * finished, whatever the outcome.
     */
    ProgressDialog pd;

    TextView titleTextView;

    // 单击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backTextView) {
                finish();
            }
        }
    };

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it uses the main looper and handleMessage runs on the UI thread. The worker thread posts its
     * results here, because toasts, parsing and starting activities happen in UI code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(WXEntryActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    webChatBindSucRespone(msg.obj.toString());
                    break;
                case 3:
                    // 错误
                    Toast.makeText(WXEntryActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_enter);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // Parses the intent that launched this activity and calls onReq or onResp on this object
        // with the decoded request or response.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK continues the flow; every other code falls to the error branch below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes the response answers a SendAuth request, which carries the
                // one-time authorization code.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                code = authResp.code;
                webChatBind();
                break;
            default:
                break;
        }

        // Any non-OK code, such as a user cancel, closes the screen and shows the numeric code;
        // finish only schedules closing, so the toast still appears.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            Toast.makeText(this, "微信绑定失败，错误码:" + resp.errCode, Toast.LENGTH_SHORT).show();

        }

        LogUtils.logD(TAG, "errCode:" + resp.errCode);
    }

    @Override
    public void initUI() {
        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        if (backTextView != null) {
            backTextView.setVisibility(View.VISIBLE);
            backTextView.setOnClickListener(onClickListener);
        }
        titleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    @Override
    public void initValue() {
        app = (AppApplication) WXEntryActivity.this.getApplication();
    }

    /**
     * 发送消息
     */
    public void sendMessage(int what, Object obj, Handler handler) {
        // Posting through the given handler lets the worker thread call this, because the message
        // is delivered on that handler's looper.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 微信绑定
     */
    private void webChatBind() {
        // Without a connection, only a toast is shown: no dialog, no request, and the activity
        // stays open.
        if (NetUtils.isConnect(this)) {
            pd = ProgressDialog.show(this, "", "正在处理，请稍等。。。");

            new Thread(new Runnable() {

                @Override
                public void run() {
                    String uid = "";
                    String seedString = "";
                    String uid_md5 = "";
                    String auth = "";
                    // errorMsg starts at "-1" for cases where no code is available. Status ends as
                    // "1" for success, "2" for a rejected request or an exception, and "4" for a
                    // transport failure.
                    String errorMsg = "-1";
                    String status = "";

                    Random random = new SecureRandom();
                    String countString = "";
                    // Builds eight digits in the range 0 to 7 and adds 10000000. For example,
                    // "03127456" parses to 3127456 and gives a uid of 13127456. The largest
                    // result, 87777777, fits in an int.
                    for (int i = 0; i < 8; i++) {
                        int m = random.nextInt(8);
                        countString = countString + m;
                    }

                    int uidInt = Integer.parseInt(countString) + 10000000;
                    uid = uidInt + "";
                    countString = "";
                    // Four random digits kept as text, so leading zeros survive, for example
                    // "0429".
                    for (int i = 0; i < 4; i++) {
                        int m = random.nextInt(10);
                        countString = countString + m;
                    }
                    seedString = countString;
                    countString = "";
                    // Eight random digits from 0 to 9, kept as text.
                    for (int i = 0; i < 8; i++) {
                        int m = random.nextInt(10);
                        countString = countString + m;
                    }
                    uid_md5 = countString;

                    // These same seed, uid and code values are placed in the URL below, so none of
                    // them may change between the two calls.
                    auth = MD5Utils.getAUTH(seedString, uid_md5, uidInt, code);

                    String url = Urls.EXEAPP_WECHATLOGINRIGHT(uid_md5,
                            uid + "", seedString, auth, code);

                    LogUtils.logD(TAG, "webChatBind");

                    try {
                        // Blocking network call; this is why the whole request runs off the UI
                        // thread.
                        ResultStatusData resultStatusData = NetThread.GetData(url);

                        if (resultStatusData != null) {
                            // HTTP 200 with retCode "9000" means success, and the payload reuses
                            // seedString. HTTP 200 with another retCode gives status "2", with the
                            // retCode as the error text. A non-200 response or a null result gives
                            // status "4".
                            if (resultStatusData.getResponseCode() == 200) {
                                errorMsg = resultStatusData.getRetCode();

                                if (resultStatusData.getRetCode().equals("9000")) {
                                    status = "1";

                                    seedString = resultStatusData.getData();
                                } else {
                                    status = "2";
                                }
                            } else {
                                status = "4";

                                errorMsg = resultStatusData
                                        .getResponseCode()
                                        + "";
                            }
                        } else {
                            status = "4";

                            errorMsg = "-1";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception keeps whatever errorMsg already holds: the retCode if one
                        // was read, otherwise "-1".
                        status = "2";
                    }

                    if (pd != null) {
                        pd.dismiss();
                    }

                    // Success posts message 2 with the server payload. Status "4" and every other
                    // status post message 3, each with its own text.
                    if (status.equals("1")) {
                        sendMessage(2, seedString, handler);
                    } else if (status.equals("4")) {
                        sendMessage(3, "网络请求失败,错误码:" + errorMsg, handler);
                    } else {
                        sendMessage(3, "用户校验失败,错误码:" + errorMsg, handler);
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, "无法连接服务器,请检查网络是否可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求注册微信服务器成功
     *
     * @param data
     */
    private void webChatBindSucRespone(String data) {
        try {
            LogUtils.logD(TAG, "webChatBindSucRespone");
            // getString throws JSONException when any of the five keys is missing, and the catch
            // below turns that into the generic failure toast.
            JSONObject jb = new JSONObject(data);
            String validity = jb.getString("validity");
            String uniqueUserid = jb.getString("uniqueUserid");
            String password = jb.getString("password");
            String token = jb.getString("token");
            String check = jb.getString("check");

            // Only validity "1" stores the account; any other value just shows the failure toast.
            if (validity.equals("1")) {
                // The account row is written with code "-1".
                saveInDB(uniqueUserid, password, "-1");

                SpUtils.setStringSp(this, "sp_webChatUser", uniqueUserid);
                SpUtils.setStringSp(this, "sp_webChatCheck", check);

                app.USER = uniqueUserid;
                app.pwd = password;
                app.CHECK = check;
                // Integer.valueOf throws NumberFormatException for a non-integer token. By that
                // point the database row, the preferences and the user, pwd and check fields have
                // already been written.
                app.setToken(Integer.valueOf(token));

                //启动到注册界面
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("dataType", "1");
                intent.putExtra("dataSource", "2");
                intent.putExtra("optType", "2");
                startActivity(intent);
            } else {
                Toast.makeText(this, "后台处理异常,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "后台处理异常,请稍后重试", Toast.LENGTH_SHORT).show();
        }
        // Runs after success, after a non-"1" validity and after a parse failure alike.
        finish();
    }

    /**
     * 将用户信息保存在数据库
     *
     * @param user
     * @param pwd
     * @param code
     */
    private void saveInDB(String user, String pwd, String code) {
        // LitePal query on the USER column; an empty list means no stored row for this user.
        List<AccountData> accountDatas = DataSupport.where("USER = ?", user)
                .find(AccountData.class);

        // When rows exist, only the first match is updated by its id, refreshing both timestamps,
        // pwd and code; any further duplicates stay unchanged. Otherwise a new row is inserted
        // with the same values.
        if (accountDatas.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("lastLoginTime", System.currentTimeMillis());
            values.put("onLineLoginTime", System.currentTimeMillis());
            values.put("pwd", pwd);
            values.put("code", code);
            DataSupport.update(AccountData.class, values, accountDatas.get(0)
                    .getId());
        } else {
            AccountData accountData = new AccountData();
            accountData.setUSER(user);
            accountData.setLastLoginTime(System.currentTimeMillis());
            accountData.setOnLineLoginTime(System.currentTimeMillis());
            accountData.setPwd(pwd);
            accountData.setCode(code);
            accountData.save();
        }
    }
}
