/*
 * Shows the posts that mention the current user in a pull-to-refresh list with paged loading. On
 * creation it shows a locally cached first page, if any, and then requests offset 0 from the
 * server. Pulling down, the "refresh" event and the retry layout all restart from offset 0, while
 * scrolling to the last row requests the next offset. Paging state lives in mFlag (replace or
 * append), mLastFlag (no more pages), mLoading (request in flight) and mStartIdx (server offset).
 * Parsed responses go to getDataSuccess or loadFail, and both end in loadDone, which stops the
 * animations and closes the refresh header.
 */
package com.lanrivex.qingyi.fragment.message;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.adapter.message.ReferMeAdapter;
import com.lanrivex.qingyi.bean.message.ReferMePostData;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 被@页面
 */
public class AtMePostFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    private PtrClassicFrameLayout mPtrLayout;
    private ReferMePostData mReferMePostData;
    private ReferMeAdapter mMessReferMePostAdapter;
    private SpinKitView mProgressView;

    /**
     * mFlag true means the next successful response replaces the list (first page); false means it
     * is appended. mLastFlag turns true when an appended page comes back empty, which stops scroll
     * loading until initFlag. mLoading blocks scroll and retry loads while a request is in flight.
     */
    private boolean mFlag = true, mLastFlag = false, mLoading = false;
    /**
     * Offset sent as startidx. It advances by 20 after each non-empty page, for example 0 → 20 →
     * 40.
     */
    private int mStartIdx = 0;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg, mAnimImg;
    private TextView mFooterTv, mLoadingTv, mNothingTv;
    private AnimationDrawable mLoadingAnimation, mPtrAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_at_me_post, container, false);
        initData();
        initView(rootView);
        getSavePage();
        // If getSavePage found no cache, the first fetch starts at offset 0. Otherwise the cached
        // rows stay visible under the spinner, and initFlag resets mStartIdx from 20 back to 0 so
        // that offset 0 is refetched and replaces them.
        if (mReferMePostData.getData().size() == 0) {
            getData();
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            initFlag();
            getData();
        }
        return rootView;
    }

    /**
     * 请使用这个创建AtMePostFragment
     */
    public static AtMePostFragment getInstances(int mNewReferPostNumber) {
        AtMePostFragment fragment = new AtMePostFragment();
        Bundle args = new Bundle();
        args.putInt("newReferPostNum", mNewReferPostNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void initData() {
        // Requires the arguments bundle set by getInstances; the count defaults to 0 if the key is
        // missing.
        int mNewReferPostNumber = getArguments().getInt("newReferPostNum", 0);
        mReferMePostData = new ReferMePostData(new ArrayList<ReferMePostData.DataEntity>());
        // The adapter is built on mReferMePostData's list. Later code only changes that list and
        // calls notifyDataSetChanged; it never sets a new adapter.
        mMessReferMePostAdapter = new ReferMeAdapter(mReferMePostData.getData(), getActivity(), mNewReferPostNumber);
    }

    private void initView(View rootView) {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.message_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.message_listView);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.message_progress);

        mListView.setOnItemClickListener(this);
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) footerView.findViewById(R.id.footer_fm_list_text);
        // The footer is added before setAdapter, as older ListView versions require. This makes
        // the footer the last row, at position data.size().
        mListView.addFooterView(footerView);
        // 初始化
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        mNothingTv = (TextView) rootView.findViewById(R.id.loading_text);
        mLoadingLayout.setOnClickListener(this);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnimation.start();
        // Until data arrives, the loading layout is shown with a running animation and the list is
        // hidden.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView.setOnScrollListener(this);
        mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mMessReferMePostAdapter);
        initPtr();
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View ptrHeader = getActivity().getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) ptrHeader.findViewById(R.id.anim_img);
        mLoadingTv = (TextView) ptrHeader.findViewById(R.id.up_load_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(ptrHeader);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingLayout.setVisibility(View.GONE);
                mLoadingTv.setText(BaseApp.mContext.getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                initFlag();
                getData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is only allowed when the list content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mLoadingTv, mAnimImg));
    }

    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    /**
     * 读取并显示缓存的数据
     */
    private void getSavePage() {
        String strMsgAtList = PageCacheManager.getUserModel().getMsgAtMePost();
        // The cached string is the raw server response, so it is parsed exactly like a network
        // reply, including the status == 1 check and the ref_post parsing. An empty cached page
        // leaves the loading layout in place.
        if (!TextUtils.isEmpty(strMsgAtList))
            try {
                ReferMePostData referMePostData = JSONObject.parseObject(strMsgAtList, ReferMePostData.class);
                if (referMePostData != null && referMePostData.getStatus() == 1) {
                    parseRefPost(referMePostData);
                    if (referMePostData.getData().size() != 0) {
                        mReferMePostData.getData().addAll(referMePostData.getData());
                        mMessReferMePostAdapter.notifyDataSetChanged();
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // A cached non-empty page counts as the first page, so the next scroll
                        // load would request offset 20.
                        mStartIdx += 20;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 获取数据
     */
    private void getData() {
        mLoading = true;
        // With no network, no request is made and the failure UI is shown at once.
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            loadFail();
        } else {
            mNothingTv.setText(R.string.loading);
            String mRequestUrl = "https://www.app.example/post/getPostAtMe?startidx=" + mStartIdx;
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2(mRequestUrl, new ResponseCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    // When the response signals an expired login, nothing further from this
                    // response is handled here.
                    if (LoginExpiredChecker.handleLoginExpired(responseInfo)) {
                        return;
                    }
                    getDataSuccess(responseInfo);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }

    private void getDataSuccess(String responseInfo) {
        try {
            ReferMePostData referMePostData = JSONObject.parseObject(responseInfo, ReferMePostData.class);
            if (referMePostData != null && referMePostData.getStatus() == 1) {
                // The raw reply is saved before parsing so the cache keeps the server format that
                // getSavePage reads back.
                saveFirstPage(responseInfo);
                parseRefPost(referMePostData);
                // An empty page only means "no more" while appending. An empty first page (mFlag
                // true) goes to the else branch, clears the list and then shows the "nothing"
                // state below.
                if (referMePostData.getData().size() == 0 && !mFlag) {
                    mFooterTv.setText(BaseApp.mContext.getString(R.string.no_more));
                    mLastFlag = true;
                } else {
                    if (mFlag) {
                        mReferMePostData.getData().clear();
                    }
                    mReferMePostData.getData().addAll(referMePostData.getData());
                    mMessReferMePostAdapter.notifyDataSetChanged();
                    mStartIdx += 20;
                }

                // The empty state is chosen from the whole list, not from this page. An empty
                // appended page after 20 rows keeps the list visible.
                if (mReferMePostData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mNothingTv.setText(BaseApp.mContext.getString(R.string.nothing));
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                UserInfoSync.syncUserInfo(false);
                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * 解析引用帖
     */
    private void parseRefPost(ReferMePostData dataEntity) {
        // Fills setRef_postData on each entry in place. Entries whose ref_pid is invalid, or whose
        // ref_post is the string "false", are skipped and keep no parsed reference.
        for (int i = 0; i < dataEntity.getData().size(); i++) {
            if (FeedDataUtils.isInvalid(dataEntity.getData().get(i).getRef_pid())
                    || TextUtils.equals("false", dataEntity.getData().get(i).getRef_post()))
                continue;
            ReferMePostData.DataEntity.RefPostEntity refPostEntity = JSONObject.parseObject(dataEntity.getData().get(i).getRef_post(), ReferMePostData.DataEntity.RefPostEntity.class);
            dataEntity.getData().get(i).setRef_postData(refPostEntity);
        }
    }

    /**
     * 加载失败
     */
    private void loadFail() {
        loadDone(false);
        // On failure, any rows already shown are kept. The network error image appears only when
        // there is nothing to show.
        if (mReferMePostData == null || mReferMePostData.getData().size() == 0) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // Connectivity is checked again to tell a server failure apart from having no connection,
        // and each case gets its own toast and empty-state text.
        if (NetworkUtils.isConnected(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
            mNothingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
            mNothingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * 加载完成处理
     */
    private void loadDone(boolean state) {
        // Clearing mLoading here lets scroll, retry and refresh start new requests. The spinner is
        // hidden and the header icon reset whether the load worked or not.
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadingAnimation.stop();
        if (state) {
            mLoadingTv.setText(R.string.refresh_success);
        } else {
            mLoadingTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnimation != null)
            mPtrAnimation.stop();
        mProgressView.setVisibility(View.GONE);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * 缓存页面到本地
     */
    private void saveFirstPage(String sourceData) {
        // Only replies for offset 0 are considered for caching.
        if (mStartIdx != 0) return;
        if (!TextUtils.equals(PageCacheManager.getUserModel().getMsgAtMePost(), "")) {
            PageCacheManager.getUserModel().setMsgAtMePost(sourceData);
            PageCacheManager.updateUserModel("msgAtMePost");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                // A retry tap is ignored while a request is running. The loading animation is
                // restarted because loadDone stopped it.
                if (!mLoading) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnimation.start();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. If every row fits on screen (visibleItemCount ==
        // totalItemCount), there is nothing to scroll for, so the footer says "no more" and no
        // request is made.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
            } else if (!mLastFlag && !mLoading) {
                // This fires when the last row (the footer) becomes visible. mStartIdx == 0 is
                // bumped to 20 so that a scroll load never refetches the first page.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mFlag = false;
                    mFooterTv.setText(R.string.loading);
                    mStartIdx = mStartIdx == 0 ? 20 : mStartIdx;
                    getData();
                }
            }
        }
    }

    @Override
    public void onEvent(String msg) {
        switch (msg) {
            case "refresh":
                // The first page is reloaded only while BaseApp.status is true.
                if (BaseApp.status) {
                    initFlag();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Position data.size() is the footer row, so tapping it does nothing.
            if (position != mReferMePostData.getData().size()) {
                // Entries without a valid ref_pid open as plain posts under "post_id". Entries
                // with a valid ref_pid open the TransDetailActivity screen under "pid".
                if (FeedDataUtils.isInvalid(mReferMePostData.getData().get(position).getRef_pid())) {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("post_id", mReferMePostData.getData().get(position).getPid());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), TransDetailActivity.class);
                    intent.putExtra("pid", mReferMePostData.getData().get(position).getPid());
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
