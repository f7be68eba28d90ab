/*
 * Handles the company detail response. The text is parsed with fastjson into CompanyDetailData,
 * and status 1 stores it, swaps the loading layout for the scroll view and sets the load flags. It
 * then calls setCompany, getSimilarData, getCommentData and setShare in that order. Any other
 * status, a parse error or a request failure calls loadFail.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class CompanyDetailActivityClosure6 extends d {
    final CompanyDetailActivity activity;

    CompanyDetailActivityClosure6(CompanyDetailActivity companyDetailActivity) {
        this.activity = companyDetailActivity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String _result = responseInfo.a.toString();
        try {
            CompanyDetailData data = JSONObject.parseObject(_result, CompanyDetailData.class);
            if (data.getStatus() == 1) {
                // Assigned before any of the follow-up calls below runs.
                activity.mCompanyDetail = data;
                activity.mLoadingLayout.setVisibility(View.GONE);
                activity.mScrollView.setVisibility(View.VISIBLE);
                activity.mLoading = false;
                // mGetDataSuccess is one of the flags CompanyDetailActivityClosure4 checks before
                // it pages comments.
                activity.mGetDataSuccess = true;
                activity.setCompany();
                activity.getSimilarData(true);
                activity.getCommentData(0);
                activity.setShare();
                return;
            }
            activity.loadFail();
        } catch (Exception e) {
            e.printStackTrace();
            // Also covers parseObject returning null for empty text, since data.getStatus() then
            // throws.
            activity.loadFail();
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        activity.loadFail();
    }
}
