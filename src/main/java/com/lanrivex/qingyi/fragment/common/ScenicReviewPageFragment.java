/*
 * Shows a paged list of scenic reviews as one page of a pager, with pull-to-refresh, load-more on
 * scroll and an in-list loading or empty state. onCreateView reads the arguments, builds an empty
 * list that the adapter shares, and adds a header placeholder and a footer. firstLoadData starts
 * the first fetch only once the page is visible. getData sends an HTTP GET for one page.
 * getDataSuccess then replaces or appends the list, and loadFail/loadDone reset the loading UI.
 * The fields mFlag, mLoading, mLastFlag and mStartIdx hold the paging state. The host sets the
 * placeholder height and receives every scroll event tagged with mPosition.
 */
package com.lanrivex.qingyi.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.adapter.review.ScenicReviewListAdapter;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewListDate;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * Acts as its own click, scroll and item listener, and implements ListViewScrollCallback only to
 * satisfy the shared interface.
 */
public class ScenicReviewPageFragment extends ScrollHeadFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListViewScrollCallback {

    // UI
    private View rootView;
    private LayoutInflater mInflater;
    private ListViewScrollCallback mScrollListener;

    // 控件
    private PtrClassicFrameLayout mPtrLayout;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private TextView mPtrText;
    private TextView mFooterTv;
    private AnimationDrawable mLoadingAnim;
    private ImageView mPtrImg;
    private AnimationDrawable mPtrAnim;
    private View mListFooter;
    private View mListHeader;
    private View mFillView;
    private ViewStub mLoadingVs;

    // 数据控制
    private boolean mFlag = true;
    /**
     * True while a request is in flight; onScroll checks it so it does not start a second
     * load-more.
     */
    private boolean mLoading = false;
    /**
     * Set once the server has no more reviews; load-more stays off until initFlag clears it.
     */
    private boolean mLastFlag = false;
    private boolean mIfVisible = false;
    /**
     * Guards the initial fetch so that it runs at most once per fragment instance.
     */
    private boolean firstLoad = false;

    // 列表控制
    private int mStartIdx = 0;
    private int mOnceNum = 20;

    // 数据
    private ScenicReviewListDate mListViewData;
    private ScenicReviewListAdapter mListAdapter;
    private int mPosition;          // 给 viewPager 区分 fragment
    /**
     * Sent as object_type; the value 2 also selects the empty-state text.
     */
    private int mOpenFrom;
    private String mId;
    /**
     * Placeholder header height in pixels, kept across state saves; 0 means the host has not set
     * it.
     */
    private int mHeadHeight = 0;

    private static final String POSITION = "position";
    private static final String OPEN_FROM = "scenic_review_page_open_type";
    private static final String USER_OR_SCENIC_ID = "userOrScenicId";
    private static final String HEADER_HEIGHT = "headerHeight";

    /**
     * Packs the arguments that initData reads back, so the fragment should be created through this
     * method.
     */
    public static ScenicReviewPageFragment getInstances(int position, String scenic_id, int openFrom) {
        ScenicReviewPageFragment fragment = new ScenicReviewPageFragment();
        Bundle b = new Bundle();
        b.putInt(POSITION, position);
        b.putString(USER_OR_SCENIC_ID, scenic_id);
        b.putInt(OPEN_FROM, openFrom);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity receives forwarded scroll events only if it implements
            // ListViewScrollCallback; otherwise the cast fails, the field stays null, and onScroll
            // skips forwarding.
            mScrollListener = (ListViewScrollCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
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
        // Re-applies a height saved earlier or set by the host, since a recreated header view
        // starts with its layout default.
        if (mHeadHeight != 0) setHeader(mHeadHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scenic_review_page, container, false);
        mInflater = inflater;
        // Order matters: initData creates the adapter that initView attaches, and initView creates
        // the footer views that getData writes to.
        initData();
        initView();
        firstLoadData();
        if (savedInstanceState != null) {
            // The restored height is applied later in onResume, after the header exists.
            mHeadHeight = savedInstanceState.getInt(HEADER_HEIGHT);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView. In that case only the flag is stored, and
        // onCreateView's own firstLoadData call starts the fetch.
        mIfVisible = isVisibleToUser;
        if (rootView != null && mInflater != null) {
            firstLoadData();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getArguments();
        mPosition = bundle.getInt(POSITION);
        mOpenFrom = bundle.getInt(OPEN_FROM);
        mId = bundle.getString(USER_OR_SCENIC_ID);

        // The empty wrapper makes the adapter hold the same list instance that getDataSuccess
        // clears and refills, so notifyDataSetChanged is enough to show new data.
        mListViewData = new ScenicReviewListDate();
        mListViewData.setData(new ScenicReviewListDate.DataBean());
        mListViewData.getData().setReview_list(new ArrayList<ScenicReviewData.DataBean.ScenicReviewBean>());
        mListAdapter = new ScenicReviewListAdapter(mListViewData.getData().getReview_list(), getActivity(), mOpenFrom);
        mListAdapter.setMeasureListener(new OnMeasuredListener() {
            @Override
            public void onMeasured(int measuredHeight) {
                // Pads the footer so the short content still fills the page. For example, with a
                // root of 1200px, 87dp of 174px at density 2 and content of 800px, the fill is
                // 226px; with content of 1100px the result is negative and the fill is hidden.
                int fillHeight = rootView.getMeasuredHeight() - DensityUtils.dp2px(getActivity(),87) - measuredHeight;
                if (fillHeight < 0) {
                    mFillView.setVisibility(View.GONE);
                } else {
                    mFillView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFillView.getLayoutParams();
                    params.height = fillHeight;
                    mFillView.setLayoutParams(params);
                }
                mListFooter.measure(0,0);
            }
        });
    }

    /**
     * 初始化控件和监听
     */
    private void initView() {
        // 上啦下拉刷新
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.scenic_review_page_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.scenic_review_page_listView);

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // The footer carries both the "loading / no more" text and the full loading or empty-state
        // layout. The stub is inflated at once so that its views can be found.
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, mListView, false);
        mFooterTv = (TextView) mListFooter.findViewById(R.id.footer_fm_list_text);
        mLoadingVs = (ViewStub) mListFooter.findViewById(R.id.viewStub_footer_loading);
        mLoadingVs.inflate();
        mLoadingLayout = (LinearLayout) mListFooter.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) mListFooter.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) mListFooter.findViewById(R.id.loading_text);
        mFillView = mListFooter.findViewById(R.id.footer_fm_list_fill);
        // Tapping the loading or empty layout retries from the first page (see onClick).
        mLoadingLayout.setOnClickListener(this);
        mListView.addFooterView(mListFooter);

        // The placeholder takes list position 0, so adapter rows start at position 1, which
        // onItemClick and adjustScroll rely on.
        mListHeader = mInflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(mListHeader);
        mListView.setAdapter(mListAdapter);

        // Initial state: the loading animation runs in the footer and the footer text stays hidden
        // until data arrives.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = ((AnimationDrawable) mLoadingImg.getBackground());
        mLoadingAnim.start();
        mLoadingTv.setText(R.string.loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFooterTv.setVisibility(View.GONE);

        rootView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLoadingVs.getLayoutParams();
                // Posted so that it runs after layout, when the root's measured height is known;
                // the loading area fills the root minus 137dp.
                params.height = rootView.getMeasuredHeight() - DensityUtils.dp2px(getActivity(),137);
                mLoadingVs.setLayoutParams(params);
            }
        });

        initPtr();

    }

    /**
     * 初始化下滑刷新控件
     */
    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        mPtrImg = (ImageView) mListHeader.findViewById(R.id.anim_img);
        mPtrText = (TextView) mListHeader.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        // The library header is an empty layout; the visible refresh indicator is the image and
        // text inside the list header placeholder.
        mPtrLayout.setHeaderView(mInflater.inflate(R.layout.ptr_empty_layout, null));
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list has no children or its first child
                // sits exactly at the top.
                return mListView.getChildCount() == 0 || ((mListView.getChildCount() > 0)
                        && (mListView.getFirstVisiblePosition() == 0
                        && mListView.getChildAt(0).getTop() == 0));
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mLoadingTv.setText(R.string.loading);
                mPtrAnim.start();
                // A pull always reloads from offset 0 in replace mode.
                initFlag();
                getData();
            }
        });
        // PullRefreshUiHandler updates the header text and image while the user drags.
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText, mPtrImg));
    }

    /**
     * 初始化控制条件
     */
    private void initFlag() {
        // Resets paging to a fresh first-page load; every full reload calls this before getData.
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    /**
     * 第一次加载数据
     */
    private void firstLoadData() {
        if (!firstLoad && mIfVisible) {
            firstLoad = true;
            initFlag();
            getData();
        }
    }

    /**
     * 获取景点评论数据
     */
    private void getData() {
        // Set before the connectivity check, so the offline path also clears it through loadFail
        // and loadDone.
        mLoading = true;
        if (NetworkUtils.isConnected(BaseApp.mContext)) {
            mLoadingTv.setText(R.string.loading);
            // The query carries the id, offset, page size and mOpenFrom. For example, the second
            // page asks for offset=20&num=20.
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.scenicapp.example/scenic_review/get_scenic_review_list?object_id="
                            + mId + "&offset=" + mStartIdx + "&num=" + mOnceNum + "&object_type=" + mOpenFrom,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            getDataSuccess(result);
                        }

                        @Override
                        public void onFailure() {
                            loadFail();
                        }
                    }));
        } else {
            loadFail();
        }
    }

    private void getDataSuccess(String result) {
        // When the login has expired, only the loading flag is cleared and no list or footer state
        // changes.
        if (LoginExpiredChecker.handleLoginExpired(result)) {
            mLoading = false;
            return;
        }
        try {
            ScenicReviewListDate dateBean = JSONObject.parseObject(result, ScenicReviewListDate.class);
            // Any status other than 1, or an unparsable body, is treated as a failure.
            if (dateBean == null || dateBean.getStatus() != 1) {
                loadFail();
                return;
            }
            // End of data means missing data or an empty page while appending. An empty first page
            // instead goes to the else branch, which clears the old list.
            if (dateBean.getData() == null || dateBean.getData().getReview_list() == null
                    || (dateBean.getData().getReview_list().size() == 0 && !mFlag)) {
                mFooterTv.setText(R.string.no_more);
                mLastFlag = true;
            } else {
                if (mFlag) {
                    mListViewData.getData().getReview_list().clear();
                }
                mListViewData.getData().getReview_list().addAll(dateBean.getData().getReview_list());
                // The offset moves by the page size, not by the number returned; a page of 7 items
                // still moves it from 0 to 20.
                mStartIdx += mOnceNum;
            }

            // With nothing listed, the footer's loading layout becomes the empty state, and the
            // fill and footer text are hidden.
            if (mListViewData.getData().getReview_list().size() == 0) {
                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                if (2 == mOpenFrom) {
                    mLoadingTv.setText(R.string.nothing);
                } else {
                    mLoadingTv.setText(R.string.not_edit);
                }
                mLoadingLayout.setVisibility(View.VISIBLE);
                mFillView.setVisibility(View.GONE);
                mFooterTv.setVisibility(View.GONE);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
                mFooterTv.setVisibility(View.VISIBLE);
            }
            mListAdapter.notifyDataSetChanged();
            loadDone(true);
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void loadFail() {
        // A failure keeps any existing reviews on screen; only an empty list switches to the
        // network or service error state.
        loadDone(false);
        if (mListViewData.getData().getReview_list().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.VISIBLE);
        }
        ToastUtil.getInstance().showLoadFailed(getActivity());
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // Tells the two cases apart: connected means the server failed, while not connected means
        // there is no network.
        if (NetworkUtils.isConnected(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFillView.setVisibility(View.GONE);
        mFooterTv.setVisibility(View.GONE);
    }

    private void loadDone(boolean isSucceed) {
        mLoading = false;
        // Ends the pull-refresh and reports the result in the header. mPtrAnim stays null until
        // the first pull, hence the check.
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (isSucceed) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) mPtrAnim.stop();
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mListHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(String flag) {
        try {
            // String events from outside. "refreshPerson" scrolls to the top and pulls only when
            // the page is visible and BaseApp.status is set. "refresh" always reloads.
            // "refreshUserInfo" reloads only when mId equals the logged-in user's id. Any
            // exception, such as missing user info, is only printed.
            switch (flag) {
                case "refreshPerson":
                    if (mIfVisible && BaseApp.status) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "refresh":
                    initFlag();
                    getData();
                    break;
                case "refreshUserInfo":
                    if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mId)) {
                        initFlag();
                        getData();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder and positions past the list size are the footer, while row
        // p maps to list index p-1. For example, with 3 reviews, positions 1 to 3 open a review
        // and position 4 does nothing.
        if (position > mListViewData.getData().getReview_list().size() || position == 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), ScenicReviewActivity.class);
        intent.putExtra("scenicReviewId", (mListViewData.getData().getReview_list().get(position - 1).getScenic_review_id()));
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer, e.g. 1 + 20 + 1 = 22. Load-more starts
        // when the last one is visible, provided no load is running and more data exists.
        if (totalItemCount != 0) {
            // When everything fits on screen, the footer reads "no more" and no load-more is
            // started.
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
            } else if (!mLastFlag && !mLoading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                mFlag = false;
                mFooterTv.setText(R.string.loading);
                getData();
            }
        }
        if(mScrollListener!=null){
            // Passes mPosition so the host can tell which pager page scrolled.
            mScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                // Restarts the footer animation that loadDone stopped, then reloads from the first
                // page.
                mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                mLoadingAnim = ((AnimationDrawable) mLoadingImg.getBackground());
                mLoadingAnim.start();
                initFlag();
                getData();
                break;
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if(mListView==null){
            return;
        }
        // Puts the first real row (position 1) at scrollHeight from the top, so the list follows
        // the shared header. At 0 it leaves a list that is already scrolled past the placeholder
        // unchanged.
        if(scrollHeight==0&&mListView.getFirstVisiblePosition()>=1){
            return;
        }
        mListView.setSelectionFromTop(1,scrollHeight);
    }

    @Override
    public void setListHeaderHeight(int heightValue) {
        // A call before the view exists is ignored and not stored.
        if(mListHeader!=null){
            setHeader(heightValue);
            mHeadHeight = heightValue;
        }
    }


    @Override
    public void onListViewScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * 设置起到占位作用的 ListView 的 headerView 的高度
     * @param height 高度（像素）
     */
    private void setHeader(int height) {
        // A new AbsListView.LayoutParams is used because the header is laid out as a ListView
        // child.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        mListHeader.setLayoutParams(layoutParams);
    }

}
