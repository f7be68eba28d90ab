package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (not served; obfuscated in some callers as
 * com.lidroid.xutils.http.d with the field "a"): the answer of a request, its body in {@link #result}
 * (a String for send, the written File for download).
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
