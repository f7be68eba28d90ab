/*
 * Mirrors cookies from the xUtils DbCookieStore into the BaseApp.mCookies list of KeyValue
 * entries, and saves that list as a JSON string in BaseApp.mStateSp. syncCookies replaces the
 * whole list, while syncXsrfCookie updates or adds only the qy_xsrf_cookie entry. restoreCookies
 * reads the saved list back, and clearCookies empties both the list and the saved copy. Each
 * entry's expiry is turned from a max-age in seconds into an absolute time in milliseconds.
 */
package com.lanrivex.qingyi.quarantine.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.lanrivex.qingyi.BaseApp;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;

public class CookieHelper {
    public static final String xsrfCookieName = "qy_xsrf_cookie";
    private static final String cookieStoreKey = "qingyiCookieStore";


    /**
     * 从xutils的cookieStore里同步获取cookie
     */
    public static void syncCookies(String uri) {
        List<HttpCookie> cookieList = DbCookieStore.INSTANCE.get(URI.create(uri));
        // With nothing stored for the URI, the current list stays as it is instead of being
        // cleared.
        if (cookieList == null || cookieList.size() == 0) {
            return;
        }
        BaseApp.mCookies.clear();
        for (int i = 0; i < cookieList.size(); i++) {
            KeyValue cookie = new KeyValue(cookieList.get(i).getName(), cookieList.get(i).getValue());
            setCookieExpiry(cookie, cookieList.get(i).getMaxAge());
            BaseApp.mCookies.add(cookie);
        }

        saveCookies();

    }

    private static void saveCookies() {
        BaseApp.mStateSp.edit().putString(cookieStoreKey, JSONArray.toJSONString(BaseApp.mCookies)).apply();
    }

    public static void restoreCookies() {
        String cookieStr = BaseApp.mStateSp.getString(cookieStoreKey, "");
        if (!TextUtils.isEmpty(cookieStr)) {
            // Replaces the whole list object; an empty saved string keeps the current list.
            BaseApp.mCookies = JSONArray.parseArray(cookieStr, KeyValue.class);
        }
    }

    public static void clearCookies() {
        BaseApp.mCookies.clear();
        // Saves an empty string, which restoreCookies treats as nothing saved.
        BaseApp.mStateSp.edit().putString(cookieStoreKey, "").apply();
    }

    public static void syncXsrfCookie(String uri) {
        // 同步qy_xsrf_cookie
        try {
            List<HttpCookie> cookieList = DbCookieStore.INSTANCE.get(URI.create(uri));
            if (cookieList == null || cookieList.size() == 0)
                return;
            for (int i = 0; i < cookieList.size(); i++) {
                // Only the first cookie with the xsrf name is used; the outer break below stops
                // the scan.
                if (TextUtils.equals(cookieList.get(i).getName(), xsrfCookieName)) {
                    boolean hasCookie = false;
                    for (int j = 0; j < BaseApp.mCookies.size(); j++) {
                        if (TextUtils.equals(BaseApp.mCookies.get(j).key, xsrfCookieName)) {
                            hasCookie = true;
                            BaseApp.mCookies.get(j).value = cookieList.get(i).getValue();
                            setCookieExpiry(BaseApp.mCookies.get(j), cookieList.get(i).getMaxAge());
                            saveCookies();
                            break;
                        }
                    }
                    if (!hasCookie) {
                        KeyValue cookie = new KeyValue(xsrfCookieName, cookieList.get(i).getValue());
                        setCookieExpiry(cookie, cookieList.get(i).getMaxAge());
                        BaseApp.mCookies.add(cookie);
                        saveCookies();
                    }

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setCookieExpiry(KeyValue keyValue, long maxAge) {
        // For example, a maxAge of 3600 gives an expiry of now + 3,600,000 ms; if the sum wraps
        // negative, MAX_EXPIRY is used, and a maxAge of zero or less gives -1.
        if (maxAge != -1 && maxAge > 0) {
            keyValue.setExpiry(maxAge * 1000 + System.currentTimeMillis());
            if (keyValue.getExpiry() < 0)
                keyValue.setExpiry(KeyValue.MAX_EXPIRY);
        } else
            keyValue.setExpiry(-1);
    }
}
