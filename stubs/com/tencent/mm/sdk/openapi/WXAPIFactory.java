package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served): makes the IWXAPI (see
 * StandInWXAPI). WeChat pay answers unpaid (errCode -2, cancelled) unless a test's own call sets another answer with
 * {@link #setPayErrCode}.
 */
public class WXAPIFactory {

    static volatile int payErrCode = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    /** For tests: the errCode the WeChat client answers the next payments with (0 paid, -1 error, -2 cancelled). */
    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }
}
