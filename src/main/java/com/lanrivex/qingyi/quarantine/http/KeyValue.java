/*
 * Pairs a string key with any value for request parameters and saved cookies. getValueStr turns
 * the value into text, and expiry decides when RequestHelper stops sending a cookie.
 */
package com.lanrivex.qingyi.quarantine.http;

/**
 * 请求参数 / cookie 的键值对
 */
public class KeyValue {
    public static final long MAX_EXPIRY = Long.MAX_VALUE;

    public String key;
    public Object value;
    // cookie 的过期时间（毫秒时间戳），-1 为不过期
    private long expiry = -1;

    public KeyValue() {
    }

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getValueStr() {
        return value == null ? null : value.toString();
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }
}
