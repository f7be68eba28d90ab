/*
 * Button listener that opens PersonalActivity for the author of the comment at
 * activity.mCurrentPosition, then cancels its dialog field.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

class PostDetailActivityClosure16 implements android.view.View.OnClickListener {
    final PostDetailActivity activity;
    final j dialog;

    PostDetailActivityClosure16(PostDetailActivity postDetailActivity, j alertDialog) {
        activity = postDetailActivity;
        dialog = alertDialog;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity.mContext, PersonalActivity.class);
        // Unlike PostDetailActivityClosure11, only user_id is sent; no userName extra is added.
        intent.putExtra("user_id", activity.mPostCommentData.getData().get(activity.mCurrentPosition).getUser_id());
        activity.startActivity(intent);
        dialog.cancel();
    }
}
