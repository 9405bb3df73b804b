// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseResp (no WeChat client here).
package com.tencent.mm.sdk.modelbase;

/** A response from WeChat. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
