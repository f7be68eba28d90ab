/*
 * Handles the reply to the post-deletion POST sent by PostDetailActivityClosure24. A JSON body
 * whose status is 1 passes a success text to ca.a().a, then closes the detail screen through
 * openApp and finish. Any other status, a JSON parse error or a transport failure passes a failure
 * text instead.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class DeletePostCallback extends d<String> {
    final PostDetailActivityClosure24 outer;

    DeletePostCallback(PostDetailActivityClosure24 deletePostConfirmListener) {
        outer = deletePostConfirmListener;
    }

    public void onSuccess(com.lidroid.xutils.http.d<String> response) {
        String result = response.a;
        try {
            if ((new JSONObject(result)).getInt("status") == 1) {
                ca.a().a("删除成功");
                outer.activity.openApp();
                outer.activity.finish();
            } else {
                ca.a().a("删除失败");
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            ca.a().a("删除失败");
        }
    }

    public void onFailure(HttpException httpexception, String msg) {
        ca.a().a("删除失败");
    }
}
