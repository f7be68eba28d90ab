/*
 * Shows a paged, pull-to-refresh list of companies for one object id, inside a host activity that
 * owns a shared scrolling header, fetching 20 items per page over HTTP. onCreateView reads the
 * arguments and builds the list with a placeholder header and a footer holding the loading and
 * empty panel. For the COMPANY_PERSONAL_FM type it restores the cached first page, then starts the
 * first fetch once the fragment has a view and is visible. Every fetch goes through getData;
 * success and failure both end in loadDone, which clears the mLoading guard that onScroll checks
 * before requesting the next page.
 */
package com.lanrivex.qingyi.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.company.CompanyListAdapter;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 公司列表
 */
public class CompanyPageFragment extends ScrollHeadFragment implements View.OnClickListener, AbsListView.OnScrollListener, ListViewScrollCallback {

    /**
     * Argument bundle keys; HEADER_HEIGHT is used only in the saved instance state.
     */
    private static final String OPEN_TYPE = "openType";
    private static final String SID = "sid";
    private static final String POSITION = "position";
    private static final String HEADER_HEIGHT = "headerHeight";

    private View rootView;
    private PtrClassicFrameLayout mPtrLayout;
    private TextView mFooterTv;
    private TextView mLoadingTv, mGotoCsTv, mPtrText;
    private SpinKitView mProgressView;
    private AnimationDrawable mLoadAnim, mPtrAnim;
    private ImageView mLoadingImg, mPtrImg;
    private LinearLayout mLoadingLayout;
    private ViewStub mLoadingVs;  // 默认提示页面
    private View mFillView;
    private LayoutInflater mInflater;
    private View mListHeader;  // 占位控件

    /**
     * The adapter is built from mCompanyListData.getData(), and the code only ever mutates that
     * list in place (clear, addAll) and then calls notifyDataSetChanged, never swapping in a new
     * list.
     */
    private CompanySquareData mCompanyListData;
    private CompanyListAdapter mCompanyAdapter;

    /**
     * When true, the next successful response replaces the list; onScroll sets it false so the
     * response is appended instead.
     */
    private boolean mFlag = true;
    /**
     * True from getData until loadDone; onScroll will not start another page request while it is
     * set.
     */
    private boolean mLoading = false;
    /**
     * Set when an appended page comes back empty; it stops further scroll paging until initFlag
     * resets it.
     */
    private boolean mLastFlag = false;
    private boolean mIfVisible = false;  // 是否可见
    /**
     * Makes firstLoadData fetch only once, the first time the fragment is both visible and has a
     * view.
     */
    private boolean firstLoad = false;
    /**
     * The startidx query offset, advanced by mOnceNum after each accepted page: 0, 20, 40 and so
     * on.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;
    /**
     * Last placeholder height received from the host; it is saved across recreation and reapplied
     * in onResume.
     */
    private int mHeadHeight = 0;

    /**
     * Open types: each one picks the object_type query value in getData and the empty-state hint,
     * and only COMPANY_PERSONAL_FM reads and writes the page cache.
     */
    public static final int COMPANY_SCENIC = 1;  // 景区
    public static final int COMPANY_PERSONAL = 2;
    public static final int COMPANY_PERSONAL_FM = 3;

    private String mId;
    /**
     * Echoed back to the host's scroll callback with every onScroll.
     */
    private int mPosition;
    private int mOpenType;

    // 滚动回调
    private ListViewScrollCallback mScrollListener;


    /**
     * Packs position, open type and sid into the arguments that initData reads back in
     * onCreateView, so instances built without these arguments fail there.
     */
    public static CompanyPageFragment getInstances(int position, int openType, String sid) {
        CompanyPageFragment fragment = new CompanyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        bundle.putInt(OPEN_TYPE, openType);
        bundle.putString(SID, sid);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement ListViewScrollCallback, the cast fails, the error is only
        // printed, and mScrollListener stays null, so onScroll skips forwarding.
        try {
            mScrollListener = (ListViewScrollCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that onScroll stops forwarding once the fragment is detached.
        mScrollListener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(HEADER_HEIGHT, mHeadHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero means no height has been received or restored yet, so the placeholder keeps its
        // inflated height.
        if (mHeadHeight != 0) {
            setHeader(mHeadHeight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initView needs mInflater and the arguments from initData, getSaveData
        // fills the adapter that initView builds, and firstLoadData needs both the views and the
        // cached items.
        rootView = inflater.inflate(R.layout.fragment_travel_friends, container, false);
        mInflater = inflater;

        initData();
        initView();
        getSaveData();
        firstLoadData();

        // 方向切换或者活动回收后，恢复
        if (savedInstanceState != null) {
            // This is read after firstLoadData has run; onResume applies it to the placeholder.
            mHeadHeight = savedInstanceState.getInt(HEADER_HEIGHT);
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        // The hint can arrive before onCreateView; in that case the first fetch waits, and
        // onCreateView calls firstLoadData itself.
        if (rootView != null && mInflater != null) {
            firstLoadData();
        }
    }

    private void initData() {
        mId = getArguments().getString(SID);
        mOpenType = getArguments().getInt(OPEN_TYPE);
        mPosition = getArguments().getInt(POSITION);
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_tf_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_tf_listView);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_tf_progress);

        // The footer holds the end-of-list text, the loading and empty panel with its retry area
        // and go-to-square button, and a filler view that MeasuredListViewHeight resizes.
        View view = mInflater.inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) view.findViewById(R.id.footer_fm_list_text);
        mLoadingVs = (ViewStub) view.findViewById(R.id.viewStub_footer_loading);
        // The stub is inflated right away so that the panel views below can be found by id.
        mLoadingVs.inflate();
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) view.findViewById(R.id.loading_text);
        mGotoCsTv = (TextView) view.findViewById(R.id.loading_jump_btn);
        mFillView = view.findViewById(R.id.footer_fm_list_fill);

        mGotoCsTv.setText(BaseApp.mContext.getString(R.string.company_square));
        // 设置点击事件
        mLoadingLayout.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mGotoCsTv.setOnClickListener(this);
        mListView.addFooterView(view);

        // 添加占位控件
        mListHeader = mInflater.inflate(R.layout.header_placeholder, null);
        // The placeholder is adapter position 0, so company k sits at position k + 1.
        mListView.addHeaderView(mListHeader);

        // 加载动画
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        // This loading animation keeps running until loadDone stops it.
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText(R.string.loading);

        // 显示加载
        mFooterTv.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);


        // 适配器
        mCompanyListData = new CompanySquareData();
        // Starts empty; cached or fetched items are added to this same list.
        mCompanyListData.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mCompanyAdapter = new CompanyListAdapter(mCompanyListData.getData(), getActivity(), mOpenType);
        // 设置可见listView的高度回调
        mCompanyAdapter.setOnMeasureListener(new MeasuredListViewHeight());
        mListView.setAdapter(mCompanyAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, and positions past the data size belong to the
                // footer, so both are ignored. For example, position 3 opens the company at data
                // index 2.
                if (position == 0) return;
                if (mCompanyListData.getData().size() == 0)
                    return;
                if (position > mCompanyListData.getData().size())
                    return;
                Intent i = new Intent(getActivity(), CompanyDetailActivity.class);
                i.putExtra("companyId", mCompanyListData.getData().get(position - 1).getCompany_id());
                startActivity(i);
            }
        });

        // Posted so that rootView has already been measured. The panel height becomes the root
        // height minus the pixel size of 137dp.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // 动态改变fill的高度，使提示内容居中
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLoadingVs.getLayoutParams();
                int height = CompanyPageFragment.this.rootView.getMeasuredHeight();
                height -= DensityUtils.dp2px(getActivity(), 137.0F);
                params.height = height;
                mLoadingVs.setLayoutParams(params);
            }
        });

        // Runs last because initPtr looks up views inside mListHeader.
        initPtr();
    }


    // 初始化下拉刷新
    private void initPtr() {
        // The pull header closes over 500 ms after each refresh.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        // The refresh image and text live in the list's placeholder header; the pull layout itself
        // gets an empty header view.
        mPtrImg = (ImageView) mListHeader.findViewById(R.id.anim_img);
        mPtrText = (TextView) mListHeader.findViewById(R.id.up_load_text);

        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(mInflater.inflate(R.layout.ptr_empty_layout, null));
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // 滑到顶部才加载更新
                return mListView.getChildCount() == 0 ||
                        (mListView.getChildCount() > 0
                                && mListView.getFirstVisiblePosition() == 0
                                && mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Hides the footer panel, swaps in the animated refresh drawable, and restarts
                // from page one. loadDone later stops the animation and restores the static image.
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mLoadingTv.setText(R.string.loading);
                mPtrAnim.start();
                initFlag();
                getData();
            }
        });

        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText, mPtrImg));
    }

    // 初始化参数
    private void initFlag() {
        // Prepares a fresh first-page load: the response replaces the list and scroll paging is
        // enabled again.
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    // 获取缓存
    private void getSaveData() {

        // The cache holds the raw first-page response written by saveFirstPage. A cached response
        // with status 1 and at least one item is shown at once; a parse error is printed and
        // leaves the list empty.
        if (BaseApp.status && mOpenType == COMPANY_PERSONAL_FM) {
            String json = PageCacheManager.getUserModel().getSelfPageCompany();
            if (!TextUtils.isEmpty(json)) {
                try {
                    CompanySquareData data = JSONObject.parseObject(json, CompanySquareData.class);
                    if (data != null && data.getStatus() == 1) {
                        // An empty cached page leaves the loading panel visible.
                        if (data.getData().size() == 0) return;
                        mCompanyListData.getData().addAll(data.getData());
                        mCompanyAdapter.notifyDataSetChanged();
                        // 设置显示
                        mLoadingLayout.setVisibility(View.GONE);
                        mFooterTv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 初次显示的时候加载数据
    private void firstLoadData() {
        // If BaseApp.status is false for COMPANY_PERSONAL_FM, firstLoad is still consumed, so
        // later calls never fetch from here. When cached items are already shown, the spinner
        // overlay marks that a fresh page is loading.
        if (!firstLoad && mIfVisible) {
            firstLoad = true;
            if (mOpenType == COMPANY_PERSONAL_FM) {
                if (!BaseApp.status) return;
                if (mCompanyListData.getData().size() == 0) {
                    initFlag();
                    getData();
                } else {
                    mProgressView.setVisibility(View.VISIBLE);
                    initFlag();
                    getData();
                }
            } else {
                initFlag();
                getData();
            }
        }
    }

    private void getData() {

        // mLoadingTv背景为空
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mGotoCsTv.setVisibility(View.GONE);
        mLoadingTv.setTextSize(16);  //sp

        // Set before the network check; on the offline path loadFail clears it again.
        mLoading = true;  // 表示正在加载
        if (NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            // 有网络
            String userId = mId;
            // An empty sid falls back to the current user's id when BaseApp.status is true;
            // otherwise the given id is sent as it is.
            if (BaseApp.status && TextUtils.isEmpty(mId)) {
                userId = BaseApp.mUserInfo.getData().getId();
            }
            // COMPANY_SCENIC queries object_type 2, and both personal types query object_type 1.
            // Any other open type sends no request and leaves mLoading set.
            if (mOpenType == COMPANY_SCENIC) {
                getCompanyList(userId, 2);
            } else if (mOpenType == COMPANY_PERSONAL || mOpenType == COMPANY_PERSONAL_FM) {
                getCompanyList(userId, 1);
            }
        } else {
            // 无网络
            loadFail();
        }
    }

    // 获取公司列表
    private void getCompanyList(String id, int type) {
        // Offset and page size come from mStartIdx and mOnceNum; for example, the third page asks
        // for startidx 40 and num 20.
        String url = "http://www.travel-app.example/company/getCompanyList?object_id=" + id + "&startidx=" + mStartIdx + "&num=" + mOnceNum
                + "&object_type=" + type;

        // The request is kept in httpCanceler. Its callbacks lead either to getCompanyListSuccess
        // or to loadFail.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                getCompanyListSuccess(response);
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    private void getCompanyListSuccess(String response) {
        // When the checker reports the response, only mLoading is cleared; loadDone is not called
        // here.
        if (LoginExpiredChecker.handleLoginExpired(response)) {
            mLoading = false;
            return;
        }

        try {
            CompanySquareData data = JSONObject.parseObject(response, CompanySquareData.class);
            // Status 1 is treated as success; any other status goes through loadFail.
            if (data.getStatus() == 1) {
                // Runs before mStartIdx advances, so it sees 0 only for the first page.
                saveFirstPage(response);  // 保存第一页数据
                // By precedence this reads (has items) or mFlag. A refresh always replaces the
                // list, even with an empty result, while an empty appended page marks the end. For
                // example, after 40 items a scroll fetch that returns nothing sets mLastFlag and
                // leaves mStartIdx at 40.
                if (data.getData() != null && data.getData().size() != 0 || mFlag) {
                    if (mFlag) {
                        // 刷新
                        mCompanyListData.getData().clear();
                    }
                    if (data.getData() != null) {
                        mCompanyListData.getData().addAll(data.getData());
                    }
                    mCompanyAdapter.notifyDataSetChanged();
                    // Advances even when the page held fewer than mOnceNum items.
                    mStartIdx += mOnceNum;
                } else {
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag = true;
                }
                // 显示
                setLoadingView();
                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            // Parse errors, and a missing body that throws, are handled as a failed load.
            e.printStackTrace();
            loadFail();
        }
    }

    // 保存第一页数据
    private void saveFirstPage(String response) {
        // Only the first COMPANY_PERSONAL_FM page is cached, and the model is written only when
        // the response text differs from the stored copy.
        if (mStartIdx != 0) return; // 不是第一页
        if (mOpenType != COMPANY_PERSONAL_FM) return;
        // 判断数据是否改变
        if (!TextUtils.equals(PageCacheManager.getUserModel().getSelfPageCompany(), response)) {
            PageCacheManager.getUserModel().setSelfPageCompany(response);
            PageCacheManager.updateUserModel("selfPageCompany");
        }
    }

    // 设置加载页面视图
    private void setLoadingView() {
        // With no items the footer panel becomes the empty state: a static image replaces the
        // animation, a hint is chosen by open type, and the go-to-square button is shown.
        if (mCompanyListData.getData().size() == 0) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);  // 加图片背景
            mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mGotoCsTv.setVisibility(View.VISIBLE);
            if (mOpenType == COMPANY_PERSONAL_FM) {
                mLoadingTv.setText(R.string.go_to_square_self);
            } else if (mOpenType == COMPANY_PERSONAL) {
                // A COMPANY_PERSONAL list whose mId matches the current user's id gets the same
                // hint as the user's own page.
                if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mId)) {
                    mLoadingTv.setText(R.string.go_to_square_self);
                } else {
                    mLoadingTv.setText(R.string.go_to_square_other);
                }
            } else if (mOpenType == COMPANY_SCENIC) {
                mLoadingTv.setText(R.string.go_to_square_scenic);
            }
            // 设置显示
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFillView.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.VISIBLE);
        }
    }

    private void loadFail() {
        // When items are already shown they are kept, and only the footer text returns; an empty
        // list switches to the error panel. A toast is shown in both cases.
        loadDone(false);
        if (mCompanyListData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.VISIBLE);
        }
        ToastUtil.getInstance().showFailToast(getActivity());
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // Connectivity is checked again at failure time to tell being offline apart from a
        // server-side failure.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFillView.setVisibility(View.GONE);
    }

    /**
     * 加载完成回调
     */
    private void loadDone(boolean success) {
        // Shared end of every load except the login-expired path: it clears the guard, closes the
        // pull header, stops both animations and restores the static refresh image.
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (success) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        // Stays null until the first pull refresh begins.
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }

        // 隐藏动画进度条
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mListHeader.setVisibility(View.VISIBLE);
    }


    @Override
    public void onEvent(String event) {
        try {
            switch (event) {

                // 刷新列表
                case "refresh":
                    if (mOpenType == COMPANY_PERSONAL_FM) {
                        if (BaseApp.status) reload();
                    } else {
                        reload();
                    }
                    break;
                case "refreshPerson":
                    if (mIfVisible && mOpenType == COMPANY_PERSONAL_FM && BaseApp.status) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;

                // 更新用户个人信息，重新获取数据
                case "refreshUserInfo":
                    // Reloads when this list shows the current user's companies, either by
                    // matching id or by open type.
                    if (BaseApp.status && (TextUtils.equals(mId, BaseApp.mUserInfo.getData().getId()) || mOpenType == COMPANY_PERSONAL_FM)) {
                        reload();
                    }
                    break;
                // 发布公司
                case "publishCompany":
                    if (mOpenType == COMPANY_PERSONAL_FM && BaseApp.status) {
                        reload();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts from page one without touching the pull header.
     */
    private void reload() {
        initFlag();
        getData();
    }

    // 最后一个Item可见，自动加载
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging starts when the footer, the last row, becomes visible, no request is running and
        // the end has not been reached. If every row fits on screen, the footer shows "no more"
        // instead. For example, 22 rows (placeholder, 20 items, footer) with first 15 and 7
        // visible reach 22 and fetch the next page with mFlag false, so results are appended.
        if (totalItemCount != 0) {
            // 最后一个可见的Item是否为总的Item数减一
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
            } else if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                mFlag = false;
                mFooterTv.setText(R.string.loading);
                getData();
            }
        }

        // Every scroll is forwarded with this page's position, whether or not paging happened.
        if (mScrollListener != null) {
            mScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View v) {
        // Tapping the panel restarts the animation and retries from page one. The button either
        // sets MainActivity.openCompanySquare and returns to the main activity through
        // ActivityStack, or, for COMPANY_PERSONAL_FM, posts "openCompanySquare" on the default
        // EventBus.
        switch (v.getId()) {
            case R.id.up_load_layout:// 点击重新加载
                mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                mLoadAnim.start();
                mLoadingTv.setText(R.string.loading);
                initFlag();
                getData();
                break;
            case R.id.loading_jump_btn:
                if (mOpenType != COMPANY_PERSONAL_FM) {
                    MainActivity.openCompanySquare = true;
                    ActivityStack.getInstance().backToMain();
                } else {
                    EventBus.getDefault().post("openCompanySquare");
                }
                break;
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {
    }

    /**
     * Syncs this list with the shared header: position 1 is the first company row, so it is placed
     * offsetY pixels from the top. With offsetY 0 it only moves when the placeholder is still the
     * first visible row.
     */
    @Override
    public void adjustScroll(int offsetY, int maxScrollY) {
        if (mListView == null) return;
        if (offsetY != 0 || mListView.getFirstVisiblePosition() < 1) {
            mListView.setSelectionFromTop(1, offsetY);
        }
    }

    @Override
    public void setListHeaderHeight(int height) {
        if (mListHeader != null) {
            setHeader(height);
            mHeadHeight = height;  // 记录高度，以防activity回收后恢复
            // 设置动画进度条位置
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
            params.setMargins(0, height, 0, 0);
            mProgressView.setLayoutParams(params);
        }
    }

    /**
     * New AbsListView.LayoutParams are built because ListView header views use that params type.
     */
    private void setHeader(int height) {
        // 设置占位高度
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mListHeader.setLayoutParams(params);
    }


    // 计算listView高度
    private class MeasuredListViewHeight implements OnMeasuredListener {
        /**
         * 计算listView高度的回调
         *
         * @param height 测量到的listView高度
         */
        @Override
        public void onMeasured(int height) {
            // 动态设置fillVew控件高度
            int rootHeight = rootView.getMeasuredHeight();
            // The filler takes the height the measured rows leave below an 87dp top area. For
            // example, with a 1000px root, 87dp equal to 174px and a 600px list, the filler gets
            // 226px; a list taller than 826px hides it.
            int toolbarHeight = DensityUtils.dp2px(getActivity(), 87.0F);
            int otherHeight = rootHeight - toolbarHeight;

            // 设置空白填充控件的高度
            int fillHeight = otherHeight - height;
            if (fillHeight < 0) {
                mFillView.setVisibility(View.GONE);
            } else {
                mFillView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFillView.getLayoutParams();
                params.height = fillHeight;
                mFillView.setLayoutParams(params);
            }
        }
    }
}
