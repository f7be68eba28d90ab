/*
 * Supplies the scenic theme list, serving the stored response for the rest of the calendar day of
 * the last stored fetch. fetchTheme compares the day of that fetch with today, replaying cached
 * JSON on the same day and requesting fresh data otherwise. Both paths end in cacheTheme, which
 * validates the data, passes it to the callback and stores it with its time only when it came from
 * the network.
 */
package com.lanrivex.qingyi.utils.app;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.TimeFormatter;

import java.util.Date;

public class ScenicThemeCache {
    private static final String KEY_LAST_GET_THEME_TIME = "lastGetThemeTime";
    private static final String KEY_LAST_GET_THEME = "lastGetTheme";

    public static void fetchTheme(RequestCanceller canceller, final ThemeCallback callback) {
        long lastGetTime = BaseApp.mStateSp.getLong(KEY_LAST_GET_THEME_TIME, 0);
        // Days are compared as formatted date strings, so 23:59 and 00:01 count as different days;
        // the default 0 formats to an old date, so the first call always fetches.
        boolean cacheInitialTheme = !TextUtils.equals(TimeFormatter.DOT_DATE_FORMAT.format(new Date(lastGetTime)),
                TimeFormatter.DOT_DATE_FORMAT.format(new Date(System.currentTimeMillis())));
        if (!cacheInitialTheme) {
            String cacheValue = BaseApp.mStateSp.getString(KEY_LAST_GET_THEME, "");
            // An empty or unparsable cached string produces no callback.
            cacheTheme(cacheValue, false, callback);
        } else {
            RequestCanceller.wrap(RequestHelper.get2("http://www.travel-site.example/scenic/get_theme_scenics", new ResponseCallback() {
                @Override
                public void onSuccess(String success_data) {
                    cacheTheme(success_data, true, callback);
                }

                @Override
                public void onFailure() {

                }
            }));
        }
    }

    private static void cacheTheme(String themeString, boolean needCache, ThemeCallback callback) {
        try {
            ScenicThemeModel themeModel = JSONObject.parseObject(themeString, ScenicThemeModel.class);
            // Accepted only with status 1 and at least one scenic; anything else gets no callback
            // and no cache write.
            if (themeModel != null && themeModel.getStatus() == 1
                    && themeModel.getData() != null
                    && themeModel.getData().getScenics() != null
                    && themeModel.getData().getScenics().size() != 0) {
                if (callback != null) {
                    callback.getThemeSuccess(themeModel);
                }
                // Saved only after a valid network reply, so a failed reply keeps the old cache
                // and the next call requests again.
                if (needCache) {
                    BaseApp.mStateSp.edit().putLong(KEY_LAST_GET_THEME_TIME, System.currentTimeMillis()).apply();
                    BaseApp.mStateSp.edit().putString(KEY_LAST_GET_THEME, themeString).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ThemeCallback {
        void getThemeSuccess(ScenicThemeModel themeModel);
    }
}
