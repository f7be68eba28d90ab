package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (not served): the WeChat client's answer to a
 * request; errCode 0 = done, -1 = error, -2 = cancelled by the user.
 */
public abstract class BaseResp {

    public int errCode;

    /** The kind of request answered (5: pay). */
    public abstract int getType();
}
