/*
 * Handles the recall response. The reply text is parsed as JSON. Status 1 sets the company
 * detail's status to "1" and turns mRecallTv into a visible, unclickable label, while any other
 * status shows the returned object in a toast.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONObject;

class CompanyDetailActivityClosure22 extends d {
    final CompanyDetailActivity activity;

    CompanyDetailActivityClosure22(CompanyDetailActivity companyDetailActivity) {
        this.activity = companyDetailActivity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String _result = responseInfo.a.toString();
        try {
            JSONObject object = new JSONObject(_result);
            // getInt throws when "status" is missing or not a number; that lands in the catch and
            // shows the failure toast.
            if (object.getInt("status") == 1) {
                ToastUtils.getInstance().show("撤回成功");
                activity.mCompanyDetail.getData().setStatus("1");
                activity.mRecallTv.setVisibility(View.VISIBLE);
                activity.mRecallTv.setClickable(false);
                activity.mRecallTv.setText("已失效");
                return;
            }
            ToastUtils.getInstance().show(object);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().show("撤回失败");
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        // A request failure shows the same message as a parse failure.
        ToastUtils.getInstance().show("撤回失败");
    }
}
