/*
 * Launch screen that creates the home-screen shortcut once, then opens the guide page on first
 * launch or the main page otherwise.
 */
package com.lanrivex.qingyi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.utils.other.AppUtil;

/**
 * 启动页：初次使用进入引导页，否则进入主页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初次安装或更新安装后创建桌面快捷方式
        if (BaseApp.mStateSp.getBoolean(BaseApp.CREATE_SHORTCUT, true)) {
            AppUtil.addShortcut(this);
            BaseApp.mStateSp.edit().putBoolean(BaseApp.CREATE_SHORTCUT, false).apply();
        }
        if (AppUtil.isFirstLaunch(this)) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing removes the splash page, so pressing Back on the next page does not return
        // here.
        finish();
    }
}
