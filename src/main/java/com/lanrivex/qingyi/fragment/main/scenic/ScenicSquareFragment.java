/*
 * Builds the scenic-square tab: a pull-to-refresh list whose header holds a suggestion search box
 * with a saved history, followed by theme scenics and location-based nearby scenics, reviews,
 * routes and posts. Setup runs once, and only after the view exists and the tab is visible. It
 * first renders cached JSON from PageCacheManager, then requests theme scenics and starts
 * locating. The nearby requests start only when the SCENIC_LOCATION_SUCCESS event arrives through
 * onEventMainThread. Three loading flags block duplicate requests and are read by checkIfLoadDone,
 * which ends the refresh animation and hides the spinner once all three are clear. The data lists
 * are shared by reference with the adapters, so each update clears and refills them in place
 * before notifying.
 */
package com.lanrivex.qingyi.fragment.main.scenic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.ScenicHomeAdapter;
import com.lanrivex.qingyi.adapter.company.EditSuggestionAdapter;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.bean.scenic.ScenicSquareNearbyContentBean;
import com.lanrivex.qingyi.bean.scenic.ScenicSquareNearbyScenicBean;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeSquareBean;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;
import com.lanrivex.qingyi.fragment.common.BaseMainFragment;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.app.LocationPermissionHelper;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.widget.FlowLayout;
import com.lanrivex.qingyi.widget.InterceptRecyclerView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Location access goes through PermissionsDispatcher. startLocation calls the dispatcher's check
 * method, which runs haveLocation when the permission is granted and otherwise the rationale,
 * denied or never-ask handlers declared at the bottom. onRequestPermissionsResult must forward
 * each result for that routing to happen.
 */
@RuntimePermissions
public class ScenicSquareFragment extends BaseMainFragment {

    /**
     * SharedPreferences key under which the search history is stored as a JSON array of suggestion
     * entries. An empty string means there is no history.
     */
    private static final String SCENIC_SQUARE_SEARCH_HISTORY = "scenicSquareSearchHistory";
    /**
     * Each flag is true while its request is in flight. A second call while the flag is set
     * returns at once, and checkIfLoadDone waits for all three to be false.
     */
    private boolean mThemeScenicLoading = false;
    private boolean mNearbyScenicsLoading = false;
    private boolean mNearbyContentLoading = false;
    private View mRootView;
    private LayoutInflater mInflater;
    private ScenicHomeAdapter mRecyclerViewAdapter;
    private ScenicThemeSquareBean mThemeData;
    /**
     * These lists are the same instances passed to ScenicHomeAdapter in initData, so they must be
     * cleared and refilled, never reassigned.
     */
    private List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> mNearbyScenicData;
    private List<ScenicReviewData.DataBean.ScenicReviewBean> mNearSrList;
    private List<RouteDetailModel.DataBean> mNearRouteList;
    private List<PostInfo.DataEntity> mNearPostList;
    private View mInputLayout;
    private LinearLayout mSearchResultLayout;
    private View mSrLayout;
    private View mRouteLayout;
    private View mPostLayout;
    private View mSearchHistoryLayout;
    private ListView mSearchResultListView;
    private List<EditSuggestionData.DataEntity> mSearchResult;
    private EditSuggestionAdapter mSearchResultAdapter;
    private InterceptRecyclerView mRecyclerView;
    private PtrClassicFrameLayout mPtrLayout;
    private TextView mPtrTv;
    private ImageView mPtrIv;
    private AnimationDrawable mPtrAnim;
    private View mInputClearView;
    private EditText mInputEt;
    /**
     * Last text sent to the suggestion search, used to skip a request when the watcher reports
     * unchanged text.
     */
    private String searchString;
    private FlowLayout mSearchHistoryView;
    private View mNearbyScenicsGap;
    private View mNearbyScenicsLayout;
    /**
     * Kept in insertion order, oldest first, and capped at ten entries by addSearchHistory. The
     * views in mSearchHistoryView are in the reverse order.
     */
    private List<EditSuggestionData.DataEntity> mHistoryList;
    private View mOpenLocationView;
    /**
     * EventBus message string handled in onEventMainThread to start the nearby requests.
     */
    public static final String SCENIC_LOCATION_SUCCESS = "scenicLocationSuccess";
    private SpinKitView mProgressView;
    /**
     * mIfVisible tracks the pager visibility hint, and mHaveInit makes init run its body at most
     * once.
     */
    private boolean mIfVisible = false;
    private boolean mHaveInit = false;


    /**
     * Keeps the root view and the inflater because init may run later from setUserVisibleHint, and
     * setView and the history items inflate with the stored inflater.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_scenic_square, container, false);
        mInflater = inflater;
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init();
    }

    /**
     * The hint can arrive before or after onCreateView. init is attempted only once the root view
     * and inflater exist, and onViewCreated covers the case where the tab was already visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        if (mRootView != null && mInflater != null) {
            init();
        }
    }

    /**
     * Runs setup only when the tab is visible and setup has not yet run. The flag is set before
     * the work, so a reentrant call does nothing.
     */
    private void init() {
        if (!mIfVisible || mHaveInit) {
            return;
        }
        mHaveInit = true;
        initData();
        initView();
    }


    /**
     * Creates empty lists and hands the same instances to both adapters. The theme list is the one
     * stored inside mThemeData, so getThemeScenicsSuccess refills it through getData().
     */
    private void initData() {
        mThemeData = new ScenicThemeSquareBean();
        mThemeData.setData(new ArrayList<ScenicThemeSquareBean.DataBean>());
        mNearbyScenicData = new ArrayList<>();
        mNearSrList = new ArrayList<>();
        mNearRouteList = new ArrayList<>();
        mNearPostList = new ArrayList<>();
        mRecyclerViewAdapter = new ScenicHomeAdapter(getActivity(), mThemeData.getData(), mNearbyScenicData, mNearSrList, mNearRouteList, mNearPostList);

        mHistoryList = new ArrayList<>();
        mSearchResult = new ArrayList<>();
        mSearchResultAdapter = new EditSuggestionAdapter(mSearchResult, getActivity(), true);
    }


    /**
     * The view lookups and loading are posted to mAbLayout, so they run on a later pass of the
     * main message queue, after initHead. The order inside matters: setView needs mRecyclerView,
     * and the loaders need the header views that setView inflates.
     */
    private void initView() {
        initHead(mRootView);
        mAbLayout.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView = (InterceptRecyclerView) mRootView.findViewById(R.id.scenic_square_recyclerview);
                mPtrLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.scenic_square_ptrLayout);
                mProgressView = (SpinKitView) mRootView.findViewById(R.id.scenic_square_progress);

                initPtr();
                setView();
                getSaveDate();
                getThemeScenics();
                startLocation();
            }
        });

    }

    /**
     * The pull header starts with a static image, which onRefreshBegin swaps for an animation and
     * checkIfLoadDone swaps back.
     */
    @SuppressLint("InflateParams")
    private void initPtr() {
        // Both closing animations of the header take 500 ms.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View ptrHead = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrIv = (ImageView) ptrHead.findViewById(R.id.anim_img);
        mPtrTv = (TextView) ptrHead.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        // Horizontal drags don't start a pull, so sideways gestures inside the list keep working.
        mPtrLayout.disableWhenHorizontalMove(true);
        mPtrLayout.setHeaderView(ptrHead);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list cannot scroll further up, that is, when it
                // already shows its first item.
                return !mRecyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(R.string.loading);
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnim.start();

                // A refresh reloads theme scenics and restarts locating. The nearby lists reload
                // only when SCENIC_LOCATION_SUCCESS is posted, so if that event arrives after the
                // theme response, checkIfLoadDone has already closed the header.
                getThemeScenics();
                startLocation();
            }


        });

        // PullRefreshUiHandler updates the same text and image while the header is being pulled.
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv, mPtrIv));

    }


    /**
     * Inflates the search/nearby header and the review, route and post section headers, and hands
     * all four to the adapter through setHeaderViews.
     */
    private void setView() {
        mInputLayout = mInflater.inflate(R.layout.scenic_square_input_layout, null);
        mSearchResultLayout = (LinearLayout) mInputLayout.findViewById(R.id.scenic_square_search_result_layout);
        mSearchResultListView = (ListView) mInputLayout.findViewById(R.id.scenic_square_search_result_list);
        mInputClearView = mInputLayout.findViewById(R.id.scenic_square_search_clear);
        mOpenLocationView = mInputLayout.findViewById(R.id.scenic_square_open_permission);
        mInputEt = (EditText) mInputLayout.findViewById(R.id.scenic_square_search_input);
        mSearchHistoryView = (FlowLayout) mInputLayout.findViewById(R.id.scenic_square_search_history);
        mSearchHistoryLayout = mInputLayout.findViewById(R.id.scenic_square_search_history_layout);

        mNearbyScenicsGap = mInputLayout.findViewById(R.id.scenic_square_nearby_scenics_gap);
        mNearbyScenicsLayout = mInputLayout.findViewById(R.id.scenic_square_nearby_scenics_layout);
        mSrLayout = mInflater.inflate(R.layout.scenic_square_scenic_review_layout, null);
        mRouteLayout = mInflater.inflate(R.layout.scenic_square_route_layout, null);
        mPostLayout = mInflater.inflate(R.layout.scenic_square_post_layout, null);

        // The cursor stays hidden until the field gains focus. The focus listener then shows it,
        // and hides it again when focus leaves.
        mInputEt.setCursorVisible(false);
        mInputEt.setFocusable(true);
        mInputEt.setFocusableInTouchMode(true);
        mInputEt.requestFocus();
        mInputEt.clearFocus();
        mInputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mInputEt.setCursorVisible(hasFocus);
            }
        });

        mRecyclerViewAdapter.setHeaderViews(mInputLayout, mSrLayout, mRouteLayout, mPostLayout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change posts pagerLeft while this tab is visible and
                // MainActivity is not in full-screen mode.
                if (!MainActivity.fullScreenMode) {
                    if (mIfVisible) {
                        EventBus.getDefault().post("pagerLeft");
                    }
                }
            }
        });

        // The three click targets registered here are dispatched in onClick by view id.
        mInputLayout.findViewById(R.id.scenic_square_search_history_clear).setOnClickListener(this);
        mInputClearView.setOnClickListener(this);
        mOpenLocationView.setOnClickListener(this);
        mSearchResultListView.setAdapter(mSearchResultAdapter);
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the chosen scenic, records it in history, then empties the box. The catch
                // also covers a position that no longer fits mSearchResult after the list was
                // refilled.
                try {
                    Intent intent = new Intent(getContext(), ScenicActivity.class);
                    intent.putExtra("scenic_id", mSearchResult.get(position).getId());
                    startActivity(intent);
                    addSearchHistory(mSearchResult.get(position));
                    clearInputAndResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mInputEt.addTextChangedListener(new AfterTextWatcher(mInputEt, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String string) {
                // Empty text hides the clear button and the result list. A change to empty still
                // sends a suggestion request, because only equality with searchString is checked.
                if (string.length() == 0) {
                    mInputClearView.setVisibility(View.GONE);
                    mSearchResultLayout.setVisibility(View.GONE);
                } else {
                    mInputClearView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.equals(searchString, string)) {
                    searchString = string;
                    sslSearch(string);
                }
            }
        }));

        setHistory();
    }

    /**
     * Restores the saved history. Each entry is inserted at the top of the flow layout, so the
     * last saved entry ends up first: a saved [A, B, C] shows C, B, A.
     */
    private void setHistory() {
        String historyData = BaseApp.mStateSp.getString(SCENIC_SQUARE_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(historyData)) {
            mHistoryList = JSON.parseArray(historyData, EditSuggestionData.DataEntity.class);
            for (int i = 0; i < mHistoryList.size(); i++) {
                addHistoryItem(mHistoryList.get(i));
            }
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replays the cached theme and nearby-scenic responses with the save flag off, so bad cache
     * data shows no toast. The spinner shown here is hidden by checkIfLoadDone once the live
     * requests settle.
     */
    private void getSaveDate() {
        String scenicData = PageCacheManager.getCommonModel().getCurrentThemeScenic();
        if (!TextUtils.isEmpty(scenicData)) {
            getThemeScenicsSuccess(false, scenicData);
            mProgressView.setVisibility(View.VISIBLE);
        }
        String nearScenicData = PageCacheManager.getCommonModel().getNearbyScenic();
        if (!TextUtils.isEmpty(nearScenicData)) {
            getNearbyScenicsSuccess(false, nearScenicData);
        }
        String nearContentData = PageCacheManager.getCommonModel().getNearbyContent();
        if (!TextUtils.isEmpty(nearContentData)) {
            getNearByContentSuccess(nearContentData);
        }
    }

    /**
     * Without a network connection it shows a toast and returns, so neither locating nor the
     * nearby requests start. Before Android M, location permission is granted at install, so
     * locating starts directly. From M on, the dispatcher checks the permission and may request it
     * first.
     */
    private void startLocation() {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.link_error));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScenicSquareFragmentPermissionsDispatcher
                    .haveLocationWithCheck(ScenicSquareFragment.this);
        } else {
            LocationPermissionHelper.startLocating();
        }
    }

    /**
     * Single-flight theme request. Both callbacks clear the flag and call checkIfLoadDone. A null
     * canceller means no request was started, so the flag is cleared right away instead of staying
     * set.
     */
    private void getThemeScenics() {
        if (mThemeScenicLoading) {
            return;
        }
        mThemeScenicLoading = true;
        // httpCanceler is assigned by every loader and by the search, so it holds only the most
        // recently started request's handle.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.app-server.example/scenic/get_theme_scenics", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                getThemeScenicsSuccess(true, response);
                mThemeScenicLoading = false;
                checkIfLoadDone();
            }

            @Override
            public void onFailure() {
                mThemeScenicLoading = false;
                checkIfLoadDone();
                ToastUtil.getInstance().showRequestFailed(getContext());
            }
        }));
        if (httpCanceler == null) {
            mThemeScenicLoading = false;
            checkIfLoadDone();
        }

    }

    /**
     * iSave separates live responses, which toast on failure, from cached replays, which stay
     * silent. A response is cached only when it differs from the stored string, so replays never
     * rewrite the cache.
     */
    private void getThemeScenicsSuccess(boolean iSave, String response) {
        try {
            ScenicThemeModel data = JSONObject.parseObject(response, ScenicThemeModel.class);
            if (data == null || data.getStatus() != 1 || data.getData() == null || data.getData().getScenics() == null) {
                if (iSave) {
                    ToastUtil.getInstance().showRequestFailed(getActivity());
                }
                return;
            }
            if (!TextUtils.equals(PageCacheManager.getCommonModel().getCurrentThemeScenic(), response)) {
                PageCacheManager.getCommonModel().setCurrentThemeScenic(response);
                PageCacheManager.updateCommonModel(new String[]{"currentThemeScenic"});
            }
            // Rebuilds the adapter's theme list in place, one DataBean per theme, copying its
            // theme and scenics. Index i addresses the entry just added, because the list was
            // cleared first.
            mThemeData.getData().clear();
            for (int i = 0; i < data.getData().getScenics().size(); i++) {
                mThemeData.getData().add(new ScenicThemeSquareBean.DataBean());
                mThemeData.getData().get(i).setTheme(data.getData().getScenics().get(i).getTheme());
                mThemeData.getData().get(i).setScenics(data.getData().getScenics().get(i).getScenics());
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            if (iSave) {
                ToastUtil.getInstance().showRequestFailed(getActivity());
            }
        }

    }

    /**
     * Same single-flight pattern as getThemeScenics, with the last-known coordinates from
     * LocationPermissionHelper in the query. On failure, or when no request starts,
     * checkScenicsIfHide hides the section if nothing was ever loaded.
     */
    private void getNearbyScenics() {
        if (mNearbyScenicsLoading) {
            return;
        }
        mNearbyScenicsLoading = true;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.app-server.example/scenic/get_nearby_scenics_by_location"
                + "?longitude=" + LocationPermissionHelper.longitude
                + "&latitude=" + LocationPermissionHelper.latitude, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                getNearbyScenicsSuccess(true, response);
                mNearbyScenicsLoading = false;
                checkIfLoadDone();
            }

            @Override
            public void onFailure() {
                mNearbyScenicsLoading = false;
                checkScenicsIfHide();
                checkIfLoadDone();
                ToastUtil.getInstance().showRequestFailed(getContext());
            }
        }));
        if (httpCanceler == null) {
            mNearbyScenicsLoading = false;
            checkScenicsIfHide();
            checkIfLoadDone();
        }
    }

    /**
     * A null parse result throws inside the try and is reported like any parse error. Status 1
     * with an empty list returns quietly and leaves the previous nearby scenics in place.
     */
    private void getNearbyScenicsSuccess(boolean isSave, String response) {
        try {
            ScenicSquareNearbyScenicBean data = JSONObject.parseObject(response, ScenicSquareNearbyScenicBean.class);
            if (data.getStatus() != 1 || data.getData() == null || data.getData().size() == 0) {
                if (isSave) {
                    if (data.getStatus() != 1) {
                        ToastUtil.getInstance().showRequestFailed(getContext());
                    }
                }
                return;
            }
            if (!TextUtils.equals(PageCacheManager.getCommonModel().getNearbyScenic(), response)) {
                PageCacheManager.getCommonModel().setNearbyScenic(response);
                PageCacheManager.updateCommonModel(new String[]{"nearbyScenic"});
            }
            // The converted beans replace the list's contents in place, and the section and its
            // gap are shown before the adapter is notified.
            mNearbyScenicData.clear();
            mNearbyScenicData.addAll(FeedDataUtils.toScenicBeans(data.getData()));

            mNearbyScenicsLayout.setVisibility(View.VISIBLE);
            mNearbyScenicsGap.setVisibility(View.VISIBLE);
            mRecyclerViewAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            if (isSave) {
                ToastUtil.getInstance().showRequestFailed(getContext());
            }
        } finally {
            // Runs on every path, including the early return, so an empty list always ends with
            // the section hidden.
            checkScenicsIfHide();
        }
    }

    /**
     * Hides the nearby section and its gap only while no nearby scenic has been loaded; a
     * non-empty list leaves visibility unchanged. Exceptions are printed and ignored.
     */
    private void checkScenicsIfHide() {
        try {
            if (mNearbyScenicData.size() == 0) {
                mNearbyScenicsLayout.setVisibility(View.GONE);
                mNearbyScenicsGap.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-flight pattern, for the reviews, routes and posts near the current coordinates.
     */
    private void getNearByContent() {
        if (mNearbyContentLoading) {
            return;
        }
        mNearbyContentLoading = true;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.app-server.example/scenic/get_contents_of_nearby_scenics_by_location"
                + "?longitude=" + LocationPermissionHelper.longitude
                + "&latitude=" + LocationPermissionHelper.latitude, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                getNearByContentSuccess(response);
                mNearbyContentLoading = false;
                checkIfLoadDone();
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestFailed(getContext());
                mNearbyContentLoading = false;
                checkIfLoadDone();
            }
        }));
        if (httpCanceler == null) {
            mNearbyContentLoading = false;
            checkIfLoadDone();
        }

    }

    /**
     * 类型：0帖子，7行程，8点评
     */
    private void getNearByContentSuccess(String response) {
        // Unlike the other two parsers it has no save flag, so a cached response with a bad status
        // also shows a toast. Each group's list JSON is parsed separately, so a parse error
        // affects only that group.
        try {
            ScenicSquareNearbyContentBean data = JSONObject.parseObject(response, ScenicSquareNearbyContentBean.class);
            if (data.getStatus() != 1 || data.getData() == null || data.getData().size() == 0) {
                if (data.getStatus() != 1) {
                    ToastUtil.getInstance().showRequestFailed(getContext());
                }
                return;
            }
            // One flag per kind; a kind's list is replaced only when its group has items. If a
            // type appears twice, the later group decides its flag.
            boolean havePost = false;
            boolean haveRoute = false;
            boolean haveSr = false;
            for (int i = 0; i < data.getData().size(); i++) {
                // Type values other than the three handled fall through with no effect.
                switch (data.getData().get(i).getType()) {
                    case "0":
                        try {
                            List<PostInfo.DataEntity> postList = JSONObject.parseArray(data.getData().get(i).getList(),
                                    PostInfo.DataEntity.class);
                            havePost = postList != null && postList.size() != 0;
                            if (havePost) {
                                mNearPostList.clear();
                                mNearPostList.addAll(postList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            havePost = false;
                        }
                        break;
                    case "8":
                        try {
                            List<ScenicReviewData.DataBean.ScenicReviewBean> srList = JSONObject.parseArray(data.getData().get(i).getList(),
                                    ScenicReviewData.DataBean.ScenicReviewBean.class);
                            haveSr = srList != null && srList.size() != 0;
                            if (haveSr) {
                                mNearSrList.clear();
                                mNearSrList.addAll(srList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            haveSr = false;
                        }
                        break;
                    case "7":
                        try {
                            List<RouteDetailModel.DataBean> routeList = JSONObject.parseArray(data.getData().get(i).getList(), RouteDetailModel.DataBean.class);
                            haveRoute = routeList != null && routeList.size() != 0;
                            if (haveRoute) {
                                mNearRouteList.clear();
                                mNearRouteList.addAll(routeList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            haveRoute = false;
                        }
                        break;
                }
            }
            // The lists change only when at least one kind had items: kinds without items are
            // emptied and the response is cached. For example, three posts plus an empty review
            // group replace the posts with those three and clear the reviews and routes. If no
            // kind had items, all three lists keep their previous contents and nothing is cached.
            if (havePost || haveSr || haveRoute) {
                if (!havePost) {
                    mNearPostList.clear();
                }
                if (!haveSr) {
                    mNearSrList.clear();
                }
                if (!haveRoute) {
                    mNearRouteList.clear();
                }
                if (!TextUtils.equals(PageCacheManager.getCommonModel().getNearbyContent(), response)) {
                    PageCacheManager.getCommonModel().setNearbyContent(response);
                    PageCacheManager.updateCommonModel(new String[]{"nearbyContent"});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showRequestFailed(getContext());
        } finally {
            // The adapter is notified on every path, including early returns and errors.
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after each request settles, and proceeds only once all three flags are false. For
     * example, if the theme finishes while nearby content is still loading, it returns; the later
     * content callback then finishes the refresh.
     */
    private void checkIfLoadDone() {
        if (mThemeScenicLoading || mNearbyScenicsLoading || mNearbyContentLoading) {
            return;
        }
        // Closes the pull header, stops the animation, restores the static image, shows the list
        // and hides the spinner. Any exception here is printed and ignored.
        try {
            mPtrLayout.refreshComplete();
            mPtrTv.setText(R.string.refresh_success);
            if (mPtrAnim != null) {
                mPtrAnim.stop();
            }
            mPtrLayout.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Handles app-wide EventBus strings on the main thread after the base class. Unknown messages
     * are ignored, and exceptions are printed.
     */
    @Override
    public void onEventMainThread(String msg) {
        super.onEventMainThread(msg);
        try {
            switch (msg) {
                case "gotoTop":
                    // Scroll-to-top applies only while this tab is visible.
                    if (mIfVisible) {
                        mRecyclerView.scrollToPosition(0);
                    }
                    break;
                case "scenicTab":
                    EventBus.getDefault().post("pagerLeft");
                    break;
                case "refreshScenicSquare":
                    // Requires a visible, attached fragment. autoRefresh then drives the same
                    // onRefreshBegin path as a manual pull.
                    if (!mIfVisible || !isAdded()) {
                        return;
                    }
                    mRecyclerView.scrollToPosition(0);
                    mPtrLayout.autoRefresh();
                    break;
                case SCENIC_LOCATION_SUCCESS:
                    // Skipped until setup has run, since the lists and views used by the nearby
                    // loaders are created in init. The open-permission button is hidden because
                    // locating has succeeded.
                    if (mHaveInit) {
                        mOpenLocationView.setVisibility(View.GONE);
                        getNearbyScenics();
                        getNearByContent();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Handles clicks for the three views registered in setView; other ids are left to the base
     * class call.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.scenic_square_search_history_clear:
                clearSearchHistory();
                break;
            case R.id.scenic_square_search_clear:
                clearInputAndResult();
                break;
            case R.id.scenic_square_open_permission:
                // The open-permission button opens this app's system settings page, where location
                // can be granted.
                startActivity(AppUtil.getAppSettingsIntent(getContext()));
                break;
            default:
                break;
        }
    }


    /**
     * Used after a result is chosen and by the clear button. It hides the result list and clear
     * button directly, without waiting for a suggestion response.
     */
    private void clearInputAndResult() {
        mInputEt.setText("");
        mSearchResultLayout.setVisibility(View.GONE);
        mInputClearView.setVisibility(View.GONE);
    }

    /**
     * 逐字联想
     */
    private void sslSearch(String string) {

        // Requests up to ten suggestions of type 1 for the URL-encoded text. Earlier requests are
        // not cancelled, so results are applied in the order the responses arrive. On status 1 the
        // list is refilled in place, shown only when non-empty, and scrolled back to its first
        // row. Other statuses change nothing.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.app-server.example/search/suggestion"
                + "?keyword=" + StringUtils.urlEncode(string)
                + "&size=10"
                + "&type=1", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    EditSuggestionData search = JSONObject.parseObject(response, EditSuggestionData.class);
                    if (search.getStatus() == 1) {
                        mSearchResult.clear();
                        mSearchResult.addAll(search.getData());
                        if (mSearchResult.size() == 0) {
                            mSearchResultLayout.setVisibility(View.GONE);
                        } else {
                            mSearchResultLayout.setVisibility(View.VISIBLE);
                        }
                        mSearchResultAdapter.notifyDataSetChanged();
                        mSearchResultListView.setSelection(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestFailed(getContext());
                }

            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestFailed(getContext());
            }
        }));
    }

    /**
     * 添加历史搜索记录
     */
    private void addSearchHistory(EditSuggestionData.DataEntity historyItem) {
        // Entries are matched by ch_name, so a repeated name is ignored even if its id differs. At
        // ten entries the oldest list entry is dropped; because views are inserted at index 0, the
        // oldest view is the last one, at index 9. For example, a list A..J shows J..A, and adding
        // K drops A from both. The whole list is saved after each addition.
        for (int i = 0; i < mHistoryList.size(); i++) {
            if (TextUtils.equals(mHistoryList.get(i).getCh_name(), historyItem.getCh_name())) {
                return;
            }
        }
        if (mHistoryList.size() == 10) {
            mHistoryList.remove(0);
            mSearchHistoryView.removeViewAt(9);
        }
        mHistoryList.add(historyItem);
        BaseApp.mStateSp.edit().putString(SCENIC_SQUARE_SEARCH_HISTORY, JSONArray.toJSONString(mHistoryList)).apply();
        //添加view
        addHistoryItem(historyItem);
        mSearchHistoryLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Inflates one history chip and places it first. Clicking removes its view and list entry,
     * then re-adds it through addSearchHistory, which moves it to the newest position and saves
     * the list, before opening the scenic.
     */
    private void addHistoryItem(final EditSuggestionData.DataEntity addItem) {
        final View view = mInflater.inflate(R.layout.search_history_item, null);
        TextView tv = (TextView) view.findViewById(R.id.search_history_tv);
        tv.setText(addItem.getCh_name());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchHistoryView.removeView(view);
                for (int i = 0; i < mHistoryList.size(); i++) {
                    if (TextUtils.equals(mHistoryList.get(i).getCh_name(), addItem.getCh_name())) {
                        mHistoryList.remove(i);
                        break;
                    }
                }
                addSearchHistory(addItem);
                Intent intent = new Intent(getContext(), ScenicActivity.class);
                intent.putExtra("scenic_id", addItem.getId());
                startActivity(intent);
            }
        });
        mSearchHistoryView.addView(view, 0);
    }


    /**
     * 清楚搜索历史记录
     */
    private void clearSearchHistory() {
        // Empties the views, the list and the stored value. The empty string makes setHistory
        // restore nothing next time.
        mSearchHistoryView.removeAllViews();
        mHistoryList.clear();
        mSearchHistoryLayout.setVisibility(View.GONE);
        BaseApp.mStateSp.edit().putString(SCENIC_SQUARE_SEARCH_HISTORY, "").apply();
    }


    /**
     * 权限管理
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to the dispatcher, which calls haveLocation, onLocationDenied or
        // onLocationNeverAskAgain.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScenicSquareFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

    /**
     * Runs only when the location permission is held; the dispatcher calls it from startLocation's
     * check.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    void haveLocation() {
        LocationPermissionHelper.startLocating();
    }

    /**
     * Shown before a repeated request. The dialog must eventually call proceed, or the system
     * prompt never appears.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    void showRationaleForLocation(final PermissionRequest request) {
        showNoteBeforeRequestPermission(request);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    void onLocationDenied() {
        showNoPermissionNote();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    void onLocationNeverAskAgain() {
        showNoPermissionNote();
    }

    /**
     * Calls proceed from the dismiss listener, so either button (both cancel the dialog) and any
     * other dismissal lead to the system permission prompt.
     */
    private void showNoteBeforeRequestPermission(final PermissionRequest request) {
        final AttentionDialog attentionDialog = new AttentionDialog(getContext());
        attentionDialog.configureSingleButton();
        attentionDialog.setButtonTexts("知道了", "");
        attentionDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                request.proceed();
            }
        });
        attentionDialog.showWithCallbacks("本应用将获取你的地理位置，推荐周边旅行地和内容。\n\n请在可能出现的提示框内选择允许。", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
            }
        });

    }

    /**
     * Resets LocationPermissionHelper.permissionDenied, reveals the nearby section with the
     * open-permission button, and explains in a toast how to enable location.
     */
    private void showNoPermissionNote() {
        LocationPermissionHelper.permissionDenied = false;
        mNearbyScenicsLayout.setVisibility(View.VISIBLE);
        mNearbyScenicsGap.setVisibility(View.VISIBLE);
        mOpenLocationView.setVisibility(View.VISIBLE);
        ToastUtil.getInstance().showMessage("本应用需要获取你的地理位置，推荐附近的旅行地、攻略、点评、行程。\n\n点击黄色“去开启位置权限”转到设置中开启。", true);
    }


}
