/*
 * Shows a paged, pull-to-refresh list of company entries loaded from the company timeline
 * endpoint. It only works for a logged-in user and otherwise shows a login prompt. Setup runs
 * lazily, once per created view, when the view exists and the fragment is visible. The cached
 * first page is shown first, then fresh data is fetched from offset 0. Pull-to-refresh, the
 * loading panel and string events reset paging and reload, while scrolling to the footer appends
 * the next page. mStartIdx, mNoMore and mLoading are shared paging state across these paths, and
 * mLoadAnim must be set by showLoadView before any load finishes.
 */
package com.lanrivex.qingyi.fragment.company;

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
import com.lanrivex.qingyi.a.c.CompanySquareAdapter;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.c.PtrHeaderUiHandler;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.a.PageCache;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.a.GetRequest;
import com.lanrivex.qingyi.utils.b.ResponseChecker;
import com.lanrivex.qingyi.utils.c.ToastUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 公司主页，关注
 */
public class CompanyAttentionFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private View rootView;
    /**
     * Set by init so setup runs once per created view; cleared in onCreateView so a recreated view
     * is set up again.
     */
    private boolean mHaveInit = false;
    /**
     * Set when a load-more returns an empty page; onScroll then stops requesting until initFlag
     * clears it.
     */
    private boolean mNoMore = false;
    /**
     * Offset sent as startidx; advanced by mOnceNum after each non-empty page, e.g. 0 → 20 → 40.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;
    /**
     * Mirrors the last setUserVisibleHint value; init and firstLoadData do nothing while it is
     * false.
     */
    private boolean mIfVisible;
    private LayoutInflater mInflater;
    private ListView mContentLv;
    private LinearLayout mLoadingLayout;
    private TextView mLoadingTv;
    private TextView mGotoCsTv;
    private ImageView mLoadingImg;
    private PtrClassicFrameLayout mPtrLayout;
    private ImageView mPtrHeaderIv;
    private TextView mPtrHeaderTv;
    private SpinKitView mProgressView;
    private CompanySquareAdapter mSquareAdapter;
    private CompanySquareData mSquareData;
    private View mListFootView;
    private TextView mFootTv;
    /**
     * True while a request is in flight; blocks load-more in onScroll and the refreshCompany
     * event.
     */
    private boolean mLoading;

    /**
     * Assigned in showLoadView, which setView calls before any request, because loadDone and
     * notLog call stop on it unguarded.
     */
    private AnimationDrawable mLoadAnim;
    private AnimationDrawable mPtrAnim;

    /**
     * Makes firstLoadData fetch once per created view.
     */
    private boolean firstLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_company_attention, container, false);
        mInflater = inflater;
        // Both flags are reset here so a fragment whose view is rebuilt runs init and the first
        // fetch again.
        mHaveInit = false;
        firstLoad = false;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can arrive before onCreateView, so init runs only once the view and inflater exist;
        // otherwise onViewCreated does it.
        super.setUserVisibleHint(isVisibleToUser);
        this.mIfVisible = isVisibleToUser;
        if (rootView != null && mInflater != null) {
            init();
        }
    }

    private void init() {
        // Skips setup until the fragment is visible, and skips repeats after the first successful
        // pass.
        if(!mIfVisible || mHaveInit) {
            return;
        }
        mHaveInit = true;

        // Order matters: the adapter must exist before setView attaches it, and the views must be
        // found before setView uses them. The cached page is applied before firstLoadData decides
        // whether to show the progress spinner.
        initData();
        initView();
        setView();
        getSavePage();
        firstLoadData();
    }

    private void initData() {
        mSquareData = new CompanySquareData();
        // All later code mutates this same list in place (addAll/clear) and then calls
        // notifyDataSetChanged, rather than assigning a new list.
        mSquareData.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mSquareAdapter = new CompanySquareAdapter(mSquareData.getData(), getActivity());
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
        // The footer is a list row, so onScroll's totalItemCount counts it and seeing it means the
        // end has been reached.
        mContentLv.addFooterView(mListFootView);
        mContentLv.setAdapter(mSquareAdapter);
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size are the footer; with 20 entries the footer is
                // position 20 and is ignored here.
                if(position < mSquareData.getData().size()) {
                    Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                    intent.putExtra("companyId", mSquareData.getData().get(position).getCompany_id());
                    startActivity(intent);
                }
            }
        });
        mContentLv.setOnScrollListener(this);

        mLoadingLayout.setOnClickListener(this);
        mGotoCsTv.setOnClickListener(this);

        showLoadView();
        initPtr();
    }

    /**
     * 下拉刷新
     */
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
                // Pull is allowed only when the list has no rows, or its first row is fully at the
                // top edge.
                return mContentLv.getChildCount() == 0 || (mContentLv.getChildCount() > 0
                        && mContentLv.getFirstVisiblePosition() == 0
                        && mContentLv.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingLayout.setVisibility(View.GONE);
                mPtrHeaderTv.setText(R.string.loading);
                mPtrHeaderIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrHeaderIv.getBackground();
                mPtrAnim.start();
                // Resets paging so this request asks for startidx=0 and replaces the list instead
                // of appending.
                initFlag();
                getData(true);
            }
        });
        mPtrLayout.addPtrUIHandler(new PtrHeaderUiHandler(mPtrHeaderTv, mPtrHeaderIv));
    }

    /**
     * 初始化标记
     */
    private void initFlag() {
        mStartIdx = 0;
        mNoMore = false;
    }

    /**
     * 获取存储的第一页内容
     */
    private void getSavePage() {
        // BaseApp.status acts as the logged-in check throughout; without it no cached page is
        // shown.
        if(BaseApp.status) {
            String firstPage = PageCache.getInstance().getFirstPageCompany();
            if(!TextUtils.isEmpty(firstPage)) {
                try{
                    CompanySquareData data = JSONObject.parseObject(firstPage, CompanySquareData.class);
                    // Status 1 is treated as success, the same test getData applies; an empty
                    // cached page leaves the loading panel up.
                    if(data != null && data.getStatus() == 1
                            && data.getData().size() != 0) {
                        mSquareData.getData().addAll(data.getData());
                        mSquareAdapter.notifyDataSetChanged();
                        mLoadingLayout.setVisibility(View.GONE);
                        mContentLv.setVisibility(View.VISIBLE);
                        // The cached page counts as page one, so a load-more before the refresh
                        // finishes asks for startidx=20.
                        mStartIdx += mOnceNum;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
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
        mContentLv.setVisibility(View.GONE);
    }

    private void firstLoadData() {
        // Passes only on the first call while visible; later calls return at once.
        if(!firstLoad && mIfVisible) {
            firstLoad = true;
        }else {
            return;
        }

        if(BaseApp.status) {
            // With nothing cached the loading panel is already showing. With cached rows the
            // spinner shows over them and paging resets, so the refetch replaces them.
            if (mSquareData.getData().size() == 0) {
                getData(true);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
                initFlag();
                getData(true);
            }
        }else {
            notLog();
        }
    }

    /**
     * 获取关注的公司动态数据
     *
     * @param flag true-刷新并替换已有数据；false-加载更多
     */
    private void getData(final boolean flag) {
        // Clears any empty-state styling left by an earlier load before deciding the new state.
        resetLoadingLayout();
        if(!BaseApp.status) {
            // Logged out: loadDone ends any pull animation, then the login note is shown.
            loadDone(false);
            notLog();
        }else if(!NetworkUtils.getInstance().isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
        }else {
            mLoadingTv.setText(R.string.loading);
            mLoading = true;
            // With defaults this gives ...?startidx=0&num=20&object_type=1.
            String url = HttpUrl.COMPANY_TIMELINE + "?startidx=" + mStartIdx + "&num=" +
                    mOnceNum +"&object_type=1";
            // httpCanceler is inherited from BaseFragment and holds the handle of the latest
            // request.
            httpCanceler = HttpClient.enqueue(GetRequest.create(url, new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    if (ResponseChecker.isError(json)) {
                        loadDone(false);
                    } else {
                        try {
                            CompanySquareData data = JSONObject.parseObject(json, CompanySquareData.class);
                            if (data != null && data.getStatus() == 1) {
                                // Called before mStartIdx advances, so saveFirstPage only sees 0
                                // for a first-page response.
                                saveFirstPage(json);
                                // An empty page ends paging only for load-more; an empty refresh
                                // falls through, clears the list and leads to the empty state
                                // below.
                                if (data.getData().size() == 0 && !flag) {
                                    mFootTv.setText(R.string.no_more);
                                    mNoMore = true;
                                } else {
                                    if(flag) {
                                        mSquareData.getData().clear();
                                    }
                                    mSquareData.getData().addAll(data.getData());
                                    mSquareAdapter.notifyDataSetChanged();
                                    // Advances only when a page was applied, so an empty load-more
                                    // does not move the offset.
                                    mStartIdx += mOnceNum;
                                }

                                // No entries at all: the panel switches to a prompt with a button
                                // that opens the company square.
                                if(mSquareData.getData().size() == 0) {
                                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                    mLoadingTv.setText(R.string.go_to_square_first);
                                    mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
                                    mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                    mLoadingLayout.setVisibility(View.VISIBLE);
                                    mGotoCsTv.setVisibility(View.VISIBLE);
                                    mContentLv.setVisibility(View.GONE);
                                }else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mContentLv.setVisibility(View.VISIBLE);
                                }
                                loadDone(true);
                            } else {
                                // A non-1 status or a parse error is handled the same as a network
                                // failure.
                                loadFail();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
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

    }

    private void saveFirstPage(String json) {
        // Only the first page is cached, and it is rewritten only when the JSON differs from the
        // stored copy. saveKey then persists it under "firstPageCompany".
        if(mStartIdx == 0) {
            String firstPage = PageCache.getInstance().getFirstPageCompany();
            if(!TextUtils.equals(firstPage, json)){
                PageCache.getInstance().setFirstPageCompany(json);
                PageCache.saveKey("firstPageCompany");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.up_load_layout:
                // While logged out the panel acts as a login button; otherwise it restarts the
                // loading animation and reloads from offset 0.
                if(BaseApp.status){
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadAnim.start();
                    initFlag();
                    getData(true);
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.loading_jump_btn:
                // A plain string event on the default bus; its receiver is elsewhere.
                EventBus.getDefault().post("openCompanySquare");
                break;
        }
    }

    /**
     * 加载失败
     */
    private void loadFail() {
        // Existing rows stay visible after a failure; the error panel takes over only when the
        // list is empty.
        loadDone(false);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if(mSquareData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mContentLv.setVisibility(View.GONE);
        }else {
            mLoadingLayout.setVisibility(View.GONE);
            mContentLv.setVisibility(View.VISIBLE);
        }

        // A reachable network means the server failed, so "service busy" is shown; otherwise the
        // no-network text is shown.
        if(NetworkUtils.getInstance().isNetworkAvailable(getActivity())) {
            ToastUtils.getInstance().showToast(BaseApp.mContext.getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        }else {
            ToastUtils.getInstance().showToast(BaseApp.mContext.getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    private void loadDone(boolean flag){
        mLoading = false;
        // Called for every load, not only pull-driven ones; it closes the header if it is open.
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if(flag) {
            mPtrHeaderTv.setText(R.string.refresh_success);
        }else {
            mPtrHeaderTv.setText(R.string.refresh_fail);
        }
        // mPtrAnim stays null until the first pull refresh starts it, hence the check.
        if(mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    private void notLog() {
        // Clears empty-state styling so the login note uses the default text look.
        resetLoadingLayout();
        mLoadAnim.stop();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText(R.string.not_log_note);
    }

    private void resetLoadingLayout() {
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mGotoCsTv.setVisibility(View.GONE);
        // Plain setTextSize uses sp, which resets the 14dip size set by the empty state.
        mLoadingTv.setTextSize(16);
    }

    @Override
    public void onEventMainThread(String event) {
        try {
            switch (event){
                // These events reload from offset 0 whether or not the fragment is visible; when
                // logged out they show the login note instead.
                case "refresh":
                case "refreshUserInfo":
                case "refreshFirstPageGlobal":
                    refreshPostList();
                    break;
                case "refreshCompany":
                    // autoRefresh opens the pull header and triggers onRefreshBegin, which resets
                    // paging and fetches. The guards stop it while logged out, hidden, already
                    // loading or detached.
                    if(BaseApp.status && mIfVisible && !mLoading && isAdded()) {
                        mContentLv.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "gotoTop":
                    if(mIfVisible) {
                        mContentLv.setSelection(0);
                    }
                    break;
                case "publishCompany":
                    // Unlike refreshCompany, this only needs the fragment to be attached;
                    // visibility and login are not checked.
                    if(isAdded() && isAdded()) {
                        mContentLv.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared reload path for the broadcast refresh events: logged in → reset and fetch page one,
     * logged out → login note.
     */
    private void refreshPostList() {
        if(BaseApp.status) {
            initFlag();
            getData(true);
        }else {
            notLog();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing laid out yet, so there is no bottom to detect.
        if(totalItemCount == 0) {
            return;
        }
        // Every row, footer included, fits on screen, so the footer reads "no more" and no
        // load-more starts. This does not set mNoMore.
        if(visibleItemCount == totalItemCount) {
            mFootTv.setText(R.string.no_more);
            return;
        }

        if (mNoMore || mLoading) {
            return;
        }

        // The last visible row is the last row overall, i.e. the footer, so the next page is
        // requested.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // Set before the request so further onScroll callbacks while it is pending return
            // early.
            mLoading = true;
            mFootTv.setText(R.string.loading);
            // An offset of 0 is bumped to one page (20) so a load-more never re-requests the first
            // page.
            mStartIdx = mStartIdx == 0 ? mOnceNum : mStartIdx;
            getData(false);
        }
    }
}
