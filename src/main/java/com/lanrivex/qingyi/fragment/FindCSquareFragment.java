/*
 * Shows a paged list of companies fetched with GET requests; the first item of each fresh load is
 * pulled out as a header cover and the rest fill the list. getData drives everything:
 * onCreateView, the pull-to-refresh handler, the retry tap, EventBus messages and the scroll
 * listener all call it. Its callback feeds mSquareData, the adapter and the header, then ends in
 * loadDone or loadFail to reset the spinners. mStartIdx, mNoMore and mLoading are state shared by
 * these paths and decide which page is requested and whether another request may start.
 */
package com.lanrivex.qingyi.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.adapter.company.CompanyListAdapter;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;

/**
 * 社团广场
 */
public class FindCSquareFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private View mListHeadView;
    private View mListFootView;
    LinearLayout mLoadingLayout;
    ImageView mLoadingImg, mListHeadIv, mPtrHeaderIv;
    TextView mLoadingTv, mFootTv, mListHeadTv, mPtrHeaderTv;
    private boolean mLoading;
    private AnimationDrawable mLoadingAnim;
    AnimationDrawable mPtrAnim;
    PtrClassicFrameLayout mPtrLayout;
    ListView mContentLv;
    CompanyListAdapter mSquareAdapter;
    CompanySquareData mSquareData;
    /**
     * First item of the latest refresh; it is shown in the list header and removed from
     * mSquareData, and clicking position 0 opens its detail page.
     */
    CompanyDetailData.DataEntity mCoverData;
    /**
     * Set once a page comes back empty; it blocks further scroll-triggered loads until a pull
     * refresh resets it.
     */
    boolean mNoMore = false;
    /**
     * Offset sent as startidx: 0 for a refresh, otherwise computed in onScroll from the items
     * already held.
     */
    int mStartIdx = 0;
    /**
     * Page size sent as num.
     */
    private int mOnceNum = 20;
    /**
     * Updated only through setUserVisibleHint, so it stays false unless the host calls that;
     * refreshFind and gotoTop are ignored while it is false.
     */
    private boolean mIfVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_square, container, false);
        // The order matters. initData creates the adapter that setView attaches, and setView
        // starts mLoadingAnim and builds the pull header. Both must exist before getData, which
        // may call loadFail synchronously and touch them.
        initData();
        initView(view, inflater);
        setView(inflater);
        getData(true);
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mSquareData = new CompanySquareData();
        // This list is handed to the adapter. Later loads change it in place with clear and
        // addAll, then call notifyDataSetChanged, so it must not be replaced by a new list.
        mSquareData.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mSquareAdapter = new CompanyListAdapter(mSquareData.getData(), getActivity());
    }

    /**
     * 初始化view
     * @param view
     * @param inflater
     */
    private void initView(View view, LayoutInflater inflater) {
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) view.findViewById(R.id.nothing_text);
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.company_square_ptrLayout);
        mContentLv = (ListView) view.findViewById(R.id.company_square_list);

        mListHeadView = inflater.inflate(R.layout.fm_fnt_cs_header_layout, null);
        mListHeadTv = (TextView) mListHeadView.findViewById(R.id.fm_fnt_cs_header_title);
        mListHeadIv = (ImageView) mListHeadView.findViewById(R.id.fm_fnt_cs_header_img);
        mListFootView = inflater.inflate(R.layout.footer_fm_fnt_list, null);
        mFootTv = (TextView) mListFootView.findViewById(R.id.footer_fm_fnt_list_text);
    }

    /**
     * 设置视图
     * @param inflater
     */
    private void setView(LayoutInflater inflater) {
        // The header and footer take list positions, so adapter item i sits at position i + 1 and
        // the footer follows the last item.
        mContentLv.addHeaderView(mListHeadView);
        mContentLv.addFooterView(mListFootView);
        mContentLv.setAdapter(mSquareAdapter);
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the cover header, positions 1 to size map to index position - 1,
                // and anything larger is the footer and is ignored. With 19 items, position 5
                // opens item 4 and position 20 does nothing.
                if (position == 0) {
                    Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                    intent.putExtra("companyId", mCoverData.getCompany_id());
                    startActivity(intent);
                } else if (position <= mSquareData.getData().size()) {
                    Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                    intent.putExtra("companyId", mSquareData.getData().get(position - 1).getCompany_id());
                    startActivity(intent);
                }
            }
        });
        mContentLv.setOnScrollListener(this);
        mLoadingLayout.setOnClickListener(this);

        // Until the first successful load the spinner layout is shown and the list is hidden;
        // getData's callback or loadFail swaps them.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnim.start();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);

        initPtr(inflater);
    }

    /**
     * 下拉刷新
     * @param inflater
     */
    private void initPtr(LayoutInflater inflater) {
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);

        View ptrHead = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrHeaderIv = (ImageView) ptrHead.findViewById(R.id.anim_img);
        mPtrHeaderTv = (TextView) ptrHead.findViewById(R.id.loading_text);
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(ptrHead);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrHeaderTv.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrHeaderIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrHeaderIv.getBackground();
                mPtrAnim.start();
                // The fetch starts one second after the pull. The guard skips it if the fragment
                // was detached or lost its view in that time, and paging state is reset so the
                // request starts from offset 0.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        mStartIdx = 0;
                        mNoMore = false;
                        //刷新数据
                        getData(true);
                    }
                }, 1000);

            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {

                mPtrHeaderTv.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {

                mPtrHeaderTv.setText(R.string.pull_continue);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // Skips label and image updates while the header shows the loading text, so
                // dragging during a refresh does not overwrite it. Otherwise it switches between
                // the release and pull prompts as the drag crosses the refresh offset.
                if (!getString(R.string.loading).equals(mPtrHeaderTv.getText())) {
                    if (ptrIndicator.isOverOffsetToRefresh()) {
                        mPtrHeaderTv.setText(R.string.release_refresh);
                        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_02);
                    } else {
                        mPtrHeaderTv.setText(R.string.pull_continue);
                        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
                    }
                }
            }
        });
    }

    /**
     * 获取社团广场数据
     * @param refresh
     */
    final void getData(final boolean refresh) {
        // Without a network no request is sent and loadFail runs at once, which also ends any
        // pull-to-refresh in progress.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(BaseApp.mContext);
        if (!isNetworkAvailable) {
            loadFail();
        } else {
            mLoadingTv.setText(R.string.loading);
            // The handler goes into the inherited field so BaseFragment.onDestroy can deal with
            // it. With mStartIdx 0 the query is ?startidx=0&num=20.
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.COMPANY_SQUARE + "?startidx=" + mStartIdx + "&num=" + mOnceNum, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String resultJson = responseInfo.result.toString();
                    try {
                        CompanySquareData result = JSONObject.parseObject(resultJson, CompanySquareData.class);
                        // Only status 1 counts as success; a null parse result, any other status,
                        // or an exception in this block goes to loadFail.
                        if (result != null && result.getStatus() == 1) {
                            if (result.getData().size() != 0) {
                                // A refresh replaces the whole list and pulls the first item out
                                // as the cover, so 20 returned items become a cover plus 19 list
                                // rows. A later page is appended as it is.
                                if (refresh) {
                                    mSquareData.getData().clear();
                                    mSquareData.getData().addAll(result.getData());
                                    mCoverData = mSquareData.getData().get(0);
                                    mSquareData.getData().remove(0);

                                    ImageLoader.getInstance().displayImage(mCoverData.getPoststd(), mListHeadIv, BaseApp.mGrayOptions);
                                    mListHeadTv.setText(mCoverData.getTitle());
                                } else {
                                    mSquareData.getData().addAll(result.getData());
                                }
                                mSquareAdapter.notifyDataSetChanged();
                                // If a refresh returned only the cover, the list is empty, and the
                                // spinner layout shows the empty message instead.
                                if (mSquareData.getData().size() == 0) {
                                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                    mLoadingTv.setText(R.string.no_one);
                                } else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mContentLv.setVisibility(View.VISIBLE);
                                }
                            } else{
                                // An empty page, whether from a refresh or a later page, leaves
                                // the list untouched and marks the end so onScroll stops
                                // requesting.
                                mFootTv.setText(R.string.no_more);
                                mNoMore = true;
                            }
                            // Reached for both non-empty and empty pages, so the spinners stop and
                            // mLoading clears either way.
                            loadDone(true);
                        } else {
                            loadFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFail();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    loadFail();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // mLoading prevents a second request while one is running. The animation is
                // restarted because loadFail replaced it with a static image.
                if (!mLoading) {
                    mLoading = true;
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnim.start();
                    getData(true);
                }
                break;
        }
    }

    /**
     * 加载失败
     */
    final void loadFail() {
        // loadDone runs first so the flags and pull header are reset before the failure image and
        // text are set.
        loadDone(false);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // With items already shown, the list stays visible and only the toast reports the failure.
        // With none, the spinner layout shows the error text and takes taps for a retry.
        if (mSquareData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mContentLv.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mContentLv.setVisibility(View.VISIBLE);
        }
        // A second network check picks the message: a live network means the request or parsing
        // failed, and no network means there is no connection.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * 加载完成
     * @param success
     */
    final void loadDone(boolean success) {
        // Clearing mLoading lets the scroll listener, the retry tap and events start a new
        // request; refreshComplete tells the pull layout the refresh has ended.
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (success) {
            mPtrHeaderTv.setText(R.string.refresh_success);
        } else {
            mPtrHeaderTv.setText(R.string.refresh_fail);
        }
        // mPtrAnim is set only once a pull refresh has begun, so it is null on earlier loads.
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * EventBus：刷新发现页,网络恢复,重定向top
     * @param event
     */
    @Override
    public void onEventMainThread(String event) {
        switch (event) {
            case "refreshFind":
                // refreshFind acts only when this page is visible and idle; autoRefresh goes
                // through onRefreshBegin, which resets paging and fetches after its delay.
                if (mIfVisible && !mLoading && isAdded()) {
                    mStartIdx = 0;
                    mContentLv.setSelection(0);
                    mPtrLayout.autoRefresh(true);
                }
                break;
            case "webRecover":
                // webRecover reloads only while the spinner layout is visible, that is, when no
                // list content is on screen.
                if (mLoadingLayout.getVisibility() == View.VISIBLE && !mLoading && isAdded()) {
                    mStartIdx = 0;
                    getData(true);
                }
                break;
            case "gotoTop":
                if (mIfVisible) {
                    mContentLv.setSelection(0);
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The counts include the header and footer rows as well as the adapter items.
        if (totalItemCount != 0) {
            // If every row fits on screen there is nothing to scroll, so the footer text is
            // cleared and no further page is requested.
            if (visibleItemCount == totalItemCount) {
                mFootTv.setText("");
            } else if(!mNoMore && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount){
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(BaseApp.mContext);
                if (isNetworkAvailable) {
                    mLoading = true;
                    // The list excludes the cover, so size + 1 is the number of items fetched so
                    // far. After a refresh of 20 items the list holds 19 and the next request uses
                    // startidx 20; after that page it holds 39 and uses 40.
                    mStartIdx = mSquareData.getData().size() + 1;
                    mFootTv.setText(R.string.loading);
                    getData(false);
                } else {
                    ToastUtil.getInstance().show(getString(R.string.link_error));
                }
            }
        }
    }
}
