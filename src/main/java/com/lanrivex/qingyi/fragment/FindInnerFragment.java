/*
 * Shows one of four feed pages (editor picks, today's topics, look-around with a hot-topic header,
 * editor hot), chosen by the PAGE argument. onCreateView builds an empty list model and adapter
 * for that page, wires the views, and sends the first GET request. Later requests page through the
 * feed with an offset, driven by pull-to-refresh, scrolling to the end, the retry layout and bus
 * events. loadDone and loadFail reset the shared mLoading flag and the refresh header. saveData
 * keeps the first page's JSON in BaseApp.mStateSp, and getSaveData can rebuild the list from it.
 */
package com.lanrivex.qingyi.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.adapter.post.FindFeedsAdapter;
import com.lanrivex.qingyi.adapter.FmFindEditorListAdapter;
import com.lanrivex.qingyi.adapter.FmFindListAdapter;
import com.lanrivex.qingyi.adapter.post.TopicAdapter;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.bean.find.EditorHotData;
import com.lanrivex.qingyi.bean.find.EditorRecommend;
import com.lanrivex.qingyi.bean.find.Recommend;
import com.lanrivex.qingyi.bean.topic.TopicDetailData;
import com.lanrivex.qingyi.bean.topic.TopicListModel;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the retry layout, the footer and the hot-topic change button, and
 * as the scroll and item-click listener of the main list.
 */
public class FindInnerFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Argument key holding one of the four page constants below. initData reads it with getInt, so
     * a missing key yields 0, which takes the same branch as TODAY_TOPIC and LOOK_AROUND.
     */
    public static final String PAGE = "page";

    /**
     * Page ids. They select the model, adapter, header layout, request URL, cache key and click
     * handling throughout the class.
     */
    public static final int EDITOR_RECOMMEND = 1;
    public static final int TODAY_TOPIC = 2;
    public static final int LOOK_AROUND = 3;
    public static final int EDITOR_HOT = 4;

    /**
     * SharedPreferences keys for the raw JSON of a page's first batch. saveData writes the first
     * three, and getSaveData reads all four.
     */
    public static final String SAVE_FIND_PAGE_RECOMMEND = "saveFindPageRecommend";
    public static final String SAVE_FIND_PAGE_TODAY = "saveFindPageToday";
    public static final String SAVE_FIND_PAGE_AROUND = "saveFindPageAround";
    public static final String SAVE_FIND_PAGE_TOPIC = "saveFindPageTopic";

    /**
     * Current page id, fixed once initData runs.
     */
    int mPage;
    /**
     * Offset of the next main-feed request. 0 means the first page, and saveData caches only in
     * that case.
     */
    int mStartIdx = 0;
    /**
     * Offset into the hot-topic list. The change button advances it two at a time, matching num=2
     * in getHotTopic.
     */
    private int mStartIdx2 = 0;
    /**
     * Batch size appended to every main-feed URL.
     */
    private int mOnceNum = 10;
    PtrClassicFrameLayout mPtrLayout;
    ListView mListView;
    private View mListHeader;
    private View mListFooter;
    TextView mFooterText;
    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    TextView mNothingText;
    ImageView mHeaderImg;
    TextView mHeaderText;
    private String mHttpUrl;
    /**
     * True while a request started by the retry layout or by scrolling is in flight. It blocks a
     * second load from those paths and from bus events, and loadDone clears it.
     */
    private boolean mLoading = false;
    /**
     * When true, onScroll stops requesting further pages. A pull refresh resets it to false.
     */
    boolean mNoMore = false;

    /**
     * Mirrors setUserVisibleHint so bus events act only on the page the user is viewing.
     */
    private boolean mIfVisible = false;

    EditorRecommend mEditorListData;
    Recommend mOtherListData;

    /**
     * First entry of a batch, shown in the list header instead of the list and opened by a tap on
     * list position 0.
     */
    EditorRecommend.DataEntity mEditorFirst;
    Recommend.DataEntity mTodayTopicFirst;
    EditorHotData mEditorHotData;
    EditorHotData.DataEntity mEditorHotFirst;

    FmFindListAdapter mFindListAdapter;
    FmFindEditorListAdapter mFindEditorListAdapter;

    FindFeedsAdapter mFindEditorHotAdapter;


    BaseListView mHotTopicListView;
    TopicAdapter mHotTopicListAdapter;
    TopicListModel mHotTopicData;

    ImageView mAnimImg;
    TextView mLoadingText;
    /**
     * Stays null until the first pull refresh starts it, which is why loadDone null-checks it.
     */
    AnimationDrawable mRocketAnimation;
    private AnimationDrawable mLoadingAnimation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: setView attaches the adapters that initData creates and uses the
        // views that initView finds, and the first request comes last so its callbacks find
        // everything in place.
        View view = inflater.inflate(R.layout.fragment_find_now_topic, container, false);
        initData();
        initView(view, inflater);
        setView(inflater);
        getData(true);
        return view;
    }

    private void initData() {
        // A missing key gives 0, which falls through to the generic Recommend branch.
        mPage = getArguments().getInt(PAGE);
        if (mPage == EDITOR_RECOMMEND) {
            // The adapter is built on the model's list. Later code adds to that list and then
            // calls notifyDataSetChanged.
            mEditorListData = new EditorRecommend(new ArrayList<EditorRecommend.DataEntity>());
            mFindEditorListAdapter = new FmFindEditorListAdapter(mEditorListData.getData(), getActivity());
        } else if (mPage == EDITOR_HOT) {
            mEditorHotData = new EditorHotData();
            List<EditorHotData.DataEntity> list = new ArrayList<>();
            mEditorHotData.setData(list);
            mFindEditorHotAdapter = new FindFeedsAdapter(mEditorHotData.getData(), getActivity());
        } else {
            mOtherListData = new Recommend(new ArrayList<Recommend.DataEntity>());
            mFindListAdapter = new FmFindListAdapter(mOtherListData.getData(), getActivity(), mPage);
        }
    }

    private void initView(View view, LayoutInflater inflater) {
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fm_fnt_ptrLayout);

        mListView = (ListView) view.findViewById(R.id.fm_fnt_listView);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mNothingText = (TextView) view.findViewById(R.id.nothing_text);

        // Inflated without a parent because ListView.addFooterView takes over the view.
        mListFooter = inflater.inflate(R.layout.footer_fm_fnt_list, null);
        mFooterText = (TextView) mListFooter.findViewById(R.id.footer_fm_fnt_list_text);

        // Only these three pages use the image-and-title header. For LOOK_AROUND, mListHeader
        // stays null here and setHotTopicHead fills it in setView.
        if (mPage == TODAY_TOPIC || mPage == EDITOR_RECOMMEND || mPage == EDITOR_HOT) {
            mListHeader = inflater.inflate(R.layout.fm_fnt_list_header_layout, null);
            mHeaderImg = (ImageView) mListHeader.findViewById(R.id.fm_fnt_list_header_img);
            mHeaderText = (TextView) mListHeader.findViewById(R.id.fm_fnt_list_header_title);
        }
    }

    private void setView(LayoutInflater inflater) {
        // Shows the loading animation with the list hidden until data arrives; loadFail or the
        // response handlers change this.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnimation.start();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mLoadingLayout.setOnClickListener(this);

        // Header pages get 5 dp of side padding. LOOK_AROUND instead gets the hot-topic header
        // built now, so that mListHeader is set before addHeaderView below.
        if (mPage == TODAY_TOPIC || mPage == EDITOR_RECOMMEND || mPage == EDITOR_HOT) {
            mListView.setPadding(DensityUtils.dp2px(getActivity(), 5.0F), DensityUtils.dp2px(getActivity(), 0.0F), DensityUtils.dp2px(getActivity(), 5.0F), 0);
        } else {
            setHotTopicHead(inflater);
        }
        // Header and footer are added before setAdapter, which older ListView versions require.
        // The header occupies position 0, so item positions are shifted by one.
        mListView.addHeaderView(mListHeader);
        mListView.addFooterView(mListFooter);

        // Each page has exactly one adapter, the one created in initData for that page.
        if (mPage == EDITOR_RECOMMEND)
            mListView.setAdapter(mFindEditorListAdapter);
        else if (mPage == EDITOR_HOT)
            mListView.setAdapter(mFindEditorHotAdapter);
        else
            mListView.setAdapter(mFindListAdapter);

        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.bgGray)));
        // setDividerHeight takes pixels, so this gap is 10 px regardless of density.
        mListView.setDividerHeight(10);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The footer gets this fragment as its click listener, but onClick has no case for the
        // footer's id, so a footer tap does nothing.
        mListFooter.setOnClickListener(this);

        initPtr(inflater);
    }

    private void setHotTopicHead(LayoutInflater inflater) {
        // Header for LOOK_AROUND: a short hot-topic list plus a change button that pages through
        // topics.
        mListHeader = inflater.inflate(R.layout.hot_topic_head_layout, null);
        mHotTopicListView = (BaseListView) mListHeader.findViewById(R.id.hot_topic_head_list);
        mListHeader.findViewById(R.id.hot_topic_head_change).setOnClickListener(this);
        mHotTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                // Position indexes mHotTopicData directly because the inner list has no header;
                // the data must have been loaded before any row can exist.
                intent.putExtra("topic_id", mHotTopicData.getData().get(position).getTopic_id());
                startActivity(intent);
            }
        });

        mListHeader.findViewById(R.id.hot_topic_head_change).setOnClickListener(this);
    }

    private void initPtr(LayoutInflater inflater) {
        // Durations are in milliseconds: 1 s to close the header and 2 s for the overall close.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        View view = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) view.findViewById(R.id.anim_img);
        mLoadingText = (TextView) view.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(view);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Setting the text to loading also tells onUIPositionChange to stop swapping the
                // pull hints while refreshing.
                mLoadingText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);

                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mRocketAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mRocketAnimation.start();

                // The reload starts after a 1 s delay. It resets the offset and the end-of-data
                // flag so the first page is fetched again.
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

        // Drives the header's text and image as the user pulls.
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // While a refresh shows the loading text, the hints are left alone. Otherwise
                // passing the refresh offset switches to the release hint and image, and falling
                // back below it restores the pull hint.
                if (!getString(R.string.loading).equals(mLoadingText.getText())) {
                    if (ptrIndicator.isOverOffsetToRefresh()) {
                        mLoadingText.setText(R.string.release_refresh);
                        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_02);
                    } else {
                        mLoadingText.setText(R.string.pull_continue);
                        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the current page from cached JSON. Parsing errors are caught and printed, and the
     * loading layout stays up unless the parsed list is non-empty.
     */
    private void getSaveData() {
        switch (mPage) {
            case EDITOR_RECOMMEND:
                String jsonStr = BaseApp.mStateSp.getString(SAVE_FIND_PAGE_RECOMMEND, "");
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        // EditorRecommend reports status as a number, while Recommend is compared
                        // as the string "1".
                        EditorRecommend mWorks = JSONObject.parseObject(
                                jsonStr, EditorRecommend.class);
                        if (mWorks != null) {
                            if (mWorks.getStatus() == 1) {
                                if (mWorks.getData().size() != 0) {
                                    // The first cached entry moves to the header. For example, 10
                                    // cached entries leave 9 in the list, with entry one shown as
                                    // the header image and title.
                                    mEditorListData.getData().addAll(mWorks.getData());
                                    mEditorFirst = mEditorListData.getData().get(0);
                                    mEditorListData.getData().remove(0);
                                    ImageLoader.getInstance().displayImage(mEditorFirst.getSlider_cover(), mHeaderImg, BaseApp.mGrayOptions);
                                    mHeaderText.setText(mEditorFirst.getEditor_title());
                                    mFindEditorListAdapter.notifyDataSetChanged();
                                }
                                // Switches to the list only when entries remain after the header
                                // took the first one; a one-entry cache keeps the loading layout
                                // visible.
                                if (mEditorListData.getData().size() != 0) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TODAY_TOPIC:
                String json = BaseApp.mStateSp.getString(SAVE_FIND_PAGE_TODAY, "");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Recommend mWorks = JSONObject.parseObject(
                                json, Recommend.class);
                        if (mWorks != null) {
                            if (mWorks.getStatus().equals("1")) {
                                if (mWorks.getData().size() != 0) {
                                    mOtherListData.getData().addAll(mWorks.getData());
                                    mTodayTopicFirst = mOtherListData.getData().get(0);
                                    mOtherListData.getData().remove(0);
                                    ImageLoader.getInstance().displayImage(mTodayTopicFirst.getTopic_cover_std(), mHeaderImg, BaseApp.mGrayOptions);
                                    mHeaderText.setText(mTodayTopicFirst.getTopic_title());
                                    mFindListAdapter.notifyDataSetChanged();
                                }
                                if (mOtherListData.getData().size() != 0) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case LOOK_AROUND:

                String topicStr = BaseApp.mStateSp.getString(SAVE_FIND_PAGE_TOPIC, "");
                if (!TextUtils.isEmpty(topicStr)) {
                    try {
                        TopicListModel topicData = JSONObject.parseObject(
                                topicStr, TopicListModel.class);
                        if (topicData != null) {
                            // The hot-topic cache replaces the model outright and gets a fresh
                            // adapter, unlike the main list, which is appended to.
                            if (topicData.getStatus() == 1 && topicData.getData() != null) {
                                mHotTopicData = topicData;
                                mHotTopicListAdapter = new TopicAdapter(mHotTopicData.getData(), getActivity());
                                mHotTopicListView.setAdapter(mHotTopicListAdapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // LOOK_AROUND keeps every cached entry in the list, because its header is the
                // hot-topic block rather than a lead entry.
                String jsonStr3 = BaseApp.mStateSp.getString(SAVE_FIND_PAGE_AROUND, "");
                if (!TextUtils.isEmpty(jsonStr3)) {
                    try {
                        Recommend mWorks = JSONObject.parseObject(
                                jsonStr3, Recommend.class);
                        if (mWorks != null) {
                            if (mWorks.getStatus().equals("1")) {
                                if (mWorks.getData().size() != 0) {
                                    mOtherListData.getData().addAll(mWorks.getData());
                                    mFindListAdapter.notifyDataSetChanged();
                                }
                                if (mOtherListData.getData().size() != 0) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 页面数据获取，发现页各分页的数据均在此获得
     */
    public void getData(boolean isNormal) {
        // Without a connection no request is sent, and loadFail shows either the error layout or
        // the existing list.
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            loadFail();
        } else {
            mNothingText.setText(R.string.loading);
            // Only a normal (non-paging) LOOK_AROUND load also refreshes the hot-topic header.
            if (isNormal && mPage == LOOK_AROUND) {
                getHotTopic();//发现页的热门话题
            }
            switch (mPage) {
                case EDITOR_RECOMMEND:
                    // The URL ends with the offset and batch size. For example, mStartIdx 10
                    // appends "10&offset=10". LOOK_AROUND and EDITOR_HOT use num instead of
                    // offset.
                    mHttpUrl = ApiUrls.EDITOR_RECOMMEND_URL + mStartIdx+"&offset="+mOnceNum;
                    break;
                case TODAY_TOPIC:

                    mHttpUrl = ApiUrls.TODAY_TOPIC_URL+mStartIdx +"&offset="+mOnceNum;
                    break;
                case LOOK_AROUND:
                    mHttpUrl = ApiUrls.LOOK_AROUND_URL + mStartIdx+"&num="+mOnceNum;
                    break;
                case EDITOR_HOT:
                    mHttpUrl = ApiUrls.EDITOR_HOT_URL +mStartIdx+"&num="+mOnceNum;
                    break;
            }
            // Each page type has its own response handler, and each handler receives isNormal.
            if (mPage == EDITOR_RECOMMEND) {
                getEditorPageData(isNormal);
            } else if(mPage == EDITOR_HOT){
                getEditorHotData(isNormal);
            }else {
                getOtherPageData(isNormal);

            }
        }
    }


    private void getEditorPageData(final boolean isNormal) {
        // The returned handle is stored in httpHandler, so only the most recent request is kept
        // there.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, mHttpUrl, new FindInnerFragmentClosure4(this, isNormal));
    }

    private void getOtherPageData(final boolean isNormal) {
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, mHttpUrl, new FindInnerFragmentClosure5(this, isNormal));
    }

    private void getEditorHotData(final boolean isNormal) {
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, mHttpUrl, new FindInnerFragmentClosure6(this, isNormal));
    }


    /**
     * Writes the raw response to the page's cache key with a synchronous commit. EDITOR_HOT has no
     * case here, so it is never cached.
     */
    final void saveData(String jsonStr) {
        // Only the first batch is stored, so after paging the cache still reflects the top of the
        // feed.
        if (mStartIdx == 0) {
            switch (mPage) {
                case EDITOR_RECOMMEND:
                    BaseApp.mStateSp.edit().putString(SAVE_FIND_PAGE_RECOMMEND, jsonStr).commit();
                    break;
                case TODAY_TOPIC:
                    BaseApp.mStateSp.edit().putString(SAVE_FIND_PAGE_TODAY, jsonStr).commit();
                    break;
                case LOOK_AROUND:
                    BaseApp.mStateSp.edit().putString(SAVE_FIND_PAGE_AROUND, jsonStr).commit();
                    break;
            }
        }
    }

    private void getHotTopic() {
        // Asks for two topics from mStartIdx2 with loop=1, for example startidx=4&num=2&loop=1
        // after two taps on the change button.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.HOT_TOPIC_URL + "?startidx=" + mStartIdx2 + "&num=2&loop=1", new FindInnerFragmentClosure7(this));
    }

    /**
     * Clears the loading state, then either shows the error layout (when the page has no entries
     * yet) or keeps the loaded list visible, and finally toasts a busy or link error depending on
     * connectivity.
     */
    final void loadFail() {
        loadDone(false);
        // Checks the list that belongs to the current page; only an empty list replaces the screen
        // with the error layout.
        if (((mPage == EDITOR_RECOMMEND && mEditorListData.getData().size() == 0)) || ((mPage == EDITOR_HOT && mEditorHotData.getData().size() == 0)) || ((mPage != EDITOR_RECOMMEND && mPage != EDITOR_HOT && mOtherListData.getData().size() == 0))) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        if(NetworkUtils.isConnected(getActivity())){
            ToastUtil.getInstance().showToast(BaseApp.mContext.getResources().getString(R.string.service_busy));
        }
        else {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getResources().getString(R.string.link_error));
        }
    }

    /**
     * Reuses the loading layout as an error screen with a static network image, and a tap on it
     * retries through onClick.
     */
    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (NetworkUtils.isConnected(getActivity())) {
            mNothingText.setText(R.string.service_busy);
        } else {
            mNothingText.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    final void loadDone(boolean success) {
        mLoading = false;
        // Closes the pull header even when no pull refresh was running.
        mPtrLayout.refreshComplete();
        mLoadingAnimation.stop();
        if (success) {
            mLoadingText.setText(R.string.refresh_success);
        } else {
            mLoadingText.setText(R.string.refresh_fail);
        }
        // Resets the header image so the next pull starts from the idle frame.
        if (mRocketAnimation != null) mRocketAnimation.stop();
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // Retry is ignored while a load is in flight, and it does not reset mStartIdx.
                if (!mLoading) {
                    mLoading = true;
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnimation.start();

                    getData(true);
                }
                break;
            case R.id.hot_topic_head_change:
                ImageView changeImg = (ImageView) mListHeader.findViewById(R.id.hot_topic_head_changeImg);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
                changeImg.startAnimation(animation);
                // Advances the hot-topic window by two, for example 0 to 2, then requests the next
                // pair.
                mStartIdx2 += 2;
                getHotTopic();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On header pages, position 0 is the header and opens the lead entry taken out of the
        // batch.
        if (mPage == EDITOR_RECOMMEND && position == 0) {
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            intent.putExtra("post_id", mEditorFirst.getPid());
            intent.putExtra("openType", "openTypeFind");
            startActivity(intent);
        } else if (mPage == TODAY_TOPIC && position == 0) {
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            intent.putExtra("post_id", mTodayTopicFirst.getPid());
            intent.putExtra("openType", "openTypeFind");
            startActivity(intent);
        } else if (mPage == EDITOR_HOT && position == 0) {
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            intent.putExtra("post_id", mEditorHotFirst.getPid());
            intent.putExtra("openType", "openTypeFind");
            startActivity(intent);
        } else {
            // Subtracts one for the header row. For LOOK_AROUND, a tap on the hot-topic header
            // gives -1 and is skipped.
            int i = position - 1;
            if ((mPage != LOOK_AROUND) || (mPage == LOOK_AROUND && i >= 0)) {
                if (mPage == EDITOR_RECOMMEND) {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("post_id", mEditorListData.getData().get(i).getPid());
                    intent.putExtra("openType", "openTypeFind");
                    startActivity(intent);
                } else if (mPage == EDITOR_HOT) {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("post_id", mEditorHotData.getData().get(i).getPid());
                    intent.putExtra("openType", "openTypeFind");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("post_id", mOtherListData.getData().get(i).getPid());
                    intent.putExtra("openType", "openTypeFind");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer rows.
        if (totalItemCount != 0) {
            // When everything fits on screen, no paging is started and the footer text is cleared.
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else {
                // Loads more only when the last row is visible, nothing is loading and the end has
                // not been reached.
                if (!mNoMore && !mLoading && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    if (NetworkUtils.isConnected(BaseApp.mContext)) {
                        mLoading = true;
                        if (mPage == EDITOR_RECOMMEND) {
                            // Adds one for the lead entry held in the header. For example, 10
                            // fetched entries leave 9 in the list, so the next offset is 10.
                            mStartIdx = mEditorListData.getData().size() + 1;
                        } else if (mPage == TODAY_TOPIC) {
                            mStartIdx = mOtherListData.getData().size() + 1;
                        }else if(mPage ==EDITOR_HOT){
                            mStartIdx = mEditorHotData.getData().size() + 1;
                        } else if (mPage == LOOK_AROUND) {
                            // LOOK_AROUND keeps every entry in the list, so the list size is
                            // already the next offset.
                            mStartIdx = mOtherListData.getData().size();
                        }
                        mFooterText.setText(R.string.loading);
                        getData(false);
                    } else {
                        ToastUtil.getInstance().showToast(getString(R.string.link_error));
                    }
                }
            }
        }
    }

    @Override
    public void onEventMainThread(String msg) {
        // Handles string events posted to this fragment.
        switch (msg) {
            case "refreshFind":
                // Acts only on the visible, attached page. autoRefresh then runs onRefreshBegin,
                // which fetches from offset 0.
                if (mIfVisible && !mLoading && isAdded()) {
                    mStartIdx = 0;
                    mListView.setSelection(0);
                    mPtrLayout.autoRefresh(true);

                }
                break;
            case "webRecover":
                // Reloads only when the loading or error layout is showing, so a page that already
                // has content is not reloaded.
                if (mLoadingLayout.getVisibility() == View.VISIBLE && !mLoading && isAdded()) {
                    mStartIdx = 0;
                    getData(true);
                }
                break;
            case "gotoTop":
                if (mIfVisible) mListView.setSelection(0);
                break;

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so that refreshFind and gotoTop affect only the page in front of the user.
        mIfVisible = isVisibleToUser;
    }

}
