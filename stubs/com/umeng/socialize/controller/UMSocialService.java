package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the older Umeng share SDK's com.umeng.socialize.controller.UMSocialService (not served): sign-in and
 * user info through a platform (the app's utils/Oauth2*Utils take one as a parameter).
 */
public interface UMSocialService {
    void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

    void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

    SocializeConfig getConfig();
}
