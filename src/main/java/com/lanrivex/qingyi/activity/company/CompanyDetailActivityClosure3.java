/*
 * Opens another CompanyDetailActivity for a tapped entry of the similar-companies list, passing
 * only its company id. Taps made while mMoveState is true are ignored.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.bean.company.CompanyDetailData;

class CompanyDetailActivityClosure3 implements AdapterView.OnItemClickListener {
    final CompanyDetailActivity activity;

    CompanyDetailActivityClosure3(CompanyDetailActivity companyDetailActivity) {
        this.activity = companyDetailActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.mMoveState) {
            Intent intent = new Intent(activity.mContext, CompanyDetailActivity.class);
            // Entries of mSimilarCompanyList are cast to CompanyDetailData.DataEntity, so the
            // entry at the tapped position must be of that type.
            intent.putExtra("companyId", ((CompanyDetailData.DataEntity) activity.mSimilarCompanyList.getData().get(position)).getCompany_id());
            activity.startActivity(intent);
        }
    }
}
