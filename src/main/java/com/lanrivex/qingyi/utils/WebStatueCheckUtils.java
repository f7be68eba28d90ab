/*
 * Reports whether the device has a connected Wi-Fi or mobile network, through a lazily created
 * single instance.
 */
package com.lanrivex.qingyi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebStatueCheckUtils {


    private static WebStatueCheckUtils webStatueCheckUtils;

    private WebStatueCheckUtils() {
    }

    public static WebStatueCheckUtils getInstance() {
        if (webStatueCheckUtils == null) {
            webStatueCheckUtils = new WebStatueCheckUtils();
        }
        return webStatueCheckUtils;
    }


    /**
     * Wi-Fi is checked first and gives true when connected. Otherwise the mobile network decides
     * the result, and a device that reports no mobile network info gives false.
     */
    public boolean checkWebStatue(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        android.net.NetworkInfo.State wiFiState = networkInfo.getState();
        if (wiFiState != android.net.NetworkInfo.State.CONNECTED) {
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo == null) {
                return false;
            }
            android.net.NetworkInfo.State mobileState = networkInfo.getState();
            return mobileState == android.net.NetworkInfo.State.CONNECTED;
        } else {
            return true;
        }
    }


}
