/*
 * Shows a paged list of questions and answers in one of two modes, FOR_SIFT or FOR_WAIT, taken
 * from the OPEN_FOR argument. Each mode has its own server query, cache slot and adapter tag. Once
 * the view is built, the list is first filled from the cached first page, and fresh data is
 * fetched when the page becomes visible; FOR_WAIT also waits for the shared static
 * OPENED_THIS_PAGE flag. Pull-to-refresh, the retry placeholder and the "refreshFind" event reset
 * paging and replace the list, while scrolling to the bottom appends ten more items. Each path out
 * of a request ends in loadDone.
 */
package com.lanrivex.qingyi.fragment.main.find.question;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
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

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.list.QuestionSiftAdapter;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerListData;
import com.lanrivex.qingyi.bean.question.QuestionSiftData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class QaSquareCommonFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public static final String FOR_SIFT = "forSift";
    public static final String FOR_WAIT = "forWait";
    /**
     * Argument key for the mode. getInstances writes it, and initData reads it with FOR_SIFT as
     * the default.
     */
    public static final String OPEN_FOR = "openFor";
    //打开第二页标志
    public static boolean OPENED_THIS_PAGE = false;
    //单独fragment第一次开始加载
    public static final String FIRST_LOAD = "firstLoad";
    /**
     * Set once this instance has started its first network load, so later visibility changes or
     * "firstLoad" events do not load again.
     */
    private boolean firstLoad = false;
    private String mOpenFor;
    private View rootView;
    private LayoutInflater mInflater;
    //用户选择展示的内容数据
    private QuestionSiftData mSiftData;
    private QuestionSiftAdapter mSiftListAdapter;
    /**
     * Offset sent as startidx. 0 means the first page, which is also the only page saved to the
     * cache.
     */
    private int mStartIdx = 0;
    /**
     * True from the start of getData until loadDone. While set, it blocks scroll paging, the retry
     * click and event-driven refresh, so no second request starts during one in flight.
     */
    private boolean mLoading = false;
    /**
     * Set when the server returns an empty page; initFlag clears it.
     */
    private boolean mNoMore = false;
    /**
     * Latest value from setUserVisibleHint. It gates the first load and the "refreshFind" and
     * "gotoTop" events, so hidden pages ignore them.
     */
    private boolean mIfVisible = false;
    private PtrClassicFrameLayout mPtrLayout;
    private ListView mListView;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView loadingTv;
    private ImageView mPtrImg;
    private TextView mPtrText;
    private View mListFooter;
    private TextView mFooterText;
    private AnimationDrawable mLoadAnim;
    private AnimationDrawable mPtrAnim;
    private SpinKitView mProgressView;

    /**
     * Factory that stores the mode in the fragment arguments, so the mode survives the fragment
     * being recreated.
     */
    public static QaSquareCommonFragment getInstances(String openFor) {
        QaSquareCommonFragment fragment = new QaSquareCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString(OPEN_FOR, openFor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_sift_question, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: views and the adapter must exist before cached rows are shown, and the
        // cache is applied before firstLoadData decides whether to show the spinner over existing
        // rows.
        initData();
        initView();
        setView();
        getSaveData();
        firstLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        // The hint can arrive before any view exists; in that case onViewCreated calls
        // firstLoadData itself.
        if (rootView != null && mInflater != null) {
            firstLoadData();
        }
    }

    private void initData() {
        // A missing mode falls back to FOR_SIFT, and each mode gets an adapter with its own source
        // tag.
        mOpenFor = getArguments().getString(OPEN_FOR, FOR_SIFT);
        mSiftData = new QuestionSiftData();
        mSiftData.setData(new ArrayList<QuestionAnswerData.DataEntity>());
        if (FOR_SIFT.equals(mOpenFor)) {
            mSiftListAdapter = new QuestionSiftAdapter(mSiftData.getData(),
                    getActivity(), "fromFindSift");
        } else if (FOR_WAIT.equals(mOpenFor)) {
            mSiftListAdapter = new QuestionSiftAdapter(mSiftData.getData(),
                    getActivity(), "fromFindWait");
        }

    }

    private void initView() {
        mPtrLayout = ((PtrClassicFrameLayout) rootView.findViewById(R.id.fm_sift_question_ptrLayout));
        mListView = ((ListView) rootView.findViewById(R.id.fm_sift_question_listView));
        mLoadingLayout = ((LinearLayout) rootView.findViewById(R.id.up_load_layout));
        mLoadingImg = ((ImageView) rootView.findViewById(R.id.loading_img));
        loadingTv = ((TextView) rootView.findViewById(R.id.loading_text));
        mProgressView = ((SpinKitView) rootView.findViewById(R.id.fm_sift_question_progress));


        // Inflated without a parent, so the footer stays a separate view until setView adds it to
        // the list.
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, null);
        mFooterText = ((TextView) mListFooter.findViewById(R.id.footer_fm_list_text));
    }

    /**
     * The screen starts in the loading state, with the animated placeholder shown and the list
     * hidden until cached or fetched rows arrive. The placeholder also serves as the retry button
     * through onClick.
     */
    private void setView() {
        //loading
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingLayout.setOnClickListener(this);
        loadingTv.setText(R.string.loading);
        // The footer is added before the adapter is set, because older ListView versions accept
        // footers only in that order.
        mListView.addFooterView(mListFooter);
        mListView.setAdapter(mSiftListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        initPtr();
    }

    private void initPtr() {
        // Both close animations of the pull header last 500 ms.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        //刷新头
        View headerView = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = ((ImageView) headerView.findViewById(R.id.anim_img));
        mPtrText = ((TextView) headerView.findViewById(R.id.up_load_text));
        //初始加载0帧
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headerView);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list has no children or is scrolled exactly to
                // the top, meaning first visible position 0 and the first child's top edge at 0. A
                // partly scrolled first row therefore still scrolls instead of refreshing.
                return (mListView.getChildCount() == 0) ||
                        (mListView.getChildCount() > 0
                                && mListView.getFirstVisiblePosition() == 0
                                && mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mPtrAnim.start();
                // Resets the offset and the end flag, so getData(true) asks for startidx 0 and
                // replaces the list.
                initFlag();
                getData(true);
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText, mPtrImg));
    }

    private void initFlag() {
        mStartIdx = 0;
        mNoMore = false;
    }

    /**
     * Shows the cached first page for this mode right away, before any request. An empty cache,
     * unparsable JSON, a status other than 1, or zero items all leave the loading placeholder in
     * place.
     */
    private void getSaveData() {
        String model = "";
        switch (mOpenFor) {
            case FOR_SIFT:
                model = PageCacheManager.getCommonModel().getFindPageQaSift();
                break;

            case FOR_WAIT:
                model = PageCacheManager.getCommonModel().getFindPageQuestionWait();
                break;

        }
        if (!TextUtils.isEmpty(model)) {
            try {
                QuestionAnswerListData siftData = JSONObject.parseObject(model, QuestionAnswerListData.class);
                if (siftData != null && siftData.getStatus() == 1 && siftData.getData().size() != 0) {
                    mSiftData.getData().addAll(siftData.getData());
                    mSiftListAdapter.notifyDataSetChanged();
                    //显示缓存数据
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both modes start at most once per instance and only while visible. FOR_SIFT starts as soon
     * as it is visible. FOR_WAIT also needs OPENED_THIS_PAGE, which FindFragment sets when its Q&A
     * page is selected; clearing the flag consumes it. If cached rows are already shown, the
     * spinner appears over them and paging resets, so the fresh first page replaces them.
     */
    private void firstLoadData() {
        if (!firstLoad && mIfVisible) {
            switch (mOpenFor) {
                case FOR_SIFT:
                    firstLoad = true;
                    OPENED_THIS_PAGE = false;
                    if (mSiftData.getData().size() == 0) {
                        getData(true);
                    } else {
                        mProgressView.setVisibility(View.VISIBLE);
                        initFlag();
                        getData(true);
                    }
                    break;

                case FOR_WAIT:
                    if (OPENED_THIS_PAGE) {
                        firstLoad = true;
                        OPENED_THIS_PAGE = false;
                        if (mSiftData.getData().size() == 0) {
                            getData(true);
                        } else {
                            mProgressView.setVisibility(View.VISIBLE);
                            initFlag();
                            getData(true);
                        }
                    }
                    break;
            }
        }
    }

    //more为true时用返回数据替换已有数据
    private void getData(final boolean more) {
        // Set before the connectivity check, so even an immediate offline failure passes through
        // loadFail and loadDone, which clear it.
        mLoading = true;
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            //failed
            loadFail();
            return;
        }
        loadingTv.setText(R.string.loading);
        String url = "";
        switch (mOpenFor) {
            case FOR_SIFT:
                // Each request asks for 10 items starting at mStartIdx, so after two full pages it
                // sends startidx=20.
                url = "http://api.travelapp.example/qa/getQaSquare?startidx=" + mStartIdx + "&num=10";
                break;

            case FOR_WAIT:
                //待应答
                url = "http://api.travelapp.example/qa/getQuestionSquare?startidx=" + mStartIdx + "&num=10";
                break;
        }
        // The wrapped request is kept in httpCanceler. Both callbacks finish through
        // getDataSuccess or loadFail, and both of those end in loadDone.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                getDataSuccess(s, more);
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    //返回数据成功
    private void getDataSuccess(final String s, final boolean newData) {
        try {
            // Only status 1 counts as success. Any other status, a null parse or an exception is
            // handled the same as a network failure.
            QuestionSiftData getData = JSONObject.parseObject(s, QuestionSiftData.class);
            if (getData != null && getData.getStatus() == 1) {
                //存储
                saveFirstFage(s);
                // On refresh, the old rows are dropped only after a good response, so a failed
                // refresh keeps them on screen.
                if (newData) {
                    mSiftData.getData().clear();
                }
                //no more
                if (getData.getData().size() == 0) {
                    // An empty page marks the end, and scrolling stops triggering loads until
                    // initFlag resets mNoMore.
                    mFooterText.setText(R.string.no_more);
                    mNoMore = true;
                } else {
                    //有数据
                    mSiftData.getData().addAll(getData.getData());
                }
                mSiftListAdapter.notifyDataSetChanged();
                // If the whole list is empty, the list is swapped for the placeholder showing the
                // static "nothing" image and text.
                if (mSiftData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    loadingTv.setText(R.string.nothing);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                //loadSuccess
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
     * 存储第一页信息
     *
     * @param s 返回的json
     */
    private void saveFirstFage(String s) {
        // Only the first page, startidx 0, is cached. It is written only when it differs from the
        // stored string, and updateCommonModel is given the name of the changed field.
        if (mStartIdx != 0) {
            return;
        }
        switch (mOpenFor) {
            case FOR_SIFT:
                if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageQaSift(), s)) {
                    PageCacheManager.getCommonModel().setFindPageQaSift(s);
                    PageCacheManager.updateCommonModel(new String[]{"findPageQaSift"});
                }
                break;

            case FOR_WAIT:
                if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageQuestionWait(), s)) {
                    PageCacheManager.getCommonModel().setFindPageQuestionWait(s);
                    PageCacheManager.updateCommonModel(new String[]{"findPageQuestionWait"});
                }
                break;
        }
    }

    /**
     * failed
     */
    private void loadFail() {
        // If rows are already loaded, a failure keeps them visible and only shows a toast; if
        // there are none, the placeholder shows the network image. The toast says the service is
        // busy when the device is online and shows a link error otherwise.
        loadDone(false);
        if (mSiftData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isConnected(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
        }
    }

    /**
     * 按是否连接网络显示失败提示
     */
    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // The same connectivity test picks the placeholder text, so offline and server-side
        // failures read differently.
        if (NetworkUtils.isConnected(getActivity())) {
            loadingTv.setText(R.string.service_busy);
        } else {
            loadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * The common end of every request. It clears mLoading, closes the pull header, stops both
     * animations, hides the spinner and resets the header image to its first frame; "see" picks
     * the success or failure text.
     */
    private void loadDone(boolean see) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (see) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onEventMainThread(String event) {
        try {
            switch (event) {
                case "refreshFind":
                    // Only a visible, idle, attached page reacts. It jumps to the first row and
                    // then triggers the pull header, which runs onRefreshBegin.
                    if (mIfVisible && !mLoading && isAdded()) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;

                case FIRST_LOAD:
                    // Posted by FindFragment when its Q&A page is selected, and ignored until this
                    // fragment's view exists.
                    if (rootView != null && mInflater != null) {
                        firstLoadData();
                    }
                    break;

                case "gotoTop":
                    if (mIfVisible) {
                        mListView.setSelection(0);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                // Retry from the placeholder, ignored while a request is running. The loading
                // animation is set again because a failure or an empty result replaced the
                // placeholder image with a static one.
                if (!mLoading) {
                    initFlag();
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadAnim.start();
                    getData(true);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //加载更多
        if (totalItemCount != 0) {
            // totalItemCount includes the footer. When everything fits on one screen, there is
            // nothing below to load, so the footer text is cleared.
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else {
                if (!mNoMore && !mLoading) {
                    // Fires when the last item, the footer, comes into view. With 10 rows plus the
                    // footer there are 11 items; if firstVisibleItem is 5 and 6 are visible, 5+6
                    // equals 11, so mStartIdx becomes 10 and the second page is appended. mLoading
                    // keeps the repeated scroll callbacks from sending duplicate requests.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        mStartIdx = mSiftData.getData().size();
                        mFooterText.setText(R.string.loading);
                        getData(false);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= mSiftData.getData().size()) {
            return;//包括listview头尾
        }
        // Type "0" opens the question detail and type "1" the answer detail, each passing qa_id;
        // any other type does nothing.
        if (String.valueOf(0)
                .equals(mSiftData.getData().get(position).getType())) {
            Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
            intent.putExtra("mQuestionId", mSiftData.getData().get(position).getQa_id());
            startActivity(intent);
        } else if (String.valueOf(1)
                .equals(mSiftData.getData().get(position).getType())) {
            Intent intent = new Intent(getActivity(), AnswerDetailActivity.class);
            intent.putExtra("answerId", mSiftData.getData().get(position).getQa_id());
            startActivity(intent);
        }
    }

}
