// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. There is no WeChat
// client here: the IWXAPI it makes answers an authorization request itself, the way WeChat would
// after the user agrees, by starting the app's <package>.wxapi.WXEntryActivity with the response.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.security.SecureRandom;

/**
 * Makes a fake IWXAPI: sendReq answers a SendAuth request with ERR_OK, a random 32-character code
 * and the request's state, and handleIntent reads only those extras back.
 */
public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored in this stub, unlike the WeChat SDK, which uses them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXAPI(context);
    }

    /** The extras that carry an authorization response to WXEntryActivity. */
    static final String EXTRA_ERR_CODE = "stub_wechat_err_code";

    static final String EXTRA_CODE = "stub_wechat_code";

    static final String EXTRA_STATE = "stub_wechat_state";

    static final class StubWXAPI implements IWXAPI {

        private final Context context;

        private final SecureRandom random = new SecureRandom();

        StubWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true here, with nothing registered, unlike the WeChat SDK.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req) || TextUtils.isEmpty(((SendAuth.Req) req).scope)) {
                return false;
            }
            // The user agrees: WeChat answers with a fresh one-time code.
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, newCode());
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }

        private String newCode() {
            String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            return sb.toString();
        }
    }
}
