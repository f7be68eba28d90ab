package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the older Umeng share SDK's com.umeng.socialize.sso.QZoneSsoHandler (not served): QQ single sign-on.
 */
public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
