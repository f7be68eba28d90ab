/*
 * Shows a pull-to-refresh, paged list of posts for one of eight open-from modes, inside a
 * container with a scrolling header. Arguments from getInstances pick the request URL, the click
 * behaviour and the empty-state text. Pages of mOnceNum items come from RequestHelper.get2 and go
 * into the list behind PostListAdapter. mFlag decides whether a response replaces that list or
 * adds to it, and mStartIdx, mLoading and mLastFlag steer paging from onScroll. The first load
 * waits until the page is visible or the request type is 1. Scroll events go on to the host
 * activity, which also learns through ChangeToDynamic whether the first page had any items.
 */
package com.lanrivex.qingyi.fragment.common;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.adapter.post.PostListAdapter;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.bean.post.PostStoreBean;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 公用的首页部件,用于个人动态、景点首页、三个Tab、他人动态等
 */
public class CommonPageFragment extends ScrollHeadFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListViewScrollCallback {

    /**
     * Values for the open-from argument. getPath, initData, getDataSuccess and onItemClick branch
     * on them to choose the URL, the route id, the empty text and whether rows can be clicked.
     */
    public static final int OPEN_FROM_PERSONAL = 0;//个人动态
    public static final int OPEN_FROM_SCENIC = 1;//景点首页
    public static final int OPEN_FROM_FIRST_FM = 2;//三个Tab
    public static final int OPEN_FROM_TOPIC_ALL = 3;//话题时间轴
    public static final int OPEN_FROM_TOPIC_RECOMMEND = 4;//话题推荐
    public static final int OPEN_FROM_MY_POST = 5;//我的游记

    public static final int OPEN_FROM_MY_STORE_POST = 6;//我的收藏

    public static final int OPEN_FROM_MY_POST_ROUTE = 7;//路线详情

    /**
     * Bundle keys: getInstances writes the first four and initData reads them back; HEADER_HEIGHT
     * is used only for saved instance state.
     */
    private static final String OPEN_FROM = "fafm_open_type";
    private static final String REQUEST_TYPE = "requesType";
    private static final String USER_OR_SCENIC_ID = "userOrScenicId";
    private static final String POSITION = "position";
    private static final String HEADER_HEIGHT = "headerHeight";

    private View rootView;
    private LayoutInflater mInflater;
    private PtrClassicFrameLayout mPtrLayout;
    private View mListHeader, mListFooter;
    private View mFillView;
    private TextView mFooterTv;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg, mPtrImg;
    private TextView mLoadingTv, mPtrText;
    private ViewStub mLoadingVs;
    private PostListAdapter mListAdapter;
    private FirstPageAllData mListViewData;
    private ListViewScrollCallback mScrollListener;//滑动监听

    private SpinKitView mProgressView;

    private AnimationDrawable mLoadingAnim;
    private AnimationDrawable mPtrAnim;

    /**
     * True means the next successful response replaces the list instead of adding to it. initFlag
     * sets it, and onScroll clears it before asking for the next page.
     */
    private boolean mFlag = true; //计算开始位置
    /**
     * Set by getData and cleared by loadDone, so onScroll cannot start a second request while one
     * is still running.
     */
    private boolean mLoading = false; //是否进行loading事件
    /**
     * Set when an added page comes back empty; paging stays stopped until initFlag clears it.
     */
    private boolean mLastFlag = false; //是否已经读到了最后一页

    private boolean mIfVisible = false;//是否可见
    /**
     * Makes firstLoadData fire at most once for each fragment instance.
     */
    private boolean firstLoad = false; //作为标记是否是第一次加载

    /**
     * Offset sent as startidx. After each accepted page it grows by mOnceNum (0, 20, 40…); an
     * empty added page leaves it unchanged.
     */
    private int mStartIdx = 0; //开始位置
    private int mOnceNum = 20; //加载多少条

    /**
     * Passed back with every forwarded scroll event.
     */
    private int mPosition;
    private int mOpenFrom; //这个页面从哪里打开，相应的请求参数和逻辑都会有所不同
    private String mPath; //请求地址
    private String mId; //请求的用户id、景点id或者话题id
    private int mRequestType; //网络请求的Type

    private ChangeToDynamic mChangeToDynamic;
    /**
     * Last header placeholder height, kept across saved state and put back in onResume; 0 means it
     * was never set.
     */
    private int mHeadHeight = 0;

    //根据不同的参数构建不同的 PageFragment
    public static CommonPageFragment getInstances(int requestType, int position, String id, int openFrom) {
        // Packs the arguments that initData reads back. The id is a user, scenic or topic id,
        // depending on the mode.
        CommonPageFragment fragment = new CommonPageFragment();
        Bundle args = new Bundle();
        args.putInt(REQUEST_TYPE, requestType);
        args.putInt(POSITION, position);
        args.putString(USER_OR_SCENIC_ID, id);
        args.putInt(OPEN_FROM, openFrom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "routeId" key is read only by initData, and only for the my-post, my-store and route
     * modes.
     */
    public static CommonPageFragment getInstances(int requestType, int position, String id, int openFrom, String routeId) {
        CommonPageFragment fragment = getInstances(requestType, position, id, openFrom);
        fragment.getArguments().putString("routeId", routeId);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts sit in one try. If the first fails, neither field is set; if only the second
        // fails, mScrollListener is set and mChangeToDynamic stays null. Every later use checks
        // for null.
        try {
            mScrollListener = (ListViewScrollCallback) context;
            mChangeToDynamic = (ChangeToDynamic) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Drops the host references so callbacks stop reaching an activity the fragment has left.
        mScrollListener = null;
        mChangeToDynamic = null;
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
        // Puts back a header height that was set before; without this the placeholder would keep
        // its layout height.
        if (mHeadHeight != 0) {
            setHeader(mHeadHeight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_page, container, false);
        mInflater = inflater;

        // The order matters. initData builds the adapter that initView attaches, and firstLoadData
        // may call getData, which needs the footer views from initView.
        initData();
        initView();
        firstLoadData();

        // Read after the views exist; onResume then applies the value through setHeader.
        if (savedInstanceState != null) {
            mHeadHeight = savedInstanceState.getInt(HEADER_HEIGHT);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView. In that case only the flag is stored, and the
        // load happens later from onCreateView.
        mIfVisible = isVisibleToUser;
        if (rootView != null && mInflater != null) {
            firstLoadData();
        }
    }

    /**
     * The adapter is built on the list held by mListViewData. getDataSuccess changes that list and
     * then notifies the adapter.
     */
    private void initData() {
        mRequestType = getArguments().getInt(REQUEST_TYPE);
        mPosition = getArguments().getInt(POSITION);
        mOpenFrom = getArguments().getInt(OPEN_FROM);
        mId = getArguments().getString(USER_OR_SCENIC_ID);
        mListViewData = new FirstPageAllData();
        mListViewData.setData(new ArrayList<DataEntity>());
        mListAdapter = new PostListAdapter(mListViewData.getData(),
                getActivity(), mOpenFrom);
        if (OPEN_FROM_MY_POST == mOpenFrom || OPEN_FROM_MY_STORE_POST == mOpenFrom || OPEN_FROM_MY_POST_ROUTE == mOpenFrom) {
            mListAdapter.setRouteId(getArguments().getString("routeId"));
        }
        mListAdapter.setCurrentUserId(mId);
        // Gives the fill view the height left over: fillHeight = root height − 87dp −
        // footerHeight. For example, 1920px − 261px (87dp at density 3) − 300px = 1359px. A
        // negative result hides the view. The footer is measured again afterwards.
        mListAdapter.setOnMeasuredListener(new OnMeasuredListener() {
            @Override
            public void onMeasured(int footerHeight) {
                int fillHeight = rootView.getMeasuredHeight() - DensityUtils.dp2px(getActivity(),
                        87) - footerHeight;
                if (fillHeight < 0) {
                    mFillView.setVisibility(View.GONE);
                } else {
                    mFillView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFillView
                            .getLayoutParams();
                    layoutParams.height = fillHeight;
                    mFillView.setLayoutParams(layoutParams);
                }
                mListFooter.measure(0, 0);
            }
        });
    }

    /**
     * Sets up the list: a footer with an inline loading area, then a header placeholder that takes
     * position 0. That is why onItemClick subtracts 1 and adjustScroll selects position 1.
     */
    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_common_page_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_common_page_listView);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_common_page_progress);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setFocusable(false);
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, mListView, false);
        mFooterTv = (TextView) mListFooter.findViewById(R.id.footer_fm_list_text);
        mLoadingVs = (ViewStub) mListFooter.findViewById(R.id.viewStub_footer_loading);
        // The stub is inflated at once, so the loading layout, image and text found below exist
        // from the start.
        mLoadingVs.inflate();
        mLoadingLayout = (LinearLayout) mListFooter.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) mListFooter.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) mListFooter.findViewById(R.id.loading_text);
        mFillView = mListFooter.findViewById(R.id.footer_fm_list_fill);
        mLoadingLayout.setOnClickListener(this);
        mListView.addFooterView(mListFooter);

        mListHeader = mInflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(mListHeader);

        mListView.setAdapter(mListAdapter);

        // Until the first response arrives, the footer shows a running loading animation and hides
        // the footer text.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnim.start();
        mLoadingTv.setText(R.string.loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFooterTv.setVisibility(View.GONE);

        // Posted so that it runs after layout, when the root's measured height is known. The stub
        // height becomes root − 137dp, for example 1920 − 411 = 1509px at density 3.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) mLoadingVs.getLayoutParams();
                layoutParams.height = rootView.getMeasuredHeight() - DensityUtils.dp2px(getActivity(),
                        137);
                mLoadingVs.setLayoutParams(layoutParams);
            }
        });
        initPtr();
    }

    /**
     * The pull layout gets an empty header. The visible refresh indicator is the image and text
     * inside the list header placeholder, and PullRefreshUiHandler drives them during the pull.
     */
    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        mPtrImg = (ImageView) mListHeader.findViewById(R.id.anim_img);
        mPtrText = (TextView) mListHeader.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(mInflater.inflate(R.layout.ptr_empty_layout, null));
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list has no children, or when its first row is
                // at position 0 with its top exactly at 0.
                return mListView.getChildCount() == 0 || (mListView.getChildCount() > 0
                        && mListView.getFirstVisiblePosition() == 0
                        && mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hides the footer loading area and starts the header animation. It then resets
                // paging and loads with isFirstLoad false, so the host is not told again.
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mLoadingTv.setText(R.string.loading);
                mPtrAnim.start();
                initFlag();
                getData(false);
            }
        });

        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText, mPtrImg));
    }

    /**
     * Resets paging so that the next response replaces the list, starting from offset 0.
     */
    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    //第一次读数据   可见或请求类型为1
    private void firstLoadData() {
        // Runs once, from onCreateView or setUserVisibleHint, whichever first finds the view built
        // and the page visible. Request type 1 skips the visibility check.
        if (!firstLoad && (mIfVisible || mRequestType == 1)) {
            firstLoad = true;
            initFlag();
            getData(true);
        }
    }

    private void getData(final boolean isFirstLoad) {
        // Set before the network check, so a failed attempt also passes through loadDone, which
        // clears it again.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            // With no network, no request is sent; the failure path runs at once.
            loadFail();
        } else {
            mLoadingTv.setText(R.string.loading);
            getPath(); //获得连接地址
            //请求数据,并判断是否是第一次读取
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2(mPath, new ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    getDataSuccess(data, isFirstLoad);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }

    /**
     * Parses a page and merges it into the list. Store mode converts a different bean first. A
     * status other than 1, a null result or any exception (a null data list included) goes to
     * loadFail.
     */
    private void getDataSuccess(String string, boolean isFirstLoad) {
        try {
            FirstPageAllData data;
            if (OPEN_FROM_MY_STORE_POST == mOpenFrom) {
                data = new FirstPageAllData();
                //将收藏数据转换为列表数据
                parseStorePost(string, data);
            } else {
                data = JSONObject.parseObject(string, FirstPageAllData.class);
            }
            if (data != null && data.getStatus() == 1) {
                //没有更多数据
                if (data.getData().size() == 0 && !mFlag) {
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag = true;
                } else {
                    if (mFlag) {
                        mListViewData.getData().clear();
                    }
                    mListViewData.getData().addAll(data.getData());
                    mListAdapter.notifyDataSetChanged();
                    mStartIdx += mOnceNum;
                }
                // Store mode always shows "no more", because its single request has no offset and
                // onScroll never pages it.
                if (OPEN_FROM_MY_STORE_POST == mOpenFrom) {
                    mFooterTv.setText(R.string.no_more);
                }
                // With nothing to show, the footer loading area becomes an empty state. Scenic and
                // store modes show "nothing"; every other mode shows "not_edit".
                if (mListViewData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    if (OPEN_FROM_SCENIC == mOpenFrom || OPEN_FROM_MY_STORE_POST == mOpenFrom) {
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
                // Only on the first load, the host learns which request type this is and whether
                // its page had any items.
                if (isFirstLoad && mChangeToDynamic != null) {
                    mChangeToDynamic.changeToDynamic(mRequestType, data.getData().size() != 0);
                }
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
     * Builds mPath from the mode. Personal, my-post, route and scenic modes build the same
     * getPostList query with type, user_id, startidx, num and os. Store mode asks for a fixed
     * content_type 0 and 10 items with no offset. The topic modes send topic_id with paging. Any
     * other mode leaves mPath as it was.
     */
    private void getPath() {
        if (OPEN_FROM_PERSONAL == mOpenFrom || OPEN_FROM_MY_POST == mOpenFrom || OPEN_FROM_MY_POST_ROUTE == mOpenFrom) {
            mPath = "http://www.travelapp.example/post/getPostList"
                    + "?type=" + mRequestType
                    + "&user_id=" + mId
                    + "&startidx=" + mStartIdx
                    + "&num=" + mOnceNum
                    + "&os=android";
        } else if (OPEN_FROM_SCENIC == mOpenFrom) {
            mPath = "http://www.travelapp.example/post/getPostList"
                    + "?type=" + mRequestType
                    + "&user_id=" + mId
                    + "&startidx=" + mStartIdx
                    + "&num=" + mOnceNum
                    + "&os=android";
        } else if (OPEN_FROM_MY_STORE_POST == mOpenFrom) {
            mPath = "http://www.travelapp.example/post/getEnshrine"
                    + "?content_type=" + 0
                    + "&num=" + 10;
        } else if (OPEN_FROM_FIRST_FM == mOpenFrom) {
            mPath = "http://www.travelapp.example/post/getPostList"
                    + "?type=" + mRequestType
                    + "&startidx=" + mStartIdx
                    + "&num=" + mOnceNum
                    + "&os=android";
        } else if (OPEN_FROM_TOPIC_ALL == mOpenFrom) {
            mPath = "http://www.host.example/post/getPostByTopic"
                    + "?topic_id=" + mId
                    + "&startidx=" + mStartIdx
                    + "&num=" + mOnceNum;
        } else if (OPEN_FROM_TOPIC_RECOMMEND == mOpenFrom) {
            mPath = "http://www.host.example/post/getRecommendPostByTopic"
                    + "?topic_id=" + mId
                    + "&startidx=" + mStartIdx
                    + "&num=" + mOnceNum;
        }
    }

    /**
     * Turns each stored item's detail into a DataEntity so the post adapter can show it. Status
     * and msg are always copied; when the bean has no data, the data list is left unset.
     */
    private void parseStorePost(String string, FirstPageAllData data) {
        PostStoreBean bean = JSONObject.parseObject(string, PostStoreBean.class);
        data.setStatus(bean.getStatus());
        data.setMsg(bean.getMsg());
        if (bean.getData() != null) {
            data.setData(new ArrayList<DataEntity>());
            for (int i = 0; i < bean.getData().size(); i++) {
                DataEntity entity = new DataEntity();
                entity.setPUserName(bean.getData().get(i).getDetail().getUser_name());
                entity.setPUserId(bean.getData().get(i).getDetail().getUser_id());
                entity.setPUserImgSrc(bean.getData().get(i).getDetail().getUserthumb());
                entity.setIs_cert(bean.getData().get(i).getDetail().getIs_cert());
                entity.setIs_kol(bean.getData().get(i).getDetail().getIs_kol());
                entity.setRemark(bean.getData().get(i).getDetail().getRemark());
                entity.setTime(bean.getData().get(i).getDetail().getTime());
                entity.setPTitle(bean.getData().get(i).getDetail().getTitle());
                entity.setSummary(bean.getData().get(i).getDetail().getSummary());
                entity.setPostcover(bean.getData().get(i).getDetail().getPostcover());
                entity.setCommentQty(bean.getData().get(i).getDetail().getComment_cnt());
                entity.setDonateQty(bean.getData().get(i).getDetail().getPraise_cnt());
                entity.setPId(bean.getData().get(i).getDetail().getPid());
                data.getData().add(entity);
            }
        }
    }

    /**
     * Ends the refresh state first. A list that is still empty then gets the error placeholder,
     * while items already loaded stay visible with the footer text showing. A toast is shown
     * either way.
     */
    private void loadFail() {
        loadDone(false);
        if (mListViewData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.VISIBLE);
        }
        ToastUtil.getInstance().showLoadFail(getActivity());
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // Network is checked again here: if it is up, the failure is shown as the server being
        // busy; otherwise as no connection.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFillView.setVisibility(View.GONE);
        mFooterTv.setVisibility(View.GONE);
    }

    /**
     * Shared end of every request. It clears mLoading so paging can run again, closes the pull
     * header, stops both animations, hides the progress spinner and resets the header image. The
     * pull text reports success or failure.
     */
    private void loadDone(boolean ifSuccess) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (ifSuccess) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mListHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(String tag) {
        try {
            // Unknown tags fall through and do nothing; any exception is only printed.
            switch (tag) {
                case "refresh":
                    initFlag();
                    getData(false);
                    break;
                // Scrolls to the top and starts the pull animation; onRefreshBegin then does the
                // load. This happens only while visible and while BaseApp.status is true.
                case "refreshPerson":
                    if (mIfVisible && BaseApp.status) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "refreshUserInfo":
                    // Reloads only when the stored user id equals this page's id.
                    if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mId)) {
                        initFlag();
                        getData(false);
                    }
                    break;
                case "eventPostChange":
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows in the my-post, route and store modes do not open a detail page.
        if (OPEN_FROM_MY_POST == mOpenFrom || OPEN_FROM_MY_POST_ROUTE == mOpenFrom || OPEN_FROM_MY_STORE_POST == mOpenFrom) {//路线详情、我的游记、我的收藏不可点击
            return;
        }
        // Position 0 is the header, so position 3 maps to index 2. A tap on the footer gives index
        // == size and is ignored.
        int index = position - 1;
        if (index < 0 || index >= mListViewData.getData().size()) {
            return;
        }
        try {
            // A post with no valid reference id opens the plain detail page; otherwise the repost
            // detail page gets both the referenced id and the post's own id.
            if (FeedDataUtils.isInvalid(mListViewData.getData().get(index).getRef_pid())) {
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                intent.putExtra("post_id", mListViewData.getData().get(index).getPId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TransDetailActivity.class);
                intent.putExtra("refPid", mListViewData.getData().get(index).getRef_post().getPId());
                intent.putExtra("pid", mListViewData.getData().get(index).getPId());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and the footer. When every item fits on screen there
        // is nothing to page, so the footer just says "no more".
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
            } else {
                if (!mLastFlag && !mLoading) {
                    // Loads the next page when the last item comes into view, for example first 12
                    // + visible 10 == total 22. Store mode is excluded.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                        if (OPEN_FROM_MY_STORE_POST != mOpenFrom) {
                            mFlag = false;
                            mFooterTv.setText(R.string.loading);
                            getData(false);
                        }
                    }
                }
            }
        }
        // Forwarded on every scroll, with mPosition so the host knows which page scrolled.
        if (mScrollListener != null) {
            mScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View v) {
        // Tapping the footer loading area retries from the start, with the animation restarted.
        if (v.getId() == R.id.up_load_layout) {
            mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
            mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
            mLoadingAnim.start();
            initFlag();
            getData(false);
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollPosition) {
    }


    /**
     * Places the first real row (position 1) scrollHeight pixels from the top, so the lists line
     * up under the shared header. When scrollHeight is 0 and the list is already past its header,
     * it is left where it is.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headTop) {
        if (mListView == null) {
            return;
        }
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void setListHeaderHeight(int height) {
        // Does nothing before initView has created the header. Otherwise it sizes the placeholder,
        // remembers the height for saved state, and moves the progress spinner down by the same
        // amount so it sits below the header.
        if (mListHeader != null) {
            setHeader(height);
            mHeadHeight = height;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressView
                    .getLayoutParams();
            layoutParams.setMargins(0, height, 0, 0);
            mProgressView.setLayoutParams(layoutParams);
        }
    }

    private void setHeader(int height) {
        // List children need AbsListView.LayoutParams, so a new instance is built here rather than
        // reusing the inflated params.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        mListHeader.setLayoutParams(layoutParams);
    }

    /**
     * Implemented by the host activity and obtained in onAttach. It receives the request type and
     * whether the first page had any items.
     */
    public interface ChangeToDynamic {
        void changeToDynamic(int type, boolean hasData);
    }

}
