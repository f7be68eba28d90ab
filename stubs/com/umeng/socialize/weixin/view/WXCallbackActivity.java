package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (not served): the screen the WeChat
 * client returns to after a share or sign-in; it hands the answer on and closes. There is no WeChat client here, so
 * it just closes.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
