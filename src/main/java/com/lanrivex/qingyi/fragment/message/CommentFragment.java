/*
 * Shows a paged list of comment messages in one of two modes, chosen by the openFor argument:
 * comments on the user's posts, or comments that mention the user. On creation it first fills the
 * list from a cached first page in PageCacheManager, then always requests fresh data.
 * Pull-to-refresh, the "refresh" event and a tap on the loading layout call getData, and the first
 * two reset paging first. Scrolling to the last row switches to append mode and requests the next
 * page at mStartIdx. getDataSuccess replaces or appends rows, caches the first page and toggles
 * between the list and the loading/empty layout, while loadFail and loadDone stop the animations
 * and clear mLoading.
 */
package com.lanrivex.qingyi.fragment.message;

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
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.message.MessageCommentAdapter2;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.action.UserInfoSync;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 评论 的fragment
 */
public class CommentFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Values for the openFor argument; each selects both the endpoint in getData and the cache
     * slot in getSavePage and saveFirstPage.
     */
    public static final String FOR_COMMENT_MY_POST = "commentMyPost";
    public static final String FOR_AT_ME_COMMENT = "atMeComment";

    private static final String OPEN_FOR = "open_for";  //打开的类型

    /**
     * mPtrAnim stays null until the first pull-to-refresh begins, which is why loadDone checks it
     * for null.
     */
    private AnimationDrawable mPtrAnim, mLoadAnim;
    private MessageCommentAdapter2 mMessComListAdapter;

    private ListView mListView;
    private LinearLayout mLoadingLayout;
    private PtrClassicFrameLayout mPtrLayout;
    private SpinKitView mProgressView;
    private TextView mLoadingTv, mNothingTv, mFooterTv;
    private ImageView mLoadingImg, mAnimImg;

    /**
     * Its data list is the one handed to the adapter, and each change to it here is followed by
     * notifyDataSetChanged.
     */
    private PostCommentData mPostCommentData;

    /**
     * mFlag true means the next successful response replaces the list, and false means it is
     * appended. mLastFlag marks that an appended page came back empty and stops scroll loading.
     * mLoading is true while a request is pending and blocks scroll and retry loads.
     */
    private boolean mFlag = true, mLastFlag = false, mLoading = false;
    /**
     * Offset sent to the server; it advances by 20 per loaded page, so a page size of 20 is
     * assumed.
     */
    private int mStartIdx = 0;

    private String openType;

    /**
     * newReferComNum is passed through to the adapter; openFor is expected to be one of the two
     * constants above.
     */
    public static CommentFragment getInstances(int newReferComNum, String openFor) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt("newReferComNum", newReferComNum);
        args.putString(OPEN_FOR, openFor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_at_me_com, container, false);
        initData();
        initView(view, inflater);

        // The cached page is shown while the network request runs. When it filled the list,
        // getSavePage has already moved mStartIdx to 20, so initFlag resets it to 0 and mFlag to
        // true, and the fresh first page replaces the cached rows instead of being appended.
        getSavePage();
        if (mPostCommentData.getData().size() == 0) {
            getData();
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            initFlag();
            getData();
        }

        return view;
    }

    /**
     * initializing the necessary data
     */
    private void initData() {
        int newReferComNum = getArguments().getInt("newReferComNum", 0);
        openType = getArguments().getString(OPEN_FOR);
        mPostCommentData = new PostCommentData(new ArrayList<PostCommentData.DataEntity>());

        mMessComListAdapter = new MessageCommentAdapter2(mPostCommentData.getData(), getActivity(), newReferComNum);

    }

    // initializing the view assembly
    private void initView(View view, LayoutInflater inflater) {
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.message_ptrLayout);
        mListView = (ListView) view.findViewById(R.id.message_listView);
        mProgressView = (SpinKitView) view.findViewById(R.id.message_progress);

        mListView.setOnItemClickListener(this);

        // The footer occupies the row after the last data row, at position equal to the data size,
        // which onItemClick and onScroll both account for.
        View footer = inflater.inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) footer.findViewById(R.id.footer_fm_list_text);

        mListView.addFooterView(footer);

        mLoadingLayout = (LinearLayout) view.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mNothingTv = (TextView) view.findViewById(R.id.loading_text);

        mLoadingLayout.setOnClickListener(this);

        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();

        // Until data arrives the animated loading layout is shown and the list is hidden.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mListView.setOnScrollListener(this);

        mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
        mListView.setDividerHeight(1);

        mListView.setAdapter(mMessComListAdapter);

        initPtr();
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        final View headView = getActivity().getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headView.findViewById(R.id.anim_img);
        mLoadingTv = (TextView) headView.findViewById(R.id.up_load_text);

        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headView);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hides the empty/error layout and swaps the header to the animated drawable;
                // loadDone later stops it and restores the static image.
                mLoadingLayout.setVisibility(View.GONE);
                mLoadingTv.setText(R.string.loading);
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnim.start();

                initFlag();
                getData();
            }
        });

        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mLoadingTv, mAnimImg));
    }

    /*
 还原数据，避免刷新的中数据错乱
  */
    private void initFlag() {
        // Called before reloading from the start, so the next response replaces the list, scroll
        // loading is allowed again and the offset is 0.
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    private void getSavePage() {
        String s = null;

        // Reads the cached JSON for this mode; if it is empty or cannot be parsed, nothing is
        // restored and the network load fills the list.
        switch (openType) {
            case FOR_COMMENT_MY_POST:
                s = PageCacheManager.getUserModel().getMsgCommentMePost();
                break;
            case FOR_AT_ME_COMMENT:
                s = PageCacheManager.getUserModel().getMsgAtMeComment();
                break;
        }

        if (!TextUtils.isEmpty(s)) {
            try {
                PostCommentData data = JSONObject.parseObject(s, PostCommentData.class);
                // Only a cached response with status 1 and at least one row is shown.
                if (data != null && data.getStatus() == 1 && data.getData().size() != 0) {

                    mPostCommentData.getData().addAll(data.getData());
                    mMessComListAdapter.notifyDataSetChanged();

                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    // The cached rows count as the first page, so a later page request would use
                    // offset 20.
                    mStartIdx = mStartIdx + 20;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     获取服务器数据
     */
    private void getData() {
        // Set before the network check; when offline, loadFail reaches loadDone, which clears it
        // again.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
        } else {
            mNothingTv.setText(R.string.loading);

            // The two endpoints use different parameter names, startidx and offset, but both take
            // mStartIdx.
            String url = "";
            if (FOR_COMMENT_MY_POST.equals(openType)) {
                url = "http://www.app.example/comment/getCommentToMe?startidx=" + mStartIdx;
            } else if (FOR_AT_ME_COMMENT.equals(openType)) {
                url = "http://www.app.example/comment/getCommentAtMe?offset=" + mStartIdx;
            }

            httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // A response flagged as expired login is left to LoginExpiredChecker
                            // and is not parsed here.
                            if (LoginExpiredChecker.handleLoginExpired(response)) {
                                return;
                            }

                            getDataSuccess(response);
                        }

                        @Override
                        public void onFailure() {
                            loadFail();
                        }
                    }));
        }
    }

    /**
     * handling data returned by the server
     */
    private void getDataSuccess(String response) {
        try {
            PostCommentData data = JSONObject.parseObject(response, PostCommentData.class);
            if (data != null && data.getStatus() == 1) {
                // Runs before mStartIdx is advanced below, so a first-page response still sees
                // offset 0 and gets cached.
                saveFirstPage(response);
                // whether the flag bit is true to load more
                if (data.getData().size() == 0 && !mFlag) {
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag = true;
                } else {
                    if (mFlag) {
                        mPostCommentData.getData().clear();
                    }
                    mPostCommentData.getData().addAll(data.getData());
                    mMessComListAdapter.notifyDataSetChanged();
                    // For example, the first page moves the offset from 0 to 20 and the next
                    // appended page moves it to 40.
                    mStartIdx = mStartIdx + 20;
                }

                // to adjust the visibility of the page
                if (mPostCommentData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mNothingTv.setText(R.string.nothing);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

                UserInfoSync.syncUserInfo(false);
                loadDone(true);
            } else {
                // A status other than 1, like a parse exception below, is handled as a failed
                // load.
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void saveFirstPage(String response) {
        // Only first-page responses are cached; the comparison skips writing when the cached text
        // is identical.
        if (mStartIdx != 0) {
            return;
        }

        switch (openType) {
            case FOR_COMMENT_MY_POST:
                if (!TextUtils.equals(PageCacheManager.getUserModel().getMsgCommentMePost(), response)) {
                    PageCacheManager.getUserModel().setMsgCommentMePost(response);
                    // The key names the field of the user model that was just changed.
                    PageCacheManager.updateUserModel("msgCommentMePost");
                }
                break;
            case FOR_AT_ME_COMMENT:
                if (!TextUtils.equals(PageCacheManager.getUserModel().getMsgAtMeComment(), response)) {
                    PageCacheManager.getUserModel().setMsgAtMeComment(response);
                    PageCacheManager.updateUserModel("msgAtMeComment");
                }
                break;
        }
    }

    /**
     * operation after network loading failed
     */
    private void loadFail() {
        // Runs first so the animations stop and mLoading is cleared before the layout is adjusted.
        loadDone(false);
        // Rows already loaded stay visible on failure; only an empty list shows the network error
        // image.
        if ((mPostCommentData == null || mPostCommentData.getData().size() == 0)) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // With a network present the failure is reported as a busy server, otherwise as a
        // connection error.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.service_busy));
            mNothingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.link_error));
            mNothingTv.setText(R.string.no_web_show);
        }
    }

    /*
    stop refreshing and loading animation
     */
    private void loadDone(boolean isSuccess) {
        mLoading = false;
        // Closes the pull header even when the load was not started by a pull.
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();

        if (isSuccess) {
            mLoadingTv.setText(R.string.refresh_success);
        } else {
            mLoadingTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        // Restores the static header image so the next pull starts from it.
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.up_load_layout) { //重新加载
            // Retries only when no request is pending. Paging is not reset, so the current
            // mStartIdx and mFlag are used.
            if (!mLoading) {
                mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                mLoadAnim.start();
                getData();
            }
        }
    }

    @Override
    public void onEvent(String event) {
        switch (event) {
            case "refresh":     // 刷新
                // 如果已经打开应用
                if (BaseApp.status) {
                    initFlag();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position equal to the data size is the footer row, which opens nothing.
        if (position != mPostCommentData.getData().size()) {
            UserActions.openPostDetail(getContext(), mPostCommentData.getData().get(position).getPost_id());
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer row. If every row fits on screen, for example 5 rows
        // plus the footer gives 6 visible of 6, the footer says there is no more and no page is
        // requested.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
            } else if (!mLastFlag && !mLoading) {

                // to determine whether to load more
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mFlag = false;
                    mFooterTv.setText(R.string.loading);

                    // If the offset is still 0 while rows are shown, as after a failed refresh, it
                    // asks for offset 20 instead of appending the first page again.
                    mStartIdx = mStartIdx == 0 ? 20 : mStartIdx;
                    getData();

                }
            }
        }
    }

}
