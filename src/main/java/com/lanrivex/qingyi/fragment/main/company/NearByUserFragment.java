/*
 * Shows a pull-to-refresh list of users near the device, fetched only after a location fix is
 * obtained. The first load runs once, when the page is both created and visible. startLocation
 * checks login and network, then asks for location permission (through the generated dispatcher on
 * API 23+, or directly below that). Location results come back as event strings in
 * onEventMainThread: LOCATION_SUCCESS leads to getData, which posts the coordinates and hands the
 * reply to getDataSuccess. The fragment's list, the adapter and the cache share one list object,
 * and most finishing paths go through loadDone, which resets the loading flag and animations and
 * picks list or placeholder.
 */
package com.lanrivex.qingyi.fragment.main.company;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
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
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.adapter.location.NearbyUserAdapter;
import com.lanrivex.qingyi.bean.location.NearByUser;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LocationPermissionHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates NearByUserFragmentPermissionsDispatcher from the annotated
 * methods below, which startLocation and onRequestPermissionsResult call into.
 */
@RuntimePermissions
public class NearByUserFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{


    /**
     * Null until onCreateView runs; setUserVisibleHint uses it to tell whether the view exists
     * yet.
     */
    private View rootView;
    /**
     * Kept from onCreateView so initPtr can inflate the pull header; also the second readiness
     * check in setUserVisibleHint.
     */
    private LayoutInflater mInflater;

    private ListView mListView;
    /**
     * Built over the list held by mNearByUserData, and the code only changes that list in place
     * (clear/addAll) followed by notifyDataSetChanged.
     */
    private NearbyUserAdapter mAdapter;
    private SpinKitView mProgressView;
    private PtrClassicFrameLayout mPtrLayout;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private TextView mOpenPerTv;

    /**
     * True from setLoadView until loadDone or a login-expired reply; blocks tap-to-retry and
     * event-driven auto-refresh while a request is in flight.
     */
    private boolean mLoading =false;
    private AnimationDrawable mLoadAnim;
    private ImageView mPtrImg;
    private TextView mPtrText;
    private AnimationDrawable mPtrAnim;
    /**
     * Last value passed to setUserVisibleHint; starts false, so the call from onViewCreated loads
     * nothing until the page has been shown.
     */
    private boolean mIfVisible =false;
    /**
     * Makes firstLoadData a one-shot even though both onViewCreated and setUserVisibleHint call
     * it.
     */
    private boolean firstLoad =false;

    private NearByUser mNearByUserData;

    /**
     * Event types matched in onEventMainThread: success goes on to the user request, the two
     * failure types lead to locationFail and loadFail(false).
     */
    public final static String LOCATION_SUCCESS ="locationSuccess";
    public final static String LOCATION_FAIL_BY_WEB ="locationFailByWeb";
    public final static String LOCATION_FAIL_BY_PERMISSION ="locationFailByPermission";
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle bundle) {
        rootView =mInflater.inflate(R.layout.fragment_near_by,container,false);
        this.mInflater =mInflater;
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        // Order matters: initData builds the adapter that setView attaches, initView finds the
        // views setView configures, and the cache is shown before the first network attempt.
        initData();
        initView();
        setView();

        getSavePage();

        firstLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible =isVisibleToUser;
        //执行初次加载
        if (rootView !=null && mInflater !=null){
            firstLoadData();
        }
    }

    private void initData() {
        mNearByUserData =new NearByUser();
        // The empty list is set before the adapter is built so both refer to the same list.
        mNearByUserData.setData(new ArrayList<NearByUser.DataEntity>());
        mAdapter =new NearbyUserAdapter(mNearByUserData.getData(),getActivity());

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
        //初始化loading
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingLayout.setOnClickListener(this);
        mOpenPerTv.setOnClickListener(this);
        //adapter
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        //ptr
        initPtr();

    }

    private void initPtr() {
        // Close animations of the pull header, 500 ms each.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View view = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) view.findViewById(R.id.anim_img);
        mPtrText = (TextView) view.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(view);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A pull is accepted only when the list is empty or sits exactly at its top; e.g.
                // first visible position 0 but scrolled 10 px gives getTop() == -10, so the
                // gesture scrolls the list instead.
                return mListView.getChildCount() == 0 ||
                        (mListView.getChildCount() > 0 &&
                                mListView.getFirstVisiblePosition() == 0 &&
                                mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Swaps the static header image for the animated one and keeps it in mPtrAnim so
                // loadDone can stop it.
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mPtrAnim.start();

                //开始刷新定位信息，而不是直接刷新用户数据
                startLocation();

            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText, mPtrImg));
    }

    private void getSavePage() {
        // Without login the cache is skipped; the later startLocation call shows the not-logged-in
        // placeholder.
        if(!BaseApp.status){
            return;
        }
        //加载缓存
        String last = PageCacheManager.getUserModel().getNearByUser();
        if(!TextUtils.isEmpty(last)){
            try {
                NearByUser data = JSONObject.parseObject(last, NearByUser.class);
                // Cached data is used only when its status is 1 and it has rows; a parse error or
                // missing list throws inside the try and is swallowed, leaving the list empty.
                if(data !=null && data.getStatus()==1 && data.getData().size()!=0){
                    mNearByUserData.getData().addAll(data.getData());
                    mAdapter.notifyDataSetChanged();
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void firstLoadData(){
        // With cached rows on screen, the spinner overlays the list; with none, the placeholder's
        // loading animation started in startLocation shows progress instead.
        if(!firstLoad && mIfVisible){
            firstLoad=true;
            if(mNearByUserData.getData().size()!=0){
                mProgressView.setVisibility(View.VISIBLE);
            }
            //开始定位
            startLocation();
        }
    }

    private void startLocation(){
        // Login is checked before network, and both stop the attempt before any permission
        // request.
        if(!BaseApp.status){
            notLog();
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(BaseApp.mContext)){
            loadFail(true);
            return;
        }
        //申请定位相关权限
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText("正在定位...");
        // Hides the settings link while an attempt is in progress.
        setOpenPerTv(true);
        // Below API 23 permissions are granted at install, so location is requested directly;
        // above it the dispatcher calls haveLocation when granted, or the rationale and denial
        // handlers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NearByUserFragmentPermissionsDispatcher.haveLocationWithCheck(this);
        }else {
            LocationPermissionHelper.requestLocation();
        }
    }

    private void getData(){
        // Rechecked because this runs from an event, possibly long after startLocation.
        if(!BaseApp.status){
            notLog();
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(BaseApp.mContext)){
            loadFail(true);
            return;
        }
        // Set before the location check so loadFail below always has a loading state to undo.
        setLoadView();

        // A location flag cleared by a denied permission ends here with the location notice and
        // the settings link.
        if (!LocationPermissionHelper.locationEnabled){
            loadFail(false);
            return;
        }

        // Posts a radius of 1000 with the helper's current longitude and latitude; the wrapped
        // request is kept in httpCanceler, and a failed call ends in loadFail with a toast.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.travelapp.example/user/getNearByUsers", HttpParams.buildNearbyParams(1000,LocationPermissionHelper.longitude,LocationPermissionHelper.latitude),new ResponseCallback() {
            @Override
            public void onSuccess(String resultStr) {
                getDataSuccess(resultStr);
            }

            @Override
            public void onFailure() {
                loadFail(true);
            }
        }));
    }
    private void getDataSuccess(String resultStr) {
        // A login-expired reply only clears mLoading here and returns before any list change.
        if (LoginExpiredChecker.handleLoginExpired(resultStr)){
            mLoading=false;
            return ;
        }
        try {
            NearByUser data = JSONObject.parseObject(resultStr, NearByUser.class);
            if(data !=null && data.getStatus()==1){
               // The raw reply string is cached as-is, so getSavePage can parse it on the next
               // start.
               saveFirstPage(resultStr);
                // Both branches replace the rows; an empty result clears the list so loadDone
                // shows the placeholder text set by loadSuccess.
                if(data.getData().size()!=0){
                    mNearByUserData.getData().clear();
                    mNearByUserData.getData().addAll(data.getData());
                    mAdapter.notifyDataSetChanged();
                }else{
                    mNearByUserData.getData().clear();
                    mAdapter.notifyDataSetChanged();
                }
                loadSuccess();
            }else{
                loadFail(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            loadFail(true);
        }
    }

    private void saveFirstPage(String resultStr) {
        String last = PageCacheManager.getUserModel().getNearByUser();
        // Writes only when the reply differs; TextUtils.equals also copes with a null cache entry.
        if(!TextUtils.equals(last,resultStr)){
            PageCacheManager.getUserModel().setNearByUser(resultStr);
            PageCacheManager.updateUserModel("nearByUser");
        }
    }

    private void setLoadView() {
        mLoading =true;
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText(R.string.loading);
        setOpenPerTv(true);
    }

    private void loadSuccess(){
        // The "no users nearby" text set after this is visible only when the list is empty, since
        // loadDone hides the placeholder otherwise.
        loadDone(true);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText("附近暂无用户");
        setOpenPerTv(true);
    }
    /**
     * flag only decides whether a toast is shown; the placeholder text is always set.
     */
    private void loadFail(boolean flag){

        loadDone(false);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // A disabled location flag overrides the network message and forces the placeholder even
        // when rows are present.
        if(!LocationPermissionHelper.locationEnabled){
            mListView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingTv.setText(R.string.note_location_fail);
            setOpenPerTv(false);
            return;
        }
        setOpenPerTv(true);
        // The network is checked again to tell a server error from a lost connection.
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            if(flag){
                ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.service_busy));
            }
            mLoadingTv.setText(R.string.service_busy);
        }else {
            if(flag){
                ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.link_error));
            }
            mLoadingTv.setText(R.string.link_error);
        }

    }
    private void locationFail(){
        // Unlike loadFail, always hides the list, even when it has rows.
        loadDone(false);
        setOpenPerTv(true);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mListView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingTv.setText("获取当前位置信息失败，请检查网络状况。");
    }
    private void notLog(){
        // Hides the list even when rows are present; a tap on the placeholder then opens
        // LoginActivity.
        loadDone(false);

        mListView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        setOpenPerTv(true);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText(R.string.not_log_note);
    }

    private void loadDone(boolean flag){
        mLoading =false;
        mPtrLayout.refreshComplete();
        // mLoadAnim is assigned in setView, so it is non-null here.
        mLoadAnim.stop();
        if(flag){
            mPtrText.setText(R.string.refresh_success);
        }else {
            mPtrText.setText(R.string.refresh_fail);
        }
        // Chooses list or placeholder by row count alone; callers that must force the placeholder
        // do so after this call.
        if(mNearByUserData.getData().size()==0){
            mListView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }else {
            mListView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
        }
        // Null until the first pull, since onRefreshBegin is what assigns it.
        if(mPtrAnim!=null){
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }


    @Override
    public void onEventMainThread(String type) {
        try {
            switch (type) {
                // Only honoured when logged in; the page must also be visible, idle and attached,
                // and autoRefresh runs onRefreshBegin, which starts location.
                case "refreshFind":
                    if (BaseApp.status) {
                        if (mIfVisible && !mLoading && isAdded()) {
                            mListView.setSelection(0);
                            mPtrLayout.autoRefresh();
                        }
                    }
                    break;
                // Same as above but without the login check; startLocation then shows the
                // not-logged-in placeholder itself.
                case "refreshCompany":
                    if (mIfVisible && !mLoading && isAdded()) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;

                case "gotoTop":
                    if (mIfVisible) {
                        mListView.setSelection(0);
                    }
                    break;
                // Starts location without checking visibility or mLoading.
                case "refresh":
                    startLocation();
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
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * true gives a plain message with the settings link hidden; false gives a boxed note with the
     * link shown, which only loadFail's location branch requests.
     */
    private void setOpenPerTv(boolean flag){
        if(flag){
            mLoadingTv.setBackgroundResource(R.color.transparent);
            // No unit given, so Android reads 16 as sp, while the other branch uses 14 dip.
            mLoadingTv.setTextSize(16);
            mOpenPerTv.setVisibility(View.GONE);
        }else {
            mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
            mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            mOpenPerTv.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.up_load_layout:
                // A tap on the placeholder opens login when logged out, otherwise retries unless a
                // load is running.
                if(!BaseApp.status){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
                else if(!mLoading){
                    //开始刷新定位信息，而不是直接刷新用户数据
                    startLocation();
                }
                break;
            case R.id.open_location_permission:/*落实权限在 本app的 手机设置 中  开启定位*/
                startActivity(getAppDetailSettingIntent());
                break;
        }
    }


    /**
     * Opens the system app-details settings page for this package, using a URI of the form
     * package:<package name>.
     */
    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        return localIntent;

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position beyond the current rows; position indexes the shared list
        // directly.
        if (mNearByUserData.getData().size()!=0 && position<mNearByUserData.getData().size()) {
            Intent intent = new Intent(getActivity(), PersonalActivity.class);
            intent.putExtra("user_id",mNearByUserData.getData().get(position).getUid());
            intent.putExtra("userName",mNearByUserData.getData().get(position).getName());
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the generated dispatcher route the result to haveLocation or the denied / never-ask
        // handlers.
        NearByUserFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void haveLocation() {
        LocationPermissionHelper.requestLocation();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForLocation(final PermissionRequest request) {
        showNoteBeforeRequestPermission(request);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationDenied() {
        showNoPermissionNote();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationNeverAskAgain() {
        showNoPermissionNote();
    }

    /**
     * Whichever way the notice is dismissed, its dismiss listener proceeds, so the system
     * permission prompt follows.
     */
    private void showNoteBeforeRequestPermission(final PermissionRequest request) {
        AttentionDialog dialog = new AttentionDialog(getContext());
        dialog.initDialog();
        dialog.setButtonText("知道了","");
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                //继续申请权限
                request.proceed();
            }
        });
        dialog.showDialog("青驿将获取你的地理位置，推荐附近的旅行地、酒店、游玩项目、驿友。\n\n请在可能出现的提示框内选择允许。", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
            }
        });
    }

    private void showNoPermissionNote() {
        // Clears the shared flag so loadFail takes its location branch and later getData calls
        // stop before the request, until the flag is set true again.
        LocationPermissionHelper.locationEnabled=false;
        //不开启定位
        loadFail(false);
    }


}
