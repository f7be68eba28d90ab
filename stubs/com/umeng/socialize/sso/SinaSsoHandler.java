package com.umeng.socialize.sso;

/**
 * Stand-in for the older Umeng share SDK's com.umeng.socialize.sso.SinaSsoHandler (not served): Weibo single sign-on.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
