package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (not served): the picture of a marker, here
 * the drawable resource it comes from.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
