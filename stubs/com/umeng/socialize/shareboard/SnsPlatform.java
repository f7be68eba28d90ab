package com.umeng.socialize.shareboard;

/**
 * Stand-in for Umeng share's com.umeng.socialize.shareboard.SnsPlatform (not served): one button of the share board;
 * mKeyword is the platform's name or the keyword of a button the app added.
 */
public class SnsPlatform {
    public String mKeyword;

    public SnsPlatform(String keyword) {
        mKeyword = keyword;
    }
}
