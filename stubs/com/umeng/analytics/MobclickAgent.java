package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served): the app reports page and sign-in
 * events; there is no analytics service here, so the reports go nowhere.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String puid) {
    }

    public static void onProfileSignIn(String provider, String puid) {
    }

    public static void onProfileSignOff() {
    }
}
