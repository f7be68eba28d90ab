/*
 * Click listener that opens PersonalActivity for the author of the comment at the index captured
 * at construction, passing that author's user_id and userName.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.view.View;

class PostDetailActivityClosure11 implements android.view.View.OnClickListener {
    final PostDetailActivity activity;
    final int position;

    PostDetailActivityClosure11(PostDetailActivity postDetailActivity, int index) {
        activity = postDetailActivity;
        position = index;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity.mContext, PersonalActivity.class);
        // The index is applied at click time, so it must still be within mPostCommentData's data
        // list.
        intent.putExtra("user_id", activity.mPostCommentData.getData().get(position).getUser_id());
        intent.putExtra("userName", activity.mPostCommentData.getData().get(position).getUser_name());
        activity.startActivity(intent);
    }
}
