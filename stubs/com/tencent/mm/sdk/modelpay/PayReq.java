package com.tencent.mm.sdk.modelpay;

import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (not served): a payment order for the WeChat
 * client, with the fields of the order the app's server prepared.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId)
                && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(packageValue)
                && !TextUtils.isEmpty(sign);
    }
}
