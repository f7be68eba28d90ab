/*
 * Extends the xUtils HttpUtils so that every send first checks connectivity through
 * WebStatueCheckUtils. When offline, it shows the link_error toast and returns null instead of a
 * handler, so callers must accept a null result. The two overloads that take a Context check with
 * that context and also hide its progress indicator. The overriding overloads check with
 * BaseApp.mContext and leave any progress indicator alone. When online, requests pass unchanged to
 * the superclass.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.utils.ProgressUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.utils.WebStatueCheckUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CheckWebStatusHttpUtils extends HttpUtils {

    public <T> HttpHandler<T> send(Context context, HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        Boolean webStatus = WebStatueCheckUtils.getInstance().checkWebStatue(context);
        if (!webStatus) {
            ToastUtils.getInstances().show(BaseApp.mContext.getString(R.string.link_error));
            // Hides the progress indicator for this context, because no request will be made to
            // end it.
            ProgressUtils.getInstances().hideProgress(context);

            return null;
        }

        return super.send(method, url, callBack);
    }


    public <T> HttpHandler<T> send(Context context, HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        Boolean webStatus = WebStatueCheckUtils.getInstance().checkWebStatue(context);
        if (!webStatus) {
            ToastUtils.getInstances().show(BaseApp.mContext.getString(R.string.link_error));
            ProgressUtils.getInstances().hideProgress(context);
            return null;
        }
        return super.send(method, url, params, callBack);
    }

    /**
     * For callers without a Context, the check falls back to the application context, and no
     * progress indicator is touched.
     */
    @Override
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        Boolean webStatus = WebStatueCheckUtils.getInstance().checkWebStatue(BaseApp.mContext);
        if (!webStatus) {
            ToastUtils.getInstances().show(BaseApp.mContext.getString(R.string.link_error));
            return null;
        }
        return super.send(method, url, callBack);
    }

    @Override
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        Boolean webStatus = WebStatueCheckUtils.getInstance().checkWebStatue(BaseApp.mContext);
        if (!webStatus) {
            ToastUtils.getInstances().show(BaseApp.mContext.getString(R.string.link_error));

            return null;
        }

        return super.send(method, url, params, callBack);
    }
}
