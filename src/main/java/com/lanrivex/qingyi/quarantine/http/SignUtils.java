/*
 * Computes MD5 request signatures. Each signer picks a fixed set of keys from a KeyValue list,
 * sorts them in String natural order, and joins each key with its value between two copies of
 * SIGN_SALT before hashing with Md5Utils. Because of the sort, the order of the input list does
 * not affect the result. HttpParams calls these signers after adding the entries they cover, and
 * takes its _ts value from currentTimestamp.
 */
package com.lanrivex.qingyi.quarantine.http;

import com.lanrivex.qingyi.utils.date.Md5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Md5签名工具
 */

public class SignUtils {
    /**
     * Placed at both the start and the end of every string that is hashed; both signers read it.
     */
    private static String SIGN_SALT = "YOUR_SIGN_SALT";

    /**
     * 带是否带有refresh_token的验证
     */
    public static String signParamsWithFlag(List<KeyValue> params, boolean includeRefreshToken) {
        // Keeps uid and access_token, plus refresh_token when includeRefreshToken is true, and
        // ignores every other key. A repeated key keeps its last value, because HashMap.put
        // overwrites.
        Map<String, String> map = new HashMap<>();
        //筛选出参数
        for (int i = 0; i < params.size(); i++) {

            if (includeRefreshToken) { //如果包含有refresh_token
                if ((
                        params.get(i).key.equals("uid"))
                        || (params.get(i).key.equals("access_token"))
                        || (params.get(i).key.equals("refresh_token"))) {
                    map.put(params.get(i).key, params.get(i).getValueStr());
                }
            } else {
                if ((
                        params.get(i).key.equals("uid"))
                        || (params.get(i).key.equals("access_token"))) {
                    map.put(params.get(i).key, params.get(i).getValueStr());
                }
            }


        }
        List<String> listKeys = new ArrayList<>(map.keySet());
        //按key的自然顺序排序
        Collections.sort(listKeys);
        StringBuffer sb = new StringBuffer();
        sb.append(SIGN_SALT);
        for (int i = 0; i < listKeys.size(); i++) {
            sb.append(listKeys.get(i));
            sb.append(map.get(listKeys.get(i)));
        }
        sb.append(SIGN_SALT);
        return Md5Utils.md5(sb.toString());
    }

    public static String signPhoneIdParams(List<KeyValue> params) {
        // Same salt-and-sort scheme over phone, id and _ts. A list that holds both phone and id
        // signs all three.
        Map<String, String> map = new HashMap<>();
        //筛选出参数
        for (int i = 0; i < params.size(); i++) {

            if ((
                    params.get(i).key.equals("phone"))
                    || (params.get(i).key.equals("id"))
                    || (params.get(i).key.equals("_ts"))) {
                map.put(params.get(i).key, params.get(i).getValueStr());
            }
        }
        List<String> listKeys = new ArrayList<>(map.keySet());

        Collections.sort(listKeys);
        StringBuilder sb = new StringBuilder();
        sb.append(SIGN_SALT);
        for (int i = 0; i < listKeys.size(); i++) {
            sb.append(listKeys.get(i));
            sb.append(map.get(listKeys.get(i)));
        }
        sb.append(SIGN_SALT);
        return Md5Utils.md5(sb.toString());
    }

    //秒级时间戳（毫秒时间戳的前10位）
    public static String currentTimestamp() {
        // Keeps the first ten digits of the millisecond clock, which is whole seconds for a
        // 13-digit value. If the string were shorter than ten characters, substring would throw;
        // the exception is printed and the full string is returned.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        try {
            timeStamp = timeStamp.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }
}
