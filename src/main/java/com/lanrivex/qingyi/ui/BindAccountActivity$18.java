/*
 * Handles the reply that decides whether email binding may go ahead. JSON status 1 leads straight
 * to sendBindEmail on the activity, while any other status passes a fixed text to ca.a().a
 * instead.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountActivity$18 extends d {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$18(BindAccountActivity activity) {
        this.this$0 = activity;
    }

    public void onFailure(HttpException error, String msg) {
        ca.a().a(this.this$0.mContext);
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String response = responseInfo.a.toString();
        try {
            JSONObject object = new JSONObject(response);
            // getInt throws JSONException when status is missing or not numeric, and that lands in
            // the catch below.
            if(object.getInt("status") == 1) {
                this.this$0.sendBindEmail();
            }
            else {
                ca.a().a("此邮箱已经被使用");
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
            ca.a().a(this.this$0.mContext);
        }
    }
}
