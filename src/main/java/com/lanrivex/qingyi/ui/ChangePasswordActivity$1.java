/*
 * Handles the reply to the password-change POST sent by ChangePasswordActivity. Status 1 stores
 * the new password in BaseApp and its shared preferences and closes the screen, msg "ERR9" reports
 * a wrong current password, and any other reply, including unparsable JSON, reports the
 * service_busy text. A failed request reports link_error.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePasswordActivity$1 extends d {
    final ChangePasswordActivity activity;

    ChangePasswordActivity$1(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String httpResult = responseInfo.a.toString();
        try {
            JSONObject object = new JSONObject(httpResult);
            if (object.getInt("status") == 1) {
                // Reads mNewPass again when the reply arrives, so the saved password is whatever
                // the field holds at that moment.
                BaseApp.mUserPassword = this.activity.mNewPass.getText().toString().trim();
                BaseApp.mSp.edit().putString("userPassword", BaseApp.mUserPassword).commit();
                ca.a().a("操作成功，新密码已经生效");
                this.activity.finish();
            }
            else if (object.getString("msg").equals("ERR9")) {
                ca.a().a("您输入的当前密码错误");
            }
            else {
                ca.a().a(this.activity.getString(R.string.service_busy));
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            ca.a().a(this.activity.getString(R.string.service_busy));
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ca.a().a(this.activity.getString(R.string.link_error));
    }
}
