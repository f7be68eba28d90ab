/*
 * Receives incoming SMS broadcasts, joins the bodies of all message parts in order and hands the
 * text to one registered listener. Nothing is delivered until setOnReceivedMsgListener is called,
 * and a later call replaces the earlier listener.
 */
package com.lanrivex.qingyi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 短信广播接收者：收到短信（android.provider.Telephony.SMS_RECEIVED）时把短信内容交给监听者，用于自动填写验证码
 */
public class SMSReceiver extends BroadcastReceiver {

    private MessageListener mListener;

    public void setOnReceivedMsgListener(MessageListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long SMS arrives as several parts; appending them in order rebuilds the whole text,
        // e.g. parts "Code 12" and "34" give "Code 1234".
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || mListener == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null) {
                body.append(message.getMessageBody());
            }
        }
        mListener.onReceived(body.toString());
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}
