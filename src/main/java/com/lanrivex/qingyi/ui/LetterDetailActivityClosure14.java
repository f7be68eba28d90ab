/*
 * Completion callback for sending a letter. On status 1 it hides the temp image, copies the
 * server's msg_id onto the new letter entry and sets its msg_type to "0". On another status or an
 * HTTP failure it passes failure text to ca.a() and calls sendFail with the image and text; a JSON
 * error calls only sendFail. Every path ends with mSendingFlag cleared, which lets the guarded
 * resend listener act again.
 */
package com.lanrivex.qingyi.ui;

import android.widget.ImageView;

import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure14 extends RequestCallBack {
    final LetterDetailActivity activity;
    final LetterDetailData.DataEntity newLetter;
    final String msg;
    final ImageView temp;

    LetterDetailActivityClosure14(LetterDetailActivity letterDetailActivity, ImageView imageView, LetterDetailData.DataEntity dataEntity, String str) {
        this.activity = letterDetailActivity;
        this.temp = imageView;
        this.newLetter = dataEntity;
        this.msg = str;
    }

    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        try {
            JSONObject jSONObject = new JSONObject(responseInfo.result.toString());
            if (jSONObject.getInt("status") == 1) {
                this.temp.setVisibility(8);
                // The data value is read as a string and parsed a second time to reach msg_id.
                this.newLetter.setMsg_id(new JSONObject(jSONObject.getString("data")).getString("msg_id"));
                this.newLetter.setMsg_type("0");
                this.activity.mSendingFlag = false;
            } else {
                ca.a().a("发送失败,请检查网络连接");
                this.activity.sendFail(this.temp, this.msg);
            }
        } catch (JSONException e) {
            // A malformed body or a missing key lands here; no text goes to ca.a(), only sendFail
            // runs.
            e.printStackTrace();
            this.activity.sendFail(this.temp, this.msg);
        }
        // Placed after the try so it also runs when parsing fails.
        this.activity.mSendingFlag = false;
    }

    public void onFailure(HttpException httpException, String str) {
        ca.a().a("发送失败,请检查网络连接");
        this.activity.sendFail(this.temp, this.msg);
        this.activity.mSendingFlag = false;
    }
}
