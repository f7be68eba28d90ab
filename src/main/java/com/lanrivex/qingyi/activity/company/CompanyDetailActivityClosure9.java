/*
 * Click handler for the comment item at a fixed position. It passes the click to comItemClicked
 * only while mMoveState is false; otherwise the tap is ignored.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

//点击评论条目
class CompanyDetailActivityClosure9 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    final int position;

    CompanyDetailActivityClosure9(CompanyDetailActivity activity, int i) {
        this.activity = activity;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        if (!activity.mMoveState) {
            activity.comItemClicked(position);
        }
    }
}
