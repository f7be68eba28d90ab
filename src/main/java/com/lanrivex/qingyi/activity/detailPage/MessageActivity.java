/*
 * Shows one of three message lists chosen by the OPEN_FOR intent extra: comments on the user's
 * posts, mentions in posts, or mentions in comments. onCreate builds the list, its footer, a
 * loading placeholder and a pull-to-refresh header, then getData requests a page from the endpoint
 * for that mode, with the start offset appended to the URL. A successful page replaces the list
 * when mFlag is true (the first load and pull-to-refresh) or is appended when it is false (scroll
 * paging, which moves mStartIdx on by 20); loadFail rolls the offset back and shows the
 * placeholder if the list is empty. Tapping an item opens either the post detail or the
 * forwarded-post detail, chosen by the item's ref_pid. Leaving the screen sets RESULT_OK and posts
 * "freshMessage" on the default EventBus.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.CommentMessageAdapter;
import com.lanrivex.qingyi.adapter.ReferMePostAdapter;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.message.ReferMePostData;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.listener.PtrUiHandlerAdapter;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.NetworkUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;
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

import android.text.TextUtils;

import java.util.ArrayList;

public class MessageActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener
        , AdapterView.OnItemClickListener {

    /**
     * Intent extra key whose value is compared against the three FOR_* constants to pick the
     * endpoint, the data holder and the adapter.
     */
    public static final String OPEN_FOR = "open_for";
    public static final String FOR_COMMENT = "评论我的";
    public static final String FOR_MY_POST = "@我的主贴";
    public static final String FOR_MY_COMMENT = "@我的评论";

    PtrClassicFrameLayout mPtrLayout;
    private ListView mListView;
    TextView mFooterText;                   //  底部提示

    /**
     * Intent extra key for the unread count; it is passed to whichever adapter is created and
     * defaults to 0 when the extra is absent.
     */
    public static final String NEW_MSG_NUM = "newMsg";

    //  没人时候的显示
    LinearLayout mLoadingLayout;

    ImageView mLoadingImg;              //  无数据时显示的图片

    AnimationDrawable mLoadingAnimation;    //  初始的layout动画
    AnimationDrawable mPtrAnimation;        //  下拉刷新的动画
    ImageView mAnimImg;                     //  状态图片
    TextView mLoadingText;
    TextView mNothingText;                  //  不同情况下的提示文本

    PostCommentData mPostCommentData;       //  评论我的
    ReferMePostData mReferMePostData;           //  @我的

    CommentMessageAdapter mMessComListAdapter;      //  消息评论的adapter
    ReferMePostAdapter mMessReferMePostAdapter;         //  消息被提及的adapter

    String mOpenFor;                    //  选择展示的条目
    /**
     * Paging offset appended to the request URL: refresh resets it to 0, each scroll-to-bottom
     * load adds 20, and a failed append load subtracts 20 again.
     */
    int mStartIdx = 0;                  //  数据开始的位置
    /**
     * True means the next successful page replaces the list contents; false means it is appended.
     */
    boolean mFlag = true;               //  用以区分是否刷新
    /**
     * Set when a page comes back empty; it stops scroll paging until a refresh clears it.
     */
    boolean mLastFlag = false;          //  是否最后

    private String mUrl;                //  请求地址

    /**
     * Stops onScroll from starting a second page request while one is in flight; loadDone clears
     * it.
     */
    private boolean mLoading = false;   //  是否加载
    private int mNewMsgNum;             //  未读消息数量
    /**
     * Once true, taps on the placeholder no longer start a reload.
     */
    boolean mLoadSuccess = false;        //  数据是否加载成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        mOpenFor = getIntent().getStringExtra(OPEN_FOR);
        mNewMsgNum = getIntent().getIntExtra(NEW_MSG_NUM, 0);

        initView(this, mOpenFor);
        // Must run before getData, because both the success and failure paths use the adapter, the
        // data holders and the header views created here.
        initView();
        getData();
    }

    /**
     * Wires the list, the clickable footer, the loading placeholder and the pull-to-refresh
     * header, and creates an empty backing list and adapter for the current mode. The placeholder
     * stays visible and the list hidden until a load returns rows.
     */
    private void initView() {

        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.message_ptrLayout);

        mListView = (ListView) findViewById(R.id.message_listView);
        mListView.setOnItemClickListener(this);
        View footerView = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footerView.setOnClickListener(this);

        mFooterText = (TextView) footerView.findViewById(R.id.footer_fm_fnt_list_text);
        mListView.addFooterView(footerView);

        //  loading ui
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);

        mLoadingLayout.setOnClickListener(this);

        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        // Kept in a field so the success handlers can stop the placeholder animation once data
        // arrives.
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnimation.start();

        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);

        mListView.setOnScrollListener(this);

        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.bgGray)));
        mListView.setDividerHeight(1);

        // Both comment modes share PostCommentData and CommentMessageAdapter; any other value,
        // including FOR_MY_POST, uses the mention-post holder and adapter. Each adapter receives
        // the list from getData(), which the success handlers later clear or extend before calling
        // notifyDataSetChanged.
        if (FOR_COMMENT.equals(mOpenFor) || FOR_MY_COMMENT.equals(mOpenFor)) {
            mPostCommentData = new PostCommentData(new ArrayList<PostCommentData.DataEntity>());
            mMessComListAdapter = new CommentMessageAdapter(mPostCommentData.getData(), mContext, mNewMsgNum);
            mListView.setAdapter(mMessComListAdapter);
        } else {
            mReferMePostData = new ReferMePostData(new ArrayList<ReferMePostData.DataEntity>());
            mMessReferMePostAdapter = new ReferMePostAdapter(mReferMePostData.getData(), mContext, mNewMsgNum);
            mListView.setAdapter(mMessReferMePostAdapter);
        }

        //  刷新
        initPtr();

    }

    /**
     * Builds the custom refresh header and hooks a pull to a full reload from offset 0. The header
     * text and image follow the pull distance, and loadDone resets them when the request ends.
     */
    private void initPtr() {
        View view = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) view.findViewById(R.id.anim_img);
        mLoadingText = (TextView) view.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);

        mPtrLayout.setHeaderView(view);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the list content is at its top, using the
                // library's default check.
                boolean canRefresh = PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                return canRefresh;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                mLoadingText.setText(getString(R.string.loading));

                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                // The reload starts one second after the pull is released. It resets the offset,
                // the replace flag and the last-page flag so the first page replaces what is
                // shown.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mFlag = true;
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData();
                    }

                }, 1000);
            }
        });

        mPtrLayout.addPtrUIHandler(new PtrUiHandlerAdapter() {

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
                // While a refresh is running the header keeps its loading text instead of going
                // back to the pull or release prompts.
                if (getString(R.string.loading).equals(mLoadingText.getText())) return;

                // Past the refresh offset the header shows the release prompt and the second
                // image; short of it, the pull prompt and the first image.
                if (ptrIndicator.isOverOffsetToRefresh()) {
                    mLoadingText.setText(R.string.release_refresh);
                    mAnimImg.setBackgroundResource(R.mipmap.refresh_img_02);
                } else {
                    mLoadingText.setText(R.string.pull_continue);
                    mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                }
            }
        });

    }

    /**
     * With no network this goes straight to loadFail. Otherwise the URL is the mode's endpoint
     * followed by the offset; for example FOR_COMMENT at offset 40 requests MY_COMMENT_URL
     * followed by "40".
     */
    final void getData() {
        if (!NetworkUtils.getInstance().isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
            return;
        }

        switch (mOpenFor) {
            case FOR_COMMENT:
                mUrl = ApiUrls.MY_COMMENT_URL + mStartIdx;
                break;
            case FOR_MY_COMMENT:
                mUrl = ApiUrls.MY_COMMENT_REFER_URL + mStartIdx;
                break;
            case FOR_MY_POST:
                mUrl = ApiUrls.MY_POST_REFER_URL + mStartIdx;
                break;
        }

        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, mUrl, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo response) {
                // The body is parsed as JSON; only status 1 counts as success, and any other
                // status or a parse exception goes to loadFail.
                String text = response.result.toString();

                if (mOpenFor.equals(FOR_COMMENT) || mOpenFor.equals(FOR_MY_COMMENT)) {
                    try {
                        PostCommentData postCommentData = JSONObject.parseObject(text, PostCommentData.class);
                        if (postCommentData != null && postCommentData.getStatus() == 1) {
                            // An empty page marks the end of the data and leaves the current rows
                            // untouched; a non-empty page replaces or appends according to mFlag.
                            if (postCommentData.getData().size() == 0) {
                                mFooterText.setText(getString(R.string.no_more));
                                mLastFlag = true;
                            } else {
                                if (mFlag) {
                                    mPostCommentData.getData().clear();
                                    mPostCommentData.getData().addAll(postCommentData.getData());
                                } else {
                                    mPostCommentData.getData().addAll(postCommentData.getData());
                                }
                                mMessComListAdapter.notifyDataSetChanged();
                            }
                            mLoadingAnimation.stop();

                            // image and text switch
                            if (mPostCommentData.getData().size() == 0) {
                                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                mNothingText.setText(getString(R.string.no_one));
                            } else {
                                mLoadingLayout.setVisibility(View.GONE);
                                mPtrLayout.setVisibility(View.VISIBLE);
                            }
                            mLoadSuccess = true;
                            BaseApp.checkMessage(false);
                            loadDone(true);
                        } else {
                            loadFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFail();
                    }
                } else if (mOpenFor.equals(FOR_MY_POST)) {
                    try {
                        ReferMePostData referMePostData = JSONObject.parseObject(text, ReferMePostData.class);
                        if (referMePostData != null && referMePostData.getStatus() == 1) {
                            ReferMePostData.DataEntity.RefPostEntity mRefPost;
                            // For each mention that points to another post (ref_pid not "-1") and
                            // whose ref_post is not the string "false", ref_post holds nested
                            // JSON, which is parsed into a RefPostEntity and attached to the item.
                            for (int i = 0; i < referMePostData.getData().size(); i++) {
                                if (!referMePostData.getData().get(i).getRef_pid().equals("-1") &&
                                        !TextUtils.equals("false", referMePostData.getData().get(i).getRef_post())) {
                                    mRefPost = JSONObject.parseObject(referMePostData.getData().get(i).getRef_post(), ReferMePostData.DataEntity.RefPostEntity.class);
                                    referMePostData.getData().get(i).setRef_postData(mRefPost);
                                }
                            }
                            // Same end-of-data and replace-or-append rule as in the comment
                            // branch.
                            if (referMePostData.getData().size() == 0) {
                                mFooterText.setText(getString(R.string.no_more));
                                mLastFlag = true;

                            } else {
                                if (mFlag) {
                                    mReferMePostData.getData().clear();
                                    mReferMePostData.getData().addAll(referMePostData.getData());
                                } else {
                                    mReferMePostData.getData().addAll(referMePostData.getData());
                                }
                                mMessReferMePostAdapter.notifyDataSetChanged();
                            }
                            mLoadingAnimation.stop();
                            // image and text switch
                            if (mReferMePostData.getData().size() == 0) {

                                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                mNothingText.setText(getString(R.string.no_one));
                            } else {
                                mLoadingLayout.setVisibility(View.GONE);
                                mPtrLayout.setVisibility(View.VISIBLE);
                            }
                            mLoadSuccess = true;
                            BaseApp.checkMessage(false);
                            loadDone(true);
                        } else {
                            loadFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFail();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadFail();
            }
        });


    }

    /**
     * Undoes the offset step that onScroll made, so the same page is asked for next time: an
     * append at offset 40 that fails sets mStartIdx back to 20, and the next scroll adds 20 again.
     * The >= 20 check keeps it from going negative, and refresh failures (mFlag true) leave it
     * unchanged.
     */
    final void loadFail() {

        if (!mFlag && mStartIdx >= 20) {
            mStartIdx -= 20;
        }
        loadDone(false);
        // With nothing loaded for the current mode, the network-error placeholder replaces the
        // list; if rows are already shown, the list stays and only the toast reports the failure.
        if ((mOpenFor.equals(FOR_MY_POST) && (mReferMePostData == null || mReferMePostData.getData().size() == 0))
                || ((mOpenFor.equals(FOR_COMMENT) || mOpenFor.equals(FOR_MY_COMMENT)) && (mPostCommentData == null || mPostCommentData.getData().size() == 0))) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        // A working network means the request or response failed, so the busy message is used;
        // otherwise the connection message. The toast and the placeholder text are set even when
        // the placeholder is hidden.
        if (NetworkUtils.getInstance().isNetworkAvailable(mContext)) {
            ToastUtils.getInstance().showToast(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ToastUtils.getInstance().showToast(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * Ends any running pull-to-refresh, shows the outcome in the header text, stops the header
     * animation if one was started and restores the idle header image. Clearing mLoading here is
     * what lets scroll paging run again.
     */
    final void loadDone(boolean success) {
        mLoading = false;

        mPtrLayout.refreshComplete();
        if (success) {
            mLoadingText.setText(R.string.refresh_success);
        } else {
            mLoadingText.setText(R.string.refresh_fail);
        }
        // mPtrAnimation is created only on the first pull, so it is still null for loads that
        // never used the header.
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // The placeholder works as a retry button until one load has succeeded; after
                // that, taps do nothing.
                if (!mLoadSuccess) {
                    getData();
                }
                break;
            // Same RESULT_OK as onBackPressed, so the caller gets the same result however the
            // screen closes.
            case R.id.common_ab_back:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // In comment modes the item does not show whether its post is original or forwarded, so
        // the post info is fetched first. A ref_pid of "-1" opens PostDetailActivity with
        // "post_id"; any other value opens TransDetailActivity with "pid". An empty, unparsable or
        // non-status-1 reply shows the failure toast.
        if (mOpenFor.equals(FOR_COMMENT) || mOpenFor.equals(FOR_MY_COMMENT)) {

            // 走网络判断该帖的 ref_pid 是否为 -1

            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.POST_INFO_URL + mPostCommentData.getData().get(position).getPost_id(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    if (!TextUtils.isEmpty(result)) {
                        PostInfo postInfo = null;
                        try {
                            postInfo = JSONObject.parseObject(result, PostInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (postInfo != null && postInfo.getStatus() == 1 && postInfo.getData() != null) {
                            if ("-1".equals(postInfo.getData().getRef_pid())) {
                                Intent intent = new Intent(mContext, PostDetailActivity.class);
                                intent.putExtra("post_id", mPostCommentData.getData().get(position).getPost_id());
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, TransDetailActivity.class);
                                intent.putExtra("pid", mPostCommentData.getData().get(position).getPost_id());
                                mContext.startActivity(intent);
                            }
                        } else {
                            ToastUtils.getInstance().showFailToast(mContext);
                        }
                    } else {
                        ToastUtils.getInstance().showFailToast(mContext);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtils.getInstance().showFailToast(mContext);
                }
            });
        } else {
            // Mention items carry ref_pid themselves, so the target screen is chosen without a
            // request.
            if (mReferMePostData.getData().get(position).getRef_pid().equals("-1")) {
                Intent intent = new Intent(this, PostDetailActivity.class);
                intent.putExtra("post_id", mReferMePostData.getData().get(position).getPid());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, TransDetailActivity.class);
                intent.putExtra("pid", mReferMePostData.getData().get(position).getPid());
                startActivity(intent);
            }
        }


    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) return;

        // When every item fits on screen, scrolling cannot reach a new bottom, so the footer
        // prompt is cleared and no load starts.
        if (visibleItemCount == totalItemCount) {
            mFooterText.setText("");
            return;
        }
        if (mLastFlag || mLoading) return;

        // Reaching the last item asks for the next page of 20: from offset 0 this requests offset
        // 20 with mFlag false, so those rows are appended. With no network only a toast appears
        // and the offset stays the same.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {

            if (NetworkUtils.getInstance().isNetworkAvailable(mContext)) {
                mLoading = true;    //  加载判断
                mStartIdx += 20;    //  提高数据起始点
                mFlag = false;      //  非刷新标记
                mFooterText.setText(getString(R.string.loading));
                getData();          //  加载数据
            } else {
                ToastUtils.getInstance().showToast(getString(R.string.link_error));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Posts the string "freshMessage" on the default EventBus as this screen is destroyed, so
        // String subscribers can react to it closing.
        EventBus.getDefault().post("freshMessage");
        super.onDestroy();
    }
}
