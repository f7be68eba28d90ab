/*
 * Runs one request on a pool thread over HttpURLConnection and posts its result, its failure or
 * each download chunk's progress to the callback on the main looper, where a set cancelled flag
 * drops that call.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler (not served): one running request. It runs on a
 * background thread over HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort settings apply) and
 * hands the result to its RequestCallBack on the main looper; {@link #cancel()} drops the result.
 */
public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static CookieManager cookieManager;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.callBack = callBack;
    }

    /**
     * Only sets a flag: the request thread keeps running (a download stops at its next chunk) and
     * no callback is made, unlike xUtils 2, whose RequestCallBack gets onCancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * The session cookies: the store of the app's xUtils 3 (DbCookieStore), so that one sign-in serves both
     * HTTP libraries of the app; an in-memory store if xUtils 3 is not set up.
     */
    private static synchronized CookieManager cookies() {
        if (cookieManager == null) {
            CookieStore store;
            try {
                store = org.xutils.http.cookie.DbCookieStore.INSTANCE;
                store.getCookies();
            } catch (Throwable notReady) {
                store = new CookieManager().getCookieStore();
            }
            cookieManager = new CookieManager(store, CookiePolicy.ACCEPT_ALL);
        }
        return cookieManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            String query = encode(params);
            boolean post = method == HttpRequest.HttpMethod.POST;
            String fullUrl = url;
            if (!post && query.length() > 0) {
                fullUrl += (url.contains("?") ? "&" : "?") + query;
            }
            // as xUtils 2's URIBuilder, characters outside ASCII in the URL are sent percent-encoded (UTF-8)
            URI uri = URI.create(fullUrl);
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            // the app's API stands under many *.example host names of one server: its cookies go to each of them
            // (of several cookies of one name, the one stored last)
            Map<String, String> sent = new LinkedHashMap<>();
            for (HttpCookie c : cookies().getCookieStore().getCookies()) {
                sent.put(c.getName(), c.getName() + "=" + c.getValue());
            }
            if (!sent.isEmpty()) {
                conn.addRequestProperty("Cookie", String.join("; ", sent.values()));
            }
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            cookies().put(uri, conn.getHeaderFields());
            if (code >= 300) {
                fail(new HttpException(code + " " + conn.getResponseMessage()), conn.getResponseMessage());
                return;
            }
            InputStream in = conn.getInputStream();
            final Object result;
            if (target != null) {
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                final long total = conn.getContentLength();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long current = 0;
                int n;
                while ((n = in.read(buf)) > 0 && !cancelled) {
                    out.write(buf, 0, n);
                    current += n;
                    final long now = current;
                    MAIN.post(() -> {
                        if (!cancelled) callBack.onLoading(total, now, false);
                    });
                }
                out.close();
                result = file;
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                result = bytes.toString("UTF-8");
            }
            in.close();
            MAIN.post(() -> {
                if (!cancelled) callBack.onSuccess(new ResponseInfo<>((T) result));
            });
        } catch (IOException | RuntimeException e) {
            fail(new HttpException(e), e.getMessage());
        }
    }

    private void fail(final HttpException error, final String msg) {
        MAIN.post(() -> {
            if (!cancelled) callBack.onFailure(error, msg);
        });
    }

    private static String encode(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String[] p : params.getBodyParams()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        }
        return sb.toString();
    }
}
