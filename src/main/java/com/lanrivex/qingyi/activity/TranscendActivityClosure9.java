/*
 * Handles the server reply for a TranscendActivity submission. On status 1 it reports success,
 * returns RESULT_OK and calls myFinish. When the launching intent carried a forComment int, that
 * value is copied into the result intent. Other statuses, parse errors and HTTP failures are
 * handed to cb without closing.
 */
package com.lanrivex.qingyi.activity;

import android.app.Activity;
import android.content.Intent;

import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class TranscendActivityClosure9 extends d {
    final TranscendActivity activity;

    TranscendActivityClosure9(TranscendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String json = responseInfo.a.toString();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getInt("status") == 1) {
                cb.a().a(activity.mActionName + "成功");
                Intent intent = new Intent();
                // -1 serves as the absence marker; e.g. forComment 3 is returned as extra
                // forComment=3, while a caller that passes -1 itself gets no extra.
                if (activity.getIntent().getIntExtra("forComment", -1) != -1) {
                    intent.putExtra("forComment", activity.getIntent()
                            .getIntExtra("forComment", -1));
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.myFinish();
            } else {
                cb.a().a(obj);
            }
        } catch (JSONException e) {
            cb.a().a(activity.mContext);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        cb.a().a(activity.mContext);
    }
}
