/*
 * Both logging methods have empty bodies, so calls discard their tag and message.
 */
package com.lanrivex.qingyi.utils.other;

public class LogUtils {
    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }
}
