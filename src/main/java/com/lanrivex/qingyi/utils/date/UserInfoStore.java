/*
 * Keeps one serialized NewUserInfo in a private SharedPreferences file as a fastjson string under
 * a single key. getUserInfo reads and parses it, and saveUserInfo overwrites it.
 */
package com.lanrivex.qingyi.utils.date;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.other.NewUserInfo;

/**
 * Persists the user's profile to SharedPreferences as JSON.
 */
public class UserInfoStore {

    private static final String PREFS_NAME = "QYUserFile";
    private static final String KEY_USER_INFO = "userInfo";

    /** Load the stored user info, or null if none is cached or parsing fails. */
    public static NewUserInfo getUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_USER_INFO, null);
        // A malformed stored string is not removed, so every later call parses it again and fails
        // again.
        if (json != null) {
            try {
                return JSONObject.parseObject(json, NewUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Persist the given user info. */
    public static void saveUserInfo(Context context, NewUserInfo userInfo) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = "";
        try {
            // If serialization throws, json stays empty and the write is skipped, so the
            // previously stored value remains.
            json = JSONObject.toJSONString(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            // apply() commits to memory at once and writes to disk in the background, so a
            // getUserInfo call right after already sees the new value.
            prefs.edit().putString(KEY_USER_INFO, json).apply();
        }
    }
}
