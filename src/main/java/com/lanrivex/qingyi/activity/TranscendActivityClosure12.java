/*
 * Handles the server reply for an edit made in TranscendActivity. On status 1 it reports success,
 * reads data.content and returns it to the caller as the modifyResult extra with RESULT_OK before
 * myFinish. Other statuses and any parse failure are handed to cb, and the activity stays open.
 */
package com.lanrivex.qingyi.activity;

import android.app.Activity;
import android.content.Intent;

import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class TranscendActivityClosure12 extends d {
    final TranscendActivity activity;

    TranscendActivityClosure12(TranscendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String json = responseInfo.a.toString();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getInt("status") == 1) {
                cb.a().a(activity.mActionName + "成功");
                // data is read as text and parsed a second time; e.g. a data value whose content
                // is "hi" yields modifyResult "hi". A missing data or content field throws into
                // the catch after the success message has already been passed to cb.
                String data = obj.getString("data");
                JSONObject obj2 = new JSONObject(data);
                String content = obj2.getString("content");
                Intent intent = new Intent();
                intent.putExtra("modifyResult", content);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.myFinish();

            } else {
                cb.a().a(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cb.a().a(activity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        cb.a().a(activity.mContext);
    }
}
