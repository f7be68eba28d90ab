/*
 * Handles the server reply to sending one message. On status 1 it hides the temp image, stores the
 * returned msg_id on newLetter and sets msg_type to "0". Any other status, a JSON error or a
 * network failure calls sendFail with the same image and text, and some of these paths also show
 * the failure notice through cb. Every path ends with mSendingFlag false, which lets Closure12
 * accept clicks again.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;
import android.widget.ImageView;

import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure15 extends RequestCallBack {
    final LetterDetailActivity activity;
    /**
     * Row image that is handed to sendFail and hidden once the send succeeds.
     */
    final ImageView temp;
    final LetterDetailData.DataEntity newLetter;
    final String msg;

    LetterDetailActivityClosure15(LetterDetailActivity activity, ImageView temp, LetterDetailData.DataEntity newLetter, String msg) {
        this.activity = activity;
        this.temp = temp;
        this.newLetter = newLetter;
        this.msg = msg;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String strJson = response.result.toString();

        try {
            JSONObject e = new JSONObject(strJson);
            if(e.getInt("status") == 1) {
                this.temp.setVisibility(View.GONE);
                // The data field is parsed as JSON in turn to read msg_id; a missing key throws
                // JSONException and counts as a failed send.
                String dataStr = e.getString("data");
                dataStr = (new JSONObject(dataStr)).getString("msg_id");
                this.newLetter.setMsg_id(dataStr);
                // Closure18 relies on this value: a null msg_type sends the same entry again,
                // while a set one goes through addMsgToSend.
                this.newLetter.setMsg_type("0");
                this.activity.mSendingFlag = false;
            } else {
                cb.a().a("发送失败,请检查网络连接");
                this.activity.sendFail(this.temp, this.msg);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            this.activity.sendFail(this.temp, this.msg);
        }

        this.activity.mSendingFlag = false;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        cb.a().a("发送失败,请检查网络连接");
        this.activity.sendFail(this.temp, this.msg);
        this.activity.mSendingFlag = false;
    }
}
