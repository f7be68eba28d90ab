package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (not served): which gestures move the map.
 */
public class UiSettings {
    boolean scrollAndZoom = true;
    boolean rotate = true;
    boolean overlooking = true;

    public void setAllGesturesEnabled(boolean enabled) {
        scrollAndZoom = enabled;
        rotate = enabled;
        overlooking = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }
}
