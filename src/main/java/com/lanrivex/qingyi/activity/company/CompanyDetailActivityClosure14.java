/*
 * Opens the profile of the author of the comment at mCurrentPosition, then cancels the dialog.
 * Only user_id is sent, while the row handler in CompanyDetailActivityClosure11 also sends
 * userName.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;

class CompanyDetailActivityClosure14 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    final j dialog;

    CompanyDetailActivityClosure14(CompanyDetailActivity companyDetailActivity, j dialog) {
        this.activity = companyDetailActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.mContext, PersonalActivity.class);
        intent.putExtra("user_id", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getUser_id());
        activity.startActivity(intent);
        // Runs after startActivity, so the dialog is dismissed while the profile page opens.
        this.dialog.cancel();
    }
}
