package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng share's com.umeng.socialize.media.WBShareCallBackActivity (not served): the screen the Weibo
 * client returns to after a share; it hands the answer on and closes. There is no Weibo client here, so it just closes.
 */
public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
