// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseReq (no WeChat client here).
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
}
