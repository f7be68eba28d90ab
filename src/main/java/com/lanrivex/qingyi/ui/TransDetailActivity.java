/*
 * Shows one repost: it loads the post named by the POST_ID extra, shows the post it quotes and its
 * paged comment list, and offers share, repost, collect or delete, like and comment actions. Each
 * network result arrives in a callback object built here with `this`. getTransData requests the
 * post, and getRefPostData and getCommentData fetch the quoted post and the comments. Most post
 * actions check mGetDataSuccess first. mPostCommentData's list and mCommentList's child views are
 * indexed together by position, so inserts and deletes must change both and then rebind the
 * per-row listeners.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.j;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.constant.e;
import com.lanrivex.qingyi.utils.LinkCheckUtils;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.bt;
import com.lanrivex.qingyi.utils.bz;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.ce;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the action-bar back and share icons, the retry layout and
 * each action bar row, so onClick dispatches on the view id.
 */
public class TransDetailActivity extends BaseWithAbActivity implements View.OnClickListener {

    TextView mUserName, mMarkName, mPostTime, mRefName, mRefTitle, mRefContent;
    TextView mAddMore, mRefTime, mRefMarkName, mComment, mTranscendNum, mLikerNum, mCommentNum;
    CircleImageView mUserImg, mRefUserImg;
    LinearLayout mLoadingLayout, mCommentHeadLayout;
    private LinearLayout mCommentList;
    RelativeLayout mScrollViewLayout;
    BaseScrollView mScrollView;
    ImageView mStoryImg, mPraiseImg;
    ImageView mRefImage;
    /**
     * Set when the finger has moved more than 50 px from its ACTION_DOWN point; onClick reads it
     * so a drag over the quoted post does not open it.
     */
    boolean mMoveState;
    private TextView mNothingText;
    private ImageView mLoadingImg;
    /**
     * Coordinates of the last ACTION_DOWN, the origin for the drag distance in dispatchTouchEvent.
     */
    private float x1, y1;
    /**
     * Read from the POST_ID and REF_PID extras in onCreate; mPid builds the post and collect and
     * like requests, and mRefId builds the quoted-post request and the tap-through to
     * PostDetailActivity.
     */
    String mPid, mRefId;
    PostInfo mPostInfo, mRefInfo;
    /**
     * Offset of the next comment page, raised by 20 on each bottom hit that still has comments
     * left to fetch.
     */
    int mStartIdx = 0;
    PostCommentData mPostCommentData;
    /**
     * Index of the comment last tapped. The delete and success methods index both mPostCommentData
     * and mCommentList with it, and getCommentData(1) uses it as the start offset.
     */
    int mCurrentPosition = 0;
    Bitmap mShareBitmap;
    private GestureDetector mGestureDetector;
    /**
     * mStoryFlag and mPraiseFlag pick "unset" versus "set" and the "取消" prefix. mGetting and
     * mHaveComFlag gate paging. mGetDataSuccess gates share, repost, collect, like and comment
     * actions.
     */
    boolean mStoryFlag = false, mPraiseFlag = false, mHaveComFlag = true, mGetting = false, mGetDataSuccess = false;
    /**
     * Handed to bt.a together with mShareBitmap when the share icon is tapped.
     */
    String mTitleStr = "", mUrlStr = "", mContentStr = "", mShareImage = "";

    int verticalMinDistance = 100,
            minVelocity = 0;

    /**
     * Intent extra keys other screens use to pass the post id and the quoted post id.
     */
    public static final String POST_ID = "pid", REF_PID = "refPid";
    /**
     * Request codes matched in onActivityResult; the repost click passes the literal 103, which
     * equals TRANSCEND_CODE.
     */
    public static final int MODIFY_COMMENT_CODE = 100, SEND_COMMENT_CODE = 101, REPLY_COMMENT_CODE = 102, TRANSCEND_CODE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_detail);
        initView(this, "正文页");
        // Ids are read before the request below, because getTransData builds its URL from mPid.
        mPid = getIntent().getStringExtra(POST_ID);
        mRefId = getIntent().getStringExtra(REF_PID);
        // Must run before getTransData, which drives mLoadingLayout, mLoadingImg, mNothingText and
        // mScrollView found here.
        initView();

        getTransData();
    }

    /**
     * Binds the views and registers this activity as their click listener. It then seeds an empty
     * comment list, installs the scroll paging listener and creates the gesture detector that
     * dispatchTouchEvent feeds.
     */
    private void initView() {
        rightIcon.setBackgroundResource(R.drawable.bg_post_detial_share);

        mComment = (TextView) findViewById(R.id.trans_detail_comment);
        mUserImg = (CircleImageView) findViewById(R.id.trans_detail_userImg);
        mUserName = (TextView) findViewById(R.id.trans_detail_userName);
        mMarkName = (TextView) findViewById(R.id.trans_detail_markName);
        mPostTime = (TextView) findViewById(R.id.trans_detail_time);
        findViewById(R.id.trans_detail_ref_post).setOnClickListener(this);
        findViewById(R.id.trans_detail_user_layout).setOnClickListener(this);
        findViewById(R.id.trans_detail_ref_user_layout).setOnClickListener(this);
        mRefUserImg = (CircleImageView) findViewById(R.id.trans_detail_ref_userImg);
        mRefName = (TextView) findViewById(R.id.trans_detail_ref_name);
        mRefMarkName = (TextView) findViewById(R.id.trans_detail_ref_markName);
        mRefTime = (TextView) findViewById(R.id.trans_detail_ref_time);
        mRefTitle = (TextView) findViewById(R.id.trans_detail_ref_title);
        mRefContent = (TextView) findViewById(R.id.trans_detail_ref_content);
        mRefImage = (ImageView) findViewById(R.id.item_ffal_post_layout_img);
        mAddMore = (TextView) findViewById(R.id.trans_detail_more);
        mCommentHeadLayout = (LinearLayout) findViewById(R.id.trans_detail_comment_headLayout);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);

        mLoadingLayout.setOnClickListener(this);

        findViewById(R.id.trans_detail_transpond_Layout).setOnClickListener(this);
        findViewById(R.id.trans_detail_store_layout).setOnClickListener(this);
        findViewById(R.id.trans_detail_praise_layout).setOnClickListener(this);
        findViewById(R.id.trans_detail_comment_layout).setOnClickListener(this);
        mTranscendNum = (TextView) findViewById(R.id.trans_detail_transpondNum);
        mStoryImg = (ImageView) findViewById(R.id.trans_detail_storyImg);
        mPraiseImg = (ImageView) findViewById(R.id.trans_detail_praiseImg);
        mLikerNum = (TextView) findViewById(R.id.trans_detail_likerNum);
        mCommentNum = (TextView) findViewById(R.id.trans_detail_comment_head);
        mCommentList = (LinearLayout) findViewById(R.id.trans_detail_commentList);
        mPostCommentData = new PostCommentData();
        // Starts with an empty list so that size checks in onBottom and checkIfHaveComment work
        // before any comments load.
        mPostCommentData.setData(new ArrayList<PostCommentData.DataEntity>());

        mScrollView = (BaseScrollView) findViewById(R.id.trans_detail_ScrollView);
        mScrollViewLayout = (RelativeLayout) findViewById(R.id.trans_detail_scrollView_layout);

        mScrollView.setOnScrollListener(new BaseScrollView.b() {
            @Override
            public void onScroll(int scrollY) {
            }

            @Override
            public void scrollOver(int scrollY) {
            }

            // Only onBottom acts; the other two scroll callbacks are left empty.
            @Override
            public void onBottom() {
                // Paging is considered only after the main post has loaded, with no page request
                // in flight and mHaveComFlag still true.
                if (mGetDataSuccess) {
                    if (!mGetting && mHaveComFlag) {
                        // Compares the rows already held with comment_cnt parsed from its string
                        // form, which must be an integer. Example: 20 held and "35" total, so
                        // mStartIdx goes from 0 to 20 and type 4 falls into getCommentData's last
                        // branch with startidx=20.
                        if (mPostCommentData.getData().size() < Integer.valueOf(mPostInfo.getData().getComment_cnt())) {
                            mStartIdx += 20;

                            // Set before the request so that repeated bottom events while it runs
                            // do not issue the same page twice.
                            mGetting = true;

                            mAddMore.setText(getString(R.string.loading));
                            getCommentData(4);
                        } else {
                            // All comments are loaded, so the footer tells "no comments" apart
                            // from "no more".
                            if (mPostCommentData.getData().size() == 0) {
                                mAddMore.setText(getString(R.string.no_comment));
                            } else {
                                mAddMore.setText(getString(R.string.no_more));
                            }
                        }
                    }
                }
            }
        });

        // Receives every touch through dispatchTouchEvent below, ahead of normal view dispatch.
        mGestureDetector = new GestureDetector(new TransDetailActivityClosure2(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees each event first. It tracks drag distance and then passes the event on unchanged,
        // so child views still get their clicks.
        mGestureDetector.onTouchEvent(ev);


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveState = false;
                x1 = ev.getX();
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point. For example, dx 30 and dy 40 give
                // 50, which is not over the threshold, while dx 40 and dy 40 give about 56.6 and
                // mark a move.
                double ll = Math.sqrt((Math.abs(x1 - ev.getX())) * (Math.abs(x1 - ev.getX()))
                        + (Math.abs(y1 - ev.getY())) * (Math.abs(y1 - ev.getY())));
                if (ll > 50) {
                    mMoveState = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.common_ab_rightIcon:
                if (mGetDataSuccess) {
                    // Loads the share content into bt, then opens the share panel; nothing happens
                    // until the post has loaded.
                    bt.a(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mShareBitmap);
                    bt.a().openShare(this, false);
                }
                break;
            case R.id.loading_layout:
                getTransData();
                break;
            case R.id.trans_detail_transpond_Layout:
                // When BaseApp.state is false, each of these actions calls ah.a().a(this) instead
                // of running.
                if (BaseApp.state) {
                    if (mGetDataSuccess) {
                        intent = new Intent(this, TranscendActivity.class);
                        intent.putExtra("postId", mPostInfo.getData().getPid());
                        intent.putExtra("type", 1);
                        intent.putExtra("comment", "");
                        // Type 1 with an empty comment. The result comes back as TRANSCEND_CODE,
                        // and a "transType" extra decides whether comments reload.
                        startActivityForResult(intent, 103);
                    }

                } else {
                    ah.a().a(this);
                }
                break;
            case R.id.trans_detail_user_layout:
                // Opens the profile of the repost's author with open_for 2; the next case does the
                // same for the quoted post's author from mRefInfo.
                intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("user_id", mPostInfo.getData().getUser_id());
                intent.putExtra("userName", mPostInfo.getData().getUser_name());
                intent.putExtra("open_for", 2);
                startActivity(intent);
                break;
            case R.id.trans_detail_ref_user_layout:
                intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("user_id", mRefInfo.getData().getUser_id());
                intent.putExtra("userName", mRefInfo.getData().getUser_name());
                intent.putExtra("open_for", 2);
                startActivity(intent);
                break;
            case R.id.trans_detail_store_layout:
                if (BaseApp.state) {
                    if (mGetDataSuccess) {
                        // If the signed-in user owns this post, the collect button asks to delete
                        // it instead of collecting it.
                        if (mPostInfo.getData().getUser_id().equals(BaseApp.mUserInfo.getData().getId())) {
                            deletePost();
                        } else {
                            storePost();
                        }
                    }
                } else {
                    ah.a().a(this);
                }
                break;
            case R.id.trans_detail_praise_layout:
                if (BaseApp.state) {
                    if (mGetDataSuccess)
                        praisePost();
                } else {
                    ah.a().a(this);
                }
                break;
            case R.id.trans_detail_comment_layout:
                if (BaseApp.state) {
                    if (mGetDataSuccess) {
                        intent = new Intent(this, TranscendActivity.class);
                        intent.putExtra("postId", mPostInfo.getData().getPid());
                        // Type 3 starts a new comment on this post; a RESULT_OK reply bumps the
                        // count and reloads the first page.
                        intent.putExtra("type", 3);
                        startActivityForResult(intent, SEND_COMMENT_CODE);
                    }
                } else {
                    ah.a().a(this);
                }
                break;
            case R.id.trans_detail_ref_post:
                // mMoveState is reset on every ACTION_DOWN, so only a tap without a drag opens the
                // quoted post.
                if (!mMoveState) {
                    intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("post_id", mRefId);
                    startActivity(intent);
                }
                break;
        }
    }

    public void getTransData() {
        // Blocks retry taps while a request is pending; loadFail makes the layout clickable again
        // so a tap calls this method once more.
        mLoadingLayout.setClickable(false);
        mLoadingImg.setVisibility(View.GONE);
        mNothingText.setText("加载中...");
        mLoadingLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        // Response handling lives in TransDetailActivityClosure3. A null handle from httpUtils.a
        // is treated as an immediate failure below.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.m + mPid, new TransDetailActivityClosure3(this));
        if (httpHandler == null) {
            loadFail();
        }
    }

    /**
     * Switches to the error state with the network image. The result of ce.a().a(mContext) picks
     * between the "service busy" toast and text and the "link error" toast with the "no web" text.
     */
    final void loadFail() {
        mLoadingLayout.setClickable(true);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ca.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    public void getRefPostData() {
        // Uses the same URL prefix c.m as the main post but with mRefId; the result goes to
        // TransDetailActivityClosure4, and a null handle is not checked here.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.m + mRefId, new TransDetailActivityClosure4(this));
    }

    /**
     * Builds the comment URL from c.E and the post id; type decides the offset. Types 0, 2 and 3
     * send no startidx (first page). Type 1 sends mCurrentPosition, for example startidx=7 after
     * editing row 7. Any other type, such as 4 from onBottom, sends mStartIdx. The type is also
     * passed to TransDetailActivityClosure5.
     */
    public void getCommentData(final int type) {

        String url;
        if (type == 0 || type == 2 || type == 3) {
            url = c.E + mPostInfo.getData().getPid();
        } else if (type == 1) {
            url = c.E + mPostInfo.getData().getPid() + "&startidx=" + mCurrentPosition;
        } else {
            url = c.E + mPostInfo.getData().getPid() + "&startidx=" + mStartIdx;
        }

        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, url, new TransDetailActivityClosure5(this, type));
    }

    /**
     * Inflates one row per entry and inserts them in order from currentViewCount, which is raised
     * after each insert. With type 1 each existing row at that index is removed first, so for
     * example start 5 with two items replaces rows 5 and 6 in place.
     */
    public void addItem(List<PostCommentData.DataEntity> data, int currentViewCount, int type) {
        for (int ii = 0; ii < data.size(); ii++) {

            View commentView = LayoutInflater.from(mContext).inflate(R.layout.item_post_comment_list, null);
            ImageLoader.getInstance().displayImage(data.get(ii).getUsercover(),
                    (ImageView) commentView.findViewById(R.id.item_post_comment_userImg), BaseApp.mUserHeadOptions);
            ((TextView) commentView.findViewById(R.id.item_post_comment_userName)).setText(data.get(ii).getUser_name());
            ((TextView) commentView.findViewById(R.id.item_post_comment_time)).setText(bz.c(data.get(ii).getTime()));

            // Status "1" shows a deleted placeholder and hides the reply icon; comItemClicked also
            // ignores taps on such rows, as it only acts on status "0".
            if (data.get(ii).getStatus().equals("1")) {
                ((TextView) commentView.findViewById(R.id.item_post_comment_comment)).setText("该评论已被删除");
                commentView.findViewById(R.id.item_post_comment_commentImg).setVisibility(View.GONE);
            } else {
                commentView.findViewById(R.id.item_post_comment_commentImg).setVisibility(View.VISIBLE);
                // A comment with no parent, or whose parent object id equals its own post id, is
                // shown as plain linked text. Otherwise it gets a "回复" prefix and an @ link to the
                // parent user, built from e.c plus "/user/" plus the user id.
                if (data.get(ii).getParent() == null || data.get(ii).getParent().getObj_id() == null
                        || data.get(ii).getParent().getObj_id().equals(data.get(ii).getPost_id())) {
                    LinkCheckUtils.a(data.get(ii).getContent().trim(),
                            (TextView) commentView.findViewById(R.id.item_post_comment_comment));
                } else {
                    String l = "<a href=" + e.c + "/user/" + data.get(ii).getParent().getUser_id() + ">@"
                            + data.get(ii).getParent().getUser_name() + "</a>\n:";
                    LinkCheckUtils.a("回复" + l + data.get(ii).getContent(),
                            (TextView) commentView.findViewById(R.id.item_post_comment_comment));
                }

            }

            if (type == 1) {
                if (mCommentList.getChildAt(currentViewCount) != null) {
                    mCommentList.removeViewAt(currentViewCount);
                }
            }
            // The post-increment keeps the inserted rows in data order.
            mCommentList.addView(commentView, currentViewCount++);
            mCommentList.requestLayout();
        }
        // Inserts shift the indices of later rows, so every row's listeners are rebuilt with its
        // new position.
        resetListener();
    }

    /**
     * Each closure keeps the row index ii it was built with and therefore goes stale when rows
     * move. Every insert or delete must call this so the indices keep matching mPostCommentData.
     */
    private void resetListener() {
        for (int ii = 0; ii < mCommentList.getChildCount(); ii++) {
            mCommentList.getChildAt(ii).setOnClickListener(new TransDetailActivityClosure6(this, ii));
            // The comment text gets a com.lanrivex.qingyi.b.a_2 touch listener wrapping
            // TransDetailActivityClosure7; the row, reply icon and avatar get click closures with
            // the same index.
            com.lanrivex.qingyi.b.a_2 touchListener = new com.lanrivex.qingyi.b.a_2();
            touchListener.a(new TransDetailActivityClosure7(this, ii));

            mCommentList.getChildAt(ii).findViewById(R.id.item_post_comment_comment).setOnTouchListener(touchListener);
            mCommentList.getChildAt(ii).findViewById(R.id.item_post_comment_commentImg)
                    .setOnClickListener(new TransDetailActivityClosure8(this, ii));
            mCommentList.getChildAt(ii).findViewById(R.id.item_post_comment_userImg)
                    .setOnClickListener(new TransDetailActivityClosure9(this, ii));

        }
    }

    public void storePost() {
        // "取消" is prefixed to toasts when the post is already collected, because this request then
        // undoes the collect.
        final String suffix = mStoryFlag ? "取消" : "";
        // bl.b packs the action, "unset" or "set", with mPid into POST params sent to c.p.
        com.lidroid.xutils.http.c params = bl.b(mStoryFlag ? "unset" : "set", mPid);
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.p, params, new d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d stringResponseInfo) {
                String r = stringResponseInfo.a.toString();
                // An empty body, an unknown status, a JSON parse error and a request failure each
                // fall back to ca.a().a(mContext).
                if (!TextUtils.isEmpty(r)) {
                    try {
                        JSONObject object = new JSONObject(r);
                        int result = object.getInt("status");
                        // Status 1 flips mStoryFlag and the icon, then plays story_anim, so the
                        // next tap sends the opposite action; status -2 shows the suffix plus
                        // "未登录".
                        if (result == 1) {
                            ca.a().a(suffix + "收藏成功");

                            if (mStoryFlag) {
                                mStoryImg.setImageResource(R.mipmap.btn_collect_nor);
                                mStoryFlag = false;
                            } else {
                                mStoryImg.setImageResource(R.mipmap.btn_collect_press);
                                mStoryFlag = true;
                            }
                            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.story_anim);
                            mStoryImg.startAnimation(animation);
                        } else if (result == -2) {
                            ca.a().a(suffix + "未登录");
                        } else {
                            ca.a().a(mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ca.a().a(mContext);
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

    }

    public void praisePost() {
        // Same pattern as storePost but posts to c.q; TransDetailActivityClosure11 receives the
        // suffix and handles the response.
        String suffix = mPraiseFlag ? "取消" : "";
        com.lidroid.xutils.http.c params = bl.b(mPraiseFlag ? "unset" : "set", mPid);
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.q, params, new TransDetailActivityClosure11(this, suffix));
    }

    final void comItemClicked(int position) {
        // Only status "0" rows open a menu. The index is stored first, because the menu closures
        // and the delete methods read the row through mCurrentPosition.
        if (mPostCommentData.getData().get(position).getStatus().equals("0")) {
            mCurrentPosition = position;
            // The comment's author is matched to the signed-in user by user name. The author gets
            // menu2 with modify, reply, delete and copy; anyone else gets menu1.
            if (BaseApp.mUserInfo != null &&
                    mPostCommentData.getData().get(mCurrentPosition).getUser_name().equals(BaseApp.mUserInfo.getData().getName())) {
                View mViewLayout = getLayoutInflater()
                        .inflate(R.layout.post_detial_menu2_layout, null);
                androidx.appcompat.app.AlertDialog commentMenuDialog = new j.a_2(mContext, R.style.transparent_dialog)
                        .b(mViewLayout).b();
                Window window = commentMenuDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // The dialog width is 80% of com.lanrivex.qingyi.constant.a_2.k; for example 1080
                // gives 864.
                params.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8);
                window.setAttributes(params);

                mViewLayout.findViewById(R.id.post_detail_menu_modify)
                        .setOnClickListener(new TransDetailActivityClosure16(this, commentMenuDialog));

                mViewLayout.findViewById(R.id.post_detail_menu_reply)
                        .setOnClickListener(new TransDetailActivityClosure17(this, commentMenuDialog));

                mViewLayout.findViewById(R.id.post_detail_menu_delete)
                        .setOnClickListener(new TransDetailActivityClosure18(this, commentMenuDialog));

                mViewLayout.findViewById(R.id.post_detail_menu_copy)
                        .setOnClickListener(new TransDetailActivityClosure19(this, commentMenuDialog));

                commentMenuDialog.show();
            } else {
                View mViewLayout = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
                androidx.appcompat.app.AlertDialog commentMenuDialog = new j.a_2(mContext,
                        R.style.transparent_dialog).b(mViewLayout).b();
                Window window = commentMenuDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8);
                window.setAttributes(params);

                mViewLayout.findViewById(R.id.post_detail_menu_reply)
                        .setOnClickListener(new TransDetailActivityClosure12(this, commentMenuDialog));

                // Others may delete a comment only when signed in as the post's author; otherwise
                // the delete item and its divider line are hidden.
                if (BaseApp.state && mPostInfo.getData().getUser_id().equals(BaseApp.mUserInfo.getData().getId())) {
                    mViewLayout.findViewById(R.id.post_detail_menu_delete)
                            .setOnClickListener(new TransDetailActivityClosure13(this, commentMenuDialog));
                } else {
                    mViewLayout.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
                    mViewLayout.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
                }

                mViewLayout.findViewById(R.id.post_detail_menu_view)
                        .setOnClickListener(new TransDetailActivityClosure14(this, commentMenuDialog));

                mViewLayout.findViewById(R.id.post_detail_menu_copy)
                        .setOnClickListener(new TransDetailActivityClosure15(this, commentMenuDialog));

                commentMenuDialog.show();
            }
        }
    }

    final void deleteComment() {
        // Posts the comment id at mCurrentPosition to c.C; TransDetailActivityClosure20 handles
        // the result.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.C,
                bl.b(mPostCommentData.getData().get(mCurrentPosition).getComment_id()),
                new TransDetailActivityClosure20(this));
    }


    final void deleteCommentByEditor() {
        // Unlike deleteComment, this sends both the comment id and mPid, through bl.h to c.D.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.D,
                bl.h(mPostCommentData.getData().get(mCurrentPosition).getComment_id(), mPid),
                new TransDetailActivityClosure21(this));
    }

    final void deleteCommentSuccess() {
        // The data entry and the view at the same index are removed together, which keeps the list
        // and the views aligned for later positions.
        mPostCommentData.getData().remove(mCurrentPosition);
        mCommentList.removeViewAt(mCurrentPosition);

        // Decrements the string count, for example "12" becomes "11", and shows it in the header.
        mPostInfo.getData().setComment_cnt(Integer.valueOf(mPostInfo.getData().getComment_cnt()) - 1 + "");
        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        // Rows after the deleted one move up by one, so their listeners must get the new indices.
        resetListener();

        checkIfHaveComment();
    }

    /**
     * An empty list shows "no comments" and hides the comment header; otherwise the footer shows
     * "no more".
     */
    final void checkIfHaveComment() {
        if (mPostCommentData.getData().size() == 0) {
            mAddMore.setText(getString(R.string.no_comment));
            mCommentHeadLayout.setVisibility(View.GONE);
        } else {
            mAddMore.setText(getString(R.string.no_more));
        }
    }

    private void deletePost() {
        // Shows a confirmation dialog through helper s; the two closures each receive the dialog
        // and are passed in the order dialogHelper.a expects.
        s dialogHelper = new s(mContext);
        androidx.appcompat.app.AlertDialog dialog = dialogHelper.a();
        dialogHelper.a("确定删除此文章吗", new TransDetailActivityClosure22(this, dialog),
                new TransDetailActivityClosure23(this, dialog));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored in every case, including the share callback in
        // the default branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TRANSCEND_CODE:
                    // Adds one to the string repost count, for example "4" becomes "5", shown as
                    // "(5)".
                    mPostInfo.getData().setRepost_cnt(Integer.valueOf(mPostInfo.getData().getRepost_cnt()) + 1 + "");
                    mTranscendNum.setText("(" +mPostInfo.getData().getRepost_cnt()+ ")");
                    //只转发不评论时不要自动刷新评论列表
                    if (data.getStringExtra("transType").equals("transAndCom")) {
                        commentSuccess(3);
                    }
                    break;
                case SEND_COMMENT_CODE:
                    commentSuccess(3);
                    break;
                case REPLY_COMMENT_CODE:
                    commentSuccess(2);
                    break;
                case MODIFY_COMMENT_CODE:
                    // An edit does not change the comment count, so the list reloads from the
                    // edited row (type 1) without touching the header.
                    getCommentData(1);
                    break;
                default:
                    // Any other request code goes to the matching Umeng SSO handler, if one
                    // exists, to finish a share sign-in.
                    UMSsoHandler ssoHandler = bt.a()
                            .getConfig().getSsoHandler(requestCode);
                    if (ssoHandler != null) {
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * Adds one to comment_cnt, updates the header, then reloads from the first page; 3 is passed
     * for new comments and reposts with a comment, 2 for replies.
     */
    private void commentSuccess(int type) {
        mPostInfo.getData().setComment_cnt(Integer.valueOf(mPostInfo.getData().getComment_cnt()) + 1 + "");
        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        getCommentData(type);
    }
}
