/*
 * Receives a request's response text on success, or a failure signal with no details.
 */
package com.lanrivex.qingyi.quarantine.http;

public interface ResponseCallback {
    void onSuccess(String response);

    void onFailure();
}
