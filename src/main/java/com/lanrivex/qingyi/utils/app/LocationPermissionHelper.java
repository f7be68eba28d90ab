/*
 * Picks the newest last-known location across enabled providers, stores its coordinates in static
 * fields and reports the outcome through EventBus strings. No fresh fix is requested, so the
 * result may be old or missing. startLocating posts only on success; requestLocation posts one of
 * three results.
 */
package com.lanrivex.qingyi.utils.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.fragment.main.company.NearByUserFragment;
import com.lanrivex.qingyi.fragment.main.scenic.ScenicSquareFragment;

import de.greenrobot.event.EventBus;

/**
 * 定位：取系统最近一次的位置，经纬度存在这里，结果用 EventBus 通知等待位置的页面
 * （旅行地广场、附近的驿友）。
 */
public class LocationPermissionHelper {
    public static double latitude;
    public static double longitude;
    /** 是否已拿到位置 */
    public static boolean locationEnabled = false;
    /** 是否没有定位权限 */
    public static boolean permissionDenied = false;

    /** 旅行地广场：定位成功后通知刷新附近的旅行地和内容 */
    public static void startLocating() {
        if (locate()) {
            EventBus.getDefault().post(ScenicSquareFragment.SCENIC_LOCATION_SUCCESS);
        }
    }

    /** 附近的驿友：通知定位成功或失败的原因 */
    public static void requestLocation() {
        if (locate()) {
            EventBus.getDefault().post(NearByUserFragment.LOCATION_SUCCESS);
        } else if (permissionDenied) {
            EventBus.getDefault().post(NearByUserFragment.LOCATION_FAIL_BY_PERMISSION);
        } else {
            EventBus.getDefault().post(NearByUserFragment.LOCATION_FAIL_BY_WEB);
        }
    }

    private static boolean locate() {
        // Reset first so a denial from an earlier call does not linger when this call succeeds.
        permissionDenied = false;
        Location best = null;
        try {
            LocationManager manager = (LocationManager) BaseApp.mContext.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    // The newer fix wins: a GPS fix at time 1000 and a network fix at time 2000
                    // keep the network fix.
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
        } catch (SecurityException e) {
            // A denial ends the loop, but a fix already read from an earlier provider still
            // counts.
            permissionDenied = true;
        }
        // Without a fix, latitude and longitude keep their previous values, so read them only when
        // locationEnabled is true.
        locationEnabled = best != null;
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
        return locationEnabled;
    }
}
