/*
 * Handles a comment-deletion reply the same way as PostDetailActivityClosure22. Only status 1 in
 * the parsed JSON leads to activity.deleteCommentSuccess, after a success text goes to ca.a().a.
 * Any other status, a parse failure or an HttpException sends just the failure text.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class PostDetailActivityClosure23 extends d {
    final PostDetailActivity activity;

    PostDetailActivityClosure23(PostDetailActivity postDetailActivity) {
        activity = postDetailActivity;
    }

    public void onSuccess(com.lidroid.xutils.http.d response) {
        String result = response.a.toString();
        try {
            if (new JSONObject(result).getInt("status") == 1) {
                ca.a().a("删除评论成功");
                activity.deleteCommentSuccess();
            } else {
                ca.a().a("删除评论失败");
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            ca.a().a("删除评论失败");
        }
    }

    public void onFailure(HttpException httpexception, String msg) {
        ca.a().a("删除评论失败");
    }
}
