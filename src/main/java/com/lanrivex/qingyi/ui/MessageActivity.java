/*
 * Shows one of three message lists, chosen by the OPEN_FOR extra: comments on the user, @-mentions
 * in posts, or @-mentions in comments. getData fetches a page with a GET whose URL ends in
 * mStartIdx, parses it, and replaces or appends rows depending on mFlag. Pull-to-refresh resets
 * the paging fields and reloads from offset 0. Scrolling to the last row moves the offset forward
 * 20 and appends, and loadFail moves it back when that append fails. Tapping a row opens either
 * PostDetailActivity or TransDetailActivity, chosen by whether the post's ref_pid is "-1".
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.v;
import com.lanrivex.qingyi.a.z;
import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.bean.message.ReferMePostData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bo;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.ce;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.a.d;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MessageActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
    private ListView mListView;
    PtrClassicFrameLayout mPtrLayout;
    TextView mFooterText,mLoadingText, mNothingText;
    AnimationDrawable mLoadingAnimation, mPtrAnimation;
    ImageView mLoadingImg, mAnimImg;
    LinearLayout mLoadingLayout;

    /**
     * Backs the @-post mode only; in the two comment modes it stays null and mPostCommentData is
     * used instead.
     */
    ReferMePostData mReferMePostData;
    v mMessComListAdapter;
    z mMessReferMePostAdapter;
    PostCommentData mPostCommentData;

    public static final String OPEN_FOR = "open_for";
    private String mUrl;
    public static final String FOR_COMMENT = "评论我的";
    public static final String FOR_MY_POST = "@我的主贴";
    public static final String FOR_MY_COMMENT = "@我的评论";
    String mOpenFor;//评论我的 / @我的主贴 / @我的评论
    /**
     * Paging offset appended to the request URL; it moves in steps of 20 (0, 20, 40 …) and is
     * reset to 0 on refresh.
     */
    int mStartIdx = 0;
    /**
     * True means the next non-empty response replaces the shown rows (first load or refresh);
     * false means it is appended after them (scroll paging).
     */
    boolean mFlag = true;
    /**
     * Set once a page comes back empty, which stops onScroll from requesting further pages until a
     * refresh clears it.
     */
    boolean mLastFlag = false;
    /**
     * Guards onScroll so only one next-page request runs at a time; cleared at the end of
     * onSuccess and in loadFail.
     */
    boolean mLoading = false;
    /**
     * Becomes true after the first parsed response with status 1, after which tapping the loading
     * layout no longer retries.
     */
    boolean mLoadSuccess = false;

    public static final String NEW_MSG_NUM = "newMsg";
    private int mNewMsgNum;//后台返回的新消息条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mOpenFor = getIntent().getStringExtra(OPEN_FOR);
        mNewMsgNum = getIntent().getIntExtra(NEW_MSG_NUM, 0);
        // mOpenFor must be read before initView() runs, because the adapter choice there and the
        // URL choice in getData both branch on it; if the extra is absent it is null and the
        // equals calls throw.
        initView(this, mOpenFor);
        initView();

        getData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.message_ptrLayout);
        mListView = (ListView) findViewById(R.id.message_listView);
        mListView.setOnItemClickListener(this);

        // The footer text is reused as a status line: "loading" while a next page is fetched, "no
        // more" after an empty page, blank when every row fits on screen.
        View footView = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footView.setOnClickListener(this);
        mFooterText = (TextView) footView.findViewById(R.id.footer_fm_fnt_list_text);
        mListView.addFooterView(footView);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        mLoadingLayout.setOnClickListener(this);
        //默认动画
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnimation.start();

        // The list stays hidden behind the loading layout until a response brings at least one
        // row; an empty result keeps this layout and swaps in a placeholder.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);

        mListView.setOnScrollListener(this);
        //初始适配器
        if (mOpenFor.equals(FOR_COMMENT) || mOpenFor.equals(FOR_MY_COMMENT)) {
            // Both comment modes share PostCommentData and the v adapter; the list passed in here
            // is the one getData later clears or extends before calling notifyDataSetChanged.
            mPostCommentData = new PostCommentData(new ArrayList<PostCommentData.DataEntity>());
            mMessComListAdapter = new v(mPostCommentData.getData(), mContext, mNewMsgNum);
            mListView.setAdapter(mMessComListAdapter);
        } else {
            mReferMePostData = new ReferMePostData(new ArrayList<ReferMePostData.DataEntity>());
            mMessReferMePostAdapter = new z(mReferMePostData.getData(), mContext, mNewMsgNum);
            mListView.setAdapter(mMessReferMePostAdapter);
        }

        initPtr();
    }

    private void initPtr() {
        View header = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) header.findViewById(R.id.anim_img);
        mLoadingText=(TextView)header.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);

        // Durations are in milliseconds.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setHeaderView(header);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                mLoadingText.setText(getString(R.string.release_refresh));
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                // After a 2000 ms delay the paging state is reset so the next response replaces
                // the list from offset 0; refreshComplete is called right after getData starts,
                // not when the response arrives.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFlag = true;
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData();
                        mPtrLayout.refreshComplete();
                    }
                }, 2000);

            }
        });
    }

    /**
     * 获取数据
     */
    final void getData() {
        //没有网络去看看网络情况
        if (!ce.a().a(BaseApp.mContext)) {
            loadFail();
        } else {
            switch (mOpenFor) {
                case FOR_COMMENT:
                    // The URL is the mode's base string followed by the offset, e.g. c.L followed
                    // by "40" for the third page of comments.
                    mUrl = c.L + mStartIdx;
                    break;
                case FOR_MY_POST:
                    mUrl = c.M + mStartIdx;
                    break;
                case FOR_MY_COMMENT:
                    mUrl = c.N + mStartIdx;
                    break;

            }
            httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, mUrl, new d<String>() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                    String result = responseInfo.a.toString();
                    //解析
                    if (mOpenFor.equals(FOR_COMMENT) || mOpenFor.equals(FOR_MY_COMMENT)) {
                        try {
                            // Status 1 is treated as success; any other status, a null parse
                            // result, or a parse exception all end in loadFail.
                            PostCommentData postCommentData = JSONObject.parseObject(result, PostCommentData.class);
                            if (postCommentData != null && postCommentData.getStatus() == 1) {
                                // A non-empty page either replaces or extends the rows according
                                // to mFlag; an empty page leaves the rows as they are and marks
                                // the end of paging.
                                if (postCommentData.getData().size() != 0) {
                                    if (mFlag) {
                                        mPostCommentData.getData().clear();
                                        mPostCommentData.getData().addAll(postCommentData.getData());
                                    } else {
                                        mPostCommentData.getData().addAll(postCommentData.getData());
                                    }
                                    mMessComListAdapter.notifyDataSetChanged();
                                } else {
                                    mFooterText.setText(getString(R.string.no_more));
                                    mLastFlag = true;
                                }
                                mLoadingAnimation.stop();
                                // The check is on the accumulated list, not the page, so an empty
                                // page after earlier pages still shows the list.
                                if (mPostCommentData.getData().size() == 0) {
                                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                    mNothingText.setText(getString(R.string.no_one));
                                } else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mPtrLayout.setVisibility(View.VISIBLE);
                                }
                                mLoadSuccess = true;
                                // Called after every successful parse in both modes.
                                BaseApp.checkMessage();
                            } else {
                                loadFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadFail();
                        }
                    } else if (mOpenFor.equals(FOR_MY_POST)) {
                        //需要从ref_post中再次解析
                        try {
                            ReferMePostData referMePostData = JSONObject.parseObject(result, ReferMePostData.class);
                            if (referMePostData != null && referMePostData.getStatus() == 1) {
                                // Entries whose ref_pid is not "-1" carry the referenced post as a
                                // nested JSON string in ref_post, which is parsed into
                                // ref_postData here; an entry whose ref_post is the literal
                                // "false" is skipped and keeps no ref_postData.
                                for (int i = 0; i < referMePostData.getData().size(); i++) {
                                    if (!referMePostData.getData().get(i).getRef_pid().equals("-1")) {
                                        //有-1指向的是一个主贴
                                        if (TextUtils.equals("false", referMePostData.getData().get(i).getRef_post())) {
                                            continue;
                                        }
                                        //不是主贴
                                        ReferMePostData.DataEntity.RefPostEntity refPostEntity = JSONObject.parseObject(referMePostData.getData().get(i).getRef_post(), ReferMePostData.DataEntity.RefPostEntity.class);
                                        referMePostData.getData().get(i).setRef_postData(refPostEntity);
                                    }
                                }
                                if (referMePostData.getData().size() != 0) {
                                    if (mFlag) {
                                        mReferMePostData.getData().clear();
                                        mReferMePostData.getData().addAll(referMePostData.getData());
                                    } else {
                                        mReferMePostData.getData().addAll(referMePostData.getData());
                                    }
                                    mMessReferMePostAdapter.notifyDataSetChanged();
                                } else {
                                    mFooterText.setText(getString(R.string.no_more));
                                    mLastFlag = true;
                                }
                                mLoadingAnimation.stop();
                                if (mReferMePostData.getData().size() == 0) {
                                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                    mNothingText.setText(getString(R.string.no_one));
                                } else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mPtrLayout.setVisibility(View.VISIBLE);
                                }
                                mLoadSuccess = true;
                                BaseApp.checkMessage();
                            } else {
                                loadFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadFail();
                        }
                    }
                    // Runs after either branch, including when parsing fell through to loadFail,
                    // so the pull header always returns to its static image and the paging guard
                    // is released.
                    if (mPtrAnimation != null) {
                        mPtrAnimation.stop();
                    }
                    mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                    mLoading = false;
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On a transport failure, loadFail releases mLoading but the pull header image
                    // is not reset here.
                    loadFail();
                }
            });
        }

    }

    /**
     * 加载失败处理
     */
    final void loadFail() {
        mLoading = false;
        if (!mFlag) {
            // Undoes the step onScroll made so the same page is requested again on the next
            // scroll, e.g. 40 becomes 20; max keeps it at 0 or above; during a first load or
            // refresh (mFlag true) the offset is left unchanged.
            mStartIdx = Math.max(0, mStartIdx - 20);
        }

        // Since && binds tighter than ||, this reads as (post mode with no rows) or (a comment
        // mode with no rows); only then is the full-screen placeholder shown, otherwise the rows
        // already loaded stay visible.
        if (mOpenFor.equals(FOR_MY_POST)
                && (mReferMePostData == null || mReferMePostData.getData().size() == 0)
                || (mOpenFor.equals(FOR_COMMENT) || mOpenFor.equals(FOR_MY_COMMENT))
                && (mPostCommentData == null || mPostCommentData.getData().size() == 0)) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }

        bo.a().b(mContext);

        // The same ce check as in getData picks the text: when it passes, service_busy is used for
        // both ca and the placeholder; otherwise link_error goes to ca and no_web_show to the
        // placeholder.
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ca.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // Retry happens only before the first success; once an empty result has shown the
                // "no one" placeholder, tapping it does nothing and only a pull refresh reloads.
                if (!mLoadSuccess) {
                    getData();
                }
                break;
            // Ends the screen with RESULT_OK, matching onBackPressed, so the caller sees the same
            // result either way.
            case R.id.common_ab_back:
                setResult(RESULT_OK);
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (mOpenFor.equals(FOR_COMMENT) || mOpenFor.equals(FOR_MY_COMMENT)) {
            //如果是转发跳转到转发，如果不是跳转到主贴
            httpHandler=httpUtils.a(HttpRequest.HttpMethod.GET, c.m + mPostCommentData.getData().get(position).getPost_id(), new d<String>() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                    String result = responseInfo.a;
                    // An empty body or a status other than 1 only calls ca with the context and
                    // opens nothing.
                    if (TextUtils.isEmpty(result)) {
                        ca.a().a(mContext);
                        return;
                    }
                    PostInfo postInfo = JSONObject.parseObject(result, PostInfo.class);
                    if (postInfo.getStatus() == 1) {
                        if (postInfo.getData().getRef_pid().equals("-1")) {
                            Intent intent = new Intent(mContext, PostDetailActivity.class);
                            intent.putExtra("post_id", mPostCommentData.getData().get(position).getPost_id());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, TransDetailActivity.class);
                            intent.putExtra("pid", mPostCommentData.getData().get(position).getPost_id());
                            mContext.startActivity(intent);
                        }
                    } else {
                        ca.a().a(mContext);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ca.a().a(mContext);
                }
            });
        } else {

            // The @-post rows already carry ref_pid, so the target screen is chosen without a
            // request, passing the entry's pid under the key that screen reads.
            if (mReferMePostData.getData().get(position).getRef_pid().equals("-1")) {
                //主贴
                Intent intent = new Intent(this, PostDetailActivity.class);
                intent.putExtra("post_id", mReferMePostData.getData().get(position).getPid());
                startActivity(intent);
            } else {
                //转发
                Intent intent = new Intent(this, TransDetailActivity.class);
                intent.putExtra("pid", mReferMePostData.getData().get(position).getPid());
                startActivity(intent);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before the default back handling finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so one data row gives a total of 2; if both rows are
        // visible the footer is cleared and no paging happens.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else if (!mLastFlag && firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!mLoading) {
                    mLoading = true;
                    mStartIdx = mStartIdx + 20;
                    mFlag = false;
                    mFooterText.setText(getString(R.string.loading));
                    getData();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        //通知刷新新消息标记
        EventBus.getDefault().post("freshMessage");
        super.onDestroy();
    }
}
