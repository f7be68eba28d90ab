/*
 * Shows the logged-in user's route drafts (status=1) in a paged list and opens
 * EditRouteSummaryActivity either with a tapped draft or empty for a new route, finishing this
 * screen in both cases. The first page arrives as a JSON string in the launching intent and goes
 * through the same parser as network pages. Pull-to-refresh resets paging and reloads with
 * first=true, which replaces the list; scrolling to the footer requests the next 10 with
 * first=false, which appends. mOffset, mLastFlag and mLoading are shared by the scroll listener,
 * the request callback and the refresh handler to gate paging.
 */
package com.lanrivex.qingyi.activity.editPage.route;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.route.RouteDraftAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.bean.route.RouteListBean;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class EditRouteDraftActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key holding a RouteListBean-shaped JSON string; initView parses it as the first
     * page.
     */
    public static final String INPUT_DATA = "inputData";
    private ListView mListView;
    private PtrClassicFrameLayout mPtrLayout;

    private List<RouteDetailModel.DataBean> mRouteDraftList;
    private AnimationDrawable mPtrAnimation;
    private ImageView mAnimImg;
    private RouteDraftAdapter mAdapter;
    /**
     * Offset sent with the next request; it grows by 10 after each accepted page and initFlag
     * resets it to 0.
     */
    private int mOffset = 0;
    private TextView mFooterTv;
    /**
     * Set when a later page comes back empty, which stops scroll-triggered loads until a refresh
     * clears it.
     */
    private boolean mLastFlag = false;
    /**
     * True from the start of getDraft until loadDone, so onScroll does not start a second request
     * while one is pending.
     */
    private boolean mLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route_draft);
        initView(this, "行程草稿箱");
        // initData must run before initView, because initView sets mAdapter on the list and fills
        // mRouteDraftList from the intent.
        initData();
        initView();
    }

    private void initData() {
        mRouteDraftList = new ArrayList<>();
        mAdapter = new RouteDraftAdapter(mRouteDraftList, mContext);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.edit_route_draft_list);
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.edit_route_draft_ptr);

        View view = getLayoutInflater().inflate(R.layout.edit_route_middle_head_layout, null);
        // The header is added before the adapter, so it takes list position 0; onItemClick
        // subtracts 1 for it.
        mListView.addHeaderView(view);

        findViewById(R.id.edit_route_draft_create_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, EditRouteSummaryActivity.class));
                // This screen is finished so it does not stay behind the editor.
                finish();
            }
        });

        View footerView = getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) footerView.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(footerView);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        initPtr();

        // A missing or malformed extra makes parsing or the status check throw, which is caught
        // and ends in loadFail's toast.
        getDataSuccess(getIntent().getStringExtra(INPUT_DATA), true);
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View headerView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headerView.findViewById(R.id.anim_img);
        TextView tv = (TextView) headerView.findViewById(R.id.up_load_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headerView);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                // Offset and end flag are reset before the request, so a refresh always fetches
                // from offset 0.
                initFlag();

                getDraft(true);
            }
        });

        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(tv, mAnimImg));
    }

    private void initFlag() {
        mLastFlag = false;
        mOffset = 0;
    }

    private void getDraft(final boolean first) {
        mLoading = true;
        // Without a network no request is made; loadFail clears mLoading and shows the link_error
        // toast.
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
        } else {
            // The page size num=10 matches the mOffset += 10 step; for example, the third page is
            // requested with offset=20.
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2(
                    "http://www.travel.example/route/get_list?user_id=" + BaseApp.mUserInfo.getData().getId()
                            + "&status=1&offset=" + mOffset + "&num=10", new ResponseCallback() {
                        @Override
                        public void onSuccess(String responseData) {
                            // getDataSuccess is skipped when the checker reports the response as a
                            // login expiry.
                            if (!LoginExpiredChecker.handleLoginExpired(responseData)) {
                                getDataSuccess(responseData, first);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Network failure bypasses loadFail and shows the generic failure
                            // toast instead.
                            loadDone();
                            ToastUtil.getInstance().showFailure(mContext);
                        }
                    }));
        }
    }

    private void getDataSuccess(String responseData, boolean first) {
        try {
            RouteListBean routeListBean = JSONObject.parseObject(responseData, RouteListBean.class);
            if (routeListBean.getStatus() == 1 && routeListBean.getData() != null) {
                // An empty later page marks the end and leaves the offset unchanged; an empty
                // first page takes the else branch, clearing the list and still moving the offset
                // to 10.
                if (routeListBean.getData().size() == 0 && !first) {
                    mFooterTv.setText(getString(R.string.no_more));
                    mLastFlag = true;
                } else {
                    if (first) {
                        mRouteDraftList.clear();
                    }
                    mRouteDraftList.addAll(routeListBean.getData());
                    mAdapter.notifyDataSetChanged();
                    // For example, after the first page the offset goes from 0 to 10, and the next
                    // scroll load asks for offset=10.
                    mOffset += 10;
                }
                loadDone();
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void loadDone() {
        mLoading = false;
        mPtrLayout.refreshComplete();
        // mPtrAnimation stays null until the first pull-to-refresh starts it.
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    private void loadFail() {
        loadDone();
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled here; other ids are ignored.
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer; with one header, 3 drafts and a footer it
        // is 5, and if all 5 are visible the footer shows no_more and nothing loads.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
            } else if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.loading);
                getDraft(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has one header view before the drafts
        int pos = position - 1;
        // Excludes the header (pos -1) and the footer (pos equal to the draft count).
        if (pos >= 0 && pos < mRouteDraftList.size()) {
            Intent intent = new Intent(mContext, EditRouteSummaryActivity.class);
            // The tapped draft is passed to the editor as a JSON string under the "draftData" key.
            intent.putExtra("draftData", JSONObject.toJSONString(mRouteDraftList.get(pos)));
            startActivity(intent);
            finish();
        }
    }
}
