/*
 * Shows the detail screen for one scenic spot, identified by the id in the launching intent. Five
 * tab fragments sit in a ViewPager under one shared header, and the header slides up as the
 * visible page's list scrolls, through onListViewScroll. When the pager switches pages,
 * adjustScroll is called on the incoming page so its list lines up with the header. A single HTTP
 * request fills the name, cover image, follower count and a map preview: AMap when homeabroad is
 * 0, a Baidu MapView otherwise. Tapping the preview opens ScenicMapActivity. changeToDynamic picks
 * the first tab to show.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.m.n;
import androidx.viewpager.widget.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.a.e;
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;
import com.lanrivex.qingyi.bean.scenic.ScenicInfoNew;
import com.lanrivex.qingyi.c.c;
import com.lanrivex.qingyi.c.f;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.CommonPageFragment;
import com.lanrivex.qingyi.fragment.common.QuestionPageFragment;
import com.lanrivex.qingyi.fragment.common.ScrollHeadFragment;
import com.lanrivex.qingyi.fragment.common.TFCompanyPageFragment;
import com.lanrivex.qingyi.utils.c.d;
import com.lanrivex.qingyi.utils.c.h;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.b;
import com.lanrivex.qingyi.widget.MapContainer;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点那一页面
 *
 */

public class ScenicActivity extends BaseGestureActivity implements View.OnClickListener,f,CommonPageFragment.ChangeToDynamic{

    /**
     * Intent extra keys. NAME is also reused as the key for the scenic name sent to
     * ScenicMapActivity, and SELECT_PAGE defaults to 0 when read in changeToDynamic.
     */
    public static final String SCENIC_ID = "scenic_id";
    public static final String NAME = "scenicName";
    public static final String SELECT_PAGE = "selectPage";

    /**
     * Index order here matches mTitle and the ViewPager positions (0 to 4); the header height and
     * scrollToTop are applied to every entry.
     */
    private List<ScrollHeadFragment> fragments;
    private LinearLayout mTitleLayout;
    private e mAdapter;
    private ViewPager mViewPager;
    private List<String> mTitle;
    private TextView mScenicNameTv;
    private TextView mScenicNameTitleTv;
    private ImageView mScenicIv;
    private TextView mAttentionNumTv;
    private TextView mAttentionBtn;
    private com.amap.api.maps2d.MapView mMapView;
    private MapView mBdMapView;
    /**
     * Obtained from mMapView in initAMap and drawn on only for spots whose homeabroad is 0.
     */
    private com.amap.api.maps2d.a_2 mAMap;
    private LinearLayout mMapLayout;
    private MapContainer mMapContainer;
    /**
     * Updated in onPageSelected; the swipe-back fling only finishes the activity on page 0 or
     * while mPagerState is 0.
     */
    private int mCurrentPage;
    private String mScenicId;
    /**
     * Set in setHeaderHeight, handed to every page as its list header height, and added in
     * getScrollY once the first list row has scrolled away.
     */
    private int mHeaderHeight;
    private View mHeader;
    /**
     * Largest upward header translation: mHeaderHeight minus the tab and top sizes, so those two
     * parts stay on screen when the header is fully collapsed.
     */
    private int mMinHeaderTrans;
    /**
     * Time of the last title-bar tap, used for double-tap detection; 0 means no first tap is
     * pending.
     */
    private long mTabLastClickTime = 0;
    /**
     * Stays null until a response with status 1 arrives; the null checks in onResume,
     * dispatchTouchEvent and onClick depend on that.
     */
    private ScenicInfoNew mScenicInfo;
    private int mPagerState;
    /**
     * The first pair is set when changeToDynamic reports position 0, the second pair when it
     * reports position 3.
     */
    private boolean dynamicGetSuccess;
    private boolean dynamicHave;
    private boolean hotGetSuccess;
    private boolean hotHave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic);
        // initData must run first because initView builds the adapter and the offscreen limit from
        // fragments and mTitle. initAMap needs the mMapView found in initView, and getScenicData
        // comes last so its callback finds every view in place.
        initData();
        initView();
        initAMap(savedInstanceState);
        getScenicData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.a();
        mBdMapView.onResume();
        // onPause detaches the Baidu view, so for a foreign spot with full coordinates it is
        // re-attached here and setMapView redraws it. On the first resume mScenicInfo is still
        // null, and the view added in initView stays attached. The indexOfChild check stops a
        // second add.
        if (mScenicInfo != null && mScenicInfo.getData().getScenic().getHomeabroad() != 0) {
            if (ifShowMap() && mMapContainer.indexOfChild(mBdMapView) < 0) {
                mMapContainer.addView(mBdMapView);
                setMapView();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.b();
        // The Baidu view is detached on every pause; onResume re-attaches it only when the
        // conditions above hold.
        if (mBdMapView != null) {
            mBdMapView.onPause();
            mMapContainer.removeView(mBdMapView);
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
        // The view is removed from the container before the field is cleared.
        mMapContainer.removeView(mBdMapView);
        mBdMapView = null;
    }

    private void initData(){
        // The same id goes to every page fragment and is sent as sid in getScenicData.
        mScenicId = getIntent().getStringExtra(SCENIC_ID);
        fragments = new ArrayList<>();
        // Each page's two leading arguments differ and are interpreted inside getInstances.
        // Position 4 is the page showNoteAttentionUserDialog jumps to, and position 1 is the page
        // changeToDynamic may switch to.
        fragments.add(CommonPageFragment.getInstances(3,0,mScenicId,"scenic"));
        fragments.add(CommonPageFragment.getInstances(0,1,mScenicId,"scenic"));
        fragments.add(TFCompanyPageFragment.getInstances(2,2,mScenicId));
        fragments.add(QuestionPageFragment.getInstances(3,1,mScenicId));
        fragments.add(TFCompanyPageFragment.getInstances(4,1,mScenicId));

        mTitle = new ArrayList<>();
        // Titles must stay in the same order as the fragments above, because the adapter pairs
        // them by index.
        mTitle.add(getString(R.string.title_strategy));
        mTitle.add(getString(R.string.title_dynamic));
        mTitle.add(getString(R.string.title_company));
        mTitle.add(getString(R.string.title_question));
        mTitle.add(getString(R.string.title_travel_friends));

    }

    private void initView() {
        mHeader = findViewById(R.id.header);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.scenic_tabStrip);
        mTitleLayout = (LinearLayout) findViewById(R.id.scenic_title_layout);
        mViewPager = (ViewPager) findViewById(R.id.scenic_viewPager);
        mMapView = (com.amap.api.maps2d.MapView) findViewById(R.id.scenic_map);
        // The Baidu MapView comes from a_2.a() rather than the layout. It starts invisible and is
        // attached in code, which is why onPause and onResume can detach and re-attach it.
        mBdMapView = com.lanrivex.qingyi.utils.c.a_2.a();
        mBdMapView.setVisibility(View.INVISIBLE);
        mMapLayout = (LinearLayout) findViewById(R.id.scenic_map_layout);
        mMapContainer = (MapContainer) findViewById(R.id.scenic_map_container);
        mMapContainer.addView(mBdMapView);
        mAdapter = new e(getSupportFragmentManager(),fragments,mTitle);
        // The limit equals the page count (5), so once pages are created the pager keeps them all,
        // and adjustScroll can reach pages that are not on screen.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(mAdapter);
        tabStrip.setViewPager(mViewPager);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.myGreen));
        mScenicNameTv = (TextView) findViewById(R.id.scenic_scenic_name);
        mScenicNameTitleTv = (TextView) findViewById(R.id.scenic_title_name);
        mScenicIv = (ImageView) findViewById(R.id.scenic_head_img);
        mAttentionNumTv = (TextView) findViewById(R.id.scenic_attentionNum);
        mAttentionBtn = (TextView) findViewById(R.id.scenic_addAttention);
        mAttentionBtn.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        findViewById(R.id.scenic_ab_back).setOnClickListener(this);

        mGestureDetector = new GestureDetector(mContext, new c() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {

                // A rightward fling that travels more than verticalMinDistance across, exceeds
                // minVelocity, and drifts less than verticalMinDistance vertically closes the
                // screen. On other pages it only does so while the pager is idle, so a tab swipe
                // does not also finish the activity. Returning false leaves the event to other
                // handlers.
                if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity
                        && Math.abs(e2.getY() - e1.getY()) < verticalMinDistance) {
                    if (mCurrentPage == 0 || mPagerState == 0) {
                        finish();
                    }
                }
                return false;
            }
        });

        // 切换页面时同步各页的头部滚动位置
        mViewPager.addOnPageChangeListener(new ViewPager.e() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A positive pixel offset means the pager is between position and position + 1, so
                // a neighbour page is coming into view.
                if (positionOffsetPixels > 0){
                    //当前选中的页
                    int currentPosition = mViewPager.getCurrentItem();
                    n<f> fragmentMap = mAdapter.a();
                    f fragment;
                    // position is always the left page of the pair. If it lies left of the current
                    // item, the incoming page is position; otherwise it is position + 1. Example:
                    // with current item 2, dragging toward page 1 gives position 1 (< 2), so page
                    // 1 is adjusted; dragging toward page 3 gives position 2, so page 3 is
                    // adjusted.
                    if (position < currentPosition) {
                        fragment = fragmentMap.f(position);
                    } else {
                        fragment = fragmentMap.f(position+1);
                    }
                    // The first argument is how much of the header is still visible: a 400px
                    // header translated by -150 gives 250. The second argument is the full height.
                    fragment.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()),
                            mHeader.getHeight());
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                n<f> fragmentMap = mAdapter.a();
                // The lookup runs only when fragmentMap.b() equals the number of fragments, so
                // f(position) is asked only once that count matches.
                if (fragmentMap != null && fragmentMap.b() == fragments.size()){
                    f fragment = fragmentMap.f(position);
                    fragment.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()),
                            mHeader.getHeight());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stored for the fling check above, where 0 (idle) allows finishing from any page.
                mPagerState = state;
            }
        });

        // Runs once here with the map hidden, and again after the data arrives, because the map
        // layout's visibility changes the height.
        setHeaderHeight();
    }

    private void initAMap(Bundle savedInstanceState) {
        // The saved bundle is handed to the AMap view here; onSaveInstanceState passes it the
        // outgoing one.
        mMapView.a(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.k().b(false);
        mAMap.k().g(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Taps on the map preview are detected here rather than with a click listener. An
        // ACTION_UP counts as a tap when mMapContainer's downX and downY are both non-zero and
        // mMoveState is false.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mScenicInfo != null && mMapContainer != null) {
                    // Zero is the reset value, so a touch recorded at exactly x = 0 or y = 0 is
                    // not taken as a tap.
                    if (mMapContainer.downX != 0 && mMapContainer.downY != 0 && !mMoveState) {
                        // The Baidu view is hidden at once. It is removed, and the map screen
                        // started, 50 ms later; onResume re-attaches it on return for foreign
                        // spots.
                        mBdMapView.setVisibility(View.INVISIBLE);
                        mMapContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMapContainer.removeView(mBdMapView);
                                Intent intent = new Intent();
                                // Sends the name, the centre, the ne and sw corners and
                                // homeabroad. These key strings must match what ScenicMapActivity
                                // reads.
                                intent.putExtra(NAME,mScenicInfo.getData().getScenic().getName());
                                intent.putExtra("latitude",mScenicInfo.getData().getScenic().getLatitude());
                                intent.putExtra("longitude",mScenicInfo.getData().getScenic().getLongitude());
                                intent.putExtra("ne_lat",mScenicInfo.getData().getScenic().getNe_lat());
                                intent.putExtra("ne_long",mScenicInfo.getData().getScenic().getNe_long());
                                intent.putExtra("sw_lat",mScenicInfo.getData().getScenic().getSw_lat());
                                intent.putExtra("sw_long",mScenicInfo.getData().getScenic().getSw_long());
                                intent.putExtra("homeabroad",mScenicInfo.getData().getScenic().getHomeabroad());
                                intent.setClass(mContext, ScenicMapActivity.class);
                                startActivity(intent);
                            }
                        }, 50);
                    }
                    // Reset after every ACTION_UP, tap or not, so a later ACTION_UP opens the map
                    // only if downX and downY are set again.
                    mMapContainer.downY = 0;
                    mMapContainer.downX = 0;
                }
                break;
            // A cancelled gesture clears the same values, so it can never open the map.
            case MotionEvent.ACTION_CANCEL:
                if (mMapContainer != null) {
                    mMapContainer.downY = 0;
                    mMapContainer.downX = 0;
                }
                break;
        }
        // The event is always passed on, so the pager, the lists and the gesture handling still
        // receive it.
        return super.dispatchTouchEvent(ev);
    }

    private void setHeaderHeight() {
        // Posted so it runs after layout. With the map shown, mMinHeaderTrans = d.a(190) +
        // d.a(200) - d.a(47); without it, d.a(200) - d.a(47). In both cases the tab strip and the
        // top part stay on screen.
        mHeader.post(new Runnable() {
            @Override
            public void run() {
                int top = d.a(mContext, 47);
                int tab = d.a(mContext, 41);
                if (mMapLayout.getVisibility() == View.VISIBLE) {
                    mHeaderHeight = d.a(mContext, 190) + d.a(mContext, 200) + tab;
                } else {
                    mHeaderHeight = d.a(mContext, 200) + tab;
                }
                mMinHeaderTrans = mHeaderHeight - tab - top;
                if (mHeaderHeight != 0) {
                    // Every page gets the same height, so all lists reserve the same space under
                    // the shared header.
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).setListHeaderHeight(mHeaderHeight);
                    }
                }
            }
        });
    }


    private void getScenicData() {
        // The request sends sid and readyToShowAbroad=1, and the returned handle is kept in
        // httpCanceler.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(HttpUrl.SCENIC_DETAIL_NEW + "?sid=" + mScenicId + "&readyToShowAbroad="+ 1,
                new com.lanrivex.qingyi.quarantine.http.d() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            ScenicInfoNew scenicInfo = JSONObject.parseObject(result,ScenicInfoNew.class);
                            // Only status 1 with non-null data and scenic is accepted. A rejected
                            // response, a parse exception and onFailure all end in
                            // k.a().a(mContext), and mScenicInfo then stays null.
                            if (scenicInfo.getStatus() == 1 && scenicInfo.getData() != null
                                    && scenicInfo.getData().getScenic() != null) {
                                mScenicInfo = scenicInfo;
                                ImageLoader.getInstance().displayImage(mScenicInfo.getData().getScenic().getScenecover(),
                                        mScenicIv, BaseApp.mGrayOptions);
                                mScenicNameTv.setText(mScenicInfo.getData().getScenic().getName());
                                mScenicNameTitleTv.setText(mScenicInfo.getData().getScenic().getName());
                                // setMapView must come before setHeaderHeight, since the height
                                // depends on the map layout visibility that setMapView sets.
                                setMapView();
                                setFansNum();
                                setHeaderHeight();
                            } else {
                                k.a().a(mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            k.a().a(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        k.a().a(mContext);
                    }
                }));
    }

    private boolean ifShowMap() {
        // Requires mScenicInfo to be non-null. All six coordinates must differ from 0 by more than
        // 1e-7, so a single 0.0 value, for example in sw_long, hides the map.
        return Math.abs(mScenicInfo.getData().getScenic().getLatitude() - 0) > 1e-7
                && Math.abs(mScenicInfo.getData().getScenic().getLongitude() - 0) > 1e-7
                && Math.abs(mScenicInfo.getData().getScenic().getNe_lat() - 0) > 1e-7
                && Math.abs(mScenicInfo.getData().getScenic().getNe_long() - 0) > 1e-7
                && Math.abs(mScenicInfo.getData().getScenic().getSw_lat() - 0) > 1e-7
                && Math.abs(mScenicInfo.getData().getScenic().getSw_long() - 0) > 1e-7;
    }

    private void setMapView() {
        if (ifShowMap()) {
            mMapLayout.setVisibility(View.VISIBLE);
            // The zoom is whatever b.a returns for the NE and SW corners, and both map kinds use
            // it.
            int zoom = b.a(new LatLng(mScenicInfo.getData().getScenic().getNe_lat(), mScenicInfo.getData().getScenic().getNe_long()),
                    new LatLng(mScenicInfo.getData().getScenic().getSw_lat(), mScenicInfo.getData().getScenic().getSw_long()));
            // homeabroad 0 uses AMap: the camera is centred on the spot with tilt 0 and bearing 0,
            // and a marker titled with the spot name is added.
            if (mScenicInfo.getData().getScenic().getHomeabroad() == 0) {
                //国内
                mMapView.setVisibility(View.VISIBLE);
                mBdMapView.setVisibility(View.GONE);
                LatLng latLng = new LatLng(mScenicInfo.getData().getScenic().getLatitude(), mScenicInfo.getData().getScenic().getLongitude());
                CameraPosition cameraPosition = new CameraPosition(latLng, zoom, 0, 0);
                com.amap.api.maps2d.d cameraUpdate = com.amap.api.maps2d.e.a(cameraPosition);
                mAMap.a(cameraUpdate);
                mAMap.a(new MarkerOptions().a(latLng).a(mScenicInfo.getData().getScenic().getName()));
            } else {
                //国外 显示百度地图
                mMapView.setVisibility(View.GONE);
                mBdMapView.setVisibility(View.VISIBLE);
                // Gestures are off, so the preview only reacts to the tap handled in
                // dispatchTouchEvent. clear() removes the previous marker, so calls repeated from
                // onResume do not stack markers. Zoom and centre are applied as two separate
                // status updates.
                mBdMapView.getMap().getUiSettings().setAllGesturesEnabled(false);
                mBdMapView.getMap().clear();
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(mScenicInfo.getData().getScenic().getLatitude(),
                        mScenicInfo.getData().getScenic().getLongitude());
                BitmapDescriptor bd = BitmapDescriptorFactory
                        .fromResource(R.mipmap.position_maker);
                com.baidu.mapapi.map.MarkerOptions option = new com.baidu.mapapi.map.MarkerOptions().position(latLng).icon(bd);
                mBdMapView.getMap().addOverlay(option);
                mBdMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
                mBdMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                mBdMapView.showZoomControls(false);
                mBdMapView.showScaleControl(false);
            }
        } else {
            // With the map gone the header is shorter, and setHeaderHeight reads this visibility.
            mMapLayout.setVisibility(View.GONE);
        }
    }

    private void setFansNum(){
        // Counts above 1000 are shown in thousands using integer division: 2500 shows "2K人关注",
        // while exactly 1000 stays "1000人关注".
        int num = b.h(mScenicInfo.getData().getScenic().getFans_num());
        if (num > 1000) {
            int i = num / 1000;
            mAttentionNumTv.setText(i + "K人关注");
        } else {
            mAttentionNumTv.setText(num + "人关注");
        }

        // Button text, background and colour follow if_fans; setFansNum runs again after each
        // toggle, so the button stays in step.
        if (mScenicInfo.getData().getScenic().getIf_fans()) {
            mAttentionBtn.setText(R.string.have_attention);
            mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter_nor);
            mAttentionBtn.setTextColor(getResources().getColor(R.color.mainLine));
        } else {
            mAttentionBtn.setText(R.string.add_attention);
            mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter);
            mAttentionBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scenic_ab_back:
                finish();
                break;
            case R.id.scenic_addAttention:
                // When BaseApp.status is false the request is not made and h.a().a(mContext) runs
                // instead.
                if (BaseApp.status) {
                    if (mScenicInfo != null) {
                        // The current if_fans is sent. When the callback reports isShow true, the
                        // local flag and count are flipped by one without refetching: following at
                        // "12" gives "11".
                        com.lanrivex.qingyi.b.e.a(mScenicId, mScenicInfo.getData().getScenic().getIf_fans(), false
                                , mContext, new com.lanrivex.qingyi.b.e.a_2() {
                                    @Override
                                    public void onRequest(boolean isShow) {
                                        if (isShow) {
                                            if (mScenicInfo.getData().getScenic().getIf_fans()) {
                                                //已经关注
                                                mScenicInfo.getData().getScenic().setIf_fans(false);
                                                mScenicInfo.getData().getScenic().setFans_num(b.h(mScenicInfo.getData().getScenic().getFans_num()) - 1 + "");
                                            } else {
                                                mScenicInfo.getData().getScenic().setIf_fans(true);
                                                mScenicInfo.getData().getScenic().setFans_num(b.h(mScenicInfo.getData().getScenic().getFans_num()) + 1 + "");

                                                // The suggestion dialog appears only after a follow,
                                                // never after an unfollow.
                                                showNoteAttentionUserDialog();
                                            }
                                            setFansNum();
                                        }
                                    }
                                });
                    }
                } else {
                    h.a().a(mContext);
                }
                break;
            case R.id.scenic_title_layout:
                // A second tap within 500 ms scrolls every page to the top. Resetting the time to
                // 0 makes a third tap start a new pair: taps at 0 and 300 ms scroll, and a tap at
                // 900 ms only records its time.
                if (System.currentTimeMillis() - mTabLastClickTime < 500) {
                    mTabLastClickTime = 0;
                    for (int i = 0;i < fragments.size(); ++i) {
                        fragments.get(i).scrollToTop();
                    }
                    break;
                }
                mTabLastClickTime = System.currentTimeMillis();
                break;
        }
    }

    private void showNoteAttentionUserDialog() {
        com.lanrivex.qingyi.utils.c.e dialog = new com.lanrivex.qingyi.utils.c.e(mContext);
        // On page 4 the dialog gets dialog.c() and a single i_know label. Elsewhere it offers 我去看看
        // and not_interest, and confirming moves the pager to page 4 with animation.
        if (mViewPager.getCurrentItem() == 4) {
            dialog.c();
            dialog.a(getString(R.string.i_know),"");
        } else {
            dialog.a("我去看看",getString(R.string.not_interest));
        }
        dialog.a("关注成功","我们为你筛选出了熟悉"
                + mScenicInfo.getData().getScenic().getName() + "的旅友，你也可以关注他们。",
                new com.lanrivex.qingyi.utils.c.e.b() {
                    @Override
                    public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                        mViewPager.setCurrentItem(4,true);
                    }
                }, new com.lanrivex.qingyi.utils.c.e.a_2() {
                    @Override
                    public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Left empty: this activity moves the header itself in onListViewScroll.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {

    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount, int position) {
        // Only the page currently shown drives the header. y is capped at mMinHeaderTrans, and the
        // title fades in by y / mMinHeaderTrans. With a cap of 600, y = 300 gives translation -300
        // and alpha 0.5; y = 900 gives -600 and alpha 1.
        if (mViewPager.getCurrentItem() == position){
            int y = getScrollY(view);
            y = Math.min(y, mMinHeaderTrans);
            mHeader.setTranslationY(-y);
            float alpha = (float) y / mMinHeaderTrans;
            mTitleLayout.setAlpha(alpha);
        }
    }

    /**
     * Estimates list scroll as if every row were as tall as the first visible child, and adds
     * mHeaderHeight once row 0 is gone. Example: first position 0 with top -120 gives 120; first
     * position 3, child height 200, top -50 gives 50 + 600 + mHeaderHeight. Values past the cap
     * are clamped by the caller.
     */
    private int getScrollY(AbsListView absListView) {
        View c = absListView.getChildAt(0);
        // An empty list counts as not scrolled, which leaves the header fully shown.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = absListView.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void changeToDynamic(int position,boolean dynamicHave) {
        // Position 0 fills the dynamic flags, position 3 fills the hot flags, and any other
        // position changes neither.
        if (position == 0) {
            dynamicGetSuccess = true;
            this.dynamicHave = dynamicHave;
        } else if (position == 3) {
            hotGetSuccess = true;
            hotHave = dynamicHave;
        }
        int mSelect = getIntent().getIntExtra(SELECT_PAGE, 0);
        // With no SELECT_PAGE, the pager switches to page 1 without animation only after both
        // reports arrive, the hot report has no content and the dynamic one does. A non-zero
        // SELECT_PAGE is applied on every call, whatever the flags say.
        if (mSelect == 0) {
            if (dynamicGetSuccess && hotGetSuccess) {
                if (!hotHave) {
                    if (this.dynamicHave && mViewPager != null) {
                        mViewPager.setCurrentItem(1,false);
                    }
                }
            }
        } else {
            mViewPager.setCurrentItem(mSelect,false);
        }
    }
}
