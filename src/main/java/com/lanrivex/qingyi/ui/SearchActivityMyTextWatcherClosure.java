/*
 * Fills SearchActivity's scenic and user suggestion lists from a typed-text suggestion reply,
 * reaching the activity through the enclosing MyTextWatcher. Fastjson parses the body into
 * EditSuggestionData. On status 1 both lists are replaced, and each entry is sorted into one of
 * them, keeping at most five of each in reply order. A non-1 status, an exception, or a failed
 * request calls ca.a().a with the context.
 */
package com.lanrivex.qingyi.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.a.as;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

class SearchActivityMyTextWatcherClosure extends RequestCallBack {
    final SearchActivity.MyTextWatcher myTextWatcher;

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        String content = responseInfo.result.toString();
        try {
            EditSuggestionData mSuggesData = JSONObject.parseObject(content, EditSuggestionData.class);
            if (mSuggesData.getStatus() == 1) {
                myTextWatcher.searchActivity.mFitScenicData = new ArrayList<>();
                myTextWatcher.searchActivity.mFitUserData = new ArrayList<>();
                // Example: seven entries with no English name followed by one with it send the
                // first five to mFitUserData and skip the sixth and seventh. The last entry still
                // reaches mFitScenicData, because each list is capped on its own and the loop
                // visits every entry.
                for (int i = 0; i < mSuggesData.getData().size(); i++) {
                    // entries without an English name are users, the rest are scenic spots
                    if (TextUtils.isEmpty(((EditSuggestionData.DataEntity) mSuggesData.getData().get(i)).getEn_name())) {
                        // TextUtils.isEmpty treats null and "" alike, so either one routes the
                        // entry here, where the cap is checked before adding.
                        if (myTextWatcher.searchActivity.mFitUserData.size() < 5) {
                            // Adding at index size() appends, so entries keep the reply's order.
                            myTextWatcher.searchActivity.mFitUserData.add(myTextWatcher.searchActivity.mFitUserData.size(), mSuggesData.getData().get(i));
                        }
                    } else if (myTextWatcher.searchActivity.mFitScenicData.size() < 5) {
                        myTextWatcher.searchActivity.mFitScenicData.add(myTextWatcher.searchActivity.mFitScenicData.size(), mSuggesData.getData().get(i));
                    }
                }
                as adapter = new as(myTextWatcher.searchActivity.mFitScenicData, myTextWatcher.searchActivity.mContext, 1);
                myTextWatcher.searchActivity.mFitScenicList.setAdapter(adapter);
                adapter = new as(myTextWatcher.searchActivity.mFitUserData, myTextWatcher.searchActivity.mContext, 2);
                myTextWatcher.searchActivity.mFitUserList.setAdapter(adapter);
            } else {
                ca.a().a(myTextWatcher.searchActivity.mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ca.a().a(myTextWatcher.searchActivity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        ca.a().a(myTextWatcher.searchActivity.mContext);
    }

    SearchActivityMyTextWatcherClosure(SearchActivity.MyTextWatcher myTextWatcher) {
        this.myTextWatcher = myTextWatcher;
    }
}
