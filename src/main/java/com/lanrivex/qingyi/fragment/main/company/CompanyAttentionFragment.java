/*
 * Shows a paged company list from a timeline request, with pull-to-refresh, loading more on
 * scroll, and a cached first page shown while the network loads. Setup is lazy: onViewCreated and
 * setUserVisibleHint both call init, which runs once the view exists and the fragment is visible.
 * It then builds the data and adapter, the views, the cached page and the first request, in that
 * order. getData either replaces the list (refresh) or appends to it, and moves mStartIdx on by
 * mOnceNum after each success. loadDone and loadFail end every load, and the mLoading and mNoMore
 * flags gate the loads started by scrolling.
 */
package com.lanrivex.qingyi.fragment.main.company;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanrivex.qingyi.adapter.company.CompanyListAdapter;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class CompanyAttentionFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private View rootView;
    private ImageView mLoadingImg;
    private SpinKitView mProgressView;
    private TextView mFootTv, mLoadingTv, mGotoCsTv;
    private LinearLayout mLoadingLayout;
    private AnimationDrawable mLoadAnim, mPtrAnim;
    private ImageView mPtrHeaderIv;
    private TextView mPtrHeaderTv;
    private LayoutInflater mInflater;
    private PtrClassicFrameLayout mPtrLayout;
    private CompanySquareData mSquareData;
    private ListView mContentLv;
    private CompanyListAdapter mSquareAdapter;
    private View mListFootView;
    /**
     * Set only when an appended page comes back empty; it stops scroll loading until initFlag
     * clears it on the next refresh.
     */
    private boolean mNoMore = false;
    /**
     * Makes init run once per created view; onCreateView resets it so a recreated view is set up
     * again.
     */
    private boolean mHaveInit = false;
    /**
     * Offset of the next page to request. It moves on by mOnceNum after each successful page and
     * is reset to 0 by initFlag.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;
    /**
     * Set true only in onScroll before an append and cleared in loadDone. It blocks a second
     * append while one is pending and blocks the "refreshCompany" event.
     */
    private boolean mLoading;
    private boolean mIfVisible;
    /**
     * Makes firstLoadData issue its request once per created view.
     */
    private boolean firstLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_company_attention, container, false);
        mInflater = inflater;
        // The fragment object can outlive its view, so both once-per-view flags are cleared each
        // time a new view is inflated.
        mHaveInit = false;
        firstLoad = false;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Covers the case where the visibility hint arrived before the view existed; init ignores
        // the call if the fragment is not visible yet.
        init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        // The hint can arrive before onCreateView, when rootView and mInflater are still null and
        // init would fail.
        if (rootView == null || mInflater == null) return;
        init();
    }

    private void init() {
        if (!mIfVisible || mHaveInit) return;
        mHaveInit = true;
        // The order matters: setView needs the adapter from initData, and getSavePage runs before
        // firstLoadData so the latter sees any cached rows and shows the small progress view
        // instead of the full loading layout.
        initData();
        initView();
        setView();
        getSavePage();
        firstLoadData();
    }

    private void initData() {
        mSquareData = new CompanySquareData();
        mSquareData.setData(new ArrayList<CompanyDetailData.DataEntity>());
        // The same list object is handed to the adapter and later changed in place with
        // clear/addAll followed by notifyDataSetChanged, so it must not be replaced with a new
        // list.
        mSquareAdapter = new CompanyListAdapter(mSquareData.getData(), getActivity());
    }

    private void initView() {
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) rootView.findViewById(R.id.loading_text);
        mGotoCsTv = (TextView) rootView.findViewById(R.id.loading_jump_btn);
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.first_company_ptrLayout);
        mContentLv = (ListView) rootView.findViewById(R.id.first_company_list);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.first_company_progress);
        mListFootView = mInflater.inflate(R.layout.list_footer_layout, null);
        mFootTv = (TextView) mListFootView.findViewById(R.id.footer_fm_list_text);
    }

    private void setView() {
        // The footer is added before setAdapter, as ListView requires on older Android versions.
        mContentLv.addFooterView(mListFootView);
        mContentLv.setAdapter(mSquareAdapter);
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer takes the position just after the data. With 20 rows a tap on the
                // footer reports position 20 and is ignored here.
                if (position >= mSquareData.getData().size()) return;
                Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                intent.putExtra("companyId", mSquareData.getData().get(position).getCompany_id());
                startActivity(intent);
            }
        });
        mContentLv.setOnScrollListener(this);
        mLoadingLayout.setOnClickListener(this);
        mGotoCsTv.setOnClickListener(this);
        showLoadView();
        initPtr();
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View header = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrHeaderIv = (ImageView) header.findViewById(R.id.anim_img);
        mPtrHeaderTv = (TextView) header.findViewById(R.id.up_load_text);
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list has no children or its first row sits
                // exactly at the top, so a pull mid-list scrolls instead of refreshing.
                return mContentLv.getChildCount() == 0 ||
                        (mContentLv.getChildCount() > 0 && mContentLv.getFirstVisiblePosition() == 0 && mContentLv.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingLayout.setVisibility(View.GONE);
                mPtrHeaderTv.setText(R.string.loading);
                mPtrHeaderIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrHeaderIv.getBackground();
                mPtrAnim.start();
                // Resets the offset so the refresh asks for the first page again.
                initFlag();
                getData(true);
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrHeaderTv, mPtrHeaderIv));
    }

    private void initFlag() {
        mStartIdx = 0;
        mNoMore = false;
    }

    // Shows the cached first page until the network load completes
    private void getSavePage() {
        // The cache is used only while BaseApp.status is true, the same condition getData requires
        // before sending a request.
        if (!BaseApp.status) return;
        String savePage = PageCacheManager.getUserModel().getFirstPageCompany();
        if (TextUtils.isEmpty(savePage)) return;
        try {
            CompanySquareData savedData = JSONObject.parseObject(savePage, CompanySquareData.class);
            // Status 1 is the success value, checked the same way as for network responses.
            if (savedData == null || savedData.getStatus() != 1) return;
            if (savedData.getData().size() == 0) return;
            mSquareData.getData().addAll(savedData.getData());
            mSquareAdapter.notifyDataSetChanged();
            mLoadingLayout.setVisibility(View.GONE);
            mContentLv.setVisibility(View.VISIBLE);
            // Leaves the offset one page on, as it would be after loading the first page from the
            // network.
            mStartIdx += mOnceNum;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadView() {
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText(R.string.loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);
    }

    private void firstLoadData() {
        if (firstLoad || !mIfVisible) return;
        firstLoad = true;
        if (BaseApp.status) {
            // With an empty list the full-screen loading layout from showLoadView is still up.
            // With cached rows the list is already visible, so only the progress view appears and
            // the offset is reset so page one is fetched fresh.
            if (mSquareData.getData().size() == 0) {
                getData(true);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
                initFlag();
                getData(true);
            }
        } else {
            notLog();
        }
    }

    /**
     * flag true replaces the list (first load or refresh); false appends the next page.
     */
    private void getData(final boolean flag) {
        // Undoes the empty-state styling in case a previous load left it in place.
        resetLoadingLayout();
        if (!BaseApp.status) {
            loadDone(false);
            notLog();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(BaseApp.mContext)) {
            loadFail();
            return;
        }
        mLoadingTv.setText(R.string.loading);
        // The offset and page size go into the query; with mStartIdx 20 and mOnceNum 20 it asks
        // for rows 20 to 39.
        String company_url = "http://www.travelapp.example/user/getCompanyTimeline?startidx="
                + mStartIdx + "&num=" + mOnceNum + "&object_type=1";
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(company_url, new ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                // When the response counts as an expired login, only the indicators are stopped;
                // no error message is shown.
                if (LoginExpiredChecker.handleLoginExpired(responseStr)) {
                    loadDone(false);
                    return;
                }
                try {
                    CompanySquareData resultData = JSONObject.parseObject(responseStr, CompanySquareData.class);
                    if (resultData == null || resultData.getStatus() != 1) {
                        loadFail();
                        return;
                    }
                    // Called before mStartIdx moves on, so an offset of 0 still marks this
                    // response as the first page.
                    saveFirstPage(responseStr);
                    // An empty page only means "no more" when appending. An empty refresh goes to
                    // the else branch, clears the list and leads to the empty state below.
                    if (resultData.getData().size() == 0 && !flag) {
                        mFootTv.setText(R.string.no_more);
                        mNoMore = true;
                    } else {
                        if (flag) {
                            mSquareData.getData().clear();
                        }
                        mSquareData.getData().addAll(resultData.getData());
                        mSquareAdapter.notifyDataSetChanged();
                        mStartIdx += mOnceNum;
                    }
                    // No rows at all after a successful load shows the prompt and the jump button
                    // instead of the list.
                    if (mSquareData.getData().size() == 0) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mLoadingTv.setText(R.string.go_to_square_first);
                        mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
                        mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mGotoCsTv.setVisibility(View.VISIBLE);
                        mContentLv.setVisibility(View.GONE);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mContentLv.setVisibility(View.VISIBLE);
                    }
                    loadDone(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    private void saveFirstPage(String result) {
        // Only first-page responses are cached, and they are written only when they differ from
        // what is already stored, so unchanged pages cause no cache update.
        if (mStartIdx != 0) return;
        String savePage = PageCacheManager.getUserModel().getFirstPageCompany();
        if (!TextUtils.equals(savePage, result)) {
            PageCacheManager.getUserModel().setFirstPageCompany(result);
            PageCacheManager.updateUserModel("firstPageCompany");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                if (BaseApp.status) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadAnim.start();
                    // Tapping the load layout retries from the first page, or opens login when
                    // BaseApp.status is false.
                    initFlag();
                    getData(true);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.loading_jump_btn:
                // CompanyFragment handles this event by switching its pager to the first tab
                // without animation.
                EventBus.getDefault().post("openCompanySquare");
                break;
        }
    }

    /**
     * Rows already shown stay visible after a failure; the loading layout only returns when there
     * is nothing to show. The message depends on whether the device is connected.
     */
    private void loadFail() {
        loadDone(false);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (mSquareData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mContentLv.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mContentLv.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * mLoadAnim is created in showLoadView during setView, so this must only run after init.
     * mPtrAnim exists only after the first pull, which is why it alone is checked for null.
     */
    private void loadDone(boolean successful) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (successful) {
            mPtrHeaderTv.setText(R.string.refresh_success);
        } else {
            mPtrHeaderTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * Shown whenever BaseApp.status is false: the list is hidden and the loading animation
     * stopped.
     */
    private void notLog() {
        resetLoadingLayout();
        mLoadAnim.stop();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText(R.string.not_log_note);
    }

    /**
     * Reverses the styling getData applies for the empty state: note background, jump button and
     * 14dp text.
     */
    private void resetLoadingLayout() {
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mGotoCsTv.setVisibility(View.GONE);
        mLoadingTv.setTextSize(16f);
    }

    /**
     * Posted event strings arrive here on the main thread. The refresh events reload page one,
     * "refreshCompany" and "publishCompany" scroll to the top and start a pull refresh, and
     * "gotoTop" only scrolls.
     */
    @Override
    public void onEventMainThread(String event) {
        try {
            switch (event) {
                case "refresh":
                case "refreshUserInfo":
                case "refreshFirstPageGlobal":
                    refreshPostList();
                    break;
                case "refreshCompany":
                    // This refresh is skipped while signed out, hidden, already loading or
                    // detached from the activity.
                    if (!BaseApp.status || !mIfVisible || mLoading || !isAdded())
                        return;
                    mContentLv.setSelection(0);
                    // autoRefresh runs the same onRefreshBegin path as a manual pull.
                    mPtrLayout.autoRefresh();
                    break;
                case "gotoTop":
                    if (!mIfVisible) return;
                    mContentLv.setSelection(0);
                    break;
                case "publishCompany":
                    if (!isAdded() || !isAdded()) return;
                    mContentLv.setSelection(0);
                    mPtrLayout.autoRefresh();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPostList() {
        if (BaseApp.status) {
            initFlag();
            getData(true);
        } else {
            notLog();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so it is never 0 once the adapter is set; the check
        // skips calls made before that.
        if (totalItemCount == 0) return;
        // When every row and the footer fit on screen there is nothing further to scroll to, so
        // the footer reads "no more" and no request is made.
        if (visibleItemCount == totalItemCount) {
            mFootTv.setText(R.string.no_more);
        } else if (!mNoMore && !mLoading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            mLoading = true;
            mFootTv.setText(R.string.loading);
            // An offset still at 0 here is replaced with one page size so the append never asks
            // for page one again.
            mStartIdx = mStartIdx == 0 ? mOnceNum : mStartIdx;
            getData(false);
        }
    }
}
