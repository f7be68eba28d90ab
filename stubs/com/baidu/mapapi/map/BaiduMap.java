package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (not served): the map of a MapView, with its
 * markers, centre and zoom level (no map tiles: nothing is drawn).
 */
public class BaiduMap {
    private final UiSettings uiSettings = new UiSettings();
    final List<MarkerOptions> markers = new ArrayList<>();
    LatLng target;
    float zoom = 12;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }
}
