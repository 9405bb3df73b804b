// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. There is no WeChat
// client here: the IWXAPI it makes answers an authorization request itself, the way WeChat would
// after the user agrees, by starting the app's <package>.wxapi.WXEntryActivity with the response.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.security.SecureRandom;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXAPI(context, appId);
    }

    /** Marks extras as a message from WeChat and says whether they hold a request or a response. */
    static final String KEY_MESSAGE_KIND = "_wxapi_stub_message_kind";

    static final String KIND_REQ = "req";

    static final String KIND_RESP = "resp";

    static final class StubWXAPI implements IWXAPI {

        private final Context context;

        private String appId;

        private final SecureRandom random = new SecureRandom();

        StubWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req) || !req.checkArgs()) {
                return false;
            }
            SendAuth.Req authReq = (SendAuth.Req) req;

            // The user agrees: WeChat answers with a fresh one-time code.
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = newCode();
            resp.state = authReq.state;
            resp.transaction = authReq.transaction;

            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString(KEY_MESSAGE_KIND, KIND_RESP);

            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
            intent.putExtras(bundle);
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
            if (intent == null || handler == null) {
                return false;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return false;
            }
            String kind = bundle.getString(KEY_MESSAGE_KIND);
            int type = bundle.getInt("_wxapi_command_type", 0);
            if (type != SendAuth.COMMAND_SENDAUTH) {
                return false;
            }
            if (KIND_RESP.equals(kind)) {
                handler.onResp(new SendAuth.Resp(bundle));
                return true;
            }
            if (KIND_REQ.equals(kind)) {
                handler.onReq(new SendAuth.Req(bundle));
                return true;
            }
            return false;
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
