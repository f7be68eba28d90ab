/*
 * Gives fragments a shared HTTP client and an EventBus registration tied to the fragment
 * lifecycle: it registers in onCreate and unregisters in onDestroy, where it also handles the last
 * request stored in httpHandler.
 */
package com.lanrivex.qingyi.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.widget.AppHttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import de.greenrobot.event.EventBus;

/**
 * 基类
 */
public class BaseFragment extends Fragment {
    /**
     * Only one handler is tracked; each request assigned here replaces the previous one, so
     * onDestroy reaches only the latest.
     */
    public HttpHandler httpHandler;
    public AppHttpUtils httpUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtils= BaseApp.httpUtils;
        EventBus.getDefault().register(this);

    }

    /**
     * EventBus
     * @param msg
     */
    public void onEventMainThread(String msg){

    }

    /**
     * These empty defaults let subclasses override only the delivery thread they need; EventBus
     * finds them by their onEvent name prefix.
     */
    public void onEvent(String msg){

    }

    @Override
    public void onDestroy() {
        //释放网络请求
        if (httpHandler!=null){
            httpHandler.k();
            httpHandler=null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
