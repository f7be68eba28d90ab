package com.upyun.library.listener;

/**
 * Stand-in for UpYun's Android SDK listener com.upyun.library.listener.UpProgressListener (not served; obfuscated
 * in the app as com.upyun.library.a.c): bytes of the upload written so far. Called on the main looper.
 */
public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}
