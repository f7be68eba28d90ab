/*
 * Sends GET, POST and download requests through xUtils3. buildParams builds every request: it adds
 * a Cookie header assembled from BaseApp.mCookies and the non-null body parameters. String
 * responses pass through StringCallback, which calls CookieHelper.syncXsrfCookie before the
 * caller's ResponseCallback. When NetworkUtils reports no network, every entry point returns null
 * and no callback runs. get2, post and buildPostParams are plain aliases.
 */
package com.lanrivex.qingyi.quarantine.http.request;

import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.quarantine.http.CookieHelper;
import com.lanrivex.qingyi.quarantine.http.DownloadCallback;
import com.lanrivex.qingyi.quarantine.http.KeyValue;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求：xUtils3 发出请求，带上保存的 cookie，结果在主线程交给 ResponseCallback。
 * 无网络时不发请求，返回 null。
 */
public class RequestHelper {

    public static Callback.Cancelable get(String url, ResponseCallback callback) {
        // With no network, neither onSuccess nor onFailure will run; a caller that hides a spinner
        // in those callbacks must also check for this null.
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            return null;
        }
        return x.http().get(buildParams(url, null), new StringCallback(url, callback));
    }

    public static Callback.Cancelable get2(String url, ResponseCallback callback) {
        return get(url, callback);
    }

    public static Callback.Cancelable postWithParams(String url, List<KeyValue> params, ResponseCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            return null;
        }
        return x.http().post(buildParams(url, params), new StringCallback(url, callback));
    }

    public static Callback.Cancelable post(String url, List<KeyValue> params, ResponseCallback callback) {
        return postWithParams(url, params, callback);
    }

    public static Callback.Cancelable buildPostParams(String url, List<KeyValue> params, ResponseCallback callback) {
        return postWithParams(url, params, callback);
    }

    public static Callback.Cancelable download(String url, String filePath, final DownloadCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            return null;
        }
        RequestParams requestParams = buildParams(url, null);
        // With auto-rename off, the response is saved to exactly filePath rather than to a name
        // taken from the response.
        requestParams.setSaveFilePath(filePath);
        requestParams.setAutoRename(false);
        return x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The download callback is not null-checked, unlike StringCallback, so download
                // requires a non-null DownloadCallback.
                callback.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callback.onProgress(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                callback.onFileSaved(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.getMessage(), ex);
                // When isOnCallback is true, the error came from the callback code, after
                // onFileSaved already had the file; null is reported only for real download
                // failures.
                if (!isOnCallback) {
                    callback.onFileSaved(null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static RequestParams buildParams(String url, List<KeyValue> params) {
        RequestParams requestParams = new RequestParams(url);
        String cookie = cookieHeader();
        // If no cookie is stored, or every stored cookie has expired, no Cookie header is sent.
        if (!TextUtils.isEmpty(cookie)) {
            requestParams.setHeader("Cookie", cookie);
        }
        if (params != null) {
            for (KeyValue kv : params) {
                // A pair with a null key or value is dropped, so that parameter is omitted instead
                // of being sent as text.
                if (kv.key != null && kv.value != null) {
                    requestParams.addBodyParameter(kv.key, kv.getValueStr());
                }
            }
        }
        return requestParams;
    }

    // 保存的 cookie（过期的不带）
    private static String cookieHeader() {
        if (BaseApp.mCookies == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        for (KeyValue cookie : BaseApp.mCookies) {
            // Expiry -1 means the cookie never expires. Any other expiry is compared with the
            // current time in milliseconds, so a cookie with expiry 1000 is skipped once now
            // passes 1000.
            if (cookie.key == null || (cookie.getExpiry() != -1 && cookie.getExpiry() < now)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // Pairs are joined with "; ", e.g. a=1 and b=2 give "a=1; b=2".
            sb.append(cookie.key).append('=').append(cookie.getValueStr());
        }
        return sb.toString();
    }

    private static class StringCallback implements Callback.CommonCallback<String> {
        private final String url;
        private final ResponseCallback callback;

        StringCallback(String url, ResponseCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String result) {
            // The cookie sync runs before the caller sees the result, and it runs even when
            // callback is null.
            CookieHelper.syncXsrfCookie(url);
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtil.e(ex.getMessage(), ex);
            // onFailure is skipped when the error was thrown inside the caller's own onSuccess, so
            // the caller is not notified twice.
            if (!isOnCallback && callback != null) {
                callback.onFailure();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
