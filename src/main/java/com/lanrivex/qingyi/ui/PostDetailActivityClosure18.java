/*
 * Button listener for editing the comment at activity.mCurrentPosition. When BaseApp.state is true
 * it starts TranscendActivity with type 4, the comment's text, the post pid, its comment id and
 * its parent's obj_id, expecting a result under request code 100. Otherwise it passes the activity
 * to ah.a().a.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.utils.ah;

class PostDetailActivityClosure18 implements android.view.View.OnClickListener {
    final PostDetailActivity activity;
    final j dialog;

    PostDetailActivityClosure18(PostDetailActivity postDetailActivity, j alertDialog) {
        activity = postDetailActivity;
        dialog = alertDialog;
    }

    public void onClick(View view) {
        if (!BaseApp.state) {
            ah.a().a(activity);
        } else {
            Intent intent = new Intent(activity, TranscendActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("comment", activity.mPostCommentData.getData().get(activity.mCurrentPosition).getContent());
            intent.putExtra("postId", activity.mPostInfo.getData().getPid());
            intent.putExtra("cid", activity.mPostCommentData.getData().get(activity.mCurrentPosition).getComment_id());
            // getParent() must return an object for the selected comment, or this line throws
            // before the activity starts.
            intent.putExtra("parentCommentId", activity.mPostCommentData.getData().get(activity.mCurrentPosition).getParent().getObj_id());
            activity.startActivityForResult(intent, 100);
        }
        dialog.cancel();
    }
}
