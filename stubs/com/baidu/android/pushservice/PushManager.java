package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (not served): the app sets the quiet hours of
 * the push service's own notifications (from startHour:startMinute to endHour:endMinute; all 0 = none). The app shows
 * its pushes itself (PushMessageReceiver.onMessage), so the setting is only kept, in SharedPreferences "baidupush".
 */
public class PushManager {

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        context.getApplicationContext().getSharedPreferences("baidupush", Context.MODE_PRIVATE).edit()
                .putInt("quietStart", startHour * 60 + startMinute).putInt("quietEnd", endHour * 60 + endMinute).apply();
    }
}
