/*
 * Handles the reply to a request for a verification code from the security-check view, with
 * val$flag choosing between the email wording and the phone wording. A reply whose JSON status is
 * 1 disables check_security_send, sets mSendSuccess and starts one mTimer that runs
 * BindAccountActivity$17$1. Any other status, a parse error or a failure hands mContext to
 * ca.a().a. mSendingFlag is cleared on every path once the reply has been handled.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountActivity$17 extends d {
    final /* synthetic */ BindAccountActivity this$0;
    final /* synthetic */ boolean val$flag;

    BindAccountActivity$17(BindAccountActivity activity, boolean flag) {
        this.this$0 = activity;
        this.val$flag = flag;
    }

    public void onFailure(HttpException error, String msg) {
        this.this$0.mSendingFlag = false;
        ca.a().a(this.this$0.mContext);
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String response = responseInfo.a.toString();
        try {
            JSONObject object = new JSONObject(response);
            if(object.getInt("status") == 1) {
                if(this.val$flag) {
                    ca.a().a("验证码成功发送到邮箱");
                }
                else {
                    ca.a().a("验证码成功发送到手机");
                }

                this.this$0.mSendSecurityView.findViewById(R.id.check_security_send).setClickable(false);
                this.this$0.mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.timeColor);
                this.this$0.mSendSuccess = true;
                // The null check keeps a second successful send from starting another timer while
                // one exists. schedule(task, 0, 1000) runs the task at once and then every second.
                if(this.this$0.mTimer == null) {
                    this.this$0.mTimer = new Timer();
                    this.this$0.mTimer.schedule(new BindAccountActivity$17$1(this), 0, 1000);
                }
            }
            else {
                ca.a().a(this.this$0.mContext);
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
            ca.a().a(this.this$0.mContext);
        }

        this.this$0.mSendingFlag = false;
    }
}
