package com.umeng.socialize.sso;

/**
 * Stand-in for the older Umeng share SDK's com.umeng.socialize.sso.UMSsoHandler (not served): a platform's single
 * sign-on handler. addToSocialSDK registers it; the stand-in has no platform to talk to, so that changes nothing.
 */
public abstract class UMSsoHandler {
    public void addToSocialSDK() {
    }
}
