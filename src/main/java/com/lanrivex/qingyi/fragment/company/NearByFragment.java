/*
 * Shows a pull-to-refresh list of nearby users, restoring the last cached server response at start
 * and refreshing it through a two-step chain: a location request, then a server request for the
 * users. onViewCreated wires the views and restores the cache, and the first real load waits until
 * the fragment is both created and visible. startLocation only starts locating. The result comes
 * back as a string event in onEventMainThread, where LOCATION_SUCCESS leads to getData and the
 * HTTP callback leads to getDataSuccess or loadFail. Every outcome ends in loadDone, which stops
 * the animations and chooses between the list and the status layout by whether mNearByUserData
 * holds any entries.
 */
package com.lanrivex.qingyi.fragment.company;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.d.b;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.location.NearByUser;
import com.lanrivex.qingyi.c.d;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.a.a_2;
import com.lanrivex.qingyi.quarantine.http.e;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.m;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class NearByFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    private PtrClassicFrameLayout mPtrLayout;
    private LayoutInflater mInflater;
    private ImageView mPtrImg, mLoadingImg;
    private TextView mPtrText, mLoadingTv, mOpenPerTv;
    private LinearLayout mLoadingLayout;
    private ListView mListView;
    private b mAdapter;
    private AnimationDrawable mPtrAnim, mLoadAnim;
    private NearByUser mNearByUserData;
    /**
     * True only from startLoading until loadDone, so it covers the HTTP phase but not the location
     * phase. It blocks the refresh events and the status-layout tap from starting a second load.
     */
    private boolean mLoading = false;
    /**
     * Mirrors the last value passed to setUserVisibleHint. Both firstLoadData and the
     * scroll/refresh events require it.
     */
    private boolean mIfVisible = false;

    /**
     * Set once the first load has started, so firstLoadData acts only once per fragment instance
     * however often it is called.
     */
    private boolean firstLoad = false;

    /**
     * Made visible only when the first load starts while cached entries are already shown;
     * loadDone hides it again.
     */
    private SpinKitView mProgressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_near_by, container, false);
        mInflater = inflater;
        return rootView;
    }

    /**
     * The order matters: initData must create the adapter before setView attaches it. setView must
     * assign mLoadAnim before any path reaches loadDone. getSavePage must fill the list before
     * firstLoadData checks whether it is empty.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initData();
        initView();
        setView();
        getSavePage();
        firstLoadData();
    }

    /**
     * Can run before the view exists, so the null checks stop firstLoadData from touching unbound
     * views. Whichever of this and onViewCreated happens last with the fragment visible starts the
     * first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        if (rootView != null && mInflater != null) {
            firstLoadData();
        }
    }


    /**
     * The list held by mNearByUserData is passed to the adapter here. Later code only changes it
     * in place with clear and addAll, each followed by notifyDataSetChanged.
     */
    private void initData() {
        mNearByUserData = new NearByUser();
        mNearByUserData.setData(new ArrayList<NearByUser.DataEntity>());
        mAdapter = new b(mNearByUserData.getData(), getActivity());
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_near_by_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_near_by_list);
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);

        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) rootView.findViewById(R.id.loading_text);
        mOpenPerTv = (TextView) rootView.findViewById(R.id.open_location_permission);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_near_by_progress);
    }

    private void setView() {
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();

        mLoadingLayout.setOnClickListener(this);
        mOpenPerTv.setOnClickListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        initPtr();
    }

    /**
     * Replaces the default pull header with a custom image and text. The PtrHandler decides when a
     * pull may start and what it triggers.
     */
    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View headView = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) headView.findViewById(R.id.anim_img);
        mPtrText = (TextView) headView.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(headView);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list has no children, or when the first item is
                // at position 0 with its top exactly at 0. A list scrolled by even one pixel
                // therefore scrolls instead of refreshing.
                return mListView.getChildCount() == 0 || (mListView.getChildCount() > 0 && (mListView.getFirstVisiblePosition() == 0) && (mListView.getChildAt(0).getTop() == 0));
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mPtrAnim.start();
                // A pull refresh runs the full chain from locating onward, not just the HTTP
                // request.
                startLocation();
            }
        });
        mPtrLayout.addPtrUIHandler(new d(mPtrText, mPtrImg));
    }

    /**
     * Restores the saved response only when BaseApp.status is true. The cache is used only if it
     * parses, has status 1 and holds at least one entry. A parse exception is printed and the
     * screen is left in its initial state.
     */
    private void getSavePage() {
        if(BaseApp.status){
            String saveData = a_2.c().getNearByUser();
            if (!TextUtils.isEmpty(saveData)) {
                try {
                    NearByUser nearByUser = JSONObject.parseObject(saveData, NearByUser.class);
                    if (nearByUser != null) {
                        if (nearByUser.getStatus() == 1 && nearByUser.getData().size() != 0) {
                            mNearByUserData.getData().addAll(nearByUser.getData());
                            mAdapter.notifyDataSetChanged();
                            mLoadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The two branches both call startLocation. They differ only in that cached entries already on
     * screen get the progress view as the sign of loading.
     */
    private void firstLoadData() {
        if (!firstLoad) {
            if (mIfVisible) {
                firstLoad = true;
                if (mNearByUserData.getData().size() == 0) {
                    startLocation();
                } else {
                    mProgressView.setVisibility(View.VISIBLE);
                    startLocation();
                }
            }
        }
    }

    /**
     * Stops early through notLog when BaseApp.status is false, or through loadFail(true) when
     * m.a().a(BaseApp.mContext) returns false. Otherwise it animates the status layout and calls
     * com.lanrivex.qingyi.utils.b.d.a(), whose outcome arrives later as one of the location
     * events.
     */
    private void startLocation() {
        if (!BaseApp.status) {
            notLog();
            return;
        }
        if(!m.a().a(BaseApp.mContext)) {
            loadFail(true);
            return;
        }
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText("正在定位...");
        setOpenPerTv(true);
        com.lanrivex.qingyi.utils.b.d.a();
    }

    /**
     * Repeats the two checks from startLocation because it is reached asynchronously from
     * LOCATION_SUCCESS, and the state may have changed in between.
     */
    private void getData() {
        if (!BaseApp.status) {
            notLog();
            return;
        }
        if(!m.a().a(BaseApp.mContext)) {
            loadFail(true);
            return;
        }
        startLoading();
        // When this flag is false, loadFail(false) takes its branch that shows
        // R.string.note_location_fail and the permission text, and no request is sent.
        if (!com.lanrivex.qingyi.utils.b.d.e_3) {
            loadFail(false);
            return;
        }
        // The returned handle is kept in httpCanceler. The parameters come from e.a with 1000 and
        // the fields c and d_3 of com.lanrivex.qingyi.utils.b.d.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(HttpUrl.GET_NEARBY_USERS, e.a(1000, com.lanrivex.qingyi.utils.b.d.c, com.lanrivex.qingyi.utils.b.d.d_3), new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String result) {
                getDataSuccess(result);
            }

            @Override
            public void onFailure() {
                loadFail(true);
            }
        }));
    }

    /**
     * Outcomes: if com.lanrivex.qingyi.utils.b.a_2.a(result) is true, only mLoading is reset and
     * the header and animations are left untouched. A null parse or a status other than 1 ends in
     * loadFail(true), and so does any parse exception. Otherwise the raw string is cached and
     * loadSuccess runs.
     */
    private void getDataSuccess(String result) {
        if (com.lanrivex.qingyi.utils.b.a_2.a(result)) {
            mLoading = false;
            return;
        }
        try {
            NearByUser nearByUser = JSONObject.parseObject(result, NearByUser.class);
            if (nearByUser == null || nearByUser.getStatus() != 1) {
                loadFail(true);
                return;
            }
            savePage(result);
            // An empty data array keeps the old entries. For example, with 5 entries on screen and
            // an empty reply, the 5 stay and loadDone keeps the list visible. With 0 entries on
            // screen, the status layout shows the empty-result text.
            if (nearByUser.getData().size() != 0) {
                mNearByUserData.getData().clear();
                mNearByUserData.getData().addAll(nearByUser.getData());
                mAdapter.notifyDataSetChanged();
            }
            loadSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            loadFail(true);
        }
    }

    /**
     * Writes only when the new string differs from the cached one, so a repeated identical
     * response causes no write and no a_2.b call.
     */
    private void savePage(String data) {
        String lastData = a_2.c().getNearByUser();
        if (!TextUtils.equals(lastData, data)) {
            a_2.c().setNearByUser(data);
            a_2.b("nearByUser");
        }
    }

    private void startLoading() {
        mLoading = true;
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText(R.string.loading);
        setOpenPerTv(true);
    }


    private void loadSuccess() {
        loadDone(true);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText("附近暂无用户");
        setOpenPerTv(true);
    }

    /**
     * refreshFail decides only whether the message is also passed to k.a().a. The status text is
     * set in every case. When com.lanrivex.qingyi.utils.b.d.e_3 is false, the location message and
     * permission text replace the server and link messages.
     */
    private void loadFail(boolean refreshFail) {
        loadDone(false);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (!com.lanrivex.qingyi.utils.b.d.e_3) {
            mListView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingTv.setText(R.string.note_location_fail);
            setOpenPerTv(false);
            return;
        }
        setOpenPerTv(true);
        // Picks R.string.service_busy when m.a().a returns true for the activity, and
        // R.string.link_error otherwise.
        if (m.a().a(getActivity())) {
            if (refreshFail) {
                k.a().a(BaseApp.mContext.getString(R.string.service_busy));
            }
            mLoadingTv.setText(R.string.service_busy);
        } else {
            if (refreshFail) {
                k.a().a(BaseApp.mContext.getString(R.string.link_error));
            }
            mLoadingTv.setText(R.string.link_error);
        }
    }

    /**
     * Handles LOCATION_FAIL_BY_WEB and always hides the list, even when cached entries were being
     * shown.
     */
    private void locationFail() {
        loadDone(false);
        setOpenPerTv(true);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mListView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingTv.setText("获取当前位置信息失败，请检查网络状况。");
    }

    /**
     * Like locationFail, it hides the list regardless of loaded entries and shows
     * R.string.not_log_note. A tap on the layout then opens LoginActivity, per onClick.
     */
    private void notLog() {
        loadDone(false);
        mListView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        setOpenPerTv(true);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText(R.string.not_log_note);
    }

    /**
     * Common end of every load. It closes the pull header, stops both animations and resets the
     * header image, then shows the list only if mNearByUserData has at least one entry.
     */
    private void loadDone(boolean success) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        // mLoadAnim is assigned in setView, so this call needs setView to have run first.
        mLoadAnim.stop();
        if (success) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        if (mNearByUserData.getData().size() == 0) {
            mListView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
        }
        // mPtrAnim stays null until the first pull refresh begins.
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * Events arrive as plain strings. Any exception from a handler is caught and printed, so a
     * failing event never propagates.
     */
    @Override
    public void onEventMainThread(String action) {
        try {
            switch (action) {
                case "gotoTop":
                    if (mIfVisible) {
                        mListView.setSelection(0);
                    }
                    break;
                case "refreshCompany":
                    if (mIfVisible && !mLoading && isAdded()) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "refreshFind":
                    // Same as "refreshCompany" but also requires BaseApp.status to be true.
                    if (BaseApp.status && mIfVisible && !mLoading && isAdded()) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case LOCATION_SUCCESS:
                    getData();
                    break;
                case LOCATION_FAIL_BY_WEB:
                    locationFail();
                    break;
                case LOCATION_FAIL_BY_PERMISSION:
                    loadFail(false);
                    break;
                case "refresh":
                    startLocation();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event strings that the location step posts back into onEventMainThread.
     */
    public static final String LOCATION_SUCCESS = "locationSuccess";
    public static final String LOCATION_FAIL_BY_WEB = "locationFailByWeb";
    public static final String LOCATION_FAIL_BY_PERMISSION = "locationFailByPermission";


    /**
     * true shows plain status text and hides the permission link. false shows the boxed note style
     * with the link to the app settings.
     */
    private void setOpenPerTv(boolean i) {
        if (i) {
            mLoadingTv.setBackgroundResource(R.color.transparent);
            // The single-argument setTextSize uses scaled pixels (sp), while the other branch sets
            // 14 in dip explicitly.
            mLoadingTv.setTextSize(16);
            mOpenPerTv.setVisibility(View.GONE);
        } else {
            mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
            mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            mOpenPerTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the status layout opens LoginActivity when BaseApp.status is false. Otherwise it
     * restarts locating, but only when no HTTP load is running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                if (!BaseApp.status) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (!mLoading) {
                    startLocation();
                }
                break;
            case R.id.open_location_permission:
                startActivity(getAppDetailSettingIntent());
                break;
        }
    }

    /**
     * The two version checks cannot both match. API 9 and up opens the application details
     * settings screen for this package, and API 8 and below targets the settings app's
     * InstalledAppDetails component directly.
     */
    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        }
        if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");

            localIntent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        return localIntent;
    }

    /**
     * The size checks keep a position outside the current list from reaching get. The selected
     * entry's uid and name are passed to PersonalActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mNearByUserData.getData().size() == 0) {
            return;
        }
        if (position < mNearByUserData.getData().size()) {
            Intent intent = new Intent(getActivity(), PersonalActivity.class);
            intent.putExtra("user_id", mNearByUserData.getData().get(position).getUid());
            intent.putExtra("userName", mNearByUserData.getData().get(position).getName());
            startActivity(intent);
        }
    }
}
