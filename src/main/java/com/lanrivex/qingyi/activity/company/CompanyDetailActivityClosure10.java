/*
 * Handles the reply button on one comment row. A logged-in user goes to EditCommentActivity with
 * the author name, product id and comment id of that row's comment; a guest goes to the login flow
 * instead. The row index is fixed when the listener is created.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.view.View;

import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.editPage.EditCommentActivity;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;
import com.lanrivex.qingyi.utils.LoginChecker;

class CompanyDetailActivityClosure10 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    /**
     * The index into mCommentData's list is read at click time. If the list has shrunk since this
     * listener was made, get(position) can throw.
     */
    final int position;

    CompanyDetailActivityClosure10(CompanyDetailActivity companyDetailActivity, int i) {
        this.activity = companyDetailActivity;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        // BaseApp.state gates replying: when it is false, the block and its early return are
        // skipped and login starts.
        if (BaseApp.state) {
            Intent intent = new Intent(activity.mContext, EditCommentActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("userName", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(position)).getUser_name());
            intent.putExtra("postId", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(position)).getProduct_id());
            intent.putExtra("parentCommentId", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(position)).getComment_id());
            intent.putExtra("hostType", 1);
            // The result returns to the activity's onActivityResult with request code 102, the
            // same code the dialog reply handlers use.
            activity.startActivityForResult(intent, 102);
            return;
        }
        LoginChecker.getInstance().startLogin(activity.mContext);
    }
}
