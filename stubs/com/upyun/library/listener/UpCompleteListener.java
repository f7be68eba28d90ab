package com.upyun.library.listener;

/**
 * Stand-in for UpYun's Android SDK listener com.upyun.library.listener.UpCompleteListener (not served; obfuscated
 * in the app as com.upyun.library.a.b): the end of an upload, with the answer's body. Called on the main looper.
 */
public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
