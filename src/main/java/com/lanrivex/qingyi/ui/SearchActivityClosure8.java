/*
 * Fills SearchActivity's scenic and user suggestion lists from a reply that fastjson parses into
 * SearchClickInfo. On status "1" it replaces mFitScenicData and mFitUserData with new lists and
 * copies each scenic and user entry into an EditSuggestionData.DataEntity. It then sets a new as
 * on each list view. Any other status, any exception while parsing or copying, and a failed
 * request all call ca.a().a with the activity's context.
 */
package com.lanrivex.qingyi.ui;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.a.as;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.SearchClickInfo;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

class SearchActivityClosure8 extends RequestCallBack {
    final SearchActivity searchActivity;

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        String content = responseInfo.result.toString();
        try {
            SearchClickInfo mSearchClickInfo = JSONObject.parseObject(content, SearchClickInfo.class);
            // A missing status makes equals throw a NullPointerException, which the catch below
            // handles like any other failure.
            if (mSearchClickInfo.getStatus().equals("1")) {
                // Unlike the typed-text callback, no limit of five is applied here, so every
                // scenic and user entry is copied in reply order.
                searchActivity.mFitScenicData = new ArrayList<>();
                searchActivity.mFitUserData = new ArrayList<>();
                for (int i = 0; i < mSearchClickInfo.getData().getScenics().size(); i++) {
                    // Only uid and name are kept, converted to the entry type the typed-text
                    // callback also uses, so the same as constructor takes both.
                    EditSuggestionData.DataEntity dataEntity = new EditSuggestionData.DataEntity(((SearchClickInfo.DataEntity.ScenicsEntity) mSearchClickInfo.getData().getScenics().get(i)).getUid(), ((SearchClickInfo.DataEntity.ScenicsEntity) mSearchClickInfo.getData().getScenics().get(i)).getName());
                    searchActivity.mFitScenicData.add(dataEntity);
                }
                for (int i2 = 0; i2 < mSearchClickInfo.getData().getUsers().size(); i2++) {
                    EditSuggestionData.DataEntity dataEntity = new EditSuggestionData.DataEntity(((SearchClickInfo.DataEntity.UsersEntity) mSearchClickInfo.getData().getUsers().get(i2)).getUid(), ((SearchClickInfo.DataEntity.UsersEntity) mSearchClickInfo.getData().getUsers().get(i2)).getName());
                    searchActivity.mFitUserData.add(dataEntity);
                }
                as adapter = new as(searchActivity.mFitScenicData, searchActivity.mContext, 1);
                // The third argument tells the two lists apart: 1 for scenics, 2 for users.
                searchActivity.mFitScenicList.setAdapter(adapter);
                adapter = new as(searchActivity.mFitUserData, searchActivity.mContext, 2);
                searchActivity.mFitUserList.setAdapter(adapter);
            } else {
                ca.a().a(searchActivity.mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ca.a().a(searchActivity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        ca.a().a(searchActivity.mContext);
    }

    SearchActivityClosure8(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }
}
