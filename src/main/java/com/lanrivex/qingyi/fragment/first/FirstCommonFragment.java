/*
 * Shows a paged, pull-to-refresh list of posts for the request type passed in the fragment
 * arguments, and builds itself lazily the first time it becomes visible. init creates the data,
 * adapter and views once, seeds the list from the per-type page cache, and then firstLoadData
 * fetches fresh data. getData builds the request path from mRequestType, mStartIdx and mOnceNum,
 * and getDataByWeb either replaces the list (a refresh, mFlag true) or appends to it (a scroll to
 * the bottom, mFlag false). loadDone, loadFail, noWeb and notLog then settle the pull header, the
 * placeholder layout and the footer, and onEvent lets EventBus strings start refreshes.
 */
package com.lanrivex.qingyi.fragment.first;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.post.PostListAdapter;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 游记，攻略，全部（types = 0,2,3）
 */
public class FirstCommonFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final String TYPE = "type";
    public static final int TYPE_ALL = 1;
    public static final int TYPE_TRAVELS = 2;
    public static final int TYPE_STRATEGY = 3;
    public static final int TYPE_DISCUSS = 4;
    public static final int TYPE_HOT_POST = 5;

    private LayoutInflater mInflater;
    private View rootView;
    /**
     * True for a refresh, so the next successful response replaces the list; onScroll sets it
     * false so the response is appended instead.
     */
    private boolean mFlag = true;
    /**
     * Set only by onScroll while a next-page request runs, and cleared by loadDone; it blocks
     * duplicate page loads and the "refreshFirstPage" auto-refresh.
     */
    private boolean mLoading = false;
    /**
     * Offset sent as startidx. It is 0 before a refresh and is advanced by mOnceNum after each
     * page is applied, so with mOnceNum 20 the pages run 0, 20, 40 and so on.
     */
    private int mStartIdx;
    private int mOnceNum = 20;
    /**
     * Set once an appended page comes back empty, and cleared only by initFlag; while set,
     * onScroll requests no further pages.
     */
    private boolean mLastFlag = false;
    /**
     * Mirrors setUserVisibleHint; init and firstLoadData do nothing until it is true.
     */
    private boolean mIfVisible = false;
    /**
     * Guards init so data, adapter and views are built only once, and stops onEvent from touching
     * views before they exist.
     */
    private boolean mHaveInit = false;
    /**
     * Makes firstLoadData fetch only once per instance, even though it is reached from both init
     * and setUserVisibleHint.
     */
    private boolean firstLoad = false;
    private int mRequestType;

    private PtrClassicFrameLayout mPtrLayout;
    private TextView mPtrTv;
    private ImageView mPtrImg;
    private AnimationDrawable mPtrAnim;

    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private AnimationDrawable mLoadAnim;
    private TextView mLoadingTv;

    private ListView mListView;
    private TextView mFooterTv;
    private SpinKitView mProgressView;
    private PostListAdapter mListAdapter;
    private FirstPageAllData mListViewData;

    private String mPath;

    /**
     * Factory that stores the request type in the arguments bundle, where initData reads it back
     * with getArguments().getInt(TYPE).
     */
    public static FirstCommonFragment getInstances(int requestType) {
        FirstCommonFragment fragment = new FirstCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first_all, container, false);
        this.mInflater = inflater;
        // When init already ran, the fields refer to the old view tree, so the views are looked up
        // again in the new rootView; an empty list starts a fresh request.
        if (mHaveInit) {
            initView();
            if (mListViewData.getData().size() != 0) {
                mLoadingLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else refreshPostList();
        }
        // Covers the case where the fragment is already visible when its view is created; init
        // returns at once unless it is both visible and not yet initialised.
        init();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        // Before onCreateView runs, rootView and mInflater are null, so an early visibility change
        // only records mIfVisible and leaves the loading to onCreateView.
        if (rootView != null)
            if (mInflater != null) {
                init();
                firstLoadData();
            }
    }

    public static final String OPEN_FROM_FIRST_FM = "first_fm";
    public static final String OPEN_FROM_PERSONAL = "personal";
    public static final String REFRESHED_POST_LIST = "refreshedPostList";

    /**
     * PS : Fragment要懒加载
     */
    public void init() {
        // Order matters: initData must create the list and adapter before initView attaches them,
        // and getSavePage fills the list before firstLoadData decides whether to show the progress
        // spinner.
        if (mIfVisible && !mHaveInit) {
            initData();
            initView();
            mHaveInit = true;
            getSavePage();
            firstLoadData();
        }
    }

    private void initData() {
        mRequestType = getArguments().getInt(TYPE);
        mListViewData = new FirstPageAllData();
        mListViewData = new FirstPageAllData();
        mListViewData.setData(new ArrayList<DataEntity>());
        // The adapter gets the list object itself, so the later clear and addAll calls on
        // mListViewData.getData() show up after notifyDataSetChanged.
        mListAdapter = new PostListAdapter(mListViewData.getData(), getActivity(), 1);
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_first_all_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_first_all_listView);
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) rootView.findViewById(R.id.loading_text);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_first_all_progress);

        mLoadingLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The footer is a list row, so it counts in totalItemCount in onScroll and sits at
        // position size() in onItemClick.
        View view = mInflater.inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) view.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(view);
        mListView.setAdapter(mListAdapter);
        showLoadView();
        initPtr(mInflater);
    }

    private void initPtr(LayoutInflater inflater) {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View view = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) view.findViewById(R.id.anim_img);
        mPtrTv = (TextView) view.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(view);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list has no children or its first row is fully at
                // the top, so a pull in the middle of the list scrolls instead of refreshing.
                return mListView.getChildCount() == 0 || (mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mLoadingTv.setText(R.string.loading);
                mPtrAnim.start();
                // A pull resets paging to offset 0 with replace mode before fetching.
                initFlag();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv, mPtrImg));
    }

    /**
     * 初始化标志位
     */
    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    /**
     * 第一次加载数据用
     */
    private void firstLoadData() {
        // Runs only once and only while visible. If the cache already filled the list, the rows
        // stay on screen under the spinner, and initFlag resets the offset that getSavePage
        // advanced to 20 back to 0 before the request.
        if (!firstLoad && mIfVisible) {
            firstLoad = true;
            if (BaseApp.status) {
                if (mListViewData.getData().size() == 0)
                    getData();
                else {
                    mProgressView.setVisibility(View.VISIBLE);
                    initFlag();
                    getData();
                }
            } else notLog();
        }
    }

    /**
     * 读取缓存的首页数据
     */
    private void getSavePage() {
        if (BaseApp.status) {
            String page = "";
            // Only TYPE_ALL, TYPE_TRAVELS and TYPE_STRATEGY have cache slots; any other type
            // leaves page empty and skips the cache.
            switch (mRequestType) {
                case TYPE_ALL:
                    page = PageCacheManager.getUserModel().getFirstPageAll();
                    break;
                case TYPE_TRAVELS:
                    page = PageCacheManager.getUserModel().getFirstPageTravels();
                    break;
                case TYPE_STRATEGY:
                    page = PageCacheManager.getUserModel().getFirstPageStrategy();
                    break;
            }
            if (!TextUtils.isEmpty(page)) {
                try {
                    FirstPageAllData data = JSONObject.parseObject(page, FirstPageAllData.class);
                    // The cache is used only if it parses, has status 1 and holds rows. Parse
                    // errors are caught and printed, so a bad cache just leaves the loading view
                    // up until the network result arrives.
                    if (data != null && data.getStatus() == 1 && data.getData().size() != 0) {
                        mListViewData.getData().addAll(data.getData());
                        mListAdapter.notifyDataSetChanged();
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // Advances the offset as if one page had been loaded, so a scroll to the
                        // bottom before the refresh continues from offset 20.
                        mStartIdx += mOnceNum;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoadView() {
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText(R.string.loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Three outcomes: a BaseApp.status of false ends the load and shows the not_log_note
     * placeholder, no network goes through loadFail, and otherwise the paged request is sent.
     */
    private void getData() {
        if (!BaseApp.status) {
            loadDone(false);
            notLog();
        } else if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
        } else {
            mLoadingTv.setText(R.string.loading);
            // Example: type 2, offset 20 and page size 20 give FIRST_PAGE_POST +
            // "2&startidx=20&num=20&os=android".
            mPath = HttpUrl.FIRST_PAGE_POST + mRequestType + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
            getDataByWeb();
        }
    }

    private void getDataByWeb() {
        // Keeps the wrapped request in the httpCanceler field that BaseFragment declares.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.RequestCanceller.wrap(com.lanrivex.qingyi.quarantine.http.request.RequestHelper.get(mPath, new com.lanrivex.qingyi.quarantine.http.ResponseCallback() {
            @Override
            public void onSuccess(String str) {
                // A response that handleLoginExpired reports as expired only ends the load,
                // leaving the list and placeholder as they were.
                if (com.lanrivex.qingyi.utils.app.LoginExpiredChecker.handleLoginExpired(str)) loadDone(false);
                else {
                    try {
                        FirstPageAllData data = JSONObject.parseObject(str, FirstPageAllData.class);
                        if (data != null && data.getStatus() == 1) {
                            // Called before mStartIdx is advanced, so saveFirstPage still sees 0
                            // for a refresh and caches only first pages.
                            saveFirstPage(str);
                            com.lanrivex.qingyi.action.UserActions.uploadDeviceInfoIfDue();
                            com.lanrivex.qingyi.utils.app.LocationPermissionHelper.startLocating();
                            if (mRequestType == TYPE_ALL)
                                EventBus.getDefault().post(REFRESHED_POST_LIST);
                            // An empty page while appending means the end of the data. An empty
                            // page on a refresh (mFlag true) takes the else branch instead,
                            // clearing the list so the "nothing" placeholder below is shown.
                            if (data.getData().size() == 0 && !mFlag) {
                                // 获取不到数据
                                mFooterTv.setText(R.string.no_more);
                                mLastFlag = true;
                            } else {
                                if (mFlag)
                                    mListViewData.getData().clear();
                                mListViewData.getData().addAll(data.getData());
                                mListAdapter.notifyDataSetChanged();
                                // Example: a refresh starts at 0 and leaves the offset at 20 for
                                // the first scroll-triggered page, which then leaves it at 40.
                                mStartIdx = mStartIdx + mOnceNum;
                            }
                            // After any successful response, the placeholder shows only if the
                            // list is still empty; otherwise the list is shown.
                            if (mListViewData.getData().size() == 0) {
                                mLoadingLayout.setVisibility(View.VISIBLE);
                                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                mLoadingTv.setText(R.string.nothing);
                                mListView.setVisibility(View.GONE);
                            } else {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            loadDone(true);
                        } else loadFail();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFail();
                    }
                }
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    private void saveFirstPage(String str) {
        //只在下拉刷新的时候保存
        if (mStartIdx == 0)
            switch (mRequestType) {
                case TYPE_ALL:
                    if (!TextUtils.equals(PageCacheManager.getUserModel().getFirstPageAll(), str)) {
                        PageCacheManager.getUserModel().setFirstPageAll(str);
                        PageCacheManager.updateUserModel("firstPageAll");
                    }
                    break;
                case TYPE_TRAVELS:
                    if (!TextUtils.equals(PageCacheManager.getUserModel().getFirstPageTravels(), str)) {
                        PageCacheManager.getUserModel().setFirstPageTravels(str);
                        PageCacheManager.updateUserModel("firstPageTravels");
                    }
                    break;
                case TYPE_STRATEGY:
                    if (!TextUtils.equals(PageCacheManager.getUserModel().getFirstPageStrategy(), str)) {
                        PageCacheManager.getUserModel().setFirstPageStrategy(str);
                        PageCacheManager.updateUserModel("firstPageStrategy");
                    }
                    break;
            }
    }

    /**
     * Existing rows are kept on screen after a failure, and the error placeholder appears only
     * when there is nothing to show. The request-error toast is shown in both cases.
     */
    private void loadFail() {
        loadDone(false);
        if (mListViewData.getData().size() == 0)
            noWeb();
        else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        ToastUtil.getInstance().showRequestError(getActivity());
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // Checks the network again to choose the text: the no_web_show text when there is no
        // network, and the service_busy text when the network is up but the request failed.
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
            mLoadingTv.setText(R.string.no_web_show);
        else
            mLoadingTv.setText(R.string.service_busy);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Shared end of every attempt. It clears mLoading so paging can resume, closes the pull header
     * with a success or failure label, stops whichever animations were started, and resets the
     * header image.
     */
    private void loadDone(boolean flag) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        if (flag)
            mPtrTv.setText(R.string.refresh_success);
        else mPtrTv.setText(R.string.refresh_fail);
        if (mLoadAnim != null)
            mLoadAnim.stop();
        if (mPtrAnim != null)
            mPtrAnim.stop();
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    private void notLog() {
        mListViewData.getData().clear();
        mListAdapter.notifyDataSetChanged();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText(R.string.not_log_note);
        // mLoadAnim is null until showLoadView or onClick has started it, hence the check.
        if (mLoadAnim != null) mLoadAnim.stop();
    }

    @Override
    public void onEvent(String str) {
        // Events that arrive before init are ignored, because the views and data do not exist yet.
        // A null string makes the switch throw, which the catch absorbs.
        if (mHaveInit) {
            try {
                switch (str) {
                    case "refresh":
                    case "refreshUserInfo":
                    case "refreshFirstPageGlobal":
                        refreshPostList();
                        break;
                    case "refreshFirstPage":
                        // Auto-refresh scrolls to the top first and is skipped while a page is
                        // loading, while the fragment is hidden or when it is not attached.
                        if (BaseApp.status && mIfVisible && !mLoading && isAdded()) {
                            mListView.setSelection(0);
                            mPtrLayout.autoRefresh();
                        }
                        break;
                    case "webRecover":
                        // Retries after network recovery only when the placeholder is showing,
                        // that is when the list had nothing to display.
                        if (mLoadingLayout.getVisibility() == View.VISIBLE)
                            refreshPostList();
                        break;
                    case "gotoTop":
                        if (BaseApp.status && mIfVisible)
                            mListView.setSelection(0);
                        break;
                    case "publishCompany":
                    case "publishQuestion":
                    case "publishAnswer":
                        // Each publish event refreshes only the list type where that content
                        // appears.
                        if (mRequestType == TYPE_ALL) refreshPostList();
                        break;
                    case "publishRoadMap":
                        if (mRequestType == TYPE_STRATEGY) refreshPostList();
                        break;
                    case "publishTravelLog":
                        if (mRequestType == TYPE_TRAVELS) refreshPostList();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mScrollHead is static, so code outside this instance can ask the TYPE_ALL list to jump
        // to the top and refresh on its next resume.
        if (mRequestType == TYPE_ALL && mScrollHead) {
            scrollToHeadAndRefresh();
        }
    }

    public static boolean mScrollHead = false;

    private void scrollToHeadAndRefresh() {
        if (mListView != null) {
            // Defers the scroll and refresh to the next layout pass, which notifyDataSetChanged
            // below triggers. The listener clears the flag and removes itself so it runs once,
            // using removeOnGlobalLayoutListener from API 16 and the older method below that.
            mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mScrollHead = false;
                    mListView.setSelection(0);
                    refreshPostList();
                    if (Build.VERSION.SDK_INT >= 16) {
                        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            if (mListAdapter != null)
                mListAdapter.notifyDataSetChanged();
        }
    }

    private void refreshPostList() {
        if (BaseApp.status) {
            initFlag();
            getData();
        } else notLog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bound check skips the footer row, whose position equals the list size.
        if (position < mListViewData.getData().size()) {
            // Rows whose ref pid is "-1" open the post detail with their own id; other rows open
            // the trans detail with both the referenced post id and their own id.
            if ("-1".equals(mListViewData.getData().get(position).getRef_pid())) {
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                intent.putExtra("post_id", mListViewData.getData().get(position).getPId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TransDetailActivity.class);
                intent.putExtra("refPid", mListViewData.getData().get(position).getRef_post().getPId());
                intent.putExtra("pid", mListViewData.getData().get(position).getPId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. When every row fits on screen the footer just says
        // no more, and nothing is loaded.
        if (totalItemCount != 0)
            if (visibleItemCount == totalItemCount)
                mFooterTv.setText(R.string.no_more);
            else if (!mLastFlag && !mLoading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                mFlag = false;
                mLoading = true;
                mFooterTv.setText(R.string.loading);
                // An offset of 0 here would repeat the first page, so it is raised to one page
                // size. Example: 0 becomes 20, while 40 stays 40.
                mStartIdx = mStartIdx == 0 ? mOnceNum : mStartIdx;
                getData();
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the placeholder retries from offset 0 with the loading animation when
            // BaseApp.status is true, and opens LoginActivity otherwise.
            case R.id.up_load_layout:
                if (BaseApp.status) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadAnim.start();
                    initFlag();
                    getData();
                } else
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }
}
