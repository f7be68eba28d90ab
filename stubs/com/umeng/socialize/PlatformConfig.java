package com.umeng.socialize;

/**
 * Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (not served): the app's keys for each platform. The
 * stand-in has no platform to talk to, so they are not used.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
