/*
 * Shows one paged, pull-to-refreshable list of either travel friends or companies, with the open
 * type passed in the arguments choosing the adapter, the request URL and the empty-state texts.
 * Pages of mOnceNum rows are requested at offset mStartIdx. Each success handler either replaces
 * the list (refresh, mFlag true) or appends to it (paging, mFlag false) and then updates the
 * footer and loading views through loadDone. A placeholder list header, sized by the host through
 * setListHeaderHeight, sits above the rows, and every scroll is forwarded to the attached activity
 * together with mPosition. For COMPANY_PERSONAL_FM the first page is cached through a_2 and shown
 * before the network load, and string events from onEvent can trigger reloads.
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
import com.lanrivex.qingyi.a.b.b;
import com.lanrivex.qingyi.a.k.h;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.b.e;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.bean.other.TravelFriendsData;
import com.lanrivex.qingyi.c.f;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.a.a_2;
import com.lanrivex.qingyi.utils.c.d;
import com.lanrivex.qingyi.utils.c.g;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.m;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class TFCompanyPageFragment extends ScrollHeadFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, f {

    /**
     * mFlag true makes the next response replace the list, false makes it append; mLoading blocks
     * a second scroll-triggered request while one is running; mLastFlag stops paging once an
     * appended page came back empty; mIfVisible mirrors the last user-visible hint.
     */
    private boolean mFlag = true, mLoading = false, mLastFlag = false, mIfVisible = false;
    /**
     * mStartIdx is the startidx sent to the server and grows by mOnceNum after each accepted page;
     * mHeadHeight is the placeholder header height, kept across saved state; mPosition is passed
     * back with every forwarded scroll.
     */
    private int mStartIdx = 0, mOnceNum = 20, mOpenType, mHeadHeight = 0, mPosition;

    private String mId;
    private View rootView, mFillView, mListHeader;

    private PtrClassicFrameLayout mPtrLayout;
    private ListView mListView;
    private h mTravelFriendsAdapter;
    private com.lanrivex.qingyi.a.c.f mCompanyAdapter;
    private TravelFriendsData mTravelFriendsData;
    private TextView mFooterTv, mLoadingTv, mGotoCsTv, mPtrText;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg, mPtrImg;
    private AnimationDrawable mLoadAnim, mPtrAnim;
    private ViewStub mLoadingVs;
    private LayoutInflater mInflater;
    private CompanySquareData mCompanyListData;
    private SpinKitView mProgressView;
    private f mScrollListener;

    /**
     * Values for the OPEN_TYPE argument; initView builds a list only for these four, and 2, 3 and
     * 4 all share the company adapter.
     */
    public static final int TRAVEL_FRIEND = 1, COMPANY_SCENIC = 2, COMPANY_PERSONAL = 3,
            COMPANY_PERSONAL_FM = 4;
    private static final String POSITION="position", OPEN_TYPE = "openType", SID = "sid",
            HEADER_HEIGHT = "headerHeight";

    /**
     * Arguments are the only input read by initData, so instances must be created here; param is
     * stored under SID and becomes mId.
     */
    public static TFCompanyPageFragment getInstances(int position, int type, String param) {
        TFCompanyPageFragment fragment = new TFCompanyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        bundle.putInt(OPEN_TYPE, type);
        bundle.putString(SID, param);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement f, the cast fails, the error is printed,
            // mScrollListener stays null and onScroll skips forwarding.
            mScrollListener = (f) activity;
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
        // Zero means the host has not given a header height yet, so the placeholder keeps its
        // layout size.
        if (mHeadHeight != 0) {
            setHeader(mHeadHeight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_travel_friends, container, false);
        mInflater = inflater;
        // Order matters: initData sets mOpenType, which initView needs to create the adapter and
        // data list; getSaveData fills that list; firstLoadData may then show the progress view
        // over the cached rows.
        initData();
        initView();
        getSaveData();
        firstLoadData();
        // Restored after the views are built; the stored height is applied in onResume.
        if (savedInstanceState != null) {
            mHeadHeight = savedInstanceState.getInt(HEADER_HEIGHT);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        // The hint can arrive before onCreateView, when no views exist yet; in that case loading
        // waits until onCreateView calls firstLoadData itself.
        if (rootView != null && mInflater != null) {
            firstLoadData();
        }
    }

    private void initData(){
        // Precondition: the arguments bundle must be set, otherwise getArguments returns null and
        // this throws.
        mId = getArguments().getString(SID);
        mOpenType = getArguments().getInt(OPEN_TYPE);
        mPosition = getArguments().getInt(POSITION);
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_tf_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_tf_listView);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_tf_progress);
        View view = mInflater.inflate(R.layout.list_footer_layout, null);

        //listView的footer
        mFooterTv = (TextView) view.findViewById(R.id.footer_fm_list_text);
        // The stub is inflated right away so its children can be looked up by id on the footer
        // view below.
        mLoadingVs = (ViewStub) view.findViewById(R.id.viewStub_footer_loading);
        mLoadingVs.inflate();

        //初始化ViewStub
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) view.findViewById(R.id.loading_text);
        mGotoCsTv = (TextView) view.findViewById(R.id.loading_jump_btn);
        mFillView = view.findViewById(R.id.footer_fm_list_fill);

        mGotoCsTv.setText(BaseApp.mContext.getString(R.string.company_square));

        mLoadingLayout.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mGotoCsTv.setOnClickListener(this);
        mListView.addFooterView(view);

        // The placeholder takes list position 0, so row i of the data list sits at list position i
        // + 1; item clicks and adjustScroll both rely on this offset.
        mListHeader = mInflater.inflate(R.layout.header_placeholder, null);
        mListView.addHeaderView(mListHeader);

        //加载动画
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText(R.string.loading);
        mFooterTv.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        // Travel friends use their own data holder and adapter, and only this adapter gets the
        // follow-toggle callback.
        if (mOpenType == TRAVEL_FRIEND) {
            mTravelFriendsData = new TravelFriendsData();
            mTravelFriendsData.setData(new ArrayList<TravelFriendsData.DataEntity>());
            mTravelFriendsAdapter = new h(mTravelFriendsData.getData(), getActivity());
            mTravelFriendsAdapter.a(new ChangeAttention());
            mTravelFriendsAdapter.a(new MeasuredListViewHeight());
            mListView.setAdapter(mTravelFriendsAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder and positions past the data size belong to the
                    // footer; with 3 rows, positions 1 to 3 open rows 0 to 2 and position 4 is
                    // ignored.
                    if (position != 0 && mTravelFriendsData.getData().size() != 0
                            && position <= mTravelFriendsData.getData().size()) {
                        Intent intent = new Intent(getActivity(), PersonalActivity.class);
                        intent.putExtra("user_id", mTravelFriendsData.getData().get(position - 1).getUid());
                        intent.putExtra("userName", mTravelFriendsData.getData().get(position - 1).getName());
                        startActivity(intent);
                    }
                }
            });
            mListView.setBackgroundColor(BaseApp.mContext.getResources().getColor(R.color.white));
            mListView.setPadding(0, 0, 0, 0);
        } else if (mOpenType == COMPANY_SCENIC || mOpenType == COMPANY_PERSONAL ||
                mOpenType == COMPANY_PERSONAL_FM) {
            mCompanyListData = new CompanySquareData();
            mCompanyListData.setData(new ArrayList<CompanyDetailData.DataEntity>());
            mCompanyAdapter = new com.lanrivex.qingyi.a.c.f(mCompanyListData.getData(),
                    getActivity(), mOpenType);

            mCompanyAdapter.a(new MeasuredListViewHeight());
            mListView.setAdapter(mCompanyAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same header and footer bounds as the travel-friends list, here opening the
                    // company detail for row position - 1.
                    if (position != 0 && mCompanyListData.getData().size() != 0 &&
                            position <= mCompanyListData.getData().size()) {
                        Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                        intent.putExtra("companyId",
                                mCompanyListData.getData().get(position - 1).getCompany_id());
                        startActivity(intent);
                    }
                }
            });
        }

        // Posted so it runs after layout, when rootView has a measured height; the loading stub is
        // then made as tall as the root minus d.a(getActivity(), 137).
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        mLoadingVs.getLayoutParams();
                params.height = rootView.getMeasuredHeight() -
                        d.a(getActivity(), 137);
                mLoadingVs.setLayoutParams(params);
            }
        });

        initPtr();
    }

    private void initPtr() {
        // Both close animations take 500 ms.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        mPtrImg = (ImageView) mListHeader.findViewById(R.id.anim_img);
        mPtrText = (TextView) mListHeader.findViewById(R.id.up_load_text);

        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        // The refresh layout gets an empty header view; the visible refresh image and text are the
        // ones inside the list's placeholder header.
        mPtrLayout.setHeaderView(mInflater.inflate(R.layout.ptr_empty_layout, null));
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // && binds tighter than ||, so refresh is allowed when the list has no children,
                // or when position 0 is the first visible one and its top sits exactly at 0.
                return mListView.getChildCount() == 0 || mListView.getChildCount() > 0 &&
                        mListView.getFirstVisiblePosition() == 0 &&
                        mListView.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrText.setText(R.string.loading);
                //刷新时把加载数去掉
                mLoadingLayout.setVisibility(View.GONE);

                // The static image is swapped for the animation drawable here, and loadDone swaps
                // it back.
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mLoadingTv.setText(R.string.loading);
                mPtrAnim.start();
                // A pull always reloads from offset 0 and replaces the current rows.
                initFlag();
                getData();
            }
        });

        mPtrLayout.addPtrUIHandler(new com.lanrivex.qingyi.c.d(mPtrText, mPtrImg));
    }

    /**
     * Resets paging so the next response replaces the list from offset 0 and scroll paging is
     * allowed again.
     */
    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    private void getSaveData() {
        // Runs only when BaseApp.status is true and the type is COMPANY_PERSONAL_FM; a cached
        // reply that fails to parse, or has another status or no rows, leaves the list empty.
        if (BaseApp.status && mOpenType == COMPANY_PERSONAL_FM) {
            String saveData = a_2.c().getSelfPageCompany();
            if (!TextUtils.isEmpty(saveData)) {
                try {
                    CompanySquareData data = JSONObject.parseObject(saveData, CompanySquareData.class);
                    if (data != null && data.getStatus() == 1 && data.getData().size() != 0) {
                        mCompanyListData.getData().addAll(data.getData());
                        mCompanyAdapter.notifyDataSetChanged();
                        mLoadingLayout.setVisibility(View.GONE);
                        mFooterTv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set once the first load has started, so the calls from onCreateView and setUserVisibleHint
     * give at most one initial load per instance.
     */
    private boolean firstLoad = false;

    private void firstLoadData() {
        if (!firstLoad) {
            if (mIfVisible) {
                firstLoad = true;
                // COMPANY_PERSONAL_FM loads only when BaseApp.status is true; its two branches
                // differ only in showing mProgressView when cached rows are already on screen.
                // Other types load as soon as the page is visible.
                if (mOpenType == COMPANY_PERSONAL_FM) {
                    if (BaseApp.status) {
                        if (mCompanyListData.getData().size() == 0) {
                            initFlag();
                            getData();
                        } else {
                            mProgressView.setVisibility(View.VISIBLE);
                            initFlag();
                            getData();
                        }
                    }
                } else {
                    initFlag();
                    getData();
                }
            }
        }
    }

    private void getData() {
        // Undoes the note background, jump button and text size that setLoadingView may have set
        // for the empty company state.
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mGotoCsTv.setVisibility(View.GONE);
        mLoadingTv.setTextSize(16);

        // Set before the request; cleared by loadDone or by the early returns in the success
        // handlers.
        mLoading = true;
        // When m.a().a returns false no request is sent and loadFail runs at once.
        if (!m.a().a(BaseApp.mContext)) {
            loadFail();
        } else {
            // When BaseApp.status is true and no id was passed, the current user's id is used; the
            // travel-friends request ignores this and sends mId.
            String sid = mId;
            if (BaseApp.status) {
                if (TextUtils.isEmpty(mId)) {
                    sid = BaseApp.mUserInfo.getData().getId();
                }
            }
            if (mOpenType == TRAVEL_FRIEND) {
                getTravelFriends();
            } else if (mOpenType == COMPANY_SCENIC) {
                getCompanyList(sid, 2);
            } else if (mOpenType == COMPANY_PERSONAL || mOpenType == COMPANY_PERSONAL_FM) {
                getCompanyList(sid, 1);
            }
        }
    }

    private void getTravelFriends() {
        // Query carries startidx, num (mOnceNum), sid and os; both callbacks run the shared
        // success or failure handling.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(
                HttpUrl.FAMILIAR_SCENIC_USER + "?startidx=" + mStartIdx +
                        "&num=" + mOnceNum + "&sid=" + mId + "&os=android",
                new com.lanrivex.qingyi.quarantine.http.d() {
                    @Override
                    public void onSuccess(String json) {
                        getTravelFriendsSuccess(json);
                    }

                    @Override
                    public void onFailure() {
                        loadFail();
                    }
                }
        ));
    }

    private void getTravelFriendsSuccess(String json) {
        // When this check is true the response is dropped: only mLoading is cleared and the views
        // are left as they are.
        if (com.lanrivex.qingyi.utils.b.a_2.a(json)){
            mLoading = false;
            return;
        }
        try {
            TravelFriendsData data = JSONObject.parseObject(json, TravelFriendsData.class);
            if ("1".equals(data.getStatus())) {
                // An empty page while appending marks the end, so onScroll stops paging and the
                // footer reads no_more; while refreshing, the old rows are cleared instead.
                if (data.getData() == null || data.getData().size() == 0) {
                    if (!mFlag) {
                        mFooterTv.setText(R.string.no_more);
                        mLastFlag = true;
                    } else {
                        mTravelFriendsData.getData().clear();
                        mTravelFriendsData.getData().addAll(data.getData());
                        mTravelFriendsAdapter.notifyDataSetChanged();
                        // The offset advances by one page after each accepted reply, for example
                        // 0, then 20, then 40.
                        mStartIdx += mOnceNum;
                    }
                } else {
                    // On refresh the old rows are dropped first, so the list holds only the new
                    // page.
                    if (mFlag) {
                        mTravelFriendsData.getData().clear();
                    }
                    mTravelFriendsData.getData().addAll(data.getData());
                    mTravelFriendsAdapter.notifyDataSetChanged();
                    mStartIdx += mOnceNum;
                }

                // An empty list after this reply shows the empty image and text in the loading
                // layout and hides the footer.
                if (mTravelFriendsData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    if (mOpenType == COMPANY_PERSONAL || mOpenType == COMPANY_PERSONAL_FM) {
                        mLoadingTv.setText(R.string.not_edit);
                    } else {
                        mLoadingTv.setText(R.string.nothing);
                    }
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mFooterTv.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mFooterTv.setVisibility(View.VISIBLE);
                }
                // Success is reported after the list and footer views are settled, which also
                // stops the pull-to-refresh animation.
                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void getCompanyList(String sid, int type) {
        // sid is appended straight after HttpUrl.COMPANY_LIST, followed by startidx, num and
        // object_type, where getData passes 2 for COMPANY_SCENIC and 1 for the two personal types.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(
                HttpUrl.COMPANY_LIST + sid + "&startidx=" + mStartIdx +
                        "&num=" + mOnceNum + "&object_type=" + type,
                new com.lanrivex.qingyi.quarantine.http.d() {
                    @Override
                    public void onSuccess(String json) {
                        getCompanyListSuccess(json);
                    }

                    @Override
                    public void onFailure() {
                        loadFail();
                    }
                }
        ));
    }

    private void getCompanyListSuccess(String json) {
        if (com.lanrivex.qingyi.utils.b.a_2.a(json)) {
            mLoading = false;
            return;
        }
        try {
            CompanySquareData data = JSONObject.parseObject(json, CompanySquareData.class);
            if (data.getStatus() == 1) {
                // Called before the offset moves, so savePage still sees 0 for the first page.
                savePage(json);
                // Same replace, append and end-of-data rules as the travel-friends reply, here on
                // the company list.
                if (data.getData() == null || data.getData().size() == 0) {
                    if (!mFlag) {
                        mFooterTv.setText(R.string.no_more);
                        mLastFlag = true;
                    } else {
                        mCompanyListData.getData().clear();
                        mCompanyListData.getData().addAll(data.getData());
                        mCompanyAdapter.notifyDataSetChanged();
                        mStartIdx += mOnceNum;
                    }
                } else {
                    if (mFlag) {
                        mCompanyListData.getData().clear();
                    }
                    mCompanyListData.getData().addAll(data.getData());
                    mCompanyAdapter.notifyDataSetChanged();
                    mStartIdx += mOnceNum;
                }
                setLoadingView();
                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void savePage(String json) {
        // Stores only a first-page reply (offset 0) of COMPANY_PERSONAL_FM, and only when it
        // differs from the stored copy, followed by a_2.b with the key name.
        if (mStartIdx == 0 && mOpenType == COMPANY_PERSONAL_FM &&
                !TextUtils.equals(a_2.c().getSelfPageCompany(), json)) {
            a_2.c().setSelfPageCompany(json);
            a_2.b("selfPageCompany");
        }
    }

    /**
     * Chooses between the empty state and the footer from the company list size after a reply has
     * been merged.
     */
    private void setLoadingView() {
        if (mCompanyListData.getData().size() == 0) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            if (mOpenType == TRAVEL_FRIEND) {
                mLoadingTv.setText(R.string.nothing);
                mLoadingTv.setBackgroundResource(R.color.transparent);
                mGotoCsTv.setVisibility(View.GONE);
            } else {
                // For company types the empty state shows a note background, a 14 dp text and the
                // jump button handled in onClick.
                mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
                mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                mGotoCsTv.setVisibility(View.VISIBLE);
                if (mOpenType == COMPANY_PERSONAL_FM) {
                    mLoadingTv.setText(R.string.go_to_square_self);
                } else if (mOpenType == COMPANY_PERSONAL) {
                    // A personal list counts as the user's own only when BaseApp.status is true
                    // and mId equals the current user's id.
                    if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mId)) {
                        mLoadingTv.setText(R.string.go_to_square_self);
                    } else {
                        mLoadingTv.setText(R.string.go_to_square_other);
                    }
                } else if (mOpenType == COMPANY_SCENIC) {
                    mLoadingTv.setText(R.string.go_to_square_scenic);
                }
            }
            mLoadingLayout.setVisibility(View.VISIBLE);
            // The fill view is hidden so it does not add space below the empty-state layout.
            mFillView.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the indicators first; if the current type's list is empty the error image and text
     * replace the rows, otherwise the rows stay with the footer below them. k.a().a(getActivity())
     * runs in both cases.
     */
    private void loadFail() {
        loadDone(false);
        if ((mOpenType == TRAVEL_FRIEND && mTravelFriendsData.getData().size() == 0) ||
                ((mOpenType == COMPANY_SCENIC || mOpenType == COMPANY_PERSONAL ||
                        mOpenType == COMPANY_PERSONAL_FM) && mCompanyListData.getData().size() == 0)) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.VISIBLE);
        }
        k.a().a(getActivity());
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // The text depends on m.a().a(getActivity()): true shows service_busy, false shows
        // no_web_show.
        if (m.a().a(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFillView.setVisibility(View.GONE);
    }

    //加载完成后处理
    private void loadDone(boolean flag) {
        // Shared end of every finished request, successful or failed: clears mLoading, closes the
        // refresh header and resets the header image to its static frame.
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (flag) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        // mPtrAnim stays null until the first pull-to-refresh has started.
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mListHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(String event) {
        // Each event string maps to its own reload condition; any exception in a handler is
        // printed and ignored.
        try {
            switch (event) {
                case "refreshUserInfo":
                    // refreshUserInfo reloads only when BaseApp.status is true and the list is the
                    // current user's own or the type is COMPANY_PERSONAL_FM.
                    if (BaseApp.status && (
                            (TextUtils.equals(mId, BaseApp.mUserInfo.getData().getId())
                            || mOpenType == COMPANY_PERSONAL_FM))) {
                        reload();
                    }
                    break;
                case "refresh":
                // refresh always reloads, except that COMPANY_PERSONAL_FM also needs
                // BaseApp.status to be true.
                if (mOpenType == COMPANY_PERSONAL_FM) {
                    if (BaseApp.status) {
                        reload();
                    }
                } else {
                    reload();
                }
                break;
                case "refreshPerson":
                    // refreshPerson acts only on the visible COMPANY_PERSONAL_FM page; autoRefresh
                    // goes through onRefreshBegin and so reloads from offset 0.
                    if (mIfVisible && mOpenType == COMPANY_PERSONAL_FM && BaseApp.status) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "publishCompany":
                    if (mOpenType == COMPANY_PERSONAL_FM && BaseApp.status) {
                        reload();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reload from offset 0, replacing the rows once the reply arrives.
     */
    private void reload() {
        initFlag();
        getData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the placeholder header and the footer, so it is never 0 once the
        // adapter is set.
        if (totalItemCount != 0) {
            // When every item fits on screen there is nothing more to scroll to and no page is
            // requested; the footer is blank for travel friends and reads no_more otherwise.
            if (visibleItemCount == totalItemCount) {
                if (mOpenType == TRAVEL_FRIEND) {
                    mFooterTv.setText("");
                } else {
                    mFooterTv.setText(R.string.no_more);
                }
                //不读取数据
            } else {
                if (!mLastFlag) {
                    if (!mLoading) {
                        // Loads when the last item is visible, for example first 5, visible 10,
                        // total 15 gives 5 + 10 = 15.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            // Cleared so the reply is appended; initFlag sets it back for
                            // refreshes.
                            mFlag = false;
                            mFooterTv.setText(R.string.loading);
                            getData();
                        }
                    }
                }
            }
        }
        // Every scroll is forwarded, paging or not, with this page's position.
        if (mScrollListener != null) {
            mScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPosition);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_jump_btn:
                // COMPANY_PERSONAL_FM posts an EventBus event; the other types set
                // MainActivity.openCompanySquare and call g.b().f() instead.
                if (mOpenType == COMPANY_PERSONAL_FM) {
                    EventBus.getDefault().post("openCompanySquare");
                } else {
                    MainActivity.openCompanySquare = true;
                    g.b().f();
                }
                break;
            case R.id.up_load_layout:
                // Tapping the empty or error layout restarts the footer animation and reloads from
                // offset 0.
                mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                mLoadAnim.start();
                mLoadingTv.setText(R.string.loading);
                initFlag();
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the measured content height from the adapter and sizes the footer fill view to the
     * space left below it; with a measured root of 1200, an offset of 240 from d.a(getActivity(),
     * 87) and content of 800, the fill is 160, while content of 1000 gives -40 and hides the fill.
     */
    private class MeasuredListViewHeight implements
            com.lanrivex.qingyi.a.b.f {

        @Override
        public void onMeasured(int height) {
            int fillHeight = rootView.getMeasuredHeight() -
                    d.a(getActivity(), 87) - height;
            if (fillHeight < 0) {
                mFillView.setVisibility(View.GONE);
            } else {
                mFillView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFillView.getLayoutParams();
                params.height = fillHeight;
                mFillView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int previousCellHeight) {
        // Row 1 is the first row under the placeholder; it is pinned scrollHeight from the top
        // whenever scrollHeight is non-zero, or with 0 only when the placeholder is still the
        // first visible item.
        if (mListView != null) {
            if (scrollHeight != 0 || mListView.getFirstVisiblePosition() < 1) {
                //在前面加了个占位View
                mListView.setSelectionFromTop(1, scrollHeight);
            }
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {
    }

    @Override
    public void setListHeaderHeight(int headerHeight) {
        // Nothing happens before initView has created the header; the height is stored for
        // onSaveInstanceState and onResume, and the progress view is pushed down by the same
        // height so it starts below the header area.
        if (mListHeader != null) {
            setHeader(headerHeight);
            mHeadHeight = headerHeight;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mProgressView.getLayoutParams();
            params.setMargins(0, headerHeight, 0, 0);
            mProgressView.setLayoutParams(params);
        }
    }

    @Override
    public void scrollToTop() {
        // Only the visible page jumps to position 0.
        if (mIfVisible) {
            mListView.setSelection(0);
        }
    }

    /**
     * A new AbsListView.LayoutParams is used because the placeholder lives inside the ListView as
     * a header view.
     */
    private void setHeader(int headerHeight) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        mListHeader.setLayoutParams(params);
    }

    //修改关注
    private class ChangeAttention implements b {
        /**
         * position indexes mTravelFriendsData directly, with no header offset. When BaseApp.status
         * is false no request is sent and utils.c.h.a().a(getActivity()) runs instead. On a true
         * reply the local if_fans flag is flipped and the adapter redrawn, so the row changes only
         * after e.a reports success.
         */
        @Override
        public void setAttention(final int position, final TextView textView) {
            if (BaseApp.status) {
                e.a(mTravelFriendsData.getData().get(position).getUid(),
                        mTravelFriendsData.getData().get(position).getIf_fans(),
                        true, getActivity(), new e.a_2() {
                            @Override
                            public void onRequest(boolean flag) {
                                if (flag) {
                                    if (mTravelFriendsData.getData().get(position).getIf_fans()) {
                                        mTravelFriendsData.getData().get(position).setIf_fans(false);
                                    } else {
                                        mTravelFriendsData.getData().get(position).setIf_fans(true);
                                    }
                                    mTravelFriendsAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            } else {
                com.lanrivex.qingyi.utils.c.h.a().a(getActivity());
            }
        }
    }
}
