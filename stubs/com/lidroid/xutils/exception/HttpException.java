package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served): a failed request
 * (no answer, or an HTTP error status).
 */
public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
