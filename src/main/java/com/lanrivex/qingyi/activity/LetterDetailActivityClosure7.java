/*
 * Handles the reply that identifies the letter. On status "1" it reads data.letter_info, stores
 * its letter_id in mLetterId and clears mGetting. A msg_num of "0" shows the empty placeholder,
 * with text chosen by mOpenType, and stops there. Otherwise it calls getUserIcon first when
 * mUserIcon is empty, or goes straight to getLetterDetail with kind, mStartIdx and mOnceNum. Any
 * other status, a JSON error or a network failure calls loadFail.
 */
package com.lanrivex.qingyi.activity;

import android.text.TextUtils;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure7 extends RequestCallBack {
    final LetterDetailActivity activity;
    final int kind;

    LetterDetailActivityClosure7(LetterDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String strJson = response.result.toString();
        String dataStr = null;

        try {
            JSONObject e = new JSONObject(strJson);
            // Status is compared as a string here; getString also turns a numeric 1 into "1", so
            // both forms match.
            if(e.getString("status").equals("1")) {
                dataStr = e.getString("data");
                // data and then letter_info are each parsed as nested JSON in turn; a missing key
                // throws and ends in loadFail.
                dataStr = (new JSONObject(dataStr)).getString("letter_info");
                JSONObject infoJo = new JSONObject(dataStr);
                dataStr = infoJo.getString("letter_id");
                this.activity.mLetterId = dataStr;
                this.activity.mGetting = false;
                if(infoJo.getString("msg_num").equals("0")) {
                    this.activity.mLoadingImg.setVisibility(View.VISIBLE);
                    this.activity.mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    if(this.activity.mOpenType == null) {
                        this.activity.mNothingText.setText("暂无聊天记录");
                    } else if(this.activity.mOpenType.equals("openForComment")) {
                        this.activity.mNothingText.setText("暂无评价记录");
                    } else if(this.activity.mOpenType.equals("openForOpinion")) {
                        this.activity.mNothingText.setText("暂无意见记录");
                    }
                } else if(TextUtils.isEmpty(this.activity.mUserIcon)) {
                    // The same kind is passed on to getUserIcon.
                    this.activity.getUserIcon(this.kind);
                } else {
                    this.activity.getLetterDetail(this.kind, this.activity.mStartIdx, this.activity.mOnceNum);
                }
            } else {
                this.activity.loadFail();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            this.activity.loadFail();
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        this.activity.loadFail();
    }
}
