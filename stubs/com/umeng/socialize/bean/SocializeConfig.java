package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the older Umeng share SDK's com.umeng.socialize.bean.SocializeConfig (not served): the settings of a
 * UMSocialService, here the platform handler used for single sign-on.
 */
public class SocializeConfig {
    private UMSsoHandler ssoHandler;

    public void setSsoHandler(UMSsoHandler handler) {
        this.ssoHandler = handler;
    }
}
