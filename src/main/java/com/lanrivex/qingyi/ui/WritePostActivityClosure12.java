/*
 * Fills the suggestion list from a server reply. The reply is parsed into EditSuggestionData, kept
 * in mSugData and turned into display strings in mListData. A new ArrayAdapter over that list is
 * then set on mInputSugList. A non-1 status, any exception or a transport failure passes the
 * context to ca instead.
 */
package com.lanrivex.qingyi.ui;

import android.widget.ArrayAdapter;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class WritePostActivityClosure12 extends d {
    final WritePostActivity activity;

    WritePostActivityClosure12(WritePostActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String result = responseInfo.a.toString();

        try {
            EditSuggestionData data = JSONObject.parseObject(result, EditSuggestionData.class);
            if(data.getStatus() == 1) {
                this.activity.mSugData = data;
                // The old entries are dropped, so the list holds only this reply's items.
                if(this.activity.mListData.size() != 0) {
                    this.activity.mListData.clear();
                }

                for(int i = 0; i < this.activity.mSugData.getData().size(); ++i) {
                    // Each entry is ch_name followed by en_name in parentheses when en_name is
                    // non-null. For example, "A" and "B" give "A(B)", a null en_name gives just
                    // "A", and an empty en_name gives "A()".
                    this.activity.mListData.add(i, this.activity.mSugData.getData().get(i).getCh_name() + (this.activity.mSugData.getData().get(i).getEn_name() == null?"":"(" + this.activity.mSugData.getData().get(i).getEn_name() + ")"));
                }

                // A fresh adapter is built on each successful reply, wrapping the same mListData
                // list that the click handler later clears.
                this.activity.mListAdapter = new ArrayAdapter<>(this.activity, R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text, this.activity.mListData);
                this.activity.mInputSugList.setAdapter(this.activity.mListAdapter);
            } else {
                ca.a().a(this.activity.mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ca.a().a(this.activity.mContext);
        }

    }

    public void onFailure(HttpException e, String s) {
        ca.a().a(this.activity.mContext);
    }
}
