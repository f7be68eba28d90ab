/*
 * Callback for deleting the letter at position: status 1 calls activity.deleteSuccess(position),
 * while any other status or an HTTP failure passes the delete failure text to ca.a().
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure15 extends RequestCallBack {
    final LetterDetailActivity activity;
    final int position;

    LetterDetailActivityClosure15(LetterDetailActivity letterDetailActivity, int i) {
        this.activity = letterDetailActivity;
        this.position = i;
    }

    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        try {
            if (new JSONObject(responseInfo.result.toString()).getInt("status") == 1) {
                this.activity.deleteSuccess(this.position);
            } else {
                ca.a().a("删除失败");
            }
        } catch (JSONException e) {
            // A body that is not valid JSON is only logged: no text is shown and deleteSuccess is
            // not called.
            e.printStackTrace();
        }
    }

    public void onFailure(HttpException httpException, String str) {
        ca.a().a("删除失败");
    }
}
