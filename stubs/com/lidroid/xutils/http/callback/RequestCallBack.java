package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (not served; obfuscated in some
 * callers as com.lidroid.xutils.http.a.d): the callbacks of a request, all called on the main looper.
 */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Progress of a download: total and current bytes. */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
