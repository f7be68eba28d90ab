/*
 * Shared base for all pages. onCreate records the page in ActivityStack, registers it with
 * EventBus, locks portrait and notifies the push agent. onStart and onStop report visibility to
 * ActivityStack, and onResume and onPause report to the analytics agent. onDestroy undoes this: it
 * unregisters, cancels any request a subclass stored in httpHandler or httpCanceler, and removes
 * the page from the stack before calling super.
 */
package com.lanrivex.qingyi.activity.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.widget.CheckWebStatusHttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

/**
 * 所有页面的基类：记录到页面栈、注册 EventBus、统计页面
 */
public class BaseActivity extends AppCompatActivity {

    public Context mContext;

    /**
     * Copied from BaseApp in onCreate, so subclasses share the app-wide instance.
     */
    public CheckWebStatusHttpUtils httpUtils;

    /**
     * Subclasses store their running request here or in httpCanceler so that onDestroy can cancel
     * it.
     */
    public HttpHandler httpHandler;

    public RequestCanceller httpCanceler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        httpUtils = BaseApp.httpUtils;

        ActivityStack.getInstance().addActivity(this);

        EventBus.getDefault().register(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PushAgent.getInstance(mContext).onAppStart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStack.getInstance().onActivityStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStack.getInstance().onActivityStopped();
    }

    /**
     * EventBus 2 finds subscriber methods by the onEvent name prefix. These empty versions give
     * register a handler on every page, and subclasses override them to react to posted strings.
     */
    public void onEvent(String string) {

    }

    public void onEventMainThread(String string) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching a page that is being torn down.
        EventBus.getDefault().unregister(this);
        if (httpHandler != null) {
            httpHandler.cancel();
            httpHandler = null;
        }
        if (httpCanceler != null) {
            httpCanceler.cancel();
            httpCanceler = null;
        }

        ActivityStack.getInstance().removeActivity(this);

        super.onDestroy();
    }

}
