/*
 * Handles the reply to a request made from BindPhoneActivity: the text of responseInfo.a is parsed
 * into a BindData, and on status "1" the user goes on to SetPasswordActivity when the passwd field
 * is "0", or the activity closes otherwise. Any other status, a parse or lookup exception, or a
 * failed request all end in the same ca.a().a call with the activity's context.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.BindData;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class BindPhoneActivity$8 extends d {
    final BindPhoneActivity activity;

    BindPhoneActivity$8(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String httpResult = responseInfo.a.toString();
        try {
            BindData bindData = JSONObject.parseObject(httpResult, BindData.class);
            // The status is compared as a string, so a null status throws and is handled by the
            // catch below.
            if (bindData.getStatus().equals("1")) {
                if (bindData.getData().getBasic_info().getPasswd().equals("0")) {
                    Intent intent = new Intent(this.activity.mContext, SetPasswordActivity.class);
                    this.activity.startActivity(intent);
                }
                else {
                    this.activity.finish();
                }
            }
            else {
                ca.a().a(this.activity.mContext);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ca.a().a(this.activity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ca.a().a(this.activity.mContext);
    }
}
