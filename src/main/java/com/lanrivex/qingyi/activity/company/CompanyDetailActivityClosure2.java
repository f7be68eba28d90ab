/*
 * Opens ScenicActivity for a tapped entry of the company's scenic list, reading the entry's uid
 * and name from mCompanyDetail's scenics at the tapped position. Taps made while mMoveState is
 * true do nothing.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.activity.detailPage.ScenicActivity;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;

class CompanyDetailActivityClosure2 implements AdapterView.OnItemClickListener {
    final CompanyDetailActivity activity;

    CompanyDetailActivityClosure2(CompanyDetailActivity companyDetailActivity) {
        this.activity = companyDetailActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.mMoveState) {
            Intent intent = new Intent(activity.mContext, ScenicActivity.class);
            // The tapped position indexes getScenics() directly, so the AdapterView's items must
            // be in the same order as that list.
            intent.putExtra("scenic_id", ((CompanyDetailData.DataEntity.ScenicsEntity) activity.mCompanyDetail.getData().getScenics().get(position)).getUid());
            intent.putExtra("scenicName", ((CompanyDetailData.DataEntity.ScenicsEntity) activity.mCompanyDetail.getData().getScenics().get(position)).getName());
            activity.startActivity(intent);
        }
    }
}
