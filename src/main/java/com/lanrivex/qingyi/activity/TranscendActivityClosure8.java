/*
 * Turns a suggestion reply into the activity's input suggestion list. The reply is parsed with
 * fastjson into EditSuggestionData. On status 1 it is stored as mSugData, and mSearchListData is
 * rebuilt with one display string per entry. A new ArrayAdapter over that list is set on
 * mInputSugList. Any other status, exception or HTTP failure hands the context to cb.
 */
package com.lanrivex.qingyi.activity;

import android.widget.ArrayAdapter;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class TranscendActivityClosure8 extends d {
    final TranscendActivity activity;

    TranscendActivityClosure8(TranscendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String json = responseInfo.a.toString();
        try {

            EditSuggestionData sugData = JSONObject.parseObject(json,
                    EditSuggestionData.class);
            if (sugData.getStatus() == 1) {
                activity.mSugData = sugData;
                // Old entries are removed first, so the list holds only this reply's suggestions
                // in server order.
                if (activity.mSearchListData.size() != 0) {
                    activity.mSearchListData.clear();
                }
                for (int i = 0; i < activity.mSugData.getData().size(); i++) {
                    // Each row is ch_name, plus en_name in parentheses when present; e.g. ch_name
                    // "A" and en_name "B" give "A(B)", and a null en_name gives just "A".
                    activity.mSearchListData.add(i, activity.mSugData.getData().get(i).getCh_name() +
                            (activity.mSugData.getData().get(i).getEn_name() == null ? "" :
                                    ("(" + activity.mSugData.getData().get(i).getEn_name() + ")")));
                }
                // mListAdapter is built over the same mSearchListData instance.
                // TranscendActivityClosure5 later clears that list and notifies this adapter.
                activity.mListAdapter = new ArrayAdapter<>(activity,
                        R.layout.item_input_suggestion_list,R.id.item_input_suggestion_text,
                        activity.mSearchListData);
                activity.mInputSugList.setAdapter(activity.mListAdapter);
            } else {
                cb.a().a(activity.mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.a().a(activity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        cb.a().a(activity.mContext);
    }
}
