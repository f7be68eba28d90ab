/*
 * Handles the comment-delete reply. Status 1 passes a success message to ca.a().a and calls
 * deleteCommentSuccess. Any other status, a JSON error or onFailure passes a failure message
 * instead.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class TransDetailActivityClosure20 extends d {
    final TransDetailActivity activity;

    TransDetailActivityClosure20(TransDetailActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        try {
            // Only status 1 counts as success, and the early return keeps the failure message from
            // following it.
            if (new JSONObject(responseInfo.a.toString()).getInt("status") == 1) {
                ca.a().a("删除评论成功");
                this.activity.deleteCommentSuccess();
                return;
            }
            // Reached for any status other than 1.
            ca.a().a("删除评论失败");
        } catch (JSONException e) {
            e.printStackTrace();
            ca.a().a("删除评论失败");
        }
    }

    public void onFailure(HttpException e, String s) {
        ca.a().a("删除评论失败");
    }
}
