package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (not served): the WeChat client's answer to a
 * PayReq (made by IWXAPI.handleIntent from the Intent that opens the app's wxapi.WXPayEntryActivity).
 */
public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
