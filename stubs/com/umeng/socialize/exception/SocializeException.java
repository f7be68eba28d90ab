package com.umeng.socialize.exception;

/**
 * Stand-in for the older Umeng share SDK's com.umeng.socialize.exception.SocializeException (not served): a failed
 * sign-in.
 */
public class SocializeException extends RuntimeException {
    public SocializeException(String msg) {
        super(msg);
    }
}
