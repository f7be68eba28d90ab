/*
 * Shows one paged list of posts inside a ViewPager page, loading 20 at a time over HTTP for one of
 * three sources (the signed-in user's own page, another user's page, or a scenic spot), chosen by
 * the arguments set in getInstances. getData builds the URL from mOpenFrom, mRequestType,
 * mStartIdx and mOnceNum, and its callback either replaces or appends to the adapter's list
 * depending on mFlag. Pull-to-refresh, onEvent and a tap on the placeholder reset paging and call
 * getData, while onScroll advances mStartIdx to fetch the next page. loadDone and loadFail close
 * the refresh header and roll the offset back when a next-page request fails. A blank list header,
 * sized by setListHeaderHeight, keeps content below an outer header, and scroll events are
 * forwarded to the host activity.
 */
package com.lanrivex.qingyi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.adapter.post.PostListAdapter;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.action.AutoLogin;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.JsonUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Serves as its own click, scroll and item-click listener, and also implements
 * ListViewScrollCallback so the host can call adjustScroll on it to keep several pages' scroll
 * offsets in line.
 */
public class FirstInnerFragment2 extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListViewScrollCallback {
    ListView mListView;
    PostListAdapter mListAdapter;
    FirstPageAllData mListViewData;
    TextView mFooterText;
    LinearLayout mLoadingLayout;
    ImageView mLoadingImg, mPtrImg;
    TextView mNothingText, mPtrText;
    /**
     * True when the next response should replace the list (first load or refresh); false when it
     * should be appended (next page). It also decides whether a failure rolls back mStartIdx.
     */
    boolean mFlag = true;
    /**
     * Set only in onScroll and cleared in loadDone, so at most one next-page request is started
     * while one is pending.
     */
    private boolean mLoading = false;
    /**
     * Becomes true once an appended page comes back empty; onScroll then stops asking for more
     * until a refresh resets it.
     */
    boolean mLastFlag = false;
    private String mPath;
    /**
     * Read from the "type" argument; it is sent in the URL and also picks which saved-page key and
     * which publish events apply.
     */
    int mRequestType;
    private AnimationDrawable mLoadingAnimation;
    AnimationDrawable mPtrAnimation;
    PtrClassicFrameLayout mPtrLayout;
    private boolean ifVisible = false;
    /**
     * Offset of the first post requested. It moves in steps of mOnceNum: 0, 20, 40, and so on.
     */
    int mStartIdx = 0;
    private int mOnceNum = 20;
    private ListViewScrollCallback mScrollListener; // 分发滚动状态的监听。
    private int mPosition;  // 判断属于viewPager的哪一个页面。
    private View mListHeader;// 占位头部
    private String mOpenFrom;    // 打开的来源
    // 首次加载完成后通知页面是否有动态。
    ChangeToDynamic mChangeToDynamic;
    /**
     * Height of the placeholder header in pixels; 0 means no height has been set yet, and onResume
     * then skips setHeader.
     */
    private int mHeadHeight = 0;

    /**
     * 打开个人主页
     */
    public static final String OPEN_FROM_PERSONAL_FM = "personal_fm";
    /**
     * 打开用户主页
     */
    public static final String OPEN_FROM_PERSONAL = "personal";
    /**
     * 打开景点的所有信息
     */
    public static final String OPEN_FROM_SCENIC = "scenic";
    /**
     * 保存的标签。
     */
    public static final String SAVE_SELF_PAGE_ALL = "saveSelfPageAll";
    /**
     * Like SAVE_SELF_PAGE_ALL, a SharedPreferences key; saveFirstPage and getSaveData use this one
     * for request type 3 and the next one for type 2.
     */
    public static final String SAVE_SELF_PAGE_STRATEGY = "saveSelfPageStrategy";
    public static final String SAVE_SELF_PAGE_TRAVELS = "saveSelfPageTravels";

    public static final String POSITION = "position";      // 页面对应着ViewPageer 的第几个。
    public static final String TYPE = "type";      // 页面的请求类型
    /**
     * Bundle key under which onSaveInstanceState stores mHeadHeight and onCreateView reads it
     * back.
     */
    public static final String HEADER_HEIGHT = "headerHeight";
    /**
     * Argument key for a user id or a scenic id, depending on mOpenFrom; getData puts it into the
     * URL and initData hands it to the adapter.
     */
    public static final String USER_OR_SCANIE_ID = "userOrScenicId";
    public static final String OPEN_FROM = "fafm_open_type";

    /**
     * The literal keys "type" and "position" match TYPE and POSITION, which initData reads back.
     * mOpenFrom must be one of the OPEN_FROM_* values for getData to build a URL.
     */
    public static FirstInnerFragment2 getInstances(int type, int position, String userOrScenicId, String openFrom) {
        FirstInnerFragment2 fragment = new FirstInnerFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("position", position);
        bundle.putString(USER_OR_SCANIE_ID, userOrScenicId);
        bundle.putString(OPEN_FROM, openFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement ListViewScrollCallback, the first cast throws and
        // neither field is set, so both listeners stay null. All later uses check them for null.
        try {
            mScrollListener = (ListViewScrollCallback) activity;
            mChangeToDynamic = (ChangeToDynamic) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Dropping the activity references here stops onScroll and the load callback from calling
        // into a detached activity.
        mScrollListener = null;
        mChangeToDynamic = null;
        super.onDetach();
    }


    /**
     * 保存listHeader的高度，在改变界面时需要用到读取保存的数据。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the height is kept; the loaded posts are not saved and are fetched again when the
        // view is recreated.
        outState.putInt(HEADER_HEIGHT, mHeadHeight);
        super.onSaveInstanceState(outState);
    }

    /**
     * 恢复列表头部的高度。
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reapplies a height restored in onCreateView or set earlier, because a recreated view
        // starts with a header of default size.
        if (mHeadHeight != 0) {
            setHeader(mHeadHeight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_all2, container, false);
        // initData must run first: initView binds the adapter it creates, and the branch below
        // reads mOpenFrom.
        initData();// 初始化的数据
        initView(view, inflater);// 初始化View
        // 登陆状态直接获取。
        // 从个人主页或者景点界面进入的页面不判断登陆状态。
        if (BaseApp.status || mOpenFrom.equals(OPEN_FROM_PERSONAL) || mOpenFrom.equals(OPEN_FROM_SCENIC)) {
            getData(true);
        } else {
            notLog();// 未登录
        }
        // This is read after the first request starts, but onResume applies it before the page is
        // shown.
        if (savedInstanceState != null) {
            mHeadHeight = savedInstanceState.getInt(HEADER_HEIGHT);//获取列表头部的高度
        }
        return view;
    }

    private void initData() {
        mRequestType = getArguments().getInt("type");
        mPosition = getArguments().getInt(POSITION);
        mOpenFrom = getArguments().getString(OPEN_FROM);
        // The adapter is given the same list object that mListViewData holds, so every
        // clear/addAll on mListViewData.getData() followed by notifyDataSetChanged updates what is
        // shown.
        mListViewData = new FirstPageAllData();
        mListViewData.setData(new ArrayList<DataEntity>());
        mListAdapter = new PostListAdapter(mListViewData.getData(), getActivity(), 1);
        mListAdapter.setUserId(getArguments().getString(USER_OR_SCANIE_ID));
    }

    private void initView(View view, LayoutInflater inflater) {
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fm_first_all_ptrLayout);//头部view
        mListView = (ListView) view.findViewById(R.id.fm_first_all_listView);//列表

        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mNothingText = (TextView) view.findViewById(R.id.nothing_text);

        // The loading image spins from the start and stays visible until the first response or
        // failure hides it.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnimation.start();

        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The footer is added before the header, but ListView still places headers first, so the
        // placeholder is position 0 and posts start at position 1.
        mListView.setFocusable(false);
        // 添加脚部view
        View footerView = inflater.inflate(R.layout.footer_fm_fnt_list, mListView, false);
        mFooterText = (TextView) footerView.findViewById(R.id.footer_fm_fnt_list_text);
        mListView.addFooterView(footerView);
        // 添加头部占位布局。
        mListHeader = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(mListHeader);

        // 设置adapter
        mListView.setAdapter(mListAdapter);
        initPtr(inflater);// 初始化头部内容
    }

    /**
     * 设置PtrFrameLayout
     */
    private void initPtr(LayoutInflater inflater) {
        // The image and text that show pull progress are looked up in the list's placeholder
        // header, not in the PTR header view inflated below.
        mPtrImg = (ImageView) mListHeader.findViewById(R.id.anim_img);
        mPtrText = (TextView) mListHeader.findViewById(R.id.loading_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null));//设置头部布局
        mPtrLayout.setDurationToCloseHeader(1000);//头部关闭动画
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the library's default check, so a pull is only accepted when the list is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Writing the loading string into mPtrText also works as a flag:
                // onUIPositionChange leaves the indicator alone while this text is shown.
                mPtrText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mPtrImg.getBackground();
                mNothingText.setText(getString(R.string.loading));
                mPtrAnimation.start();
                // 延迟一秒后重新获取第一页数据。
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFlag = true;
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData(false);
                    }
                }, 1000);
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mPtrText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mPtrText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // Skips updates during a running refresh so the loading text is not replaced while
                // the header moves back.
                if (!(getString(R.string.loading).equals(mPtrText.getText()))) {
                    // Past the refresh offset, the hint asks the user to release; otherwise it
                    // asks them to keep pulling, each with its own image.
                    if (ptrIndicator.isOverOffsetToRefresh()) {
                        mPtrText.setText(R.string.release_refresh);
                        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_02);
                    } else {
                        mPtrText.setText(R.string.pull_continue);
                        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
                    }
                }
            }
        });
    }

    /**
     * 获取保存的数据，如果是日记页面的话。
     */
    private void getSaveData() {
        String save = "";
        // Only request types 0, 3 and 2 have a cached page; for any other type save stays empty
        // and nothing is loaded.
        switch (mRequestType) {
            case 0:
                save = BaseApp.mStateSp.getString(SAVE_SELF_PAGE_ALL, "");
                break;
            case 3:
                save = BaseApp.mStateSp.getString(SAVE_SELF_PAGE_STRATEGY, "");
                break;
            case 2:
                save = BaseApp.mStateSp.getString(SAVE_SELF_PAGE_TRAVELS, "");
                break;
        }
        if (!TextUtils.isEmpty(save)) {
            FirstPageAllData data = null;
            try {
                data = JsonUtils.parseFirstPageData(save, false);
                // A cached page is appended to whatever is already in the list and only hides the
                // placeholder when the list ends up non-empty.
                if (data != null && data.getStatus() == 1) {
                    if (data.getData().size() != 0) {
                        mListViewData.getData().addAll(data.getData());
                        mListAdapter.notifyDataSetChanged();
                    }
                    // 获取数据完成。
                    if (mListViewData.getData().size() != 0) {
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取数据
     */
    final void getData(final boolean firstLoad) {
        // Offline, no request is sent; loadFail rolls back a next-page offset and shows the
        // failure state right away.
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            loadFail();
        } else {
            mNothingText.setText(R.string.loading);
            // 动态获取url加载，根据页面请求的类型和用户id
            if (mOpenFrom.equals(OPEN_FROM_PERSONAL_FM)) {
                // 日记页面使用。
                mPath = HttpUrl.USER_POST_LIST + mRequestType + "&user_id="
                        + ((BaseApp.status) ? BaseApp.mUserInfo.getData().getId() : "")
                        + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
            } else if (mOpenFrom.equals(OPEN_FROM_PERSONAL)) {
                // 个人主页使用
                mPath = HttpUrl.USER_POST_LIST + mRequestType + "&user_id="
                        + getArguments().getString(USER_OR_SCANIE_ID)
                        + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
            } else if (mOpenFrom.equals(OPEN_FROM_SCENIC)) {
                // 景点界面使用
                if (mRequestType == 5) {
                    // 请求类型5使用景点的接口
                    mPath = HttpUrl.SCENIC_POST_LIST + "?scenic_id=" + getArguments().getString(USER_OR_SCANIE_ID)
                            + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
                } else {
                    // 其他界面url
                    mPath = HttpUrl.USER_POST_LIST + mRequestType + "&user_id=" + getArguments().getString(USER_OR_SCANIE_ID)
                            + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
                }
            }
            // httpUtils and httpHandler come from BaseFragment. The callback below runs on
            // response or failure and is the only place the list is filled from the network.
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, mPath, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String s = responseInfo.result;
                    FirstPageAllData data;
                    try {
                        data = JsonUtils.parseFirstPageData(s, false);
                        if (data != null && data.getStatus() == 1) {
                            // The raw response is stored before it is parsed into the list;
                            // saveFirstPage itself keeps only first pages of the user's own page.
                            saveFirstPage(s);
                            // 下拉或者切换时，数据已经获取到最后一项并已填入数据，不再继续获取。
                            if (data.getData().size() == 0 && !mFlag) {
                                mFooterText.setText(R.string.no_more);
                                mLastFlag = true;
                            } else {
                                if (mFlag) {
                                    mListViewData.getData().clear();
                                }
                                mListViewData.getData().addAll(data.getData());
                                mListAdapter.notifyDataSetChanged();
                            }
                            // 获取数据完成。
                            if (mListViewData.getData().size() == 0) {
                                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                mNothingText.setText(R.string.no_one);
                                mLoadingLayout.setVisibility(View.VISIBLE);
                            } else {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            // Only the first load from onCreateView tells the host whether this
                            // type has posts, using this response's own size.
                            if (firstLoad) {
                                // 首次加载时通知是否有数据
                                if (mChangeToDynamic != null) {
                                    if (data.getData().size() == 0) {
                                        mChangeToDynamic.changeToDynamic(mRequestType, false);
                                    } else {
                                        mChangeToDynamic.changeToDynamic(mRequestType, true);
                                    }
                                }
                            }
                            loadDone(true);
                        } else {
                            // On a non-success status the "msg" field is read. For "ERR7" or
                            // "ERR17" a signed-in user is logged in again with no failure toast;
                            // any other message goes through loadFail.
                            JSONObject jsonObject = new JSONObject(s);
                            String string = jsonObject.getString("msg");
                            if (string.equals("ERR7")) {
                                if (BaseApp.status) {
                                    AutoLogin.autoLogin();
                                }
                            } else if (string.equals("ERR17")) {
                                if (BaseApp.status) {
                                    AutoLogin.autoLogin();
                                }
                            } else {
                                loadFail();
                            }
                            // Runs after loadFail too; by then loadFail's own loadDone has cleared
                            // mLoading, so this second call cannot subtract the offset twice.
                            loadDone(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error, such as a response that is not JSON or has no "msg", is
                        // handled as a failed load.
                        loadFail();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    loadFail();
                }
            });
        }
    }

    /**
     * 保存日记界面第一页数据。
     */
    final void saveFirstPage(String result) {
        // 保存标签 只保存日记界面的第一页。
        if (mStartIdx == 0 && mOpenFrom.equals(OPEN_FROM_PERSONAL_FM)) {
            switch (mRequestType) {
                case 0:
                    // commit writes to disk synchronously on the calling thread before returning.
                    BaseApp.mStateSp.edit().putString(SAVE_SELF_PAGE_ALL, result).commit();
                    break;
                case 3:
                    BaseApp.mStateSp.edit().putString(SAVE_SELF_PAGE_STRATEGY, result).commit();
                    break;
                case 2:
                    BaseApp.mStateSp.edit().putString(SAVE_SELF_PAGE_TRAVELS, result).commit();
                    break;
            }
        }
    }

    /**
     * 加载失败
     */
    final void loadFail() {
        // Called first so the refresh header closes and a failed next-page offset is rolled back
        // before the view is chosen.
        loadDone(false);
        // Existing posts stay on screen after a failure; the network placeholder is only shown
        // when there is nothing to show.
        if (mListViewData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        ToastUtil.getInstance().showFailure(getActivity());
    }

    /**
     * 网络未连接
     */
    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // Connectivity is checked again to pick the message: connected means the server failed,
        // disconnected means no network.
        if (NetworkUtils.isConnected(getActivity())) {
            mNothingText.setText(R.string.service_busy);
        } else {
            mNothingText.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 加载完成后重置刷新状态
     *
     * @param refreshSuccess 刷新的结果
     */
    final void loadDone(boolean refreshSuccess) {
        // Undoes the step onScroll added, and only for a next-page request: if a request at offset
        // 40 fails, mStartIdx goes back to 20 so the same page is asked for again next time.
        if (!refreshSuccess && mLoading && !mFlag) {
            mStartIdx -= mOnceNum;
        }
        mLoading = false;
        // Closes the pull header whether or not a pull started this load.
        mPtrLayout.refreshComplete();
        mLoadingAnimation.stop();
        if (refreshSuccess) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        // mPtrAnimation is only created in onRefreshBegin, so it is null until the first pull.
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mListHeader.setVisibility(View.VISIBLE);
    }

    /**
     * 未登录
     */
    private void notLog() {
        // Stops the spinner so the placeholder shows a still image with the sign-in hint.
        mLoadingAnimation.stop();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mNothingText.setText(R.string.not_log_note);
    }

    @Override
    public void onEvent(String title) {
        // 根据事件刷新列表。
        switch (title) {
            case "refreshPerson":
                // Only acts for the page the user is looking at while signed in. It scrolls to the
                // top and starts the pull refresh in code, which leads into onRefreshBegin and its
                // reload.
                if (ifVisible && BaseApp.status) {
                    mFlag = true;
                    mStartIdx = 0;
                    mListView.setSelection(0);
                    mPtrLayout.autoRefresh(true);
                }
                break;
            case "refresh":
                // The user's own page reloads only when signed in; other users' pages and scenic
                // pages always reload.
                if (mOpenFrom.equals(OPEN_FROM_PERSONAL_FM)) {
                    if (BaseApp.status) {
                        mFlag = true;
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData(false);
                    }
                } else {
                    mFlag = true;
                    mLastFlag = false;
                    mStartIdx = 0;
                    getData(false);
                }
                // After the reload starts, the adapter on the user's own page is pointed at the
                // signed-in user's id.
                if (BaseApp.status) {
                    if (mListAdapter != null) {
                        if (mOpenFrom.equals(OPEN_FROM_PERSONAL_FM)) {
                            mListAdapter.setUserId(BaseApp.mUserInfo.getData().getId());
                        }
                    }
                }
                break;
            case "refreshUserInfo":
                if (BaseApp.status) {
                    // Reloads the user's own page, or any page whose argument id equals the
                    // signed-in user's id.
                    if (mOpenFrom.equals(OPEN_FROM_PERSONAL_FM) ||
                            BaseApp.mUserInfo.getData().getId().equals(getArguments().get(USER_OR_SCANIE_ID))) {
                        mFlag = true;
                        mStartIdx = 0;
                        getData(false);
                    }
                }
                break;
            // Each publish event reloads only the request types that can hold that kind of post;
            // type 0 reloads on every one.
            case "publishDiscuss":      // 发布了一条吐槽
            case "publishCompany":      // 发布一条伴游
                if (mRequestType == 0) {
                    refreshPostList();
                }
                break;
            case "publishRoadMap":      // 发布一天路途
                if (mRequestType == 0 || mRequestType == 3) {
                    refreshPostList();
                }
                break;
            case "publishTravelLog":    // 发布了一篇游记
                if (mRequestType == 0 || mRequestType == 2) {
                    refreshPostList();
                }
                break;
        }
    }

    /**
     * 发布内容后刷新个人主页的列表
     */
    private void refreshPostList() {
        // Publishing only refreshes the user's own page; on other sources this does nothing.
        if (mOpenFrom.equals(OPEN_FROM_PERSONAL_FM)) {
            if (BaseApp.status) {
                mFlag = true;
                mLastFlag = false;
                mStartIdx = 0;
                getData(false);
            } else {
                notLog();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Recorded so the "refreshPerson" event only refreshes the page the user can see.
        ifVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder header and position size + 1 is the footer, so only
        // positions 1 to size map to posts at index position - 1. With 3 posts, positions 1 to 3
        // open posts and 4 is ignored.
        if (position <= mListViewData.getData().size() && position != 0) {
            // A reference id of "-1" opens the post detail. Any other value opens the
            // forwarded-post detail with both the referenced post's id and this post's id.
            if (mListViewData.getData().get(position - 1).getRef_pid().equals("-1")) {
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                intent.putExtra("post_id", mListViewData.getData().get(position - 1).getPId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TransDetailActivity.class);
                intent.putExtra("refPid", mListViewData.getData().get(position - 1).getRef_post().getPId());
                intent.putExtra("pid", mListViewData.getData().get(position - 1).getPId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If every row fits on screen there is no next page to scroll to, so the footer text is
        // cleared instead.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else {
                if (!mLastFlag) {
                    if (!mLoading) {
                        // Fires when the last row, the footer, is visible. With header, 20 posts
                        // and footer (22 rows), firstVisibleItem 15 plus 7 visible rows equals 22,
                        // so offset 20 is requested in append mode.
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (NetworkUtils.isConnected(BaseApp.mContext)) {
                                mLoading = true;
                                mStartIdx += mOnceNum;
                                mFlag = false;
                                mFooterText.setText(R.string.loading);
                                getData(false);
                            } else {
                                ToastUtil.getInstance().show(getResources().getString(R.string.link_error));
                            }
                        }
                    }
                }
            }
        }
        // Scroll events are always passed on, tagged with this page's index, even while a page is
        // loading.
        if (mScrollListener != null) {
            mScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the placeholder retries. Signed in, the spinner restarts and data is
            // fetched. Signed out and offline, getData shows the failure again. Signed out and
            // online, the user's own page opens login and other pages fetch.
            case R.id.loading_layout:
                if (BaseApp.status) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnimation.start();

                    getData(false);
                } else {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        getData(false);
                    } else {
                        if (mOpenFrom.equals(OPEN_FROM_PERSONAL_FM)) {
                            // 跳转到登录.
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            getData(false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onListViewScroll(AbsListView firstVisibleItem, int i, int i1, int i2, int i3) {
        // nothing
    }

    /**
     * 调整列表的滚动位置：将占位头部之后的第一项定位到距顶部 firstVisibleItem 像素处。
     */
    @Override
    public void adjustScroll(int firstVisibleItem, int firstVisibleItemTop) {
        // Row 1, the first post, is moved to firstVisibleItem pixels from the top when that offset
        // is non-zero or the placeholder header is still showing. With a zero offset while already
        // scrolled past the header, nothing moves.
        if ((mListView != null) && (firstVisibleItem != 0
                || (mListView.getFirstVisiblePosition() < 1))) {
            mListView.setSelectionFromTop(1, firstVisibleItem);
        }
    }

    /**
     * 获取到导航栏的高度时，将头部列表占位设置成相应的高度。
     *
     * @param mHeaderHeight navigator的高度
     */
    public void setListHeaderHeight(int mHeaderHeight) {
        // Does nothing until initView has run; onCreateView never calls setHeader, so a height
        // given before that is not stored either.
        if ((mListHeader != null) && (mLoadingLayout != null)) {
            setHeader(mHeaderHeight);
            this.mHeadHeight = mHeaderHeight;
        }
    }

    /**
     * 设置navigationBar的高度为mHeaderHeight，同时设置缺省页的位置
     *
     * @param mHeaderHeight navigationBar的高度
     */
    private void setHeader(int mHeaderHeight) {
        // 设置滚动条的位置
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight);
        // The placeholder gets exactly the outer header's height, so row 1 starts just below it.
        mListHeader.setLayoutParams(params);
        // 设置缺省页的位置
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The placeholder is pushed below the header by its height plus DensityUtils.dp2px(…, 50).
        // If the header is 300 and that call returns 100, the top margin is 400. The layout is
        // also centered horizontally.
        layoutParams.setMargins(0, mHeaderHeight + DensityUtils.dp2px(getActivity(), 50), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLoadingLayout.setLayoutParams(layoutParams);
    }

    /**
     * Callback type with a single method reporting whether a list is at its top.
     */
    public interface OnListViewIsTop {
        void isTop(boolean isTop);
    }

    /**
     * 修改首页Tab的显示
     */
    public interface ChangeToDynamic {
        /**
         * 首次加载完成后回调。
         *
         * @param type 页面的请求类型
         * @param isExist true 第一页有数据
         */
        void changeToDynamic(int type, boolean isExist);
    }
}
