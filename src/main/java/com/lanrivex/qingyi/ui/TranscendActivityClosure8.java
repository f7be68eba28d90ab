/*
 * Turns the server's suggestion reply into the list shown under TranscendActivity's editor.
 * fastjson parses the reply into EditSuggestionData. On status 1 the data is kept in mSugData,
 * each entry becomes one display string in mSearchListData, and mInputSugList gets a new adapter
 * over that list. Any other status, a parse error or a transport failure shows the generic request
 * error.
 */
package com.lanrivex.qingyi.ui;

import android.widget.ArrayAdapter;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

class TranscendActivityClosure8 extends RequestCallBack {

    final TranscendActivity activity;

    TranscendActivityClosure8(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        String result = responseInfo.result.toString();
        try {
            EditSuggestionData mData = JSONObject.parseObject(result, EditSuggestionData.class);
            int status = mData.getStatus();
            if (status == 1) {
                activity.mSugData = mData;
                if (activity.mSearchListData.size() != 0) {
                    activity.mSearchListData.clear();
                }
                // Each entry shows ch_name, followed by en_name in brackets when en_name is not
                // null. Names "X" and "Y" give "X(Y)", while "X" with no en_name gives just "X".
                for (int i = 0; i < activity.mSugData.getData().size(); i++) {
                    //该string(x)包含了ch_name和en_name,为了显示友好，只需要显示ch_name和括号中的en_name
                    activity.mSearchListData.add(i, activity.mSugData.getData().get(i).getCh_name() + (activity.mSugData.getData().get(i).getEn_name() == null ? "" : "(" + activity.mSugData.getData().get(i).getEn_name() + ")"));
                }
                // A fresh adapter replaces mListAdapter. The suggestion click handler later uses
                // that same field to refresh the list.
                activity.mListAdapter = new ArrayAdapter<String>(activity, R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text, activity.mSearchListData);
                activity.mInputSugList.setAdapter(activity.mListAdapter);
            } else {
                ToastUtil.getInstance().showRequestError(activity.mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showRequestError(activity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtil.getInstance().showRequestError(activity.mContext);
    }
}
