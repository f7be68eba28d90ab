/*
 * Fills the verification field from an incoming SMS. Only messages that contain a fixed marker
 * string are searched, and the first run of six digits goes into mCheckNum.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.broadcast.SMSReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BindAccountActivity$2 implements SMSReceiver.MessageListener {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$2(BindAccountActivity activity) {
        this.this$0 = activity;
    }

    public void onReceived(String message) {
        if(message.contains("青驿网")) {
            // In a longer digit run such as 1234567, find still matches the first six digits,
            // 123456.
            Matcher matcher = Pattern.compile("\\d{6}").matcher(message);
            if(matcher.find()) {
                this.this$0.mCheckNum.setText(matcher.group());
            }
        }
    }
}
