/*
 * Shows a scrolling list of posts for one post type, fetched page by page over HTTP, with the type
 * and opening context taken from the fragment arguments. A pull-to-refresh header or a bus event
 * resets the offset to 0 and replaces the list, while scrolling to the last row requests the next
 * page of 20 and appends it. mFlag, mStartIdx, mLoading and mLastFlag are shared by the scroll
 * listener, the request callback and loadDone, which restores them after a failure. For three
 * types the raw JSON of a successful first page is stored in shared preferences. When no user is
 * logged in, a not-logged-in screen is shown instead of the list.
 */
package com.lanrivex.qingyi.fragment;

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
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.adapter.post.PostListAdapter;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.action.AutoLogin;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.utils.JsonUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import org.json.JSONObject;

import java.util.ArrayList;

public class FirstInnerFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Argument keys and values read in initData and getData; OPEN_FROM must be present, because
     * getData calls equals on it without a null check.
     */
    public static final String TYPE = "type";
    public static final String OPEN_FROM = "fafm_open_type";
    public static final String OPEN_FROM_FIRST_FM = "first_fm";
    public static final String OPEN_FROM_PERSONAL = "personal";
    public static final String OPEN_FROM_PERSONAL_FM = "personal_fm";
    public static final String OPEN_FROM_SCENIC = "scenic";

    /**
     * Post type codes, sent as the first query value of the request URL and used to decide which
     * bus events trigger a reload.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_TRAVELS = 2;
    public static final int TYPE_STRATEGY = 3;
    public static final int TYPE_DISCUSS = 4;
    public static final int TYPE_HOT_POST = 5;

    /**
     * Preference keys for the cached first page; only these three types are cached by
     * saveFirstPage.
     */
    public static final String SAVE_FIRST_PAGE_ALL = "saveFirstPageAll";
    public static final String SAVE_FIRST_PAGE_TRAVELS = "saveFirstPageTravels";
    public static final String SAVE_FIRST_PAGE_STRATEGY = "saveFirstPageStrategy";

    /**
     * Posted on the event bus whenever the all-type list opened from the first page sends a
     * request, paging requests included.
     */
    public static final String REFRESHED_POST_LIST = "refreshedPostList";

    private String mOpenFrom;


    /**
     * True when the next response should replace the list (offset 0), false while appending a
     * further page from onScroll.
     */
    boolean mFlag = true;
    /**
     * Set by onScroll before a paging request and cleared by loadDone, so only one page request
     * runs at a time.
     */
    private boolean mLoading = false;
    /**
     * Set once a paging request returns no rows; it stops onScroll from asking for more until a
     * pull-to-refresh clears it.
     */
    boolean mLastFlag = false;
    /**
     * Updated by setUserVisibleHint so that gotoTop and refreshFirstPage only act on the page the
     * user sees.
     */
    private boolean mIfVisible = false;

    /**
     * Offset of the next page. With a page size of 20 it goes 0, 20, 40, and loadDone subtracts 20
     * again when a paging request fails.
     */
    int mStartIdx = 0;
    private int mOnceNum = 20;
    private int mRequestType;

    ListView mListView;
    PostListAdapter mListAdapter;
    FirstPageAllData mListViewData;
    LinearLayout mLoadingLayout;
    TextView mNothingText;
    TextView mFooterText;
    ImageView mLoadingImg;
    PtrClassicFrameLayout mPtrLayout;
    TextView mPtrText;
    ImageView mPtrImg;
    AnimationDrawable mPtrAnimation;
    private AnimationDrawable mLoadingAnimation;

    private String mPath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout starts on the loading screen; a request is only made when a user is logged
        // in.
        View view = inflater.inflate(R.layout.fragment_first_all, container, false);
        initData();
        initView(view, inflater);
        if (BaseApp.status) {
            getData(false);
        } else {
            notLog();
        }
        return view;
    }

    private void initData() {
        // getArguments must not be null here, so the fragment has to be created with a Bundle
        // holding TYPE and OPEN_FROM.
        mRequestType = getArguments().getInt(TYPE);
        mOpenFrom = getArguments().getString(OPEN_FROM);
        mListViewData = new FirstPageAllData();
        mListViewData = new FirstPageAllData();
        // The adapter keeps a reference to this list, so later code clears and fills it in place
        // and then calls notifyDataSetChanged rather than replacing it.
        mListViewData.setData(new ArrayList<DataEntity>());
        mListAdapter = new PostListAdapter(mListViewData.getData(), getActivity(), 1);
    }

    private void initView(View view, LayoutInflater inflater) {
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fm_first_all_ptrLayout);
        mListView = (ListView) view.findViewById(R.id.fm_first_all_listView);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mNothingText = (TextView) view.findViewById(R.id.nothing_text);

        // The spinner animation runs until loadDone or notLog stops it.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnimation.start();

        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        // Tapping the loading or error area retries the request, or opens the login page; see
        // onClick.
        mLoadingLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        View footerView = inflater.inflate(R.layout.footer_fm_fnt_list, null);
        mFooterText = (TextView) footerView.findViewById(R.id.footer_fm_fnt_list_text);
        // The footer is added before setAdapter; older ListView versions reject addFooterView
        // after an adapter is set. It also adds one row to totalItemCount in onScroll and one
        // position to onItemClick.
        mListView.addFooterView(footerView);
        mListView.setAdapter(mListAdapter);
        initPtr(inflater);
    }

    private void initPtr(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) view.findViewById(R.id.anim_img);
        mPtrText = (TextView) view.findViewById(R.id.loading_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);

        // Header timings are in milliseconds.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setHeaderView(view);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is only allowed when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mPtrImg.getBackground();
                mNothingText.setText(getString(R.string.loading));
                mPtrAnimation.start();
                // Waits 1000 ms, then resets paging state and fetches offset 0 again, so the
                // response replaces the list and clears the no-more state.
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
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
                // While the header says loading, the drag labels are left alone so a refresh in
                // progress keeps its text and animation.
                if (!getString(R.string.loading).equals(mPtrText.getText())) {
                    if (indicator.isOverOffsetToRefresh()) {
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
     * Reads the cached JSON for this type and appends any rows it holds, revealing the list when
     * it is not empty; types other than the three cached ones find nothing.
     */
    private void getSaveData() {
        String saveData = "";
        switch (mRequestType) {
            case TYPE_ALL:
                saveData = BaseApp.mStateSp.getString(SAVE_FIRST_PAGE_ALL, "");
                break;
            case TYPE_TRAVELS:
                saveData = BaseApp.mStateSp.getString(SAVE_FIRST_PAGE_TRAVELS, "");
                break;
            case TYPE_STRATEGY:
                saveData = BaseApp.mStateSp.getString(SAVE_FIRST_PAGE_STRATEGY, "");
                break;
        }
        if (!TextUtils.isEmpty(saveData)) {
            try {
                FirstPageAllData firstPageAllData = JsonUtils.parseFirstPageData(saveData, true);
                if (null != firstPageAllData) {
                    if (firstPageAllData.getStatus() == 1) {
                        if (firstPageAllData.getData().size() != 0) {
                            mListViewData.getData().addAll(firstPageAllData.getData());
                            mListAdapter.notifyDataSetChanged();
                        }
                        if (mListViewData.getData().size() != 0) {
                            mLoadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the request URL from type, offset and page size for the opening context, then sends
     * it. With no network it goes straight to loadFail, which also ends a pending pull-to-refresh.
     */
    final void getData(final boolean refresh) {
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            loadFail();
        } else {
            mNothingText.setText(R.string.loading);
            // The personal contexts pass the user_id argument and the scenic context passes
            // scenic_id, both through the user post list address.
            if (mOpenFrom.equals(OPEN_FROM_FIRST_FM)) {
                mPath = HttpUrl.FIRST_PAGE_POST + mRequestType + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
                if (mRequestType == TYPE_ALL) {
                    EventBus.getDefault().post(REFRESHED_POST_LIST);
                }
            } else if (mOpenFrom.equals(OPEN_FROM_PERSONAL) || mOpenFrom.equals(OPEN_FROM_PERSONAL_FM)) {
                //个人相关
                mPath = HttpUrl.USER_POST_LIST + mRequestType + "&user_id=" + getArguments().getString("user_id") + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
            } else if (mOpenFrom.equals(OPEN_FROM_SCENIC)) {
                mPath = HttpUrl.USER_POST_LIST + mRequestType + "&user_id=" + getArguments().getString("scenic_id") + "&startidx=" + mStartIdx + "&num=" + mOnceNum + "&os=android";
            }

            // Checked before every request, so a logged-in user's device info upload can start on
            // any list load.
            checkIfUploadDeviceInfo();
            getDataByWeb(refresh);
        }
    }

    private void getDataByWeb(final boolean refresh) {
        // The handle is stored in httpHandler, a field of the base class.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, mPath, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    FirstPageAllData firstPageAllData = JsonUtils.parseFirstPageData(json, true);
                    // A status of 1 counts as success; any other status, or a null parse result,
                    // falls through to the msg handling below.
                    if (null != firstPageAllData && firstPageAllData.getStatus() == 1) {
                        // Saved before the rows are merged; saveFirstPage ignores the call unless
                        // mStartIdx is 0.
                        saveFirstPage(json);
                        // An empty page while appending means there is nothing more to load; an
                        // empty first page empties the list.
                        if (firstPageAllData.getData().size() == 0) {
                            if (!mFlag) {
                                mFooterText.setText(R.string.no_more);
                                mLastFlag = true;
                            } else {
                                mListViewData.getData().clear();
                                mListViewData.getData().addAll(firstPageAllData.getData());
                                mListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (mFlag) {
                                mListViewData.getData().clear();
                            }
                            mListViewData.getData().addAll(firstPageAllData.getData());
                            mListAdapter.notifyDataSetChanged();
                        }

                        // An empty list after merging shows the empty placeholder image and text
                        // on the loading layout instead of the list.
                        if (mListViewData.getData().size() == 0) {
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                            mNothingText.setText(R.string.no_one);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mLoadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        loadDone(true);
                    } else {
                        // Failure replies are expected to carry a msg field; if it is missing,
                        // getString throws and the catch below calls loadFail.
                        String msg = new JSONObject(json).getString("msg");
                        if (msg.equals("ERR7")) {
                            // For the two codes, a logged-in user triggers AutoLogin unless this
                            // is a refresh request, which only the webRecover event sends;
                            // otherwise a message is shown.
                            if (BaseApp.status && !refresh) {
                                AutoLogin.autoLogin();
                            } else {
                                mNothingText.setText(R.string.user_not_exist2);
                                mLoadingLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (msg.equals("ERR17")) {
                            if (BaseApp.status && !refresh) {
                                AutoLogin.autoLogin();
                            } else {
                                mNothingText.setText(R.string.not_log_note);
                                mLoadingLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            loadFail();
                        }
                        // Marks the request as failed, so a failed paging request gives back its
                        // offset.
                        loadDone(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure(HttpException error, String s) {
                loadFail();
            }
        });
    }

    /**
     * Only responses for offset 0 are stored, so the cache always holds a first page; commit
     * writes synchronously.
     */
    final void saveFirstPage(String save) {
        if (mStartIdx == 0) {
            switch (mRequestType) {
                case TYPE_ALL:
                    BaseApp.mStateSp.edit().putString(SAVE_FIRST_PAGE_ALL, save).commit();
                    break;
                case TYPE_TRAVELS:
                    BaseApp.mStateSp.edit().putString(SAVE_FIRST_PAGE_TRAVELS, save).commit();
                    break;
                case TYPE_STRATEGY:
                    BaseApp.mStateSp.edit().putString(SAVE_FIRST_PAGE_STRATEGY, save).commit();
                    break;
            }
        }
    }

    private void checkIfUploadDeviceInfo() {
        if (BaseApp.status) {
            long curTime = System.currentTimeMillis();
            // A missing timestamp defaults to now, giving a difference of 0, so no upload starts
            // until a time has been stored.
            long lastTime = BaseApp.mStateSp.getLong("lastUploadDeviceInfoTime", curTime);
            // The limit is three hours: 3600000 ms times 3 is 10800000 ms.
            if ((curTime - lastTime) > 3600000 * 3) {
                UserActions.startDeviceInfoUpload();
            }
        }
    }

    /**
     * If rows are already shown, they stay visible after a failure; the network-error toast is
     * shown either way.
     */
    final void loadFail() {
        loadDone(false);
        if (mListViewData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        ToastUtil.getInstance().showNetError(getActivity());
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // Connected means the request itself failed, so a busy message is shown; without a
        // connection the no-network text is shown.
        if (NetworkUtils.isConnected(getActivity())) {
            mNothingText.setText(R.string.service_busy);
        } else {
            mNothingText.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    final void loadDone(boolean success) {
        // Only a failed paging request (mLoading set, mFlag false) undoes the offset step from
        // onScroll. For example, after the first page mStartIdx is 0, onScroll raises it to 20,
        // and a failure here puts it back to 0 so the same page is asked for again.
        if (!success && mLoading && !mFlag) {
            mStartIdx -= mOnceNum;
        }
        mLoading = false;
        // Ends any pull-to-refresh in progress and stops both animations; the header label then
        // reports success or failure.
        mPtrLayout.refreshComplete();
        mLoadingAnimation.stop();
        if (success) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * Used when no user is logged in; the loading layout then acts as a button to the login page.
     */
    private void notLog() {
        mLoadingAnimation.stop();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
        mNothingText.setText(R.string.not_log_note);
    }

    @Override
    public void onEvent(String s) {
        switch (s) {
            case "publishTravelLog":
                // A new travel log affects the travels and all-type lists, a new road map affects
                // the strategy and all-type lists, and company or discuss posts only affect the
                // all-type list.
                if (mRequestType == TYPE_TRAVELS ||
                        mRequestType == TYPE_ALL) {
                    refreshPostList(false);
                }
                break;

            case "publishRoadMap":
                if (mRequestType == TYPE_STRATEGY ||
                        mRequestType == TYPE_ALL) {
                    refreshPostList(false);
                }
                break;
            case "publishCompany":
            case "publishDiscuss":
                if (mRequestType == TYPE_ALL) {
                    refreshPostList(false);
                }
                break;
            case "refresh":
            case "refreshUserInfo":
                refreshPostList(false);
                break;
            case "gotoTop":
                if (mIfVisible) {
                    mListView.setSelection(0);
                }
                break;
            case "refreshFirstPage":
                // autoRefresh runs the header animation and onRefreshBegin, whose delayed fetch
                // reloads offset 0.
                if (mIfVisible) {
                    mFlag = true;
                    mStartIdx = 0;
                    mListView.setSelection(0);
                    mPtrLayout.autoRefresh(true);
                }
                break;
            case "webRecover":
                // 网络恢复的时候
                if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                    refreshPostList(true);
                }
                break;
        }
    }

    private void refreshPostList(boolean refresh) {
        // Forces a replace from offset 0 when logged in; otherwise it switches to the
        // not-logged-in screen.
        if (BaseApp.status) {
            mFlag = true;
            mStartIdx = 0;
            getData(refresh);
        } else {
            notLog();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIfVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions equal to or past the data size are the footer row, and clicks on it are
        // ignored.
        if (i < mListViewData.getData().size()) {
            // A ref_pid of "-1" opens the post detail with its own id; any other value opens the
            // trans detail with both the referenced post id and the post's own id.
            if (mListViewData.getData().get(i).getRef_pid().equals("-1")) {
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                intent.putExtra("post_id", mListViewData.getData().get(i).getPId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TransDetailActivity.class);
                intent.putExtra("refPid", mListViewData.getData().get(i).getRef_post().getPId());
                intent.putExtra("pid", mListViewData.getData().get(i).getPId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer row. When every row fits on screen, the footer text
        // is cleared and no further page is requested.
        if (totalItemCount == 0) {
        } else if (visibleItemCount == totalItemCount) {
            mFooterText.setText("");
        } else if (!mLastFlag && !mLoading
                && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (NetworkUtils.isConnected(BaseApp.mContext)) {
                mLoading = true;
                mStartIdx += mOnceNum;
                mFlag = false;
                mFooterText.setText(R.string.loading);
                getData(false);
            } else {
                // Offline scrolling only shows a toast; mStartIdx stays unchanged.
                ToastUtil.getInstance().show(getString(R.string.link_error));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // 出错后点击重新加载操作
                if (BaseApp.status) {
                    // loadDone stopped the spinner and other paths may have swapped the image, so
                    // the animated background is set again before retrying.
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnimation.start();
                    getData(false);
                } else {
                    // 未登录去登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }
}
