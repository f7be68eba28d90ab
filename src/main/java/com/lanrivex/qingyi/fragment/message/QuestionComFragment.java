/*
 * Shows a paged list of question-and-answer messages in one of two modes, picked by the open_for
 * argument: answers to the user, or invitations for the user to answer. On creation the list is
 * first filled from a cached first page and then refetched from offset 0. A pull-to-refresh, a
 * "refresh" event or a tap on the loading layout reloads the list, and scrolling to the bottom
 * appends the next page. mStartIdx, mFlag, mLastFlag and mLoading are shared by all these paths:
 * they hold the page offset, whether a response replaces or appends rows, whether paging has
 * ended, and whether a request is in flight. A tapped row opens the question or answer detail
 * screen, based on its type.
 */
package com.lanrivex.qingyi.fragment.message;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.adapter.list.QuestionSiftAdapter;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerListData;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.fragment.main.find.FindFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * Registers itself as the click listener for the loading layout and the square link, the scroll
 * listener and the item-click listener of the list.
 */
public class QuestionComFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Bundle keys for the factory arguments, followed by the two accepted open_for values.
     */
    public static final String NEW_NUM = "newNum";
    public static final String OPEN_FOR = "open_for";
    public static final String FOR_ANSWER_ME = "answerMe";
    public static final String FOR_INVITE_ME_ANSWER = "inviteMeAnswer";


    private PtrClassicFrameLayout mPtrLayout;
    private LinearLayout mLoadingLayout;
    private ListView mListView;
    private TextView mFooterTv;
    private ImageView mLoadingImg, mAnimImg;
    private TextView mPtrTv, mLoadingTv, mGotoQsTv;
    private QuestionSiftAdapter mListAdapter;
    private SpinKitView mProgressView;
    private AnimationDrawable mLoadAnim, mPtrAnim;

    /**
     * Backing list shared with mListAdapter, which is built on the same list instance, so rows
     * change only by mutating this list and then calling notifyDataSetChanged.
     */
    private QuestionAnswerListData mQaListData;

    /**
     * True means the next successful response replaces the list, as on refresh; onScroll sets it
     * false so that pages are appended instead.
     */
    private boolean mFlag = true;

    /**
     * Set once an empty page arrives while appending; it blocks further load-more calls until
     * initFlag runs.
     */
    private boolean mLastFlag = false;
    /**
     * True from the start of getData until loadDone; onScroll and the retry tap both check it to
     * avoid overlapping requests.
     */
    private boolean mLoading = false;

    /**
     * Offset sent as startidx; it grows by 20 for each non-empty page handled, so 0, 20, 40 and so
     * on.
     */
    private int mStartIdx = 0;

    private String openType;


    //init
    public static QuestionComFragment getInstances(int newNum, String openFor) {
        // Packs the count and the mode into arguments so that initData can read them back after
        // the fragment is created.
        QuestionComFragment fragment = new QuestionComFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(NEW_NUM, newNum);
        bundle.putString(OPEN_FOR, openFor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_at_me_com, container, false);
        initData();
        initView(view);
        //获取缓存
        getSavePage();
        // With cached rows on screen, the spinner is shown and the paging state is reset to offset
        // 0 and replace mode, so the fresh first page overwrites the cached one instead of being
        // appended after it.
        int receive = mQaListData.getData().size();
        if (receive == 0) {
            getData();
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            initFlag();
            getData();
        }


        return view;
    }

    /**
     * 初始化Data
     */
    private void initData() {
        getArguments().getInt("newReferComNum", 0);
        openType = getArguments().getString(OPEN_FOR);
        mQaListData = new QuestionAnswerListData();
        mQaListData.setData(new ArrayList<QuestionAnswerData.DataEntity>());

        // Any mode other than answerMe, including a null one, gets the invite-style adapter.
        if (FOR_ANSWER_ME.equals(openType)) {
            mListAdapter = new QuestionSiftAdapter(mQaListData.getData(), getActivity(), "fromAnswerMe");
        } else {
            mListAdapter = new QuestionSiftAdapter(mQaListData.getData(), getActivity(), "fromInviteMeAnswer");
        }

    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.message_ptrLayout);
        mListView = (ListView) view.findViewById(R.id.message_listView);
        mProgressView = (SpinKitView) view.findViewById(R.id.message_progress);

        mListView.setOnItemClickListener(this);
        mListView.setBackgroundColor(BaseApp.mContext.getResources().getColor(R.color.bgGray));
        View footerLayout = getActivity().getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) footerLayout.findViewById(R.id.footer_fm_list_text);
        // The footer is attached before setAdapter further down, the order older ListView versions
        // require for footers to show.
        mListView.addFooterView(footerLayout);

        mLoadingLayout = (LinearLayout) view.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) view.findViewById(R.id.loading_text);
        mGotoQsTv = (TextView) view.findViewById(R.id.goto_qa_square);

        mLoadingLayout.setOnClickListener(this);
        mGotoQsTv.setOnClickListener(this);

        //加载动画
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        // The loading layout with its animation stays in place of the list until the first data or
        // cache arrives.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        //ListView
        mListView.setOnScrollListener(this);
        mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mListAdapter);

        //头部下拉刷新
        initPtr();
    }

    /**
     * 初始化Ptr
     */
    private void initPtr() {
        // Both the header and the content take 500 ms to close after a refresh.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View headerLayout = getActivity().getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headerLayout.findViewById(R.id.anim_img);
        mPtrTv = (TextView) headerLayout.findViewById(R.id.up_load_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headerLayout);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh can only start once the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Swaps the static header image for the animated one, then resets the paging state
                // and fetches the first page again.
                mLoadingLayout.setVisibility(View.GONE);
                mPtrTv.setText(R.string.loading);
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnim.start();
                initFlag();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv, mAnimImg));
    }

    /**
     * 刷新变量初始化
     */
    private void initFlag() {
        // Resets the paging state so that the next response, from offset 0, replaces the list and
        // load-more is allowed again.
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    /**
     * 获取缓存
     */
    private void getSavePage() {
        String str = null;
        // Each mode reads its own cached string; an unknown mode leaves str null, so nothing is
        // restored.
        switch (openType) {
            case FOR_ANSWER_ME:
                str = PageCacheManager.getUserModel().getMsgQaAnswerMe();
                break;
            case FOR_INVITE_ME_ANSWER:
                str = PageCacheManager.getUserModel().getMsgQaInviteMe();
                break;
        }

        if (!TextUtils.isEmpty(str)) {
            try {
                QuestionAnswerListData QuestionAnswerData = JSONObject.parseObject(str, QuestionAnswerListData.class);
                // Cached data is used only when status is 1 and the list is non-empty; parse
                // errors are caught and the cache is ignored. The offset advance to 20 is undone
                // by initFlag in onCreateView before the fetch.
                if (QuestionAnswerData != null && QuestionAnswerData.getStatus() == 1 && QuestionAnswerData.getData().size() != 0) {
                    mQaListData.getData().addAll(QuestionAnswerData.getData());
                    mListAdapter.notifyDataSetChanged();
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mStartIdx += 20;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get QaListData
     */
    private void getData() {
        // Clears the empty-state styling that getDataSuccess may have applied to the loading text.
        mLoadingTv.setBackgroundResource(R.color.transparent);
        mGotoQsTv.setVisibility(View.GONE);
        mLoadingTv.setTextSize(16);
        mLoading = true;

        // When offline, no request is made; loadFail calls loadDone, which clears the mLoading
        // flag set just above.
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            loadFail();
        } else {
            mLoadingTv.setText(R.string.loading);
            // The URL stays empty if the mode matches neither value.
            String url = "";
            if (FOR_INVITE_ME_ANSWER.equals(openType)) {
                url = "https://www.travelapp.example/qa/getInviteMe?startidx=" + mStartIdx;
            } else if (FOR_ANSWER_ME.equals(openType)) {
                url = "https://www.travelapp.example/qa/getAnswerMe?startidx=" + mStartIdx;
            }

            // The wrapped request is kept in httpCanceler; when handleLoginExpired returns true,
            // the response is not parsed.
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (LoginExpiredChecker.handleLoginExpired(response)) {
                        return;
                    }
                    getDataSuccess(response);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }

    private void getDataSuccess(String resultStr) {
        try {
            QuestionAnswerListData QuestionAnswerData = JSONObject.parseObject(resultStr, QuestionAnswerListData.class);
            if (QuestionAnswerData != null && QuestionAnswerData.getStatus() == 1) {
                // Runs before mStartIdx advances, so only the response for offset 0 is cached.
                saveFirstPage(resultStr);
                // An empty page counts as the end of the list only while appending. An empty page
                // on refresh goes to the else branch: it clears the rows, adds none and advances
                // the offset to 20, and the check below then shows the empty state.
                if (QuestionAnswerData.getData().size() == 0 && !mFlag) {
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag = true;
                } else {
                    if (mFlag) {
                        mQaListData.getData().clear();
                    }
                    mQaListData.getData().addAll(QuestionAnswerData.getData());
                    mListAdapter.notifyDataSetChanged();
                    // Example: the first page at offset 0 leaves mStartIdx at 20, and the next
                    // scroll to the bottom requests startidx=20.
                    mStartIdx += 20;
                }
                // No rows at all means the empty-content image and text are shown, together with
                // the link to the question square, in place of the list.
                if (mQaListData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingTv.setText(R.string.no_content_want_more);
                    mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
                    mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mGotoQsTv.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

                UserInfoSync.syncUserInfo(false);

                // Marks the load successful, which also ends the refresh header and clears
                // mLoading.
                loadDone(true);
            } else {
                loadFail();
            }

        } catch (Exception e) {
            // A malformed response is handled like a network failure.
            e.printStackTrace();
            loadFail();
        }
    }

    private void saveFirstPage(String resultStr) {
        // Only the first page is cached.
        if (mStartIdx != 0) return;
        switch (openType) {
            case FOR_INVITE_ME_ANSWER:
                // The cache is written only when the text differs, and the key names which field
                // of the user model changed.
                if (!TextUtils.equals(PageCacheManager.getUserModel().getMsgQaInviteMe(), resultStr)) {
                    PageCacheManager.getUserModel().setMsgQaInviteMe(resultStr);
                    PageCacheManager.updateUserModel("msgQaInviteMe");
                }
                break;
            case FOR_ANSWER_ME:
                if (!TextUtils.equals(PageCacheManager.getUserModel().getMsgQaAnswerMe(), resultStr)) {
                    PageCacheManager.getUserModel().setMsgQaAnswerMe(resultStr);
                    PageCacheManager.updateUserModel("msgQaAnswerMe");
                }
                break;
        }

    }

    /**
     * 加载失败
     */
    private void loadFail() {
        // Rows already loaded stay visible on failure; the network-error image appears only when
        // the list is empty. The message depends on connectivity: a busy-service toast when
        // online, a link error when offline.
        loadDone(false);
        int count = 0;
        if (mQaListData != null) {
            count = mQaListData.getData().size();
        }
        if (count == 0) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        if (NetworkUtils.isConnected(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }

    }

    /**
     * 加载完成
     */
    private void loadDone(boolean flag) {
        // Ends every loading indicator, whatever the outcome. mPtrAnim stays null until the first
        // pull, hence the null check, and the header image is reset to its static frame.
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (flag) {
            mPtrTv.setText(R.string.refresh_success);
        } else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry restarts the loading animation, which loadDone stopped, and is ignored while a
            // request is pending. It reuses the current paging state.
            case R.id.up_load_layout:
                if (!mLoading) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadAnim.start();
                    getData();
                }
                break;
            case R.id.goto_qa_square:
                // Sets the openQaSquare flags on FindFragment and MainActivity before returning to
                // the main screen.
                FindFragment.openQaSquare = true;
                MainActivity.openQaSquare = true;
                ActivityStack.getInstance().backToMain();
                break;
        }
    }

    @Override
    public void onEvent(String eventStr) {
        // Maps the event name to a code; only "refresh" has a case, and it reloads from offset 0
        // only while BaseApp.status is true.
        int eventType = -1;
        switch (eventStr) {
            case "refresh":
                eventType = 0;
                break;
        }
        switch (eventType) {
            case 0:
                if (BaseApp.status) {
                    initFlag();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. When every item fits on screen, the footer reads "no
        // more" and nothing is fetched. Otherwise, reaching the last item starts an append, unless
        // paging has ended or a request is running. Example: 20 rows plus the footer give a total
        // of 21, so first 12 with 9 visible triggers a load.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
            } else if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                mFlag = false;
                mFooterTv.setText(R.string.loading);
                // Guards against appending from offset 0, which would refetch the first page; any
                // other offset is kept.
                mStartIdx = mStartIdx == 0 ? 20 : mStartIdx;
                getData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position size and is skipped. Type "0" opens a question and type
        // "1" opens an answer, both with qa_id; any other type does nothing.
        if (position < mQaListData.getData().size()) {
            if (String.valueOf(0).equals(mQaListData.getData().get(position).getType())) {
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("mQuestionId", mQaListData.getData().get(position).getQa_id());
                startActivity(intent);
            } else if (String.valueOf(1).equals(mQaListData.getData().get(position).getType())) {
                Intent intent = new Intent(getActivity(), AnswerDetailActivity.class);
                intent.putExtra("answerId", mQaListData.getData().get(position).getQa_id());
                startActivity(intent);
            }
        }
    }
}
