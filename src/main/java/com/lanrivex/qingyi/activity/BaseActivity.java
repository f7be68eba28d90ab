/*
 * Base class for app screens. On create it records the activity in the shared ActivityCollector,
 * takes the application-wide HTTP client, subscribes to the default EventBus, locks portrait
 * orientation and reports app start to the push agent. On destroy it undoes the bus registration
 * and the collector entry and passes any request a subclass stored in httpHandler to k before
 * dropping it. Resume and pause are forwarded to the analytics agent.
 */
package com.lanrivex.qingyi.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ActivityCollector;
import com.lanrivex.qingyi.utils.SystemBarTintManager;
import com.lanrivex.qingyi.widget.AppHttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

public class BaseActivity extends AppCompatActivity {

    public Context mContext;

    public AppHttpUtils httpUtils;

    public SystemBarTintManager tintManager;

    public HttpHandler httpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext=this;

        ActivityCollector.getInstance().addActivity(this);

        // This is the single client BaseApp builds, so its user agent, timeouts and cookie store
        // also apply to requests made from this screen.
        httpUtils = BaseApp.httpUtils;

        // Registration must be matched by the unregister in onDestroy, or the bus keeps a
        // reference to the finished activity; the empty onEvent methods below give every subclass
        // the subscriber methods EventBus looks for.
        EventBus.getDefault().register(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PushAgent.getInstance(mContext).onAppStart();

    }


    /**
     * 初始化状态栏
     */
    public void initSystemBar() {
        tintManager = new SystemBarTintManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && findViewById(R.id.rootView) != null) {
        }
    }

    public void initSystemBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onEvent(String string) {

    }

    public void onEventMainThread(String string) {

    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);
        // The reference is cleared after k so the destroyed activity no longer holds the request
        // object.
        if (httpHandler != null) {
            httpHandler.k();
            httpHandler = null;
        }

        ActivityCollector.getInstance().removeActivity(this);

        super.onDestroy();
    }

}
