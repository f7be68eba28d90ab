/*
 * Handles the reply to deleting the message at position. Status 1 calls deleteSuccess with that
 * position, and any other status or a network failure shows the failure notice through cb.
 * Unparsable JSON is only logged, so neither a notice nor a change follows.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure19 extends RequestCallBack {
    final LetterDetailActivity activity;
    final int position;

    LetterDetailActivityClosure19(LetterDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String strJson = response.result.toString();

        try {
            JSONObject e = new JSONObject(strJson);
            if(e.getInt("status") == 1) {
                this.activity.deleteSuccess(this.position);
            } else {
                cb.a().a("删除失败");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        cb.a().a("删除失败");
    }
}
