package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (not served): sign-in through QQ, WeChat and Weibo.
 * Those go through the platform's client app. isInstall asks the PackageManager for the client; without it, signing in
 * fails (onError) as sharing does. With it, there is still no platform to ask here: the listener gets onError, unless a
 * test's own call has given the platform an account with {@link #setAccount}; then doOauthVerify and getPlatformInfo
 * answer onComplete with those fields (e.g. openid, access_token, screen_name, profile_image_url). Answers come on the
 * main looper.
 */
public class UMShareAPI {

    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new HashMap<>();
    private static UMShareAPI instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** For tests: the fields a platform's sign-in and user info answer with (null: no account, sign-in fails). */
    public static synchronized void setAccount(SHARE_MEDIA platform, Map<String, String> fields) {
        if (fields == null) {
            ACCOUNTS.remove(platform);
        } else {
            ACCOUNTS.put(platform, new HashMap<>(fields));
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(clientPackage(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, 2, listener);
    }

    private void answer(Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> account;
        synchronized (UMShareAPI.class) {
            account = ACCOUNTS.get(platform);
        }
        final boolean client = isInstall(activity, platform);
        main.post(() -> {
            if (!client) {
                listener.onError(platform, action, new IllegalStateException("no " + platform + " client on this device"));
            } else if (account == null) {
                listener.onError(platform, action, new IllegalStateException("no " + platform + " account on this device"));
            } else {
                listener.onComplete(platform, action, new HashMap<>(account));
            }
        });
    }

    /** The package of the platform's client app, which sharing and signing in go through. */
    static String clientPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return "com.tencent.mm";
        }
    }
}
