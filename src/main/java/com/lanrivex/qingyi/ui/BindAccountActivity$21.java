/*
 * Handles the reply to sending a code for phone binding. With JSON status 1 it disables
 * bind_phone_send, sets mSendToPhoneSuccess and starts mTimerPhone, whose task posts handler
 * message 3 every second. Other statuses, parse errors and failures hand mContext to ca.a().a.
 * mSendingFlag is cleared whichever way the reply ends.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountActivity$21 extends d {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$21(BindAccountActivity activity) {
        this.this$0 = activity;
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
                ca.a().a("验证码成功发送到手机");
                this.this$0.mBindPhoneView.findViewById(R.id.bind_phone_send).setClickable(false);
                this.this$0.mBindPhoneView.findViewById(R.id.bind_phone_send).setBackgroundResource(R.color.timeColor);
                this.this$0.mSendToPhoneSuccess = true;
                // The timer is only created when absent, so repeated successes share one timer.
                // schedule(task, 0, 1000) fires at once and then every 1000 ms.
                if(this.this$0.mTimerPhone == null) {
                    this.this$0.mTimerPhone = new Timer();
                    this.this$0.mTimerPhone.schedule(new BindAccountActivity$21$1(this), 0, 1000);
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
