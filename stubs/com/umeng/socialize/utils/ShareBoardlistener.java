package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Stand-in for Umeng share's com.umeng.socialize.utils.ShareBoardlistener (not served): a click on a share board
 * button (platform null for a button the app added).
 */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
