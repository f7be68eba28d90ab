/*
 * Handles the server reply to the submit request that TranscendActivity starts, and reads and
 * changes that activity through its fields. If the reply's JSON status is 1, it shows a success
 * toast built from mActionName, returns RESULT_OK and closes the activity. Any other status shows
 * the server's own message. Bad JSON or a transport failure shows the generic request error.
 */
package com.lanrivex.qingyi.ui;

import android.app.Activity;

import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class TranscendActivityClosure11 extends RequestCallBack {

    final TranscendActivity activity;

    TranscendActivityClosure11(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    /**
     * 成功
     */
    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        String result = responseInfo.result.toString();
        JSONObject json;
        try {
            json = new JSONObject(result);
            int status = json.getInt("status");
            // Only status 1 counts as success; 0 or any other number goes to the error branch.
            if (status == 1) {
                ToastUtil.getInstance().show(activity.mActionName + "成功");
                activity.setResult(Activity.RESULT_OK);
                activity.myFinish();
            } else {
                String errJson = json.getString("other");
                JSONObject ojt = new JSONObject(errJson);
                String errMsg = ojt.getString("desc");
                ToastUtil.getInstance().show(errMsg, true);
            }
        } catch (JSONException e) {
            ToastUtil.getInstance().showRequestError(activity.mContext);
            e.printStackTrace();
        }
    }

    /**
     * 失败
     */
    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtil.getInstance().showRequestError(activity.mContext);
    }
}
