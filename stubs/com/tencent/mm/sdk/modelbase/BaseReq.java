package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (not served): a request the app sends to the
 * WeChat client.
 */
public abstract class BaseReq {

    /** The kind of request (5: pay). */
    public abstract int getType();

    /** Whether the request holds what the client needs. */
    public abstract boolean checkArgs();
}
