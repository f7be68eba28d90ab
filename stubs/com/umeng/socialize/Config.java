package com.umeng.socialize;

/**
 * Stand-in for Umeng share's com.umeng.socialize.Config (not served): the Weibo sign-in callback address the app sets.
 */
public class Config {
    public static String REDIRECT_URL = "";
}
