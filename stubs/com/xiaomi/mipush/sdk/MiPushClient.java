package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.UUID;

/**
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient (not served; obfuscated in the app as
 * com.xiaomi.mipush.sdk.k, with getRegId = n and clearNotification = b). registerPush gives the device a registration
 * id (getRegId); setAcceptTime sets the hours in which pushes are shown (PushMessageReceiver.deliver drops the others);
 * clearNotification removes a shown push notification. Kept in the app's SharedPreferences "mipush".
 */
public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) {
            prefs(context).edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        prefs(context).edit().putInt("acceptStart", startHour * 60 + startMin).putInt("acceptEnd", endHour * 60 + endMin).apply();
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
    }

    /** Whether now lies in the accept time set by setAcceptTime (all day if none was set). */
    static boolean acceptsNow(Context context) {
        SharedPreferences p = prefs(context);
        int start = p.getInt("acceptStart", 0);
        int end = p.getInt("acceptEnd", 24 * 60);
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return start <= end ? now >= start && now <= end : now >= start || now <= end;
    }
}
