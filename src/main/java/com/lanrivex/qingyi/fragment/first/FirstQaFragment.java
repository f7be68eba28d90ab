/*
 * Shows the home question-and-answer timeline as a paged list with pull-to-refresh, loading it
 * only once the fragment is both visible and has a view. init restores a cached first page through
 * getSavePage, then firstLoadData requests page 0 from HttpUrl.QA_TIMELINE. Later pages load from
 * onScroll, and refreshes come from the pull handler, retry clicks and EventBus strings. All loads
 * go through getData, which ends in getSuccess, loadFail or notLog. These share mStartIdx (next
 * offset), mNoMore (no further pages) and mLoading (a request is in flight).
 */
package com.lanrivex.qingyi.fragment.first;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.i.c;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerListData;
import com.lanrivex.qingyi.c.d;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.fragment.find.FindFragment;
import com.lanrivex.qingyi.quarantine.a.a_2;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.m;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 首页
 * 问答列表
 */

public class FirstQaFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private View rootView;
    /**
     * Mirrors the last setUserVisibleHint value; init and firstLoadData do nothing while it is
     * false.
     */
    private boolean mIfVisible;
    private PtrClassicFrameLayout mPtrLayout;
    private ListView mContentLv;
    private SpinKitView mProgressView;

    private c mQaAdapter;
    private QuestionAnswerListData mListData;

    /**
     * Set when a paging request returns no items; it stops onScroll from paging until initFlag
     * clears it.
     */
    private boolean mNoMore = false;

    /**
     * One-shot guard, so the second of the two init callers does nothing.
     */
    private boolean mHaveInit = false;

    /**
     * Offset sent as startidx. It grows by mOnceNum after each page is added, so the requests go
     * 0, 20, 40 with the default size of 20.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;

    private TextView mFootTv;
    private LinearLayout mGotoQsLayout;
    private TextView mGotoQsTv;

    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;

    private ImageView mPtrHeaderIv;
    private TextView mPtrHeaderTv;

    private AnimationDrawable mPtrAnim;
    private AnimationDrawable mLoadingAnim;

    private LayoutInflater mInflater;
    private View mListFootView;

    /**
     * True from request start until loadDone. It blocks scroll paging and the event refreshes for
     * codes 3 and 4.
     */
    private boolean mLoading;
    private boolean firstLoad = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first_qa, container, false);
        mInflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init();
    }

    /**
     * This can arrive before onCreateView. rootView is then still null and init is left to
     * onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIfVisible = isVisibleToUser;

        if (rootView != null && mInflater != null) {
            init();
        }
    }

    /**
     * Order matters here. setView needs the views from initView and the adapter from initData.
     * setView's showLoadView shows the loading layout before getSavePage hides it on a cache hit.
     * firstLoadData runs last so it can see whether cached items were added.
     */
    private void init() {
        // 可见且尚未初始化时才初始化
        if (mIfVisible && !mHaveInit) {
            mHaveInit = true;

            initData();
            initView();
            setView();

            getSavePage();
            firstLoadData();
        }
    }

    private void initData() {
        mListData = new QuestionAnswerListData();
        mListData.setData(new ArrayList<QuestionAnswerData.DataEntity>());

        // The adapter gets the same list object that mListData holds. Every later change mutates
        // that list in place and then calls notifyDataSetChanged, so the list must never be
        // replaced.
        mQaAdapter = new c( mListData.getData(), getActivity(),"fromFirstPage");
    }

    private void initView() {
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) rootView.findViewById(R.id.loading_text);
        mGotoQsTv = (TextView) rootView.findViewById(R.id.goto_qa_square);

        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.first_qa_ptrLayout);

        mContentLv = (ListView) rootView.findViewById(R.id.first_qa_list);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.first_qa_progress);

        // The footer's ViewStub is inflated first so that list_footer_jump, jump_btn and jump_text
        // exist for the lookups that follow.
        mListFootView = mInflater.inflate(R.layout.list_footer_layout, null);
        ViewStub viewStub = (ViewStub) mListFootView.findViewById(R.id.viewStub_footer_jump);
        viewStub.inflate();
        mFootTv = (TextView) mListFootView.findViewById(R.id.footer_fm_list_text);
        mGotoQsLayout = (LinearLayout) mListFootView.findViewById(R.id.list_footer_jump);
        TextView jumpTv = (TextView) mListFootView.findViewById(R.id.jump_btn);
        jumpTv.setText(BaseApp.mContext.getString(R.string.qa_square));
    }

    private void setView() {
        mContentLv.addFooterView(mListFootView);
        mContentLv.setAdapter(mQaAdapter);
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //0问题，1回答
                if (position < mListData.getData().size()) {
                    if ("0".equals(mListData.getData().get(position).getType())) {
                        Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                        intent.putExtra("mQuestionId", mListData.getData().get(position).getQa_id());
                        startActivity(intent);
                    } else if ("1".equals(mListData.getData().get(position).getType())) {
                        Intent intent = new Intent(getActivity(), AnswerDetailActivity.class);//点回答的东西跳转
                        intent.putExtra("answerId", mListData.getData().get(position).getQa_id());
                        startActivity(intent);
                    }

                }
            }
        });
        mContentLv.setOnScrollListener(this);

        //点击重新加载数据
        mLoadingLayout.setOnClickListener(this);
        mGotoQsTv.setOnClickListener(this);

        mListFootView.findViewById(R.id.jump_btn).setOnClickListener(this);
        TextView noteTv = (TextView) mListFootView.findViewById(R.id.jump_text);
        noteTv.setText(R.string.go_qa_square_want_more);

        showLoadView();
        initPtr();
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View headerView = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrHeaderIv = (ImageView) headerView.findViewById(R.id.anim_img);
        mPtrHeaderTv = (TextView) headerView.findViewById(R.id.up_load_text);
        mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(headerView);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            // 列表为空或已滑到顶部时才可下拉刷新
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the list has no children or its first row sits flush
                // at the top. This stops a pull in the middle of the list from refreshing.
                return
                        mContentLv.getChildCount() == 0 ||
                                (mContentLv.getChildCount() > 0
                                        && mContentLv.getFirstVisiblePosition() == 0
                                        && mContentLv.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The animation drawable is fetched after setting the background because
                // getBackground returns the new refresh_anim. initFlag resets the offset to 0 so
                // that getData(true) replaces the list with page 0.
                mLoadingLayout.setVisibility(View.GONE);
                mPtrHeaderTv.setText(R.string.loading);
                mPtrHeaderIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrHeaderIv.getBackground();
                mPtrAnim.start();
                //刷新从首页开始
                initFlag();
                getData(true);
            }
        });

        mPtrLayout.addPtrUIHandler(new d(mPtrHeaderTv, mPtrHeaderIv));
    }

    private void initFlag() {
        mStartIdx = 0;
        mNoMore = false;
    }

    /**
     * Runs only when BaseApp.status is true. If the cached JSON has status 1 and items, it shows
     * them straight away. It then advances mStartIdx past them, from 0 to 20. A parse error is
     * only printed, and the loading layout stays up.
     */
    private void getSavePage() {
        if (BaseApp.status) {
            String spPage = a_2.c().getFirstPageQa();
            if (!TextUtils.isEmpty(spPage)) {
                try {
                    QuestionAnswerListData page = JSONObject.parseObject(spPage, QuestionAnswerListData.class);
                    if (page != null && page.getStatus() == 1 && page.getData().size() != 0) {
                        mListData.getData().addAll(page.getData());
                        mQaAdapter.notifyDataSetChanged();

                        mLoadingLayout.setVisibility(View.GONE);
                        mContentLv.setVisibility(View.VISIBLE);

                        //防止重复请求中的起始页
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
        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnim.start();
        mLoadingTv.setText(R.string.loading);

        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);
    }

    /**
     * Both logged-in branches fetch page 0 with isRefresh true. With cached items, the spinner
     * shows over them, and initFlag undoes the 20 that getSavePage added so page 0 is fetched
     * again. That page then replaces the cached rows.
     */
    private void firstLoadData() {
        if (firstLoad || !mIfVisible) {
            return;
        }
        firstLoad = true;

        if (BaseApp.status) {
            if (mListData.getData().size() == 0) {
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
     * resetLoadingLayout clears any empty-state styling first. A response that
     * com.lanrivex.qingyi.utils.b.a_2.a accepts ends the load as unsuccessful without touching the
     * list. Only the other responses reach getSuccess.
     */
    private void getData(final boolean isRefresh) {
        resetLoadingLayout();

        if (!BaseApp.status) {
            loadDone(false);
            notLog();
        } else if (!m.a().a(BaseApp.mContext)) {// 没有网络
            loadFail();
        } else {
            mLoadingTv.setText(R.string.loading);
            mLoading = true;
            // With mStartIdx 0, the query is ?startidx=0&num=20.
            String url = HttpUrl.QA_TIMELINE + "?startidx=" + mStartIdx + "&num=" + mOnceNum;
            httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(url,
                    new com.lanrivex.qingyi.quarantine.http.d() {
                @Override
                public void onSuccess(String response) {
                    if (com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                        loadDone(false);
                    } else {
                        getSuccess(response, isRefresh);
                    }
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }

    /**
     * saveFirstPage must run before mStartIdx is advanced, because it only saves while the offset
     * is still 0. An empty page on a non-refresh request marks the end and shows the QA square
     * link instead of adding items. An empty refresh clears the list, still advances the offset,
     * and then shows the empty-state layout.
     */
    private void getSuccess(String response, boolean isRefresh) {
        try {
            QuestionAnswerListData data = JSONObject.parseObject(response, QuestionAnswerListData.class);
            if (data != null && data.getStatus() == 1) {
                saveFirstPage(response);

                // Example: with 40 items loaded, a request at startidx=40 that returns nothing
                // sets mNoMore. The footer then swaps its text for the QA square link.
                if (data.getData().size() == 0 && !isRefresh) {
                    mGotoQsLayout.setVisibility(View.VISIBLE);
                    mFootTv.setVisibility(View.GONE);
                    mNoMore = true;
                } else {
                    if (isRefresh) {
                        mListData.getData().clear();
                    }
                    mListData.getData().addAll(data.getData());
                    mQaAdapter.notifyDataSetChanged();
                    mStartIdx += mOnceNum;

                    mGotoQsLayout.setVisibility(View.GONE);
                    mFootTv.setVisibility(View.VISIBLE);
                }
                // The emptiness check uses the merged list, not the response, so a later empty
                // page never hides rows already shown.
                if (mListData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingTv.setText(R.string.go_qa_square_note);
                    mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
                    mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mGotoQsTv.setVisibility(View.VISIBLE);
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
            // Parse or cast errors are handled like a failed response, so the animations stop and
            // an error message appears.
            loadFail();
        }
    }

    //持久化
    private void saveFirstPage(String response) {
        //刷新首页，则保存下来，供下次进入取出
        if (mStartIdx == 0 && !TextUtils.equals(a_2.c().getFirstPageQa(), response)) {
            a_2.c().setFirstPageQa(response);
            a_2.b("firstPageQa");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the empty or error layout reloads from offset 0 when BaseApp.status is
            // true. Otherwise it opens the login screen.
            case R.id.up_load_layout://数据为空

                if (BaseApp.status) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnim.start();
                    initFlag();
                    getData(true);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.goto_qa_square:
            case R.id.jump_btn:
                // The static flag is set before the event is posted, so whichever subscriber
                // receives "openQaSquare" can already read it.
                FindFragment.openQaSquare = true;// 标记打开问答广场
                EventBus.getDefault().post("openQaSquare");
                break;
        }
    }

    /**
     * loadDone(false) stops the animations first. Items already loaded stay visible, and the
     * full-screen layout appears only when the list is empty. The message depends on
     * m.a().a(getActivity()): when true, the service-busy text is shown, otherwise the link-error
     * toast and the no-web text.
     */
    private void loadFail() {
        loadDone(false);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);

        if (mListData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mContentLv.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mContentLv.setVisibility(View.VISIBLE);
        }

        if (m.a().a(getActivity())) {
            k.a().a(BaseApp.mContext.getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            k.a().a(BaseApp.mContext.getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * This is the end point for every request. It closes the pull header, stops the loading
     * animation and resets the header image. mLoadingAnim is always set by showLoadView during
     * setView, but mPtrAnim stays null until the first pull, hence the null check.
     */
    private void loadDone(boolean success) {
        mLoading = false;

        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (success) {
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
     * Stops the animation before switching the image, then replaces the list with the
     * not-logged-in note, which a click on the layout turns into a login.
     */
    private void notLog() {
        resetLoadingLayout();
        mLoadingAnim.stop();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLv.setVisibility(View.GONE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText(R.string.not_log_note);
    }

    /**
     * Undoes getSuccess's empty-state styling, that is, the note background, the 14sp text and the
     * QA square button. A later message therefore appears in the normal 16sp style.
     */
    private void resetLoadingLayout() {
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mGotoQsTv.setVisibility(View.GONE);
        mLoadingTv.setTextSize(16);
    }

    @Override
    public void onEventMainThread(String evenBusEvent) {

        // The event string is first mapped to a code. "refresh" keeps 0, and unknown strings
        // become -1, which matches no case in the second switch and is ignored.
        try {
            int type = 0;
            switch (evenBusEvent) {
                case "refreshFirstPage":
                    type = 3;
                    break;
                case "refreshUserInfo":
                    type = 1;
                    break;
                case "refreshFirstPageGlobal":
                    type = 2;
                    break;
                case "refresh":
                    break;

                case "webRecover":
                    type = 4;
                    break;

                case "gotoTop":
                    type = 5;
                    break;

                case "publishQuestion":
                    type = 6;
                    break;

                case "publishAnswer":
                    type = 7;
                    break;

                default:
                    type = -1;
                    break;
            }
            switch (type) {
                case 0://"refresh"
                case 1://刷新个人信息
                case 2://登录注销需要刷新首页
                    refreshPostList();
                    break;

                case 3://从其他页面点击返回首页回到第一项，并自动刷新
                    // autoRefresh goes through onRefreshBegin, which resets the offset and reloads
                    // page 0. The mLoading check avoids starting a second request.
                    if (BaseApp.status && mIfVisible && !mLoading && isAdded()) {
                        mContentLv.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;

                case 4://若无数据，重连
                    // A reconnect only reloads when the full-screen loading or error layout is
                    // showing and no request is running. A visible list is left alone.
                    if (mLoadingLayout.getVisibility() == View.VISIBLE && !mLoading && isAdded()) {
                        refreshPostList();
                    }
                    break;

                case 5://跳到第一项
                    if (mIfVisible) {
                        mContentLv.setSelection(0);
                    }
                    break;

                //发布后回到第一项并自动刷新
                case 6://fromQuestion
                case 7://fromAnswer
                    // After publishing, the list jumps to the top and the pull refresh is forced
                    // so the new post appears. Unlike code 3, this does not require visibility or
                    // login.
                    if (isAdded() && isAdded()) {
                        mContentLv.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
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
        // totalItemCount includes the footer. When every row fits on screen, there is nothing to
        // page, so the footer shows the QA square link if there is data.
        if (totalItemCount == 0) {
            return;
        } else if (visibleItemCount == totalItemCount) {
            mFootTv.setVisibility(View.GONE);
            if (mListData.getData().size() == 0) {
                mGotoQsLayout.setVisibility(View.GONE);
            } else {
                mGotoQsLayout.setVisibility(View.VISIBLE);
            }
        } else if (!mNoMore && !mLoading) {
            // Paging starts when the last row, the footer, becomes visible. Example: 21 rows (20
            // items plus the footer) with the first visible row at 12 and 9 rows visible gives 12
            // + 9 = 21, so startidx=20 is requested.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                mLoading = true;

                mFootTv.setVisibility(View.VISIBLE);
                mFootTv.setText(R.string.loading);

                //起始页为0时，从第二页开始加载
                mStartIdx = mStartIdx == 0 ? mOnceNum : mStartIdx;
                getData(false);
            }
        }
    }
}
