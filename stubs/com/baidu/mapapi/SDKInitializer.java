package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served): sets the SDK up before the first
 * MapView; the stand-in map needs nothing set up.
 */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
