/*
 * Handles the reply to the request for a private-message conversation's summary on behalf of a
 * LetterDetailActivity, and writes the letter id and the mGetting flag back into that activity.
 * When the summary reports no messages, it shows the empty-state image and a text chosen by
 * mOpenType. Otherwise it chains to the activity's next request: it fetches the user icon first if
 * none is known, or else the first page of messages. A status other than "1", a JSON error or a
 * network failure each end in the activity's loadFail.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.text.TextUtils;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe :获取私信会话信息的回调
 */
 class LetterDetailActivityClosure9 extends RequestCallBack {

    final LetterDetailActivity activity;

    /**
     * Passed unchanged to getUserIcon or getLetterDetail, so the follow-up request uses the same
     * kind.
     */
    final int kind;

    LetterDetailActivityClosure9(LetterDetailActivity activity, int kind) {

        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        String info = responseInfo.result.toString();
        try {
            JSONObject object = new JSONObject(info);
            if (object.getString("status").equals("1")) {
                String data = object.getString("data");
                JSONObject object2 = new JSONObject(data);
                String letterInfo = object2.getString("letter_info");
                JSONObject object3 = new JSONObject(letterInfo);
                activity.mLetterId = object3.getString("letter_id");
                activity.mGetting = false;
                // msg_num is compared as text, so only the exact string "0" selects the empty
                // state.
                if (object3.getString("msg_num").equals("0")) {
                    activity.mLoadingImg.setVisibility(View.VISIBLE);
                    activity.mLoadingImg
                            .setBackgroundResource(R.mipmap.default_img_scenic);
                    // A null open type falls back to the default empty note; an open type matching
                    // neither case leaves the text as it was.
                    if (activity.mOpenType == null) {
                        activity.mNothingText
                                .setText(R.string.no_letter_note);
                    } else if (activity.mOpenType.equals("openForComment")) {
                        activity.mNothingText
                                .setText("暂无评价记录");
                    } else if (activity.mOpenType.equals("openForOpinion")) {
                        activity.mNothingText
                                .setText("暂无意见记录");
                    }
                } else {
                    //获取数据
                    if (TextUtils.isEmpty(activity.mUserIcon)) {
                        // With no icon known, the icon request runs instead of the page request,
                        // using the same kind.
                        activity.getUserIcon(kind);
                    } else {
                        activity.getLetterDetail(kind, activity.mStartIdx, activity.mOnceNum);
                    }
                }
            } else {
                activity.loadFail();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.loadFail();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        activity.loadFail();
    }
}
