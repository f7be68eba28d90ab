/*
 * Handles the response to the request for similar companion posts on the detail screen. It parses
 * the JSON into CompanySquareData, stores it on the activity, fills the similar grid, and shows or
 * hides that section. The ifFirst flag controls the extra first-load work: the header count, the
 * scroll to the top, and hiding the change button. A status other than 1, any exception while
 * parsing or updating views, and a network failure each show the same generic error toast.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.CompanySimilarAdapter;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 广场相似结伴内容
 */
class CompanyDetailActivityClosure7 extends RequestCallBack {
    final CompanyDetailActivity activity;
    /**
     * When true, the header text is set, the view scrolls to the top, and the change button may be
     * hidden; otherwise only the grid and section visibility are updated.
     */
    final boolean ifFirst;

    CompanyDetailActivityClosure7(CompanyDetailActivity activity, boolean z) {
        this.activity = activity;
        this.ifFirst = z;
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        String result = responseInfo.result.toString();
        try {
            CompanySquareData data = JSONObject.parseObject(result, CompanySquareData.class);
            if (data.getStatus() == 1) {
                activity.mSimilarCompanyList = data;
                // A null or empty list hides the whole section, but the ifFirst block below still
                // runs.
                if (activity.mSimilarCompanyList.getData() != null && activity.mSimilarCompanyList.getData().size() != 0) {
                    activity.mCompanySimilarGv.setAdapter(new CompanySimilarAdapter(activity.mSimilarCompanyList.getData(), activity.mContext));
                    // 0 is the value of View.VISIBLE.
                    activity.findViewById(R.id.company_detail_similar_layout).setVisibility(0);
                    if (ifFirst) {
                        activity.mSimilarNumTv.setText("推荐结伴(" + activity.mSimilarCompanyList.getOther().getTotal_num() + ")：");
                        activity.mScrollView.scrollTo(0, 0);
                    }
                } else {
                    activity.findViewById(R.id.company_detail_similar_layout).setVisibility(View.GONE);
                }
                if (ifFirst) {
                    // With a total of 3 the change button is hidden; with 5 it stays. A null
                    // getOther() throws here, and the catch turns that into the error toast.
                    if (activity.mSimilarCompanyList.getOther().getTotal_num() <= 4) {
                        activity.findViewById(R.id.company_detail_similar_change).setVisibility(View.GONE);
                    }
                }
            } else {
                ToastUtils.getInstance().showError(activity.mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showError(activity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        ToastUtils.getInstance().showError(activity.mContext);
    }
}
