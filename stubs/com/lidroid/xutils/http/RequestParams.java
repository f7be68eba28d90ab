package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (not served; obfuscated in some callers as
 * com.lidroid.xutils.http.c): the form fields of a request, sent as the body of a POST
 * (application/x-www-form-urlencoded) or as the query string of a GET.
 */
public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The fields in the order added, each {name, value}. */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}
