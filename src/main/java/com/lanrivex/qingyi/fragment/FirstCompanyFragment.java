/*
 * Shows a paged list of companies from the server, with pull-to-refresh at the top and automatic
 * loading of the next page when the list is scrolled to its footer. onCreateView builds the data
 * list and adapter and wires the views and the refresh header. It then requests the first page or
 * shows a not-logged-in note, depending on BaseApp.state. getData is the single request path: a
 * refresh replaces the list and a page load appends to it, and every outcome ends in loadDone or
 * loadFail. Those two stop the animations and choose between the loading layout and the list.
 * mStartIdx, mNoMore and mLoading are shared by the scroll listener, the refresh handler and the
 * EventBus string events that trigger reloads.
 */
package com.lanrivex.qingyi.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.CompanySquareAdapter;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.company.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.logAndSign.LogInActivity;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.listener.SimplePtrUIHandler;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.NetworkUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;

public class FirstCompanyFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    TextView mLoadingTv;
    TextView mGotoCsTv;

    ListView mContentLv;
    TextView mFootTv;

    PtrClassicFrameLayout mPtrLayout;
    ImageView mPtrHeaderIv;
    TextView mPtrHeaderTv;

    /**
     * mLoading is set only in onScroll, just before a page load, and is cleared in loadDone; while
     * it is set it blocks further page loads and the refreshFirstPage and webRecover events.
     * mIfVisible mirrors setUserVisibleHint.
     */
    private boolean mLoading, mIfVisible;
    private View mListFootView;

    private AnimationDrawable mLoadingAnim;
    AnimationDrawable mPtrAnim;

    /**
     * mNoMore is set when a non-refresh page comes back empty and is reset by pull-to-refresh and
     * refreshPostList. mStartIdx is the offset sent as startidx, and mOnceNum is the page size
     * sent as num.
     */
    boolean mNoMore = false;
    int mStartIdx = 0;
    private int mOnceNum = 20;
    CompanySquareData mSquareData;
    CompanySquareAdapter mSquareAdapter;
    /**
     * Posted on the default EventBus when the empty-state button is tapped.
     */
    public static final String OPEN_COMPANY_SQUARE = "openCompanySquare";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_first_company, container, false);
        // Order matters: initData creates the adapter and initView finds the views, and setView
        // needs both. getData and notLog run last because they use mLoadingAnim, which setView
        // creates.
        initData();
        initView(v, inflater);
        setView(inflater);
        if (BaseApp.state) {
            getData(true);
        } else {
            notLog();
        }
        return v;
    }

    private void initData() {
        mSquareData = new CompanySquareData();
        // The adapter is given the list from mSquareData.getData(), and later loads clear or add
        // to that same list in place before calling notifyDataSetChanged.
        mSquareData.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mSquareAdapter = new CompanySquareAdapter(mSquareData.getData(), getActivity());
    }

    private void initView(View v, LayoutInflater inflater) {
        mLoadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) v.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) v.findViewById(R.id.nothing_text);
        mGotoCsTv = (TextView) v.findViewById(R.id.goto_company_square);

        mPtrLayout = (PtrClassicFrameLayout) v.findViewById(R.id.first_company_ptrLayout);
        mContentLv = (ListView) v.findViewById(R.id.first_company_list);

        mListFootView = inflater.inflate(R.layout.footer_fm_fnt_list, null);
        mFootTv = (TextView) mListFootView.findViewById(R.id.footer_fm_fnt_list_text);
    }

    private void setView(LayoutInflater inflater) {
        // The footer is added before the adapter is set, as ListView on older platform versions
        // requires.
        mContentLv.addFooterView(mListFootView);

        mContentLv.setAdapter(mSquareAdapter);
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer occupies the position just after the last row, so with 20 companies,
                // positions 0 to 19 open details and a tap on position 20 (the footer) is ignored.
                if (position < mSquareData.getData().size()) {
                    Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                    intent.putExtra("companyId", mSquareData.getData().get(position).getCompany_id());
                    startActivity(intent);
                }
            }
        });
        mContentLv.setOnScrollListener(this);

        mLoadingLayout.setOnClickListener(this);
        mGotoCsTv.setOnClickListener(this);

        // The loading animation runs and the list stays hidden until the first request finishes.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnim.start();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);

        initPtr(inflater);
    }

    private void initPtr(LayoutInflater inflater) {
        // Durations are in milliseconds.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        View ptrViewHead = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrHeaderIv = (ImageView) ptrViewHead.findViewById(R.id.anim_img);
        mPtrHeaderTv = (TextView) ptrViewHead.findViewById(R.id.loading_text);
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(ptrViewHead);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingLayout.setVisibility(View.GONE);
                mPtrHeaderTv.setText(R.string.loading);
                mPtrHeaderIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrHeaderIv.getBackground();
                mPtrAnim.start();
                // The request starts 1000 ms after the header opens. Resetting the offset and the
                // end flag makes the reload fetch the first page again.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStartIdx = 0;
                        mNoMore = false;
                        getData(true);
                    }
                }, 1000);
            }
        });
        mPtrLayout.addPtrUIHandler(new SimplePtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mPtrHeaderTv.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mPtrHeaderTv.setText(R.string.pull_continue);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                           PtrIndicator ptrIndicator) {
                // While the header shows the loading text, position changes must not replace it
                // with the pull or release hints.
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

    final void getData(final boolean isRefresh) {
        // Undoes the empty-state styling that an earlier empty result may have applied.
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mGotoCsTv.setVisibility(View.GONE);
        mLoadingTv.setTextSize(16);
        if (!NetworkUtils.getInstance().isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
        } else {
            mLoadingTv.setText(R.string.loading);
            // For example, with mStartIdx 40 the query is ?startidx=40&num=20&object_type=1.
            String url = ApiUrls.COMPANY_LIST + "?startidx=" + mStartIdx + "&num=" + mOnceNum + "&object_type=" + 1;
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    String result = responseInfo.result.toString();
                    try {
                        CompanySquareData data = JSONObject.parseObject(result, CompanySquareData.class);
                        // Only status 1 is handled as success; a null result or any other status
                        // goes to loadFail.
                        if (data != null && data.getStatus() == 1) {
                            // An empty page from a scroll load marks the end of the list. An empty
                            // refresh instead falls through, clears the list and then reaches the
                            // empty-state branch below.
                            if (data.getData().size() == 0 && !isRefresh) {
                                mFootTv.setText(R.string.no_more);
                                mNoMore = true;
                            } else {
                                if (isRefresh) {
                                    mSquareData.getData().clear();
                                }
                                mSquareData.getData().addAll(data.getData());
                                mSquareAdapter.notifyDataSetChanged();
                            }
                            // With no rows at all, the loading layout becomes an empty state with
                            // its own image, note and go-to-square button.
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
                        } else {
                            loadFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            String msg = jsonObject.getString("msg");
                            // For ERR17, BaseApp.logIN is called if BaseApp.state is set;
                            // otherwise the not-logged-in note is shown. In both cases
                            // loadDone(false) ends the load.
                            if (msg.equals("ERR17")) {
                                if (BaseApp.state) {
                                    BaseApp.logIN();
                                } else {
                                    mLoadingTv.setText(R.string.not_log_note);
                                    mLoadingLayout.setVisibility(View.VISIBLE);
                                }
                                loadDone(false);
                            } else {
                                loadFail();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            loadFail();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    loadFail();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                if (BaseApp.state) {
                    // A tap on the loading layout retries only when it is not showing the
                    // empty-state note, which is detected by comparing the text; in that state
                    // only the separate button acts. When not logged in, the tap opens the login
                    // screen.
                    if (!mLoadingTv.getText().equals(getString(R.string.go_to_square_first))) {
                        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
                        mLoadingAnim.start();
                        getData(true);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.goto_company_square:
                EventBus.getDefault().post(OPEN_COMPANY_SQUARE);
                break;
        }
    }

    /**
     * loadDone runs first so the refresh header closes and the animations stop. The list stays
     * visible if it already holds rows, and the message depends on the network: service busy when
     * the network is up, a connection error when it is down.
     */
    final void loadFail() {
        loadDone(false);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (mSquareData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mContentLv.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mContentLv.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.getInstance().isNetworkAvailable(getActivity())) {
            ToastUtils.getInstance().showToast(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtils.getInstance().showToast(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * Clearing mLoading lets scroll paging start again. mLoadingAnim always exists after setView,
     * but mPtrAnim is null until the first pull-to-refresh, hence the null check.
     */
    final void loadDone(boolean status) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (status) {
            mPtrHeaderTv.setText(R.string.refresh_success);
        } else {
            mPtrHeaderTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * Shown when BaseApp.state is false; the list stays hidden and a tap on the layout opens
     * login.
     */
    private void notLog() {
        mLoadingAnim.stop();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText(R.string.not_log_note);
    }

    /**
     * Handles string events from the default EventBus on the main thread; unknown strings are
     * ignored.
     */
    @Override
    public void onEventMainThread(String string) {
        switch (string) {
            case "refresh":
            case "refreshUserInfo":
                refreshPostList();
                break;
            case "refreshFirstPage":
                // Only a visible, attached fragment that is not already loading a page
                // auto-refreshes. autoRefresh goes through onRefreshBegin, which resets the offset
                // and end flag and reloads.
                if (mIfVisible && !mLoading && isAdded()) {
                    mStartIdx = 0;
                    mContentLv.setSelection(0);
                    mPtrLayout.autoRefresh(true);
                }
                break;
            case "webRecover":
                // Reloads after connectivity returns only when the loading or error layout is on
                // screen.
                if (mLoadingLayout.getVisibility() == View.VISIBLE && !mLoading && isAdded()) {
                    refreshPostList();
                }
                break;
            case "gotoTop":
                if (mIfVisible) {
                    mContentLv.setSelection(0);
                }
                break;
            case "publishCompany":
                // Unlike refreshFirstPage, this reloads whether or not the fragment is visible or
                // loading.
                if (isAdded() && isAdded()) {
                    mStartIdx = 0;
                    mContentLv.setSelection(0);
                    mPtrLayout.autoRefresh(true);
                }
                break;
        }
    }

    /**
     * Restarts from the first page when logged in; otherwise it shows the not-logged-in note.
     */
    private void refreshPostList() {
        if (BaseApp.state) {
            mStartIdx = 0;
            mNoMore = false;
            getData(true);
        } else {
            notLog();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every item fits on screen, the footer text is cleared. Otherwise reaching the
        // footer triggers a load: with 20 rows plus the footer, totalItemCount is 21, so
        // firstVisibleItem 15 plus 6 visible items equals 21 and the next page starts at offset
        // 20.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFootTv.setText("");
            } else if (!mNoMore && !mLoading && visibleItemCount + firstVisibleItem == totalItemCount) {
                if (NetworkUtils.getInstance().isNetworkAvailable(BaseApp.mContext)) {
                    mLoading = true;
                    // The next page's offset is the number of rows already held, and mLoading
                    // stops repeated scroll events from sending the same request again.
                    mStartIdx = mSquareData.getData().size();
                    mFootTv.setText(R.string.loading);
                    getData(false);
                } else {
                    ToastUtils.getInstance().showToast(getString(R.string.link_error));
                }
            }
        }
    }
}
