/*
 * Shows one scenic spot on a map read from Intent extras: when "homeabroad" is 0 it uses the AMap
 * 2D view from the layout, otherwise the Baidu MapView returned by
 * MapViewHolder.getSharedMapView(), which is added to the container layout. In both cases
 * AppUtil.getMapZoomLevel turns the north-east and south-west corner extras into a zoom level, and
 * the spot's coordinates are the centre. The Baidu view is removed from the container in onPause
 * and added back in onResume. Back press and the back button go through myFinish, which hides that
 * view, detaches it after 50 ms, drops the reference and then finishes.
 */
package com.lanrivex.qingyi.activity.detailPage.scenic;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.MapViewHolder;

public class ScenicMapActivity extends BaseWithAbActivity implements View.OnClickListener {
    private String mScenicName;
    private LinearLayout mContainerLayout;
    private MapView mBdMapView;
    private com.amap.api.maps2d.MapView mMapView;

    private double mLatitude;
    private double mLongitude;
    private double mNe_lat, mNe_long;        //  东北角
    private double mSw_lat, mSw_long;       //  西南角
    private int mHomeabroad=0;      // 是国内还是国外
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_scenic_map);
        // Must run before initView(Bundle), which reads the fields set here; any missing extra
        // becomes 0, so a missing "homeabroad" selects AMap.
        initData();
        initView(this, mScenicName);
        initView(arg0);
    }

    private void initData() {
        mScenicName = this.getIntent().getStringExtra("scenicName");
        mLatitude= getIntent().getDoubleExtra("latitude", 0);
        mLongitude=getIntent().getDoubleExtra("longitude", 0);
        mNe_lat=getIntent().getDoubleExtra("ne_lat",0);
        mNe_long=getIntent().getDoubleExtra("ne_long",0);
        mSw_lat=getIntent().getDoubleExtra("sw_lat",0);
        mSw_long=getIntent().getDoubleExtra("sw_long",0);
        mHomeabroad=getIntent().getIntExtra("homeabroad",0);
    }

    private void initView(Bundle state) {
        mContainerLayout = (LinearLayout) findViewById(R.id.activity_scenic_map);
        mMapView = (com.amap.api.maps2d.MapView) findViewById(R.id.activity_scenic_mapView);
        // The Baidu view does not come from this layout; it only joins mContainerLayout when
        // initBdMap adds it.
        mBdMapView = MapViewHolder.getSharedMapView();

        // 国内是高德
        if (mHomeabroad==0){
            initMap(state);
        }else {
            // 国外是百度
            initBdMap();
        }

    }

    /**
     * 高德地图
     */
    private void initMap(Bundle state) {
        mBdMapView.setVisibility(View.GONE);
        mMapView.setVisibility(View.VISIBLE);
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        // Forwards the saved state to the AMap view before the map is used; the other lifecycle
        // methods forward resume, pause, save and destroy.
        mMapView.onCreate(state);

        LatLng latLng = new LatLng(mLatitude, mLongitude);
        LatLng ne=new LatLng(mNe_lat,mNe_long),sw=new LatLng(mSw_lat,mSw_long);
        // The computed level is used as the zoom, with the spot as centre and tilt and bearing
        // both 0.
        int level= AppUtil.getMapZoomLevel(ne,sw);
        CameraPosition position = new CameraPosition(latLng,level,0,0);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
        mMapView.getMap().moveCamera(update);

        // 在景点位置添加标记
        mMapView.getMap().addMarker(new MarkerOptions().position(latLng).title(mScenicName));
    }

    /**
     * 百度地图
     */
    private void initBdMap(){
        mBdMapView.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.GONE);
        // 开启滑动、拖拽、旋转、重力感应等手势，但禁止手势旋转地图
        mBdMapView.getMap().getUiSettings().setAllGesturesEnabled(true);
        mBdMapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mBdMapView.getMap().getUiSettings().setOverlookingGesturesEnabled(false);
        // This add pairs with the removeView in onPause, and onResume adds the view back when it
        // is missing.
        mContainerLayout.addView(mBdMapView);

        // clear() removes every overlay already on the view, so only this spot's marker is shown.
        mBdMapView.getMap().clear();
        com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(mLatitude, mLongitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.position_maker);
        com.baidu.mapapi.map.MarkerOptions option = new com.baidu.mapapi.map.MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        mBdMapView.getMap().addOverlay(option);

        // The AMap LatLng type is used here because getMapZoomLevel takes those values, even on
        // the Baidu branch.
        LatLng ne=new LatLng(mNe_lat,mNe_long),sw=new LatLng(mSw_lat,mSw_long);
        int level= AppUtil.getMapZoomLevel(ne,sw);
        mBdMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(level));
        mBdMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        mBdMapView.onResume();
        // indexOfChild returns -1 when the view is not a child. On the first resume initBdMap has
        // already added it, so it is only rebuilt after a pause removed it.
        if (mHomeabroad!=0 && mContainerLayout.indexOfChild(mBdMapView)<0){
            initBdMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Checked because myFinish sets mBdMapView to null, and onPause can still run after that.
        if (mBdMapView != null) {
            mBdMapView.onPause();
            mContainerLayout.removeView(mBdMapView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the AMap view's state is saved into the bundle.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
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
        // Overrides the default back action so the Baidu view is detached before the activity
        // finishes.
        myFinish();
    }

    private void myFinish() {
        // The view is hidden at once; it is removed from the container and the activity finishes
        // 50 ms later in the posted Runnable.
        mBdMapView.setVisibility(View.INVISIBLE);
        mContainerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContainerLayout.removeView(mBdMapView);
                // Drops this activity's reference to the Baidu view; the null check in onPause
                // depends on this.
                mBdMapView = null;
                finish();
            }
        }, 50);
    }
}
