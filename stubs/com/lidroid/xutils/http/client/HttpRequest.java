package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (not served): only its HttpMethod enum,
 * with the methods the app sends.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
