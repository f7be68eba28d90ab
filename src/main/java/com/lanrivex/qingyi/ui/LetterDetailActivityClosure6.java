/*
 * Callback for the request that fetches the thread's info before its messages. On status "1" it
 * stores letter_id, clears mGetting and then picks a path. With msg_num "0" it shows the empty
 * placeholder and a text chosen by mOpenType; with no mUserIcon it calls getUserIcon(kind);
 * otherwise it calls getLetterDetail(kind, mStartIdx, mOnceNum). Any other status, a JSON error or
 * an HTTP failure calls loadFail.
 */
package com.lanrivex.qingyi.ui;

import android.text.TextUtils;

import com.lanrivex.qingyi.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure6 extends RequestCallBack {
    final LetterDetailActivity activity;
    final int kind;

    LetterDetailActivityClosure6(LetterDetailActivity letterDetailActivity, int i) {
        this.activity = letterDetailActivity;
        this.kind = i;
    }

    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(responseInfo.result.toString());
            // status is read as a string, so a numeric 1 in the JSON also matches.
            if (jSONObject.getString("status").equals("1")) {
                // data and letter_info are each read as strings and parsed again to reach the
                // nested fields.
                JSONObject jSONObject2 = new JSONObject(new JSONObject(jSONObject.getString("data")).getString("letter_info"));
                this.activity.mLetterId = jSONObject2.getString("letter_id");
                this.activity.mGetting = false;
                if (jSONObject2.getString("msg_num").equals("0")) {
                    this.activity.mLoadingImg.setVisibility(0);
                    this.activity.mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    // A null mOpenType gets the chat text; an unrecognised non-null value leaves
                    // mNothingText unchanged.
                    if (this.activity.mOpenType == null) {
                        this.activity.mNothingText.setText("暂无聊天记录");
                        return;
                    } else if (this.activity.mOpenType.equals("openForComment")) {
                        this.activity.mNothingText.setText("暂无评价记录");
                        return;
                    } else if (this.activity.mOpenType.equals("openForOpinion")) {
                        this.activity.mNothingText.setText("暂无意见记录");
                        return;
                    } else {
                        return;
                    }
                } else if (TextUtils.isEmpty(this.activity.mUserIcon)) {
                    this.activity.getUserIcon(this.kind);
                    return;
                } else {
                    this.activity.getLetterDetail(this.kind, this.activity.mStartIdx, this.activity.mOnceNum);
                    return;
                }
            }
            // Reached only when status is not "1", since every success branch returns before it.
            this.activity.loadFail();
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.loadFail();
        }
    }

    public void onFailure(HttpException httpException, String str) {
        this.activity.loadFail();
    }
}
