// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseReq (no WeChat client here).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * A request sent to WeChat. Its fields travel in an Intent's extras.
 */
public abstract class BaseReq {

    public String transaction;

    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
        bundle.putString("_wxapi_basereq_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
        openId = bundle.getString("_wxapi_basereq_openid");
    }
}
