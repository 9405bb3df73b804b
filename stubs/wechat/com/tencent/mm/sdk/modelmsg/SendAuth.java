// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.SendAuth (login authorization
// request and response; no WeChat client here).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;

        public String state;
    }

    public static class Resp extends BaseResp {

        /** Authorization code the app exchanges with its server. */
        public String code;

        public String state;
    }
}
