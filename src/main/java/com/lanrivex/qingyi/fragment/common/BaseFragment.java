/*
 * Base for fragments. onCreate takes the app-wide HTTP utility and registers with the default
 * EventBus; onDestroy cancels pending request handles and unregisters. Subclasses that override
 * either method must call super.
 */
package com.lanrivex.qingyi.fragment.common;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.widget.CheckWebStatusHttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import de.greenrobot.event.EventBus;

/**
 * Fragment 基类：注册 EventBus
 */
public class BaseFragment extends Fragment {
    public HttpHandler httpHandler;
    public RequestCanceller httpCanceler;
    public CheckWebStatusHttpUtils httpUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtils = BaseApp.httpUtils;
        // Registration needs onEvent methods to exist; the two empty String handlers below provide
        // them, and subclasses override them to receive String posts.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus
     * @param msg
     */
    public void onEventMainThread(String msg) {

    }

    public void onEvent(String msg) {

    }

    @Override
    public void onDestroy() {
        //释放网络请求
        if (httpHandler != null) {
            // A subclass stores its in-flight request in these fields so it is cancelled here;
            // clearing the field prevents a second cancel.
            httpHandler.cancel();
            httpHandler = null;
        }
        if (httpCanceler != null) {
            httpCanceler.cancel();
            httpCanceler = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
