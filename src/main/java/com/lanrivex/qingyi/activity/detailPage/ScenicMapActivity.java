/*
 * Shows one scenic spot on a map, using either the AMap 2D view from the layout or a Baidu MapView
 * obtained from a helper, chosen by the "homeabroad" intent extra (0 picks AMap). Intent extras
 * supply the center point, the spot's name and north-east and south-west corners, and a value
 * derived from those corners sets the zoom. The Baidu view is not part of the layout: it is added
 * to the container when shown and removed on every pause, so onResume adds it back in Baidu mode.
 * Each lifecycle callback also calls into the AMap view.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps2d.d;
import com.amap.api.maps2d.e;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.utils.other.b;

public class ScenicMapActivity extends BaseWithAbActivity implements View.OnClickListener {
    private com.amap.api.maps2d.MapView mMapView;
    private MapView mBdMapView;
    private LinearLayout mContainerLayout;
    private double mLatitude;
    private double mLongitude;
    private String mScenicName;
    private double mNe_lat;
    private double mNe_long;
    private double mSw_lat;
    private double mSw_long;
    private int mHomeabroad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_map);
        initData();
        // initData must run first so the scenic name is loaded before it is used as the action bar
        // title.
        initView(this, mScenicName);
        initView(savedInstanceState);
    }

    private void initData() {
        // Missing extras default to 0.0 coordinates and a homeabroad value of 0, which selects the
        // AMap branch.
        mScenicName = getIntent().getStringExtra("scenicName");
        mLatitude = getIntent().getDoubleExtra("latitude", 0.0);
        mLongitude = getIntent().getDoubleExtra("longitude", 0.0);
        mNe_lat = getIntent().getDoubleExtra("ne_lat", 0.0);
        mNe_long = getIntent().getDoubleExtra("ne_long", 0.0);
        mSw_lat = getIntent().getDoubleExtra("sw_lat", 0.0);
        mSw_long = getIntent().getDoubleExtra("sw_long", 0.0);
        mHomeabroad = getIntent().getIntExtra("homeabroad", 0);
    }

    private void initView(Bundle savedInstanceState) {
        mContainerLayout = (LinearLayout) findViewById(R.id.activity_scenic_map);
        mMapView = (com.amap.api.maps2d.MapView) findViewById(R.id.activity_scenic_mapView);
        // Both views are looked up whichever map is shown, because the pause, resume and finish
        // paths use both of them.
        mBdMapView = com.lanrivex.qingyi.utils.c.a_2.a();
        // Only 0 selects AMap; any other value, for example 1, takes the Baidu branch.
        if (mHomeabroad == 0) {
            initMap(savedInstanceState);
        } else {
            initBdMap();
        }
    }

    /**
     * 初始化高德地图
     * */
    private void initMap(Bundle savedInstanceState) {
        mBdMapView.setVisibility(View.GONE);
        mMapView.setVisibility(View.VISIBLE);
        mMapView.getMap().k().d(false);
        // The saved state goes to the AMap view here, before the camera and marker calls below.
        mMapView.a(savedInstanceState);
        LatLng latLng = new LatLng(mLatitude, mLongitude);
        // The value b.a returns for the two corners becomes the camera zoom; tilt and bearing are
        // both 0.
        int zoomLevel = b.a(new LatLng(mNe_lat, mNe_long), new LatLng(mSw_lat, mSw_long));
        d latLngUpdate = e.a(new CameraPosition(latLng, zoomLevel, 0, 0));
        mMapView.getMap().a(latLngUpdate);
        mMapView.getMap().a(new MarkerOptions().a(latLng).a(mScenicName));
    }

    /**
     * 初始化百度地图
     * */
    private void initBdMap() {
        mBdMapView.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.GONE);
        //开启控制
        mBdMapView.getMap().getUiSettings().setAllGesturesEnabled(true) ;
        //禁止地图旋转
        mBdMapView.getMap().getUiSettings().setRotateGesturesEnabled(false) ;
        //禁止俯视
        mBdMapView.getMap().getUiSettings().setOverlookingGesturesEnabled(false) ;
        // The Baidu view is attached here instead of in the layout. onPause detaches it, so this
        // method runs again from onResume.
        mContainerLayout.addView(mBdMapView);
        // Clearing the map first stops a re-run from onResume from stacking a second marker on the
        // same point.
        mBdMapView.getMap().clear();
        com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(mLatitude, mLongitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.position_maker);
        com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions().position(latLng)
                .icon(bitmap);
        mBdMapView.getMap().addOverlay(markerOptions);
        // Uses the same corner-derived zoom as the AMap branch, and the corners are still built as
        // AMap LatLng objects. Zoom is set before centering on the spot.
        int zoomLevel = b.a(new LatLng(mNe_lat, mNe_long), new LatLng(mSw_lat, mSw_long));
        mBdMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));
        mBdMapView.getMap().setMapStatus(MapStatusUpdateFactory
                .newLatLng(latLng));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.a();
        mBdMapView.onResume();
        // Adds the Baidu view back after onPause removed it; indexOfChild returns -1 when the view
        // is absent. On the first resume after onCreate it is already attached, so it is not added
        // twice.
        if (mHomeabroad != 0 && mContainerLayout.indexOfChild(mBdMapView) < 0) {
            initBdMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.b();
        // The field is null once myFinish's delayed task has run, and this check makes the later
        // pause skip the Baidu view.
        if (mBdMapView != null) {
            mBdMapView.onPause();
            mContainerLayout.removeView(mBdMapView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.b(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.c();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                myFinish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        myFinish();
    }

    private void myFinish() {
        // The Baidu view is hidden now and detached 50 ms later, before finish is called. Its
        // field is then nulled so onPause leaves it alone.
        mBdMapView.setVisibility(View.INVISIBLE);
        mContainerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContainerLayout.removeView(mBdMapView);
                mBdMapView = null;
                finish();
            }
        }, 50);
    }
}
