/*
 * Click listener bound to one comment by a list index fixed at construction. When BaseApp.state is
 * true it starts TranscendActivity with type 2 and that comment's user name, post id and comment
 * id, expecting a result under request code 102. Otherwise it hands the activity's context to
 * ah.a().a.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.view.View;

import com.lanrivex.qingyi.utils.ah;

class PostDetailActivityClosure10 implements android.view.View.OnClickListener {
    final PostDetailActivity activity;
    final int position;

    PostDetailActivityClosure10(PostDetailActivity postDetailActivity, int index) {
        activity = postDetailActivity;
        position = index;
    }

    public void onClick(View view) {
        if (BaseApp.state) {
            Intent intent = new Intent(activity, TranscendActivity.class);
            intent.putExtra("type", 2);
            // position is read against the list at click time, so it must still fall inside
            // mPostCommentData's data or get throws.
            intent.putExtra("userName", activity.mPostCommentData.getData().get(position).getUser_name());
            intent.putExtra("postId", activity.mPostCommentData.getData().get(position).getPost_id());
            intent.putExtra("parentCommentId", activity.mPostCommentData.getData().get(position).getComment_id());
            activity.startActivityForResult(intent, 102);
        } else {
            ah.a().a(activity.mContext);
        }
    }
}
