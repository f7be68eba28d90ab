/*
 * Shows a paged, pull-to-refresh list of questions and answers for a scenic spot, a user page or
 * the signed-in user's own page, and opens the detail screen for a tapped row. The open type, id
 * and tab position come in as arguments and pick the request parameters, the empty-state text and
 * whether the first page is cached. Loading starts the first time the fragment is both created and
 * visible. Refresh, retry and events reset the paging state and call getData; reaching the footer
 * while scrolling appends the next page. Each response goes through getDataSuccess or loadFail,
 * and both end in loadDone, which clears the loading flag and stops the animations. The hosting
 * activity gets scroll callbacks, and an outer header sets the height of the list's placeholder
 * header.
 */
package com.lanrivex.qingyi.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.list.QuestionSiftAdapter;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerListData;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.fragment.main.find.FindFragment;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class QuestionPageFragment extends ScrollHeadFragment implements View.OnClickListener, AbsListView.OnScrollListener,ListViewScrollCallback {
    /**
     * Argument keys that getInstances writes and initData reads back.
     */
    private static final String ID = "id";
    private static final String POSITION = "position";
    private static final String OPEN_TYPE = "openType";

    /**
     * Id of the user or scenic spot whose list is requested; when it is empty and a user is signed
     * in, getData uses the signed-in user's id instead.
     */
    private String mId;
    /**
     * Offset of the next page; it grows by mOnceNum after each page that is applied, so the
     * requests go 0, 20, 40 and so on.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;
    private int mHeadHeight = 0;
    /**
     * True means the next response replaces the list (refresh or first load); onScroll sets it to
     * false so the next response is appended.
     */
    private boolean mFlag = true;
    /**
     * Set while a request is in flight so that onScroll does not start a second page request.
     */
    private boolean mLoading = false;
    /**
     * Set when an append returns no rows, which stops further paging until initFlag clears it.
     */
    private boolean mNoMore = false;
    private boolean mIfVisible = false;
    /**
     * Makes sure firstLoadData starts loading only once per fragment instance.
     */
    private boolean firstLoad = false;
    /**
     * Tab position passed back to the activity's scroll callback so it knows which page scrolled.
     */
    private int mPosition;
    private int mOpenType;

    private View rootView;
    private View mListHeader;
    private View mListFooter;
    private View mFillView;
    private TextView mFootTv;
    private TextView mLoadingTv;
    private TextView mGotoQsTv;
    private TextView mPtrText;
    private ImageView mLoadingImg;
    private ImageView mPtrImg;
    private LinearLayout mGotoQsLayout;
    private LinearLayout mLoadingLayout;
    private AnimationDrawable mLoadingAnim;
    private AnimationDrawable mPtrAnim;
    private SpinKitView mProgressView;
    private PtrClassicFrameLayout mPtrLayout;
    private QuestionAnswerListData mListViewData;
    private QuestionSiftAdapter mListAdapter;

    private ViewStub mLoadingVs;
    private LayoutInflater mInflater;
    private ListViewScrollCallback mScrollListener;



    /**
     * Open types: SCENIC lists a scenic spot's Q&A, PERSONAL another user's page, PERSONAL_FM the
     * signed-in user's own page, which is the only type that is cached.
     */
    public static final int OPEN_FROM_SCENIC = 1;
    public static final int OPEN_FROM_PERSONAL = 2;
    public static final int OPEN_FROM_PERSONAL_FM = 3;

    /**
     * Builds the fragment with its position, open type and id stored as arguments, so they survive
     * re-creation and are read in initData.
     */
    public static QuestionPageFragment getInstances(int position, int openType, String mId) {
        QuestionPageFragment fragment = new QuestionPageFragment();
        Bundle b = new Bundle();
        b.putInt(POSITION, position);
        b.putInt(OPEN_TYPE, openType);
        b.putString(ID, mId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the host activity as the scroll callback only if it implements
        // ListViewScrollCallback; otherwise the cast fails, the error is logged and
        // mScrollListener stays null, so onScroll skips forwarding.
        try {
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

    public static final String HEADER_HEIGHT = "headerHeight";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the placeholder header height across re-creation so the list still lines up under
        // the outer header.
        outState.putInt(HEADER_HEIGHT, mHeadHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the header height, because the saved value is read in onCreateView only after
        // the list header has already been set up.
        if(mHeadHeight!=0){
            setHeader(mHeadHeight);
        }
    }
    /***
     * 创建视图并加载数据
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Order matters: initData builds the adapter, initView finds the views, setView attaches
        // footer, header and adapter, getSavePage fills in cached rows, and firstLoadData may then
        // request fresh data.
        rootView = inflater.inflate(R.layout.fragment_question_page, container, false);
        mInflater = inflater;
        initData();
        initView();
        setView();
        getSavePage();
        firstLoadData();
        if(savedInstanceState!=null){
            mHeadHeight = savedInstanceState.getInt(HEADER_HEIGHT);
        }
        return rootView;
    }

    /***
     * 监听用户是否可见状态
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, so loading is started here only once the views
        // exist; otherwise onCreateView starts it.
        mIfVisible = isVisibleToUser;
        if (rootView != null && mInflater != null) {
            firstLoadData();
        }
    }

    private void initData() {
        mId = getArguments().getString(ID);
        mPosition = getArguments().getInt(POSITION);
        mOpenType = getArguments().getInt(OPEN_TYPE);
        // Starts with an empty list that the adapter shares, so later addAll and clear calls on
        // mListViewData.getData() change what the adapter shows.
        mListViewData = new QuestionAnswerListData();
        mListViewData.setData(new ArrayList<QuestionAnswerData.DataEntity>());
        //需要根据页面进入方式来判断进入的参数
        mListAdapter = new QuestionSiftAdapter(mListViewData.getData(), getActivity(), mOpenType==OPEN_FROM_SCENIC?"fromScenic":"fromPersonal");
        mListAdapter.setMeasureListener(new OnMeasuredListener() {
            @Override
            public void onMeasured(int height) {
                // Sizes the footer's fill view so the footer takes up the space left below the
                // rows; e.g. root 1920px, 87dp at density 3 = 261px, rows 1000px gives 659px, and
                // a negative result hides it.
                int fillHeight = rootView.getMeasuredHeight() - DensityUtils.dp2px(getActivity(), 87) - height;
                if(fillHeight<0){
                    mFillView.setVisibility(View.GONE);
                }else {
                    mFillView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFillView.getLayoutParams();
                    params.height = fillHeight;
                    mFillView.setLayoutParams(params);
                }
                // Re-measures the footer after the fill height has changed.
                mListFooter.measure(0, 0);
            }
        });
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_question_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_question_listView);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_question_progress);
        //初始化footer
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, null);
        mFootTv = (TextView) mListFooter.findViewById(R.id.footer_fm_list_text);
        mLoadingVs = (ViewStub) mListFooter.findViewById(R.id.viewStub_footer_loading);
        // Both footer stubs are inflated right away because the loading and jump views are looked
        // up and used directly below.
        mLoadingVs.inflate();
        mLoadingLayout = (LinearLayout) mListFooter.findViewById(R.id.up_load_layout);
        mLoadingTv = (TextView) mListFooter.findViewById(R.id.loading_text);
        mLoadingImg = (ImageView) mListFooter.findViewById(R.id.loading_img);
        ViewStub mJumpVs = (ViewStub) mListFooter.findViewById(R.id.viewStub_footer_jump);
        mJumpVs.inflate();
        mGotoQsLayout = (LinearLayout) mListFooter.findViewById(R.id.list_footer_jump);
        mGotoQsTv = (TextView) mListFooter.findViewById(R.id.loading_jump_btn);
        mFillView = mListFooter.findViewById(R.id.footer_fm_list_fill);
    }

    private void setView() {
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnim.start();//开始播放动画
        //设置加载提示视图显示
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mGotoQsTv.setOnClickListener(this);
        mListFooter.findViewById(R.id.jump_btn).setOnClickListener(this);
        mLoadingTv.setText(BaseApp.mContext.getString(R.string.loading));
        mGotoQsTv.setText(BaseApp.mContext.getString(R.string.qa_square));
        TextView jumpTv = (TextView) mListFooter.findViewById(R.id.jump_text);
        jumpTv.setText(BaseApp.mContext.getString(R.string.go_qa_square_want_more));
        TextView jumpBtn = (TextView) mListFooter.findViewById(R.id.jump_btn);
        jumpBtn.setText(BaseApp.mContext.getString(R.string.qa_square));

        // The footer and the header placeholder must be added before setAdapter. The header takes
        // position 0, so data row i is at list position i + 1.
        mListView.addFooterView(mListFooter);
        mListHeader = mInflater.inflate(R.layout.header_placeholder, null);
        mListView.addHeaderView(mListHeader);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and any position past the data size is the footer; e.g.
                // with 5 rows the footer sits at position 6. Neither opens a detail page.
                if (position == 0 || mListViewData.getData().size() == 0)
                    return;
                if (position > mListViewData.getData().size())
                    return;
                // A type of "0" opens the question detail and "1" the answer detail; rows of any
                // other type do nothing.
                if (String.valueOf(0).equals(mListViewData.getData().get(position - 1).getType())) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra("mQuestionId", mListViewData.getData().get(position - 1).getQa_id());
                    startActivity(intent);
                } else if (String.valueOf(1).equals(mListViewData.getData().get(position - 1).getType())) {
                    Intent intent = new Intent(getActivity(), AnswerDetailActivity.class);
                    intent.putExtra("answerId", mListViewData.getData().get(position - 1).getQa_id());
                    startActivity(intent);
                }
            }
        });
        //延迟加载视图，避免视图还没确定就设置高度
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLoadingVs.getLayoutParams();
                params.height = rootView.getMeasuredHeight() - DensityUtils.dp2px(getActivity(), 137);
                mLoadingVs.setLayoutParams(params);
            }
        });


        initPtr();
    }
    /**
     * 初始化PtrLayout
     */
    private void initPtr() {
        // Close durations are in milliseconds.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        mPtrImg = (ImageView) mListHeader.findViewById(R.id.anim_img);
        mPtrText = (TextView) mListHeader.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        // An empty view is used as the library's header, so the visible pull feedback comes from
        // the image and text in the list's own header placeholder.
        mPtrLayout.setHeaderView(mInflater.inflate(R.layout.ptr_empty_layout, null));
        //自定义刷新策略
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list has no children or the first row is
                // at the very top, so pulling in mid-list scrolls instead.
                return mListView.getChildCount() == 0 || (mListView.getChildCount() > 0 && (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0));
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrText.setText(BaseApp.mContext.getString(R.string.loading));
                mLoadingTv.setText(BaseApp.mContext.getString(R.string.loading));
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mPtrAnim.start();
                // Resets paging before getData so the response replaces the list from offset 0.
                initFlag();
                getData();
            }
        });
        // PullRefreshUiHandler updates the header text and image while the user pulls.
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText, mPtrImg));
    }

    /***
     * 重置分页状态，重新从第一页请求
     */
    private void initFlag() {
        mFlag = true;
        mNoMore = false;
        mStartIdx = 0;
    }

    /**
     * 加载缓存的个人问答首页数据
     */
    private void getSavePage() {
        String daoResult;
        // Only the signed-in user's own page has a cache; every other open type skips it.
        if (BaseApp.status && (mOpenType==OPEN_FROM_PERSONAL_FM)) {
            daoResult = PageCacheManager.getUserModel().getSelfPageQa();
        } else {
            return;
        }
        if (!TextUtils.isEmpty(daoResult)) {
            try {
                QuestionAnswerListData saveData = JSONObject.parseObject(daoResult, QuestionAnswerListData.class);
                // A cached response is used only if it parses and has status 1 and at least one
                // row; a parse error is logged and the list stays empty.
                if (saveData != null && saveData.getStatus() == 1) {
                    //没有缓存
                    if (saveData.getData().size() == 0) {
                        return;
                    } else {
                        //有缓存并渲染
                        mListViewData.getData().addAll(saveData.getData());
                        mListAdapter.notifyDataSetChanged();
                        // With cached rows shown, the full-page loading view is hidden and the
                        // footer text is shown while fresh data loads.
                        mLoadingLayout.setVisibility(View.GONE);
                        mFootTv.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 首次可见时加载数据
     */
    private void firstLoadData(){
        if(!firstLoad&&mIfVisible){
            firstLoad=true;
            // Loads when a user is signed in or the page belongs to a scenic spot or another user;
            // the own page with nobody signed in never loads.
            if (BaseApp.status||mOpenType==OPEN_FROM_PERSONAL||mOpenType==OPEN_FROM_SCENIC) {
                if(mOpenType==OPEN_FROM_PERSONAL_FM){
                    if(mListViewData.getData().size()==0){
                        initFlag();
                        getData();
                    }else {
                        // When cached rows are already on screen, a progress spinner marks the
                        // refresh instead of the full-page loading view; both branches then
                        // request from offset 0.
                        mProgressView.setVisibility(View.VISIBLE);
                        initFlag();
                        getData();
                    }
                }else {//如果是用户页或景点页
                    initFlag();
                    getData();
                }
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Resets the loading text styling that setLoadingView may have changed for the empty
        // state.
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mLoadingTv.setTextSize(16);
        mGotoQsTv.setVisibility(View.GONE);
        // Set before the network check; if there is no connection, loadFail clears it again
        // through loadDone.
        mLoading = true;
        if (!NetworkUtils.isNetworkConnected(BaseApp.mContext)) {
            loadFail();
            return;
        }
        String id = mId;
        if (BaseApp.status && TextUtils.isEmpty(mId)) {
            id = BaseApp.mUserInfo.getData().getId();
        }
        // Requests mOnceNum rows from mStartIdx, with object_type 2 for a scenic spot and 1
        // otherwise. The canceller is kept so the request can be cancelled later.
        httpCanceler = RequestCanceller.wrap(
                RequestHelper.get("http://www.travel-qa.example/qa/getQaList?object_id="+id+"&object_type="+(mOpenType==OPEN_FROM_SCENIC?2:1)+"&startidx="+mStartIdx+"&num="+mOnceNum,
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
    }

    private void getDataSuccess(String result) {
        // When the response signals an expired login, it is handled elsewhere and only the loading
        // flag is cleared, leaving animations and views as they are.
        if (LoginExpiredChecker.handleLoginExpired(result)) {
            mLoading = false;
            return;
        }
        try {
            QuestionAnswerListData data = JSONObject.parseObject(result, QuestionAnswerListData.class);
            if (data.getStatus() == 1) {
                //第一页数据，保存
                saveFirstPage(result);
                //没有数据为空
                if (data.getData().size() == 0 && !mFlag) {
                    if(mListViewData.getData().size()==0){
                        mGotoQsLayout.setVisibility(View.GONE);
                    }else {
                        // The link to the Q&A square shows below the end of the list only when
                        // there are rows above it.
                        mGotoQsLayout.setVisibility(View.VISIBLE);
                    }
                    mFootTv.setText(R.string.no_more);
                    mNoMore = true;
                } else {
                    //有数据
                    if (mFlag) {
                        mListViewData.getData().clear();
                    }
                    mListViewData.getData().addAll(data.getData());
                    mListAdapter.notifyDataSetChanged();
                    // Advances the offset by the page size, not by the rows returned; e.g. a page
                    // of 7 rows still moves the offset from 0 to 20.
                    mStartIdx += mOnceNum;
                    mGotoQsLayout.setVisibility(View.GONE);
                }
                setLoadingView();
                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error or a missing field is treated like a network failure.
            loadFail();
        }
    }
    /**
     * 保存第一页数据
     * 保存自己的提问信息
     */
    private void saveFirstPage(String result) {
        if (mStartIdx == 0 ) {
            if( mOpenType == OPEN_FROM_PERSONAL_FM ){
                // Writes the cache only when the first page of the own page has changed, which
                // avoids needless updates.
                if(!TextUtils.equals(PageCacheManager.getUserModel().getSelfPageQa(), result)) {
                    PageCacheManager.getUserModel().setSelfPageQa(result);
                    PageCacheManager.updateUserModel("selfPageQa");
                }
            }
        }
    }

    private void setLoadingView() {
        // With no rows, the loading area becomes an empty-state note whose text depends on the
        // open type and on whether the viewed user is the signed-in user.
        if (mListViewData.getData().size() == 0) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
            mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mGotoQsTv.setVisibility(View.VISIBLE);
            if( mOpenType == OPEN_FROM_PERSONAL_FM){
                mLoadingTv.setText(R.string.no_question_note_for_me);
            }else if(mOpenType == OPEN_FROM_PERSONAL){
                if(BaseApp.status&&TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mId)){
                    mLoadingTv.setText(R.string.no_question_note_for_me);
                }else {
                    mLoadingTv.setText(R.string.no_question_note_for_other);
                }
            }else if(mOpenType == OPEN_FROM_SCENIC){
                mLoadingTv.setText(R.string.no_question_note_for_scenic);
            }
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFillView.setVisibility(View.GONE);
            mFootTv.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            // The footer text and the square link never show together; the link wins when it is
            // visible.
            if(mGotoQsLayout.getVisibility() == View.VISIBLE){
                mFootTv.setVisibility(View.GONE);
            }else {
                mFootTv.setVisibility(View.VISIBLE);
            }
        }
        mLoadingLayout.invalidate();
    }

    private void loadFail() {
        loadDone(false);
        // With no rows, the full-page error view is shown; with rows, the rows stay and only the
        // loading area is hidden.
        if (mListViewData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        // The toast tells a server-side failure apart from a missing connection.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
        }
    }

    /**
     * Shows the error picture with text that depends on whether a connection exists, and hides the
     * fill view so the error area is not pushed down.
     */
    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFillView.setVisibility(View.GONE);
    }

    /**
     * Common end of every request, success or failure: clears mLoading, ends any pull-to-refresh
     * and resets the header image.
     */
    private void loadDone(boolean flag) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (flag) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        // mPtrAnim is set only once a pull refresh has started, so it can still be null here.
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mListHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts to string events: "refresh" reloads, but the own page only when signed in;
     * "publishQuestion" reloads when signed in; "refreshPerson" scrolls the visible own page to
     * the top and triggers a pull refresh; "refreshUserInfo" reloads when the page is the
     * signed-in user's. Any exception is only logged.
     */
    @Override
    public void onEvent(String event) {
        try {
            switch (event){
                case "refresh":
                    if (mOpenType == OPEN_FROM_PERSONAL_FM){
                        if(BaseApp.status){
                            reload();
                        }
                    }else {
                        reload();
                    }
                    break;
                case "publishQuestion":
                    if(BaseApp.status){
                        reload();
                    }
                    break;
                case "refreshPerson"://滚动到顶部刷新
                    if(mIfVisible&&mOpenType == OPEN_FROM_PERSONAL_FM&&BaseApp.status){
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "refreshUserInfo":
                    //用户信息更改,(mOpenType==OPEN_FROM_PERSONAL_FM)-意味着是自己
                    if(BaseApp.status&&(TextUtils.equals(mId,BaseApp.mUserInfo.getData().getId())||mOpenType==OPEN_FROM_PERSONAL_FM)){
                        reload();
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***
     * 信息刷新
     */
    private void reload(){
        // Restarts from the first page; the response replaces the current rows.
        initFlag();
        getData();
    }

    /**
     * 监听视图滚动问题
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //滚动到底部问题
        if(totalItemCount!=0) {
            // When every item, header and footer included, fits on screen there is nothing to
            // page, so the square link is shown instead of the footer text, provided there are
            // rows.
            if (visibleItemCount == totalItemCount) {
                mFootTv.setVisibility(View.GONE);
                if(mListViewData.getData().size() == 0){
                    mGotoQsLayout.setVisibility(View.GONE);
                }else{
                    mGotoQsLayout.setVisibility(View.VISIBLE);
                }
            } else {//没有显示全
                // The next page loads when the last item, the footer, comes into view; e.g. with
                // 20 rows totalItemCount is 22, so the load starts when firstVisibleItem +
                // visibleItemCount reaches 22 and no load or end state blocks it.
                if (!mNoMore && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    mFlag = false;
                    mFootTv.setVisibility(View.VISIBLE);
                    mFootTv.setText(R.string.loading);
                    getData();
                }
            }
        }
        // Every scroll is passed to the host activity together with this tab's position.
        if (mScrollListener != null) {
            mScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /***
     * 控件点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the loading or error area retries from the first page and restarts the
            // loading animation.
            case R.id.up_load_layout:
                //设置正在加载界面
                mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
                mLoadingAnim.start();//开始播放动画
                mLoadingTv.setText(R.string.loading);
                initFlag();
                getData();
                break;
            case R.id.loading_jump_btn:   //跳转问答广场
            case R.id.jump_btn:
                // Opening the Q&A square works through static flags: other pages finish back to
                // the main activity, while the own page posts "openQaSquare" on the default
                // EventBus.
                FindFragment.openQaSquare = true;
                if( mOpenType != OPEN_FROM_PERSONAL_FM){
                    MainActivity.openQaSquare = true;
                    ActivityStack.getInstance().finishToMain();
                }else{
                    EventBus.getDefault().post("openQaSquare");
                }
                break;
            default:
                break;
        }
    }



    @Override
    public void adjustScroll(int scrollHeight,int offset) {
        if (mListView == null) return;
        // When the outer header is fully collapsed (0) and the list is already past its header,
        // the current position is kept; otherwise the first data row is placed scrollHeight pixels
        // from the top.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        //把列表滚动到头部下方的偏移位置
        mListView.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void setListHeaderHeight(int height) {
        // Ignored until the views exist. Otherwise it sizes the header placeholder, remembers the
        // height for onResume and saving, and pushes the progress spinner down by the same amount.
        if(mListHeader!=null&&mLoadingLayout!=null) {
            setHeader(height);
            mHeadHeight = height;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
            params.setMargins(0,height,0,0);
            mProgressView.setLayoutParams(params);
        }
    }

    private void setHeader(int height){
        // Uses AbsListView layout params because the placeholder is a header view inside the list
        // view.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        mListHeader.setLayoutParams(lp);
    }

    /**
     * 接受视图滚动时返回的信息
     */
    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {

    }

}
