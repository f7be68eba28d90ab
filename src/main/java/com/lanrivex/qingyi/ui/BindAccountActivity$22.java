/*
 * Handles the reply to the email-binding request. On JSON status 1 it hides mBindEmailDialog,
 * cancels mTimerEmail, resets mSendAgainTime to 60 and makes bind_email_send a clickable orange
 * button with resend text. It then opens SetPasswordActivity when the stored passwd is "0" and
 * reloads through getData. Otherwise the server's own message is passed on when it is present.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountActivity$22 extends d {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$22(BindAccountActivity activity) {
        this.this$0 = activity;
    }

    public void onFailure(HttpException error, String msg) {
        ca.a().a(this.this$0.mContext);
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String response = responseInfo.a.toString();
        try {
            JSONObject object = new JSONObject(response);
            if(object.getInt("status") == 1) {
                ca.a().a("绑定邮箱成功");
                this.this$0.mBindEmailDialog.hide();
                if(this.this$0.mTimerEmail != null) {
                    this.this$0.mTimerEmail.cancel();
                }

                this.this$0.mSendAgainTime = 60;
                this.this$0.mBindEmailView.findViewById(R.id.bind_email_send).setClickable(true);
                this.this$0.mBindEmailView.findViewById(R.id.bind_email_send).setBackgroundResource(R.color.orange);
                ((TextView)this.this$0.mBindEmailView.findViewById(R.id.bind_email_send)).setText("重发验证码");
                // This reads the mBindData already held by the activity, ahead of the getData call
                // below.
                if(this.this$0.mBindData.getData().getBasic_info().getPasswd().equals("0")) {
                    Intent intent = new Intent(this.this$0.mContext, SetPasswordActivity.class);
                    this.this$0.startActivity(intent);
                }

                this.this$0.getData();
            }
            else {
                // The error text sits in "other" as a JSON string, which is parsed again to get
                // "desc". If either key is missing, a JSONException goes to the catch. An empty
                // desc falls back to ca.a().a with mContext.
                String desc = object.getString("other");
                desc = new JSONObject(desc).getString("desc");
                if(TextUtils.isEmpty(desc)) {
                    ca.a().a(this.this$0.mContext);
                }
                else {
                    ca.a().a(desc);
                }
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
            ca.a().a(this.this$0.mContext);
        }
    }
}
