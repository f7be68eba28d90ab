/*
 * Opens the profile page of the author of one comment row, chosen by the row index captured at
 * creation. It passes both the user id and the user name, and unlike the reply handler it makes no
 * login check.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.view.View;

import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;

class CompanyDetailActivityClosure11 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    final int position;

    CompanyDetailActivityClosure11(CompanyDetailActivity companyDetailActivity, int i) {
        this.activity = companyDetailActivity;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.mContext, PersonalActivity.class);
        // Both extras are read from the same entry, so the index must still be in range of
        // mCommentData when the click arrives.
        intent.putExtra("user_id", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(position)).getUser_id());
        intent.putExtra("userName", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(position)).getUser_name());
        activity.startActivity(intent);
    }
}
