/*
 * Shows one paged list of question-and-answer entries for either the waiting tab or the sift tab,
 * chosen by the OPEN_FOR argument. Cached JSON for the first page is shown at once, and
 * firstLoadData then fetches fresh data once the page is visible. Pull-to-refresh, a tap on the
 * loading layout and the refreshFind event all call getData(true), while scrolling to the footer
 * calls getData(false). Responses go through getDataSuccess or loadFail, and both end in loadDone,
 * which clears mLoading so the next request can start. The list inside mSiftData is shared with
 * the adapter, so it is only changed in place.
 */
package com.lanrivex.qingyi.fragment.find.question;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.y;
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
import com.lanrivex.qingyi.a.i.c;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerListData;
import com.lanrivex.qingyi.bean.question.QuestionSiftData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.m;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 问答广场，页面模板.Sift:甄选.Wait：待解决
 */
public class QaSquareCommonFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    //外部标识传参
    public static final String OPEN_FOR = "openFor";
    //ViewPager的第一页
    public static final String FOR_WAIT = "forWait";
    //ViewPager的第二页
    public static final String FOR_SIFT = "forSift";
    //执行初始数据加载
    public static final String FIRST_LOAD = "firstLoad";

    //待解决页是否允许执行首次加载
    public static boolean OPENED_THIS_PAGE = false;

    private View rootView;

    /**
     * Which tab this instance serves, FOR_SIFT or FOR_WAIT; it picks the adapter mode, the request
     * URL and the cache slot.
     */
    private String mOpenFor;

    //弹性刷新desc
    private TextView mPtrText;
    //弹性刷新图标
    private ImageView mPtrImg;

    private ImageView mLoadingImg;
    private TextView loadingTv;
    private LinearLayout mLoadingLayout;

    //弹性刷新图片动画
    private AnimationDrawable mPtrAnim;
    //加载动画
    private AnimationDrawable mLoadAnim;

    private PtrClassicFrameLayout mPtrLayout;

    private ListView mListView;
    //列表数据
    private QuestionSiftData mSiftData;
    private SpinKitView mProgressView;

    //listview脚布局
    private View mListFooter;
    private TextView mFooterText;

    //请求标识，参数
    private int mStartIdx = 0;
    /**
     * True from the start of getData until loadDone; load more on scroll, the tap retry and
     * refreshFind are skipped while it is set.
     */
    private boolean mLoading = false;
    /**
     * Set when a response carries an empty list; it stops further load more until initFlag clears
     * it on a refresh or retry.
     */
    private boolean mNoMore = false;
    /**
     * Last value from setUserVisibleHint; the first load and the gotoTop and refreshFind events
     * act only while the page is visible.
     */
    private boolean mIfVisible = false;
    //第一次请求数据标志
    private boolean firstLoad = false;

    private c mSiftListAdapter;
    private LayoutInflater mInflater;

    /**
     * Builds an instance with the tab id stored in its arguments, which initData reads back once
     * the view is created.
     */
    public static QaSquareCommonFragment getInstances(String openFor) {
        QaSquareCommonFragment sf = new QaSquareCommonFragment();
        Bundle b = new Bundle();
        b.putString(OPEN_FOR, openFor);
        sf.setArguments(b);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_sift_question, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @y Bundle savedInstanceState) {
        // Order matters: initData makes the adapter that setView attaches, and getSaveData fills
        // the list before firstLoadData decides whether to show the progress spinner.
        initData();
        initView();
        setView();
        getSaveData();
        firstLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.mIfVisible = isVisibleToUser;

        // The hint can arrive before onCreateView, when no views exist yet; in that case
        // onViewCreated makes the same firstLoadData call itself.
        if (rootView != null && mInflater != null)
            firstLoadData();
    }

    private void initData() {

        Bundle bundle = getArguments();
        // Falls back to FOR_SIFT when no tab id was passed.
        mOpenFor = bundle.getString(OPEN_FOR, FOR_SIFT);

        mSiftData = new QuestionSiftData();
        mSiftData.setData(new ArrayList<QuestionAnswerData.DataEntity>());

        // The adapter wraps mSiftData's own list, so later clear and addAll calls on that list,
        // followed by notifyDataSetChanged, are how the rows change.
        if (FOR_SIFT.equals(mOpenFor))
            mSiftListAdapter = new c(mSiftData.getData(), getActivity(), "fromFindSift");
        else if (FOR_WAIT.equals(mOpenFor))
            mSiftListAdapter = new c(mSiftData.getData(), getActivity(), "fromFindWait");
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_sift_question_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_sift_question_listView);
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        loadingTv = (TextView) rootView.findViewById(R.id.loading_text);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_sift_question_progress);
        // Inflated without a parent; setView adds it to the list, and its text shows the loading
        // or no-more state.
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, null);
        mFooterText = (TextView) mListFooter.findViewById(R.id.footer_fm_list_text);
    }

    private void setView() {

        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        // Until data arrives the loading layout replaces the list, and the same layout is also the
        // tap-to-retry target.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingLayout.setOnClickListener(this);
        loadingTv.setText(R.string.loading);
        // The footer is added before setAdapter, so it counts as the last row in onScroll's
        // totalItemCount and takes the positions past the data in onItemClick.
        mListView.addFooterView(mListFooter);
        mListView.setAdapter(mSiftListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        initPtr();
    }

    private void initPtr() {

        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View v = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) v.findViewById(R.id.anim_img);
        mPtrText = (TextView) v.findViewById(R.id.up_load_text);

        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(v);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A pull is allowed only when the list has no rows or its first row sits exactly
                // at the top, so pulling mid-list scrolls instead of refreshing.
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
                // Resets paging so the request asks for startidx=0 and getDataSuccess replaces the
                // list.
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

    private void getSaveData() {

        String saveStr = "";

        // For a tab id other than the two known ones saveStr stays empty and nothing is restored.
        switch (mOpenFor) {
            case FOR_SIFT:
                saveStr = PageCacheManager.getCommonModel().getFindPageQaSift();
                break;
            case FOR_WAIT:
                saveStr = PageCacheManager.getCommonModel().getFindPageQuestionWait();
                break;
        }

        if (!TextUtils.isEmpty(saveStr)) {

            try {
                QuestionAnswerListData d = JSONObject.parseObject(saveStr, QuestionAnswerListData.class);

                // Cached data is shown only when it parses with status 1 and a non-empty list;
                // otherwise the loading layout stays up until the network answers.
                if (d != null && d.getStatus() == 1 && d.getData().size() != 0) {
                    mSiftData.getData().addAll(d.getData());
                    mSiftListAdapter.notifyDataSetChanged();
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // A malformed cache string is only logged, and the page then waits for the network
                // load.
                e.printStackTrace();
            }
        }
    }

    /**
     * 第一次加载数据
     */
    private void firstLoadData() {

        // Runs at most once per instance. The sift tab loads as soon as it is visible, but the
        // waiting tab also needs the static OPENED_THIS_PAGE flag, which this call clears so that
        // flag must be set again before another waiting-tab instance can load.
        if (!firstLoad && mIfVisible && (FOR_SIFT.equals(mOpenFor) || (FOR_WAIT.equals(mOpenFor) && OPENED_THIS_PAGE))) {

            firstLoad = true;
            OPENED_THIS_PAGE = false;

            // With an empty list the loading layout is already animating; when cached rows are on
            // screen instead, the spinner overlay marks the fresh load and initFlag makes it start
            // from index 0.
            if (mSiftData.getData().size() == 0) {
                getData(true);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
                initFlag();
                getData(true);
            }
        }
    }

    /**
     * @param flag true:初始加载或刷新，成功后替换原有数据
     *             false：加载更多，追加到列表末尾
     */
    private void getData(final boolean flag) {

        // Set before the check so the loadDone inside loadFail clears it even when no request is
        // sent.
        mLoading = true;
        // When m.a().a returns false no request is made and the failure path runs at once.
        if (!m.a().a(BaseApp.mContext))
            loadFail();
        else {

            loadingTv.setText(R.string.loading);

            String url = "";

            switch (mOpenFor) {
                //问答广场
                case FOR_SIFT:
                    // Page size is fixed at 10. mStartIdx is 0 for a refresh and the current row
                    // count for load more, so 20 loaded rows give startidx=20.
                    url = HttpUrl.QA_SQUARE + "?startidx=" + mStartIdx + "&num=10";
                    break;
                //    尚待解决
                case FOR_WAIT:
                    url = HttpUrl.QUESTION_SQUARE + "?startidx=" + mStartIdx + "&num=10";
                    break;
            }

            // The wrapped request is kept in httpCanceler, and the callbacks route into
            // getDataSuccess or loadFail with the same flag.
            httpCanceler = com.lanrivex.qingyi.quarantine.http.RequestCanceller.wrap(com.lanrivex.qingyi.quarantine.http.request.RequestHelper.get(url,
                    new com.lanrivex.qingyi.quarantine.http.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    getDataSuccess(result, flag);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }

    private void getDataSuccess(String result, boolean flag) {

        try {
            QuestionSiftData data = JSONObject.parseObject(result, QuestionSiftData.class);
            // Status 1 counts as success; any other status or a null parse goes to loadFail.
            if (data != null && data.getStatus() == 1) {

                // Caching happens before the list changes, and saveData keeps only the first page.
                saveData(result);

                // An empty page marks the end of the data: the list is left as it is, even on a
                // refresh, and load more stops.
                if (data.getData().size() != 0) {

                    // On a refresh the old rows are dropped only once new rows exist, so a failed
                    // or empty refresh keeps what was already shown.
                    if (flag)
                        mSiftData.getData().clear();

                    mSiftData.getData().addAll(data.getData());
                    mSiftListAdapter.notifyDataSetChanged();

                    if (mSiftData.getData().size() == 0) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        loadingTv.setText(R.string.nothing);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mFooterText.setText(R.string.no_more);
                    mNoMore = true;
                    if (mSiftData.getData().size() == 0) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        loadingTv.setText(R.string.nothing);
                    }
                }

                // Both success branches end here to reset mLoading, close the pull header and show
                // refresh_success.
                loadDone(true);
            } else
                loadFail();

        } catch (Exception e) {
            // A parse error is handled as a failed load.
            e.printStackTrace();
            loadFail();
        }
    }

    private void saveData(String result) {
        // Only responses for startidx=0 are cached, so getSaveData restores just the first page.
        // The write and the updateCommonModel call with the field name are skipped when the stored
        // string is already equal.
        if (mStartIdx == 0) {
            switch (mOpenFor) {
                case FOR_SIFT:
                    if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageQaSift(), result)) {
                        PageCacheManager.getCommonModel().setFindPageQaSift(result);
                        PageCacheManager.updateCommonModel(new String[]{"findPageQaSift"});
                    }
                    break;
                case FOR_WAIT:
                    if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageQuestionWait(), result)) {
                        PageCacheManager.getCommonModel().setFindPageQuestionWait(result);
                        PageCacheManager.updateCommonModel(new String[]{"findPageQuestionWait"});
                    }
                    break;
            }
        }
    }

    private void loadFail() {

        // loadDone runs first, so mLoading is cleared and the animations stop whatever state the
        // list is in.
        loadDone(false);

        // With no rows the error layout replaces the list; with rows the list stays visible and
        // only a message is shown.
        if (mSiftData.getData().size() == 0)
            noWeb();
        else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // The message depends on the same m.a().a check used before requests: service_busy when it
        // returns true, link_error otherwise.
        if (m.a().a(getActivity()))
            k.a().a(BaseApp.mContext.getString(R.string.service_busy));
        else
            k.a().a(BaseApp.mContext.getString(R.string.link_error));
    }

    /**
     * Turns the loading layout into an error screen; tapping it retries through onClick.
     */
    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);

        if (m.a().a(getActivity()))
            loadingTv.setText(R.string.service_busy);
        else
            loadingTv.setText(R.string.no_web_show);

        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Shared ending of every request: it clears mLoading, closes the pull header, stops both
     * animations, hides the spinner overlay and resets the header image. flag only picks the
     * success or failure header text.
     */
    private void loadDone(boolean flag) {

        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (flag)
            mPtrText.setText(R.string.refresh_success);
        else
            mPtrText.setText(R.string.refresh_fail);

        // mPtrAnim is created only once a pull refresh has begun, so it can still be null here.
        if (mPtrAnim != null)
            mPtrAnim.stop();

        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    /**
     * FIRST_LOAD retries the first load, gotoTop scrolls the visible tab to the top, and
     * refreshFind scrolls up and starts a pull refresh, which runs onRefreshBegin and so
     * getData(true).
     */
    @Override
    public void onEventMainThread(String msg) {
        try {
            switch (msg) {
                case FIRST_LOAD:
                    // Ignored before the view exists, since firstLoadData touches views.
                    if (rootView != null && mInflater != null) {
                        firstLoadData();
                    }
                    break;
                case "gotoTop":
                    if (mIfVisible)
                        mListView.setSelection(0);
                    break;
                case "refreshFind":
                    // isAdded keeps a refresh from starting on a fragment that is not attached to
                    // an activity, and mLoading keeps requests from overlapping.
                    if (mIfVisible && !mLoading && isAdded()) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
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
                if (!mLoading) {
                    // Retry from the start: it resets paging, restarts the loading animation and
                    // replaces the list on success.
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
        if (totalItemCount == 0) {
            return;
        }
        // When every row fits on screen there is nothing to page into, so the footer text is
        // blanked and no load more starts.
        if (visibleItemCount == totalItemCount) {
            mFooterText.setText("");
            return;
        }
        // Load more fires once the last row, the footer, is visible. With 10 data rows plus the
        // footer, totalItemCount is 11, and 5 + 6 reaches 11, so the request uses startidx=10 and
        // appends.
        if (!mNoMore && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
            mStartIdx = mSiftData.getData().size();
            mFooterText.setText(R.string.loading);
            getData(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions at or past the data size belong to the footer and are ignored.
        if (position < mSiftData.getData().size()) {

            // Type "0" opens the question page and type "1" the answer page, each given qa_id; any
            // other type does nothing.
            if ("0".equals(mSiftData.getData().get(position).getType())) {
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("mQuestionId", mSiftData.getData().get(position).getQa_id());
                startActivity(intent);
            } else if ("1".equals(mSiftData.getData().get(position).getType())) {
                Intent intent = new Intent(getActivity(), AnswerDetailActivity.class);
                intent.putExtra("answerId", mSiftData.getData().get(position).getQa_id());
                startActivity(intent);
            }
        }
    }
}
