/*
 * Button listener with the same effect as PostDetailActivityClosure14. With BaseApp.state true it
 * starts TranscendActivity with type 2 and the user name, post id and comment id of the comment at
 * activity.mCurrentPosition, under request code 102. Otherwise it passes the activity to ah.a().a.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.utils.ah;

class PostDetailActivityClosure19 implements android.view.View.OnClickListener {
    final PostDetailActivity activity;
    final j dialog;

    PostDetailActivityClosure19(PostDetailActivity postDetailActivity, j alertDialog) {
        activity = postDetailActivity;
        dialog = alertDialog;
    }

    public void onClick(View view) {
        if (!BaseApp.state) {
            ah.a().a(activity);
        } else {
            Intent intent = new Intent(activity, TranscendActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("userName", activity.mPostCommentData.getData().get(activity.mCurrentPosition).getUser_name());
            intent.putExtra("postId", activity.mPostCommentData.getData().get(activity.mCurrentPosition).getPost_id());
            intent.putExtra("parentCommentId", activity.mPostCommentData.getData().get(activity.mCurrentPosition).getComment_id());
            activity.startActivityForResult(intent, 102);
        }
        // Cancelling comes after either branch, so the dialog closes even when no activity is
        // started.
        dialog.cancel();
    }
}
