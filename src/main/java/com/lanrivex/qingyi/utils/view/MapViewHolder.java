/*
 * Creates one map view with the application context on the first request, then returns that same
 * instance on every later call.
 */
package com.lanrivex.qingyi.utils.view;

import com.baidu.mapapi.map.MapView;
import com.lanrivex.qingyi.BaseApp;

/**
 * 全应用共用一个百度地图 MapView（创建一次，页面之间移来移去）
 */
public class MapViewHolder {

    private static MapView sMapView;

    public static MapView getSharedMapView() {
        if (sMapView == null) {
            sMapView = new MapView(BaseApp.mContext);
        }
        return sMapView;
    }
}
