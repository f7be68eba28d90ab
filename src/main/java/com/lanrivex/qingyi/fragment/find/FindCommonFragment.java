/*
 * Shows one of four discovery feeds in a pull-to-refresh list, chosen by the integer stored under
 * PAGE: editor picks, today's topic, look-around and editor hot. onCreateView builds empty lists
 * and adapters, wires the views, fills the lists from a cached JSON first page, then starts the
 * first network load once the fragment is visible. Each request goes through getData and
 * startGetData, and the success handler for the page type parses the response, rebuilds or appends
 * the list, caches the first page, and ends in loadDone or loadFail. The fields mStartIdx,
 * mLoading and mNoMore are shared by pull refresh, scroll paging, retry taps and the string
 * events, and decide which of them may start a request. On pages 1, 2 and 4 the first item is
 * taken out of the list and shown as a header card, while page 3 carries a small hot-topic list in
 * its header.
 */
package com.lanrivex.qingyi.fragment.find;

import android.annotation.SuppressLint;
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
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.post.FindFeedsAdapter;
import com.lanrivex.qingyi.adapter.FmFindEditorListAdapter;
import com.lanrivex.qingyi.adapter.FmFindListAdapter;
import com.lanrivex.qingyi.adapter.post.TopicAdapter;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.bean.find.EditorHotData;
import com.lanrivex.qingyi.bean.find.EditorRecommend;
import com.lanrivex.qingyi.bean.find.Recommend;
import com.lanrivex.qingyi.bean.topic.TopicDetailData;
import com.lanrivex.qingyi.bean.topic.TopicListModel;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.widget.BaseListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 发现详情页共用的fragment
 */
public class FindCommonFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    /**
     * Page type values read from the PAGE argument; 1, 2 and 4 show their first item as a header
     * card, 3 shows a hot-topic list header and shares the Recommend list type with 2.
     */
    public static final int TODAY_TOPIC = 2; // 今日话题
    public static final int EDITOR_RECOMMEND = 1; // 编辑推荐
    public static final int RECOMMEND_HOT = 4; // 编辑热点
    public static final int LOOK_AROUND = 3; // 四处看看

    public static final String SAVE_FIND_PAGE_AROUND = "saveFindPageAround";
    public static final String SAVE_FIND_PAGE_TOPIC = "saveFindPageTopic";
    public static final String SAVE_FIND_PAGE_RECOMMEND_HOT = "saveFindPageRecommendHot";
    /**
     * Argument key for the page type; initData reads it with getInt, so a Bundle without this key
     * yields 0, which matches no constant and takes the Recommend branch wherever the code
     * branches on mPage.
     */
    public static final String PAGE = "page";
    private LayoutInflater mInflater;
    private int mPage; // 页面类型
    private PtrClassicFrameLayout mPtrLayout; // 下拉
    private ImageView mPtrImg; // 下拉图片
    private TextView mPtrText; // 下拉文字
    private ListView mListView; // ListView
    private AnimationDrawable mLoadAnim; // 加载动画
    private ImageView mLoadingImg; // 加载图像
    private LinearLayout mLoadingLayout; // 加载
    private TextView mLoadingText; // 加载/失败文本

    private View mListHeader; // 放入头布局
    private ImageView mHeaderImg; // 顶中图像
    private TextView mHeaderText; // 顶中标题
    private View mListFooter; // 脚布局
    private TextView mFooterText; // 脚布局文字
    private AnimationDrawable mPtrAnim;
    /**
     * List holder for page 1; its list is the one handed to mFindEditorListAdapter, and later code
     * edits it in place.
     */
    private EditorRecommend mEditorListData; // 列表数据
    /**
     * Holder for pages 2 and 3 and any unknown page value, paired with mFindListAdapter.
     */
    private Recommend mOtherListData; // 其他页数据
    /**
     * Item cut from the front of the page-1 list for the header card; null until a non-empty cache
     * or response arrives, and read by the empty-state check in getEditorPageSuccess.
     */
    private EditorRecommend.DataEntity mEditorFirst; // 顶一条数据
    private Recommend.DataEntity mTodayTopicFirst; // 顶一条数据
    /**
     * Header-card item for page 4, set the same way from the first item of the hot data.
     */
    private EditorHotData.DataEntity mEditorHotFirst;
    private FmFindEditorListAdapter mFindEditorListAdapter; // 编辑推荐adapter
    private FmFindListAdapter mFindListAdapter; // 其他页adapter
    private String mHttpUrl;
    /**
     * Start index put into the request URL; 0 means the first page, which is the only one savePage
     * caches. initFlag resets it, and onScroll sets it from the current list size before each
     * load-more.
     */
    private int mStartIdx = 0; // 偏移量(0开始)
    /**
     * Start index for the hot-topic header request; only onClick changes it, adding 2 per change
     * tap, and initFlag does not reset it.
     */
    private int mStartIdx2 = 0; // 话题偏移量(0开始)
    /**
     * Batch size sent with each list request, as the offset parameter for pages 1 and 2 and as num
     * for pages 3 and 4.
     */
    private int mOnceNum = 10; // 一次条数
    /**
     * True from getData until loadDone; while set, scroll paging, the retry tap and the
     * refreshFind and webRecover events do nothing.
     */
    private boolean mLoading = false; // 是否在刷新/加载
    /**
     * Set when a response carries an empty data list; stops scroll paging until initFlag clears it
     * on the next refresh.
     */
    private boolean mNoMore = false; // 是否无更多数据
    private BaseListView mHotTopicListView; // 热门话题list
    private TopicAdapter mHotTopicListAdapter; // 热门话题adapter
    private TopicListModel mHotTopicData;
    /**
     * Last value passed to setUserVisibleHint; firstLoadData and the refreshFind and gotoTop
     * events act only while it is true.
     */
    private boolean mIfVisible = false; // 是否是可见
    /**
     * Latches once the first load starts, so firstLoadData runs its body at most once per
     * instance.
     */
    private boolean firstLoad = false;
    private View rootView;
    private EditorHotData mEditorHotData;
    private FindFeedsAdapter mFindEditorHotAdapter;

    /**
     * Order matters: initData must create the lists and adapters before setView binds them,
     * getSavePage needs the header views from initView and the adapters, and firstLoadData comes
     * last because it picks a direct load or an auto refresh by how many cached items getSavePage
     * put in the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Every page type shares this layout; the differences come from the header, adapter and
        // URL chosen by mPage.
        rootView = inflater.inflate(R.layout.fragment_find_now_topic, container,
                false);

        mInflater = inflater;
        initData();
        initView();
        setView();
        getSavePage();
        firstLoadData();
        return rootView;
    }

    /**
     * The pager can call this before the views exist; the rootView and mInflater check skips the
     * load then, and the flag stored here lets the firstLoadData call at the end of onCreateView
     * start it instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        if (rootView != null && mInflater != null)
        {
            firstLoadData();
        }
    }

    /**
     * getArguments must be non-null. Each list starts empty; later steps change these same list
     * objects in place and then call notifyDataSetChanged on the matching adapter, so the holders
     * are not replaced after this point.
     */
    private void initData()
    {
        mPage = getArguments().getInt(PAGE);// 界面类型
        if (mPage == EDITOR_RECOMMEND)
        { // 特殊处理编辑推荐
            mEditorListData = new EditorRecommend(new ArrayList<EditorRecommend.DataEntity>());
            mFindEditorListAdapter = new FmFindEditorListAdapter(
                    mEditorListData.getData(), getActivity());
        } else if (mPage == RECOMMEND_HOT)
        {
            mEditorHotData = new EditorHotData();
            mEditorHotData.setData(new ArrayList<EditorHotData.DataEntity>());
            mFindEditorHotAdapter = new FindFeedsAdapter(mEditorHotData.getData(), getActivity());
        } else
        {
            mOtherListData = new Recommend(
                    new ArrayList<Recommend.DataEntity>());
            mFindListAdapter = new FmFindListAdapter(
                    mOtherListData.getData(), getActivity(), mPage);
        }

        // Page 3 needs both the Recommend list from the branch above and this second list for the
        // hot-topic header.
        if (mPage == LOOK_AROUND)
        { // 热门话题
            mHotTopicData = new TopicListModel();
            mHotTopicData.setData(new ArrayList<TopicDetailData.DataEntity>());
            mHotTopicListAdapter = new TopicAdapter(
                    mHotTopicData.getData(), getActivity());
        }
    }

    /**
     * The footer is built for every page; the header is built here only for pages 1, 2 and 4, and
     * setHotTopicHead builds it for the others.
     */
    private void initView()
    {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_fnt_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_fnt_listView);
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        mLoadingText = (TextView) rootView.findViewById(R.id.loading_text);
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, null);
        mFooterText = (TextView) mListFooter
                .findViewById(R.id.footer_fm_list_text);
        if (mPage == TODAY_TOPIC || mPage == EDITOR_RECOMMEND || mPage == RECOMMEND_HOT)
        {
            mListHeader = mInflater.inflate(
                    R.layout.fm_fnt_list_header_layout, null);
            mHeaderImg = (ImageView) mListHeader
                    .findViewById(R.id.fm_fnt_list_header_img);
            mHeaderText = (TextView) mListHeader
                    .findViewById(R.id.fm_fnt_list_header_title);
        }

    }

    /**
     * Starts in the loading state: the animated loading layout is shown and the list hidden until
     * cached or fetched data reveals it. Header and footer are added before setAdapter, as older
     * ListView versions require, so the header takes position 0 and list item n sits at position n
     * + 1.
     */
    private void setView()
    {
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingLayout.setOnClickListener(this);
        if (mPage == TODAY_TOPIC || mPage == EDITOR_RECOMMEND || mPage == RECOMMEND_HOT)
        { // 设置头
            // Pages with a header card get 5 dp of horizontal padding and no top padding.
            mListView.setPadding(
                    DensityUtils.dp2px(getActivity(), 5),
                    DensityUtils.dp2px(getActivity(), 0),
                    DensityUtils.dp2px(getActivity(), 5), 0);

        } else
        {
            setHotTopicHead(mInflater);
        }

        mListView.addHeaderView(mListHeader);
        mListView.addFooterView(mListFooter);
        // mPage == 1 is EDITOR_RECOMMEND; the adapter chosen here must match the list that the
        // success handler for this page fills.
        if (mPage == 1)
            mListView.setAdapter(mFindEditorListAdapter);
        else if (mPage == RECOMMEND_HOT)
            mListView.setAdapter(mFindEditorHotAdapter);
        else
            mListView.setAdapter(mFindListAdapter);
        mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
        // setDividerHeight takes pixels, so this gap is 10 px on every screen density.
        mListView.setDividerHeight(10);
        mListView.setOnItemClickListener(this);
        // Scroll callbacks drive the load-more paging in onScroll.
        mListView.setOnScrollListener(this);
        mListFooter.setOnClickListener(this);
        initPtr();
    }

    /**
     * Builds the non-card header: a nested list of hot topics plus a change button that asks for
     * the next two topics. Tapping a topic opens TopicActivity with that topic's id.
     */
    @SuppressLint("InflateParams")
    private void setHotTopicHead(LayoutInflater inflater)
    {
        mListHeader = inflater.inflate(R.layout.hot_topic_head_layout, null);
        mHotTopicListView = (BaseListView) mListHeader
                .findViewById(R.id.hot_topic_head_list);
        mListHeader.findViewById(R.id.hot_topic_head_change).setOnClickListener(
                this);
        mHotTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                Intent intent = new Intent(getActivity(),
                        TopicActivity.class);
                // position indexes mHotTopicData directly; getHotTopic replaces that list
                // wholesale on each successful response.
                intent.putExtra("topic_id", mHotTopicData.getData().get(position).getTopic_id());
                startActivity(intent);
            }
        });
        mHotTopicListView.setAdapter(mHotTopicListAdapter);

        mListHeader.findViewById(R.id.hot_topic_head_change)
                .setOnClickListener(this);
    }

    /**
     * Sets up pull to refresh: 1000 ms to close the header, a custom header view, and a handler
     * that reloads from the first page.
     */
    @SuppressLint("InflateParams")
    private void initPtr()
    {
        // 下拉设置
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(1000);
        View headView = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) headView.findViewById(R.id.anim_img);
        mPtrText = (TextView) headView.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headView);
        mPtrLayout.setPtrHandler(new PtrHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header)
            {
                // && binds tighter than ||, so a pull is allowed when the list has no children, or
                // when item 0 is the first visible row and its top is exactly 0; with the first
                // child at top -20 px the pull is refused and the list scrolls instead.
                return mListView.getChildCount() == 0
                        || mListView.getChildCount() > 0
                        && mListView.getFirstVisiblePosition() == 0
                        && mListView.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // Hides the loading layout so only the pull header shows progress, and swaps its
                // static image for the refresh animation, which loadDone stops.
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mPtrAnim.start();
                // 延时一秒
                mPtrLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A refresh always restarts from the first page: initFlag zeroes mStartIdx
                        // and mNoMore before the rebuild, so the response replaces the list and is
                        // cached.
                        initFlag();
                        getData(true);
                    }
                }, 1000);
            }
        });
        // Extra UI handler that updates the pull header text and image while the user drags.
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText, mPtrImg));
    }

    /**
     * 初始化标志位
     */
    private void initFlag()
    {
        // Only the list paging state is reset; mStartIdx2 for the hot-topic header keeps its
        // value.
        mStartIdx = 0;
        mNoMore = false;
    }

    /**
     * 获取缓存页面
     */
    private void getSavePage()
    {
        // Fills the lists from the JSON cached for this page's first page so content shows before
        // the network answers. A parse error or a wrong status leaves the lists as initData built
        // them, with the loading layout still up.
        String mHttpPage;
        switch (mPage)
        {
            case EDITOR_RECOMMEND: // 编辑推荐
                mHttpPage = PageCacheManager.getCommonModel().getFindPageEditorRecommend();
                if (!TextUtils.isEmpty(mHttpPage))
                {
                    try
                    {
                        EditorRecommend savePageBean = JSONObject.parseObject(mHttpPage, 
                        		EditorRecommend.class);
                        // Editor picks and editor hot use a numeric status of 1, while the
                        // Recommend pages below compare a string status with "1".
                        if (savePageBean != null && savePageBean.getStatus() == 1)
                        {
                            if (savePageBean.getData().size() != 0)
                            {
                                // The first cached item becomes the header card and is removed
                                // from the list; a cache of 10 items leaves 9 in the list.
                                mEditorListData.getData().addAll(savePageBean.getData());
                                // 第一条数据
                                mEditorFirst = mEditorListData.getData().get(0);
                                mEditorListData.getData().remove(0);
                                ImageLoader.getInstance().displayImage(
                                        mEditorFirst.getSlider_cover(),
                                        mHeaderImg, BaseApp.mGrayOptions);
                                mHeaderText.setText(mEditorFirst
                                        .getEditor_title());
                                mFindEditorListAdapter.notifyDataSetChanged();
                            }
                            // The list is revealed only if items remain after the header removal,
                            // so a cache holding one item fills the header but keeps the loading
                            // layout shown.
                            if (mEditorListData.getData().size() != 0)
                            {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case TODAY_TOPIC: // 今日话题
                mHttpPage = PageCacheManager.getCommonModel().getFindPageTodayTopic();
                if (!TextUtils.isEmpty(mHttpPage))
                {
                    try
                    {
                        Recommend savePageBean = JSONObject.parseObject(mHttpPage, 
                        		Recommend.class);
                        // A null status throws on equals inside the try, and the catch then leaves
                        // the lists untouched.
                        if (savePageBean != null
                                && savePageBean.getStatus().equals("1"))
                        {
                            if (savePageBean.getData().size() != 0)
                            {
                                mOtherListData.getData().addAll(savePageBean.getData());
                                // 第一条数据
                                mTodayTopicFirst = mOtherListData.getData().get(0);
                                mOtherListData.getData().remove(0);
                                ImageLoader.getInstance().displayImage(
                                        mTodayTopicFirst.getTopic_cover_std(),
                                        mHeaderImg, BaseApp.mGrayOptions);
                                mHeaderText.setText(mTodayTopicFirst
                                        .getTopic_title());
                                mFindListAdapter.notifyDataSetChanged();
                            }
                            if (mOtherListData.getData().size() != 0)
                            {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case RECOMMEND_HOT:
                mHttpPage = PageCacheManager.getCommonModel().getFindPageRecommendHot();
                if (!TextUtils.isEmpty(mHttpPage))
                {
                    try
                    {
                        EditorHotData savePageBean = JSONObject.parseObject(mHttpPage, EditorHotData.class);
                        if (savePageBean != null
                                && savePageBean.getStatus() == 1)
                        {
                            if (savePageBean.getData().size() != 0)
                            {
                                mEditorHotData.getData().addAll(savePageBean.getData());
                                // 第一条数据
                                mEditorHotFirst = mEditorHotData.getData().get(0);
                                mEditorHotData.getData().remove(0);
                                ImageLoader.getInstance().displayImage(
                                        mEditorHotFirst.getHybrid_cover_std(),
                                        mHeaderImg, BaseApp.mGrayOptions);
                                mHeaderText.setText(mEditorHotFirst
                                        .getHybrid_title());
                                mFindEditorHotAdapter.notifyDataSetChanged();
                            }
                            if (mEditorHotData.getData().size() != 0)
                            {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            // Look-around reads two cache entries, the hot-topic header list and the main list,
            // and takes no header card out of the main list.
            case LOOK_AROUND:  // 热门话题
                // 填充历史热门话题
                mHttpPage = PageCacheManager.getCommonModel().getFindPageTopic();
                if (!TextUtils.isEmpty(mHttpPage))
                {
                    try
                    {
                        TopicListModel savePageBean = JSONObject.parseObject(mHttpPage, TopicListModel.class);
                        if (savePageBean != null
                                && savePageBean.getStatus() == 1
                                && savePageBean.getData() != null)
                        {
                            // Cached topics go straight into the header list; showing the list is
                            // left to the main-list cache below.
                            mHotTopicData.getData().addAll(savePageBean.getData());
                            mHotTopicListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                mHttpPage = PageCacheManager.getCommonModel().getFindPageAround(); // 其他页
                if (!TextUtils.isEmpty(mHttpPage))
                {
                    try
                    {
                        Recommend savePageBean = JSONObject.parseObject(mHttpPage, 
                        		Recommend.class);
                        if (savePageBean != null
                                && savePageBean.getStatus().equals("1"))
                        {
                            if (savePageBean.getData().size() != 0)
                            {
                                // Every cached item stays in the list because this page has no
                                // header card.
                                mOtherListData.getData().addAll(savePageBean.getData());
                                mFindListAdapter.notifyDataSetChanged();
                            }
                            if (mOtherListData.getData().size() != 0)
                            {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 第一次加载
     */
    private void firstLoadData()
    {
        // Runs once, and only when the fragment is visible and its views exist. resultLen counts
        // items left in the list after any header removal, so a single cached editor item still
        // counts as 0 and triggers a direct load.
        if (!firstLoad && mIfVisible)
        { // 第一次调用
            firstLoad = true;
            int resultLen = 0; // 记录数据个数
            switch (mPage)
            {
                case EDITOR_RECOMMEND:
                    resultLen = mEditorListData.getData().size();
                    break;
                case TODAY_TOPIC:
                    resultLen = mOtherListData.getData().size();
                    break;
                case LOOK_AROUND:
                    resultLen = mOtherListData.getData().size();
                    break;
                case RECOMMEND_HOT:
                    resultLen = mEditorHotData.getData().size();
                    break;
                default:
                    break;
            }

            // With no cached items the request starts at once under the loading layout; otherwise
            // the cached list stays visible and an auto refresh is scheduled 200 ms later, which
            // runs onRefreshBegin and its own 1 s delay before getData(true).
            if (resultLen == 0)
            { // 如果没有数据则直接加载
                getData(true);
            } else
            { // 有数据下拉加载
                mPtrLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPtrLayout.autoRefresh(true);
                    }
                }, 200);
            }
        }
    }

    /**
     * 获取数据
     *
     * @param reBuild 是否重建
     */
    public void getData(final boolean reBuild)
    {
        // mLoading is set before the network check; every outcome, including the no-network
        // branch, ends in loadDone, which clears it again.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext))
        {
            loadFail();
        } else
        {
            mLoadingText.setText(R.string.loading);

            // Only a rebuild of page 3 also reloads the hot-topic header; load-more requests leave
            // it alone.
            if (reBuild && mPage == LOOK_AROUND)
                getHotTopic(); // 获取热门话题

            switch (mPage)
            {
                case EDITOR_RECOMMEND: // 编辑推荐
                    // Each URL appends the start index and the batch size to the page's base
                    // address; the second editor batch after a 10-item first page gives base +
                    // "10&offset=10".
                    mHttpUrl = HttpUrl.EDITOR_RECOMMEND + mStartIdx + "&offset=" + mOnceNum;
                    break;
                case TODAY_TOPIC: // 今日话题
                    mHttpUrl = HttpUrl.TODAY_TOPIC + mStartIdx + "&offset=" + mOnceNum;
                    break;
                case LOOK_AROUND: // 四处看看
                    mHttpUrl = HttpUrl.BESTNOTE_AND_ROADMAP + mStartIdx + "&num=" + mOnceNum;
                    break;
                case RECOMMEND_HOT:
                    mHttpUrl = HttpUrl.EDITOR_HOT + mStartIdx + "&num=" + mOnceNum;
                    break;
                default:
                    break;
            }
            startGetData(reBuild);
        }
    }

    /**
     * Sends a GET for mHttpUrl and keeps the cancel handle in httpCanceler; the success callback
     * routes the body to the parser for the page type, and a failed request goes to loadFail.
     */
    private void startGetData(final boolean reBuild)
    {
        httpCanceler = RequestCanceller.wrap(RequestHelper.get(mHttpUrl, new ResponseCallback()
        {
            @Override
            public void onSuccess(String response)
            {
                // Uses the same three-way split as setView, so each parser updates the list that
                // is bound to the ListView.
                if (mPage == 1)
                    getEditorPageSuccess(response, reBuild);
                else if (mPage == RECOMMEND_HOT)
                    getEditorHotSuccess(response, reBuild);
                else
                    getOtherPageSuccess(response, reBuild);
            }

            @Override
            public void onFailure()
            {
                loadFail();
            }
        }));
    }

    /**
     * Parses an editor-picks response. A status other than 1 or any exception counts as a failure.
     * With data, a rebuild clears the list, moves the first item into the header card and keeps
     * the rest, while load-more only appends; an empty batch marks the end of the feed.
     */
    private void getEditorPageSuccess(String response, boolean reBuild)
    {
        try
        {
            EditorRecommend bean = JSONObject.parseObject(response, EditorRecommend.class);
            if (bean != null && bean.getStatus() == 1)
            {
                // savePage writes only when mStartIdx is 0, so load-more batches never overwrite
                // the cached first page.
                savePage(response); // 缓存首页到本地
                if (bean.getData().size() != 0)
                {
                    // A rebuild with 10 items sends item 0 to mEditorFirst and the header, and
                    // leaves items 1 to 9 in the list.
                    if (reBuild)
                    {
                        mEditorListData.getData().clear();
                        mEditorListData.getData().addAll(bean.getData());
                        mEditorFirst = mEditorListData.getData().get(0);
                        mEditorListData.getData().remove(0);
                        ImageLoader.getInstance().displayImage(mEditorFirst.getSlider_cover(),
                                mHeaderImg, BaseApp.mGrayOptions);
                        mHeaderText.setText(mEditorFirst.getEditor_title());
                    } else
                    {
                        mEditorListData.getData().addAll(bean.getData());
                    }
                    mFindEditorListAdapter.notifyDataSetChanged();
                } else
                {
                    // An empty batch keeps the existing list and header; the footer shows the
                    // no-more text and paging stops.
                    mFooterText.setText(R.string.no_more);
                    mNoMore = true;
                }
                // With neither a header item nor list items, the loading layout stays up with the
                // empty-feed image and text instead of the list.
                if (mEditorFirst == null && mEditorListData.getData().size() == 0)
                {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingText.setText(R.string.nothing);
                } else
                {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                loadDone(true);
            } else
            {
                loadFail();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * Handles pages 2 and 3 with Recommend data and a string status of "1". Only page 2 takes a
     * header card out on rebuild; page 3 keeps every item in the list.
     */
    private void getOtherPageSuccess(String response, boolean reBuild)
    {
        try
        {
            Recommend bean = JSONObject.parseObject(response, Recommend.class);
            if (bean != null && bean.getStatus().equals("1"))
            {
                savePage(response); // 缓存首页到本地
                if (bean.getData().size() != 0)
                {
                    if (reBuild)
                    {
                        mOtherListData.getData().clear();
                        mOtherListData.getData().addAll(bean.getData());
                        if (mPage == TODAY_TOPIC)
                        {
                            mTodayTopicFirst = mOtherListData.getData().get(0);
                            mOtherListData.getData().remove(0);
                            ImageLoader.getInstance().displayImage(
                                    mTodayTopicFirst.getTopic_cover_std(),
                                    mHeaderImg, BaseApp.mGrayOptions);
                            mHeaderText
                                    .setText(mTodayTopicFirst.getTopic_title());
                        }
                    } else
                    {
                        mOtherListData.getData().addAll(bean.getData());
                    }
                    mFindListAdapter.notifyDataSetChanged();
                } else
                {
                    mFooterText.setText(R.string.no_more);
                    mNoMore = true;
                }
                // mTodayTopicFirst stays null on page 3, so there the empty state depends on the
                // list alone.
                if (mTodayTopicFirst == null
                        && mOtherListData.getData().size() == 0)
                {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingText.setText(R.string.nothing);
                } else
                {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                loadDone(true);
            } else
            {
                loadFail();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * Same flow as getEditorPageSuccess for page 4, with the header card built from the hybrid
     * cover and title of the first item.
     */
    private void getEditorHotSuccess(String response, boolean reBuild)
    {
        try
        {
            EditorHotData bean = JSONObject.parseObject(response, EditorHotData.class);
            if (bean != null && bean.getStatus() == 1)
            {
                savePage(response); // 缓存首页到本地
                if (bean.getData().size() != 0)
                {
                    if (reBuild)
                    {
                        mEditorHotData.getData().clear();
                        mEditorHotData.getData().addAll(bean.getData());
                        mEditorHotFirst = mEditorHotData.getData().get(0);
                        mEditorHotData.getData().remove(0);
                        ImageLoader.getInstance().displayImage(mEditorHotFirst.getHybrid_cover_std(),
                                mHeaderImg, BaseApp.mGrayOptions);
                        mHeaderText.setText(mEditorHotFirst.getHybrid_title());
                    } else
                    {
                        mEditorHotData.getData().addAll(bean.getData());
                    }
                    mFindEditorHotAdapter.notifyDataSetChanged();
                } else
                {
                    mFooterText.setText(R.string.no_more);
                    mNoMore = true;
                }
                if (mEditorHotFirst == null && mEditorHotData.getData().size() == 0)
                {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingText.setText(R.string.nothing);
                } else
                {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                loadDone(true);
            } else
            {
                loadFail();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * 缓存首页数据,内容未变时不重复写入
     */
    private void savePage(String json)
    {
        // Only first-page responses are cached, that is right after onCreateView or initFlag;
        // getSavePage reads the same entries on the next start. Each entry is set and followed by
        // updateCommonModel only when the stored string differs.
        if (mStartIdx == 0)
        { // 首页请求缓存
            switch (mPage)
            {
                case EDITOR_RECOMMEND: // 编辑推荐
                    if (!TextUtils.equals(PageCacheManager
                            .getCommonModel().getFindPageEditorRecommend(), json))
                    {
                        PageCacheManager.getCommonModel().setFindPageEditorRecommend(json);
                        PageCacheManager.updateCommonModel();
                    }
                    break;
                case TODAY_TOPIC: // 今日话题
                    if (!TextUtils.equals(PageCacheManager
                            .getCommonModel().getFindPageTodayTopic(), json))
                    {
                        PageCacheManager.getCommonModel().setFindPageTodayTopic(json);
                        PageCacheManager.updateCommonModel();
                    }
                    break;
                case LOOK_AROUND:
                    if (!TextUtils.equals(PageCacheManager
                            .getCommonModel().getFindPageAround(), json))
                    {
                        PageCacheManager.getCommonModel().setFindPageAround(json);
                        PageCacheManager.updateCommonModel();
                    }
                    break;
                case RECOMMEND_HOT:
                    if (!TextUtils.equals(PageCacheManager
                            .getCommonModel().getFindPageRecommendHot(), json))
                    {
                        PageCacheManager.getCommonModel().setFindPageRecommendHot(json);
                        PageCacheManager.updateCommonModel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取热门话题
     */
    private void getHotTopic()
    {
        // Requests two hot topics starting at mStartIdx2 and replaces the header list with them.
        // The response is cached whatever the offset, so the cache holds the topics from the
        // latest change tap. Any failure goes through loadFail, which also ends the main-list
        // refresh state and shows a toast. On page 3 rebuilds getData calls this before
        // startGetData, so httpCanceler ends up holding the main-list request.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get(HttpUrl.HOT_TOPIC + "?startidx=" + mStartIdx2
                + "&num=2&loop=1", new ResponseCallback()
        {

            @Override
            public void onSuccess(String response)
            {
                try
                {
                    TopicListModel bean = JSONObject.parseObject(response, TopicListModel.class);
                    if (bean != null && bean.getStatus() == 1
                            && bean.getData() != null)
                    {
                        if (!TextUtils.equals(PageCacheManager
                                .getCommonModel().getFindPageTopic(), response))
                        {
                            PageCacheManager.getCommonModel().setFindPageTopic(response);
                            PageCacheManager.updateCommonModel();
                        }
                        // Clearing and then adding keeps the same list object that the adapter was
                        // given.
                        mHotTopicData.getData().clear();
                        mHotTopicData.getData().addAll(bean.getData());
                        mHotTopicListAdapter.notifyDataSetChanged();
                    } else
                    {
                        loadFail();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure()
            {
                loadFail();
            }
        }));
    }

    /**
     * 加载失败
     */
    private void loadFail()
    {
        // loadDone(false) runs first to clear mLoading and stop the animations. The error layout
        // appears only when the current page's list is empty, so a failed load-more or refresh
        // keeps the old items visible.
        loadDone(false);
        // The third clause covers pages 2 and 3 and any other page value, which all use
        // mOtherListData.
        if ((mPage == EDITOR_RECOMMEND && mEditorListData.getData().size() == 0)
                || (mPage == RECOMMEND_HOT && mEditorHotData.getData().size() == 0)
                || (mPage != EDITOR_RECOMMEND && mPage != RECOMMEND_HOT&& mOtherListData.getData().size() == 0))
        {
            noWeb();
        } else
        {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // The toast text follows the network check: available gives the service-busy text,
        // unavailable the link-error text.
        if (NetworkUtils.isNetworkAvailable(getActivity()))
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
        else
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
    }

    /**
     * 显示无网络/服务繁忙页面
     */
    private void noWeb()
    {
        // Replaces the loading animation with a static network image; onClick installs the
        // animation again before retrying.
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (NetworkUtils.isNetworkAvailable(getActivity()))
            mLoadingText.setText(R.string.service_busy);
        else
            mLoadingText.setText(R.string.no_web_show);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * 刷新/加载完成
     */
    private void loadDone(boolean ifTrue)
    {
        // Called when each request finishes. mPtrAnim is null until the first pull refresh, hence
        // the check; the pull header image is reset so the next pull starts from the static frame.
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (ifTrue)
            mPtrText.setText(R.string.refresh_success);
        else
            mPtrText.setText(R.string.refresh_fail);
        if (mPtrAnim != null)
            mPtrAnim.stop();
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * Handles the tap-to-retry on the loading layout and the hot-topic change button.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.up_load_layout: // 点击加载
                // Ignored while a request is running. The background may have been swapped for a
                // static image by noWeb or the empty state, so the animation drawable is fetched
                // again before start.
                if (!mLoading)
                {
                    initFlag();
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadAnim.start();
                    getData(true);
                }
                break;
            case R.id.hot_topic_head_change:// 热门话题换一波
                ImageView img = (ImageView) mListHeader.findViewById(R.id.hot_topic_head_changeImg);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
                img.startAnimation(animation);
                // Steps by 2 to match num=2 in getHotTopic: 0, then 2, then 4.
                mStartIdx2 += 2;
                getHotTopic();
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 is the header: on pages 1, 2 and 4 it opens the header card's post, and on page 3
     * it is the hot-topic list and is ignored. Other positions map to list index position - 1, so
     * position 3 on page 1 opens item 2 of mEditorListData.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        if (mPage == EDITOR_RECOMMEND && position == 0)
        {
            // 编辑推荐顶一条
            Intent intent = new Intent(getActivity(),
                    PostDetailActivity.class);
            intent.putExtra("post_id", mEditorFirst.getPid());
            intent.putExtra("openType", "openTypeFind");
            startActivity(intent);
        } else if (mPage == TODAY_TOPIC && position == 0)
        {
            // 今日话题顶一条
            Intent intent = new Intent(getActivity(),
                    PostDetailActivity.class);
            intent.putExtra("post_id", mTodayTopicFirst.getPid());
            intent.putExtra("openType", "openTypeFind");
            startActivity(intent);
        } else if (mPage == RECOMMEND_HOT && position == 0)
        {
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            intent.putExtra("post_id", mEditorHotFirst.getPid());
            intent.putExtra("openType", "openTypeFind");
            startActivity(intent);
        } else
        {
            int listIndex = position - 1; // 减去头
            if (mPage == LOOK_AROUND && listIndex < 0)
                return;
            if (mPage == EDITOR_RECOMMEND)
            { // 编辑推荐
                Intent intent = new Intent(getActivity(),
                        PostDetailActivity.class);
                intent.putExtra("post_id", mEditorListData.getData().get(listIndex)
                        .getPid());
                intent.putExtra("openType", "openTypeFind");
                startActivity(intent);
            } else if (mPage == RECOMMEND_HOT)
            {
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                intent.putExtra("post_id", mEditorHotData.getData().get(listIndex).getPid());
                intent.putExtra("openType", "openTypeFind");
                startActivity(intent);
            } else
            { // 其他页
                Intent intent = new Intent(getActivity(),
                        PostDetailActivity.class);
                intent.putExtra("post_id", mOtherListData.getData().get(listIndex)
                        .getPid());
                intent.putExtra("openType", "openTypeFind");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * totalItemCount includes the header and footer rows. When every row fits on screen the footer
     * text is cleared and no page is loaded; otherwise reaching the last row while idle and not at
     * the end starts a load-more request.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {
        if (totalItemCount == 0)
            return;

        if (visibleItemCount == totalItemCount)
        { // 不需要加载
            mFooterText.setText("");
        } else if (!mNoMore && !mLoading
                && firstVisibleItem + visibleItemCount == totalItemCount)
        {
            // Pages with a header card add 1 for the item moved out of the list, so the start
            // index equals the number of items received: a first batch of 10 leaves 9 in the list
            // and gives mStartIdx 10. Page 3 keeps all items in its list and uses the size as it
            // is.
            if (mPage == 1)
                mStartIdx = mEditorListData.getData().size() + 1;
            else if (mPage == TODAY_TOPIC)
                mStartIdx = mOtherListData.getData().size() + 1;
            else if (mPage == RECOMMEND_HOT)
                mStartIdx = mEditorHotData.getData().size() + 1;
            else if (mPage == LOOK_AROUND)
                mStartIdx = mOtherListData.getData().size(); // 0开始
            mFooterText.setText(R.string.loading);
            // reBuild false appends the batch and leaves the header card and hot topics unchanged.
            getData(false);
        }
    }

    /**
     * Reacts to string events: refreshFind scrolls up and auto-refreshes, webRecover reloads while
     * the loading or error layout is still showing, and gotoTop only scrolls. The isAdded checks
     * stop refresh and reload when the fragment is not attached to an activity.
     */
    @Override
    public void onEventMainThread(String msg)
    {
        switch (msg)
        {
            case "refreshFind": // 刷新
                if (mIfVisible && !mLoading)
                    if (isAdded())
                    {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh(true);
                    }
                break;
            case "webRecover": // 网络重试
                if (mLoadingLayout.getVisibility() == View.VISIBLE
                        && !mLoading)
                    if (isAdded())
                    {
                        // initFlag makes this reload start from the first page, so its response
                        // replaces the list.
                        initFlag();
                        getData(true);
                    }
                break;

            case "gotoTop": // 滚动到顶部
                if (mIfVisible)
                    mListView.setSelection(0);
                break;

            default:
                break;
        }
    }
}
