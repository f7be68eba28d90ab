/*
 * Handles the server reply to an edit-post request. On JSON status 1 it passes a success message
 * to ca, posts the string "refresh" on the default EventBus and finishes the activity. On any
 * other status it hands the desc field, read from the JSON nested in "other", to ca.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class WritePostActivityClosure10 extends d {
    final WritePostActivity activity;

    WritePostActivityClosure10(WritePostActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String result = responseInfo.a.toString();

        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            if(status == 1) {
                ca.a().a("修改文章成功");
                EventBus.getDefault().post("refresh");
                this.activity.myFinish();
            } else {
                // The "other" field holds JSON encoded as a string, so it is parsed a second time
                // to reach desc.
                String data = json.getString("other");
                json = new JSONObject(data);
                data = json.getString("desc");
                ca.a().a(data, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ca.a().a(this.activity.mContext);
        }

        // Cleared on success, on a server error and on a parse failure alike, so another send can
        // start.
        this.activity.mIsSendingPost = false;
    }

    public void onFailure(HttpException e, String s) {
        ca.a().a(this.activity.mContext);
        // Transport failure also releases the sending flag.
        this.activity.mIsSendingPost = false;
    }
}
