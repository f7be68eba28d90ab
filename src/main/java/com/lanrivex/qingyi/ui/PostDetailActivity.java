/*
 * Shows one post. It reads the post id and open type from the launching Intent, fetches the post
 * over HTTP, and fills a ListView that has a header row, content rows and a footer holding the
 * comment rows. Repost, favourite/delete, like and comment actions each check the login flag and
 * mGetDataSuccess before running. Comments are paged with startidx offsets and kept as child views
 * of mCommentList, whose indices must match the mPostCommentData list. Touch dispatch and the list
 * scroll callbacks together set the floating elevator button (tag 1 jumps to top, tag 2 jumps to
 * comments) and slide the bottom action bar in or out. Tapping an inline image opens a full-screen
 * ViewPager layer, which back press closes first.
 */
package com.lanrivex.qingyi.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.support.v7.app.j;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.MainActivity;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.aj;
import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.bean.PostContent;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.constant.e;
import com.lanrivex.qingyi.utils.LinkCheckUtils;
import com.lanrivex.qingyi.utils.ag;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.bt;
import com.lanrivex.qingyi.utils.bz;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.ce;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.utils.w;
import com.lanrivex.qingyi.widget.touchimageview.TouchImageView;
import com.lanrivex.qingyi.widget.touchimageview.UrlPagerAdapter;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 正文详情页
 */
public class PostDetailActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Positions in this list are header at 0, content rows 1..mPostContentList.size(), then the
     * footer; with 3 content rows, setSelection(4) lands on the comment footer.
     */
    ListView mContentListView;
    private aj mAdapter;

    private TextView mTitle;
    private CircleImageView mUserImg;
    private TextView mUserName;
    private TextView mPostTime;
    private TextView mRemarkName;
    RelativeLayout mContentLayout;//除了大图显示部分的布局

    private ViewPager mImgViewPager;
    TextView mIndicator;
    LinearLayout mLoadingLayout;

    private LinearLayout mActionLayout;
    private TextView mTranscendNum;
    ImageView mStoryImg;
    ImageView mPraiseImg;
    TextView mLikerNum;
    private LinearLayout mCommentList;
    LinearLayout mComLayout;
    private TextView mCommentNum;
    TextView mAddMore;
    private TextView mElevator;
    private ImageView mLoadingImg;
    private TextView mNothingText;
    AnimationDrawable mLoadingAnimation;
    RelativeLayout mImagesLayout;//大图显示层，默认不显示
    /**
     * Holds one TouchImageView per entry of mImageList at the same index; setImagesLayout fills it
     * and onDestroy cancels each view's timer.
     */
    List<TouchImageView> mImageViewList;

    /**
     * Also serves as the index into both mPostCommentData's list and mCommentList's children, and
     * as the startidx when comments are reloaded after an edit.
     */
    int mCurrentPosition = 0;//长按评论列表提示index

    /**
     * Grows by mOnceNum on each bottom load (0, 20, 40, ...) and is sent as startidx in mode 4 of
     * getCommentData.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;
    PostInfo mPostInfo;
    PostCommentData mPostCommentData;

    private List<PostContent> mPostContentList;
    List<String> mImageList;

    private Animation mAniIn;
    private Animation mAniOut;

    /**
     * Intent extra keys; a missing OPEN_TYPE is treated as OPEN_TYPE_OTHER, and only
     * OPEN_TYPE_FIND shows the animated loading image.
     */
    public final static String POST_ID = "post_id";
    public final static String OPEN_TYPE = "openType";
    public final static String OPEN_TYPE_FIND = "openTypeFind";
    public final static String OPEN_TYPE_OTHER = "openTypeOther";
    private String mOpenType;

    String mPid;

    boolean mPraiseFlag = false;//是否点过赞
    boolean mStoryFlag = false;//是否已收藏
    boolean mHaveComFlag = true;//是否有评论
    boolean mGetting = false;//触底拉取评论中
    boolean mGetDataSuccess = false;//数据是否成功获取，防止未获取到数据，用户触发加载、点赞、评论
    boolean mPraising = false;//防止多次点赞
    private boolean mElevatorChangeAble = true;//move时滑动按钮箭头是否多变

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; any other
     * code is offered to the share SSO handler, so new codes must not clash with those.
     */
    public static final int MODIFY_COMMENT_CODE = 100; //修改评论标识
    public static final int SEND_COMMENT_CODE = 101; //发送评论
    public static final int REPLY_COMMENT_CODE = 102; //回复评论
    public static final int TRANSCEND_CODE = 103; //转发内容

    //分享内容
    Bitmap mShareBitmap;
    /**
     * Share fields start as empty strings and are passed as they stand when the share icon is
     * tapped after a successful load.
     */
    String mTitleStr = "";
    String mUrlStr = "";
    String mContentStr = "";
    String mShareImage = "";
    /**
     * The bottom overscroll glow of the list, read by reflection; onScrollStateChanged treats an
     * unfinished glow as reaching the bottom.
     */
    private EdgeEffect mBottomEdge;

    /**
     * Coordinates of the last ACTION_DOWN, the reference for move distance and direction in
     * dispatchTouchEvent.
     */
    private float x1, y1;
    boolean mMoveState;//移动距离是否超过50

    int verticalMinDistance = 100;
    int minVelocity = 0;

    /**
     * Fed every touch event at the start of dispatchTouchEvent, before the move logic runs.
     */
    private GestureDetector mGestureDetector;

    /**
     * Time of the previous action-bar tap, used to detect a double tap.
     */
    private long mAbLastClickTime = 0L;

    /**
     * The extras are read first because getData, run last, branches on mOpenType; the base-class
     * initView runs before the local initView, which uses rightIcon and ab_layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detial);
        Intent intent = getIntent();
        mPid = intent.getStringExtra(POST_ID);
        mOpenType = intent.getStringExtra(OPEN_TYPE);
        // Defaulting here keeps mOpenType non-null, so the equals call in getData cannot fail.
        if (TextUtils.isEmpty(mOpenType)) {
            mOpenType = OPEN_TYPE_OTHER;
        }
        mImageViewList = new ArrayList<>();
        mAniIn = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_in);
        mAniOut = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_out);

        mPostContentList = new ArrayList<>();

        initView(this, "正文页");
        initView();
        getData();
    }

    /**
     * Binds the views and click targets, adds the header and footer, and sets up bottom detection
     * and the gesture detector.
     */
    private void initView() {
        rightIcon.setBackgroundResource(R.drawable.bg_post_detial_share);
        ab_layout.findViewById(R.id.common_ab_rootView).setOnClickListener(this);

        mImagesLayout = (RelativeLayout) findViewById(R.id.post_detail_images_layout);
        mContentLayout = (RelativeLayout) findViewById(R.id.post_detail_content);
        mImgViewPager = (ViewPager) findViewById(R.id.post_detail_viewPager);
        mIndicator = (TextView) findViewById(R.id.post_detail_indicator);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        mLoadingLayout.setOnClickListener(this);
        findViewById(R.id.post_detail_transcend_Layout).setOnClickListener(this);
        findViewById(R.id.post_detail_store_layout).setOnClickListener(this);
        findViewById(R.id.post_detail_praise_layout).setOnClickListener(this);
        findViewById(R.id.post_detail_comment_layout).setOnClickListener(this);
        mTranscendNum = (TextView) findViewById(R.id.post_detail_transcend_num);
        mStoryImg = (ImageView) findViewById(R.id.post_detail_storyImg);
        mPraiseImg = (ImageView) findViewById(R.id.post_detail_praiseImg);
        mLikerNum = (TextView) findViewById(R.id.post_detail_likerNum);
        mActionLayout = (LinearLayout) findViewById(R.id.post_detail_action);

        // Starting with an empty list lets the size checks in onScrollStateChanged and
        // checkIfHaveComment run before any comments arrive.
        mPostCommentData = new PostCommentData();
        mPostCommentData.setData(new ArrayList<PostCommentData.DataEntity>());

        mContentListView = (ListView) findViewById(R.id.post_detail_listView);
        mElevator = (TextView) findViewById(R.id.post_detail_elevator);
        mElevator.setOnClickListener(this);
        // Tag 2 means a tap jumps down to the comments; tag 1 means it jumps back to the top.
        mElevator.setTag(2);
        mContentListView.setOnScrollListener(this);
        mContentListView.setItemsCanFocus(false);


        // The header is added before any adapter is set, so it always sits at list position 0.
        View headView = getLayoutInflater().inflate(R.layout.post_detail_head_layout, null);
        mTitle = (TextView) headView.findViewById(R.id.post_detail_title);
        mUserImg = (CircleImageView) headView.findViewById(R.id.post_detail_userImg);
        mUserName = (TextView) headView.findViewById(R.id.post_detail_userName);
        mRemarkName = (TextView) headView.findViewById(R.id.post_detail_markName);
        mPostTime = (TextView) headView.findViewById(R.id.post_detail_time);
        headView.findViewById(R.id.post_detail_user_layout).setOnClickListener(this);
        mContentListView.addHeaderView(headView);

        // Added as the last list item, so onScroll's test for the last visible item means the
        // comments area has been reached.
        View footView = getLayoutInflater().inflate(R.layout.post_detail_bottom_layout, null);
        mComLayout = (LinearLayout) footView.findViewById(R.id.post_detail_comment_headLayout);
        mCommentList = (LinearLayout) footView.findViewById(R.id.post_detail_commentList);
        mAddMore = (TextView) footView.findViewById(R.id.post_detail_more);
        mCommentNum = (TextView) footView.findViewById(R.id.post_detail_comment_head);
        mContentListView.addFooterView(footView);

        //反射取得 mEdgeGlowBottom，用于判断滑动到底部
        try {
            // For a plain ListView the superclass is AbsListView, where this field is declared; if
            // the lookup or access throws, mBottomEdge stays null and bottom loading in
            // onScrollStateChanged never runs.
            Field field = mContentListView.getClass().getSuperclass().getDeclaredField("mEdgeGlowBottom");
            if (field != null) {
                field.setAccessible(true);
                mBottomEdge = (EdgeEffect) field.get(mContentListView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGestureDetector = new GestureDetector(new PostDetailActivityClosure(this));
    }

    /**
     * Dispatches every click target registered in initView; the post actions need both a logged-in
     * state and loaded data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // openApp runs before finish so that it can start SplashActivity while this activity
            // still exists.
            case R.id.common_ab_back://AB Back
                openApp();
                finish();
                break;
            case R.id.common_ab_rootView:
                // Two taps within 500 ms scroll to the top; the reset to 0 makes a third tap count
                // as a new first tap. Taps at 1000 and 1300 ms scroll, and a tap at 1700 ms is
                // only recorded.
                if (System.currentTimeMillis() - mAbLastClickTime < 500) {
                    mAbLastClickTime = 0;
                    mContentListView.smoothScrollToPosition(0);
                } else {
                    mAbLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.common_ab_rightIcon:
                if (mGetDataSuccess) {
                    bt.a(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mShareBitmap);
                    bt.a().openShare(this, false);
                }
                break;
            case R.id.loading_layout:
                getData();
                break;
            case R.id.post_detail_transcend_Layout://转发按钮
                // When BaseApp.state is false, ah.a().a(this) runs instead of the action; the
                // store, praise and comment buttons use the same gate.
                if (!BaseApp.state) {
                    ah.a().a(this);
                } else {
                    if (mGetDataSuccess) {
                        // Opens TranscendActivity as type 1 with an empty comment; a RESULT_OK
                        // reply raises the repost count in onActivityResult.
                        if (mPostInfo != null) {
                            Intent intent1 = new Intent(this, TranscendActivity.class);
                            intent1.putExtra("postId", mPostInfo.getData().getPid());
                            intent1.putExtra("type", 1);
                            intent1.putExtra("comment", "");
                            startActivityForResult(intent1, TRANSCEND_CODE);
                        }
                    }
                }
                break;

            case R.id.post_detail_store_layout://收藏按钮
                if (!BaseApp.state) {
                    ah.a().a(this);
                } else {
                    if (mGetDataSuccess) {
                        //自己的文章显示删除
                        if (mPostInfo.getData().getUser_id().equals(BaseApp.mUserInfo.getData().getId())) {
                            deletePost();
                        } else {
                            storePost();
                        }
                    }
                }
                break;

            case R.id.post_detail_praise_layout://赞按钮
                if (!BaseApp.state) {
                    ah.a().a(this);
                } else {
                    if (mGetDataSuccess) {
                        // mPraising is set before the request so that repeated taps do not send a
                        // second request.
                        if (!mPraising) {
                            mPraising = true;
                            praisePost();
                        }
                    }
                }
                break;

            case R.id.post_detail_comment_layout://评论按钮
                if (!BaseApp.state) {
                    ah.a().a(this);
                } else {
                    if (mGetDataSuccess) {
                        // Type 3 opens the screen for a new comment; its result is handled as
                        // SEND_COMMENT_CODE.
                        Intent intent1 = new Intent(this, TranscendActivity.class);
                        intent1.putExtra("postId", mPostInfo.getData().getPid());
                        intent1.putExtra("type", 3);
                        startActivityForResult(intent1, SEND_COMMENT_CODE);
                    }
                }
                break;

            case R.id.post_detail_elevator://快速到顶、回到评论
                // Tag 1 jumps to the header, restores the comment icon and count, and hides the
                // action bar. Otherwise the list jumps to the footer at mPostContentList.size() +
                // 1 and the bar is shown; onScroll then sets tag 1 once the last item is visible.
                if ((int) v.getTag() == 1) {
                    mContentListView.setSelection(0);
                    mElevator.setBackgroundResource(R.mipmap.float_ic_comment);
                    if (mGetDataSuccess) {
                        setElevatorNum();
                    }
                    mElevator.setTag(2);
                    //操作按钮变更
                    if (mActionLayout.getVisibility() == View.VISIBLE) {
                        mActionLayout.setVisibility(View.GONE);
                        mActionLayout.startAnimation(mAniOut);
                    }
                } else {
                    mContentListView.setSelection(mPostContentList.size() + 1);
                    if (View.GONE == mActionLayout.getVisibility()) {
                        mActionLayout.setVisibility(View.VISIBLE);
                        mActionLayout.startAnimation(mAniIn);
                    }
                }
                break;
            case R.id.post_detail_user_layout://用户信息
                if (mPostInfo != null) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mPostInfo.getData().getUser_id());
                    intent.putExtra("userName", mPostInfo.getData().getUser_name());
                    intent.putExtra("open_for", 2);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Hides the list behind the loading layout and issues the GET for the post. The layout is made
     * unclickable so a tap cannot start a second request while one is running; loadFail makes it
     * clickable again for a retry.
     */
    public void getData() {
        if (mOpenType.equals(OPEN_TYPE_FIND)) {
            mLoadingImg.setImageResource(R.drawable.loading_anim);
            mLoadingAnimation = (AnimationDrawable) mLoadingImg.getDrawable();
            mLoadingAnimation.start();
        } else {
            mLoadingImg.setVisibility(View.GONE);
            mNothingText.setText(getString(R.string.loading));
        }

        mLoadingLayout.setClickable(false);
        mContentListView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.m + mPid, new PostDetailActivityClosure2(this));

        // A null handler means no request was started, so the failure screen appears at once.
        if (httpHandler == null) {
            loadFail(false);
        }
    }

    /**
     * Needs mPostInfo and its data to be set. A blank title hides the title view, a remark is
     * shown only when it is non-empty, and an empty repost count shows as "(0)".
     */
    final void setContent() {
        if (TextUtils.isEmpty(mPostInfo.getData().getTitle())) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(Html.fromHtml(mPostInfo.getData().getTitle()));
        }
        ImageLoader.getInstance().displayImage(
                mPostInfo.getData().getUserthumb(), mUserImg, BaseApp.mUserHeadOptions);
        mUserName.setText(mPostInfo.getData().getUser_name());
        if (!TextUtils.isEmpty(mPostInfo.getData().getRemark())) {
            mRemarkName.setText("(" + mPostInfo.getData().getRemark() + ")");
        }
        mPostTime.setText(bz.a(mPostInfo.getData().getTime()));
        mTranscendNum.setText("("
                + (mPostInfo.getData().getRepost_cnt().equals("") ? "0" : mPostInfo.getData().getRepost_cnt())
                + ")");
        if (BaseApp.state) {//已登录，自己的文章可以删除
            // The author sees a delete icon on the favourite button, which onClick routes to
            // deletePost.
            if (mPostInfo.getData().getUser_id().equals(BaseApp.mUserInfo.getData().getId())) {
                mStoryImg.setImageResource(R.mipmap.btn_delete_nor);
            }
        }
        //是否点赞
        if (mPostInfo.getData().getIf_praise()) {
            mPraiseFlag = true;
            mPraiseImg.setImageResource(R.mipmap.btn_like_press);
            mLikerNum.setText("(" + mPostInfo.getData().getPraise_cnt() + ")");
        } else {
            mLikerNum.setText("(" + mPostInfo.getData().getPraise_cnt() + ")");
        }
        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        //评论数量
        setElevatorNum();
        //内容
        if (mPostInfo.getData().getStatus().equals("1")) {
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(mContext.getResources().getColor(R.color.contentColor));
            textView.setTextSize(15);
            textView.setText(getString(R.string.post_have_delete2));
            PostContent content = new PostContent();
            content.setText(getString(R.string.post_have_delete2));
            mPostContentList.add(content);
            aj ajAdapter = new aj(mPostContentList, mContext, new OnImageClicked());
            mContentListView.setAdapter(ajAdapter);
        } else {
            // The return value of w.a becomes mImageList, which setImagesLayout and OnImageClicked
            // index by image position.
            mImageList = w.a(
                    mPostContentList,
                    mPostInfo.getData().getContent());

            mAdapter = new aj(mPostContentList, mContext, new OnImageClicked());
            mContentListView.setAdapter(mAdapter);
        }
    }

    /**
     * Runs before any child sees the event and always passes it on to super, so the list still
     * scrolls; it only updates the adapter flag, the elevator and the action bar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        boolean flag = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != mAdapter) {
                    mAdapter.a(flag);
                }
                mMoveState = false;
                x1 = ev.getX();
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point. A down at (100,200) and a move to
                // (130,240) give exactly 50, which does not count as moving, while (130,241) gives
                // about 50.8, which does.
                double distance = Math.sqrt((Math.abs(x1 - ev.getX())) * (Math.abs(x1 - ev.getX()))
                        + (Math.abs(y1 - ev.getY())) * (Math.abs(y1 - ev.getY())));
                if (distance > 50) {
                    flag = true;
                    if (null != mAdapter) {
                        mAdapter.a(flag);
                    }
                    mMoveState = true;
                }
                // Only applies while onScroll leaves the list between top and bottom. A negative
                // y1 - y means the finger moved down, so the button shows the up arrow with tag 1;
                // a positive value shows the comment count with tag 2.
                if (mElevatorChangeAble) {
                    if (y1 - ev.getY() < 0) {//向下滑动
                        mElevator.setBackgroundResource(R.mipmap.float_ic_up);
                        mElevator.setText("");
                        mElevator.setTag(1);
                    } else if (y1 - ev.getY() > 0) {                                     //向上滑动
                        mElevator.setBackgroundResource(R.mipmap.float_ic_comment);
                        if (mGetDataSuccess) {
                            setElevatorNum();
                        }
                        mElevator.setTag(2);
                    }
                }

                //阅读模式
                //未滑动，在顶部,按钮消失
                if (mContentListView.getFirstVisiblePosition() == 0) {
                    if (mActionLayout.getVisibility() == View.VISIBLE) {
                        mActionLayout.setVisibility(View.GONE);
                        mActionLayout.startAnimation(mAniOut);
                    }
                } else if ((y1 - ev.getY() < -10) || !mElevatorChangeAble) {
                    if (View.GONE == mActionLayout.getVisibility()) {
                        mActionLayout.setVisibility(View.VISIBLE);
                        mActionLayout.startAnimation(mAniIn);
                    }
                } else if ((y1 - ev.getY() > 10) && (mElevatorChangeAble)) {
                    if (mActionLayout.getVisibility() == View.VISIBLE) {
                        mActionLayout.setVisibility(View.GONE);
                        mActionLayout.startAnimation(mAniOut);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Parses comment_cnt with Integer.valueOf, which throws on a non-numeric count. "150" shows
     * "99+", while "42" shows as it is.
     */
    private void setElevatorNum() {
        if (Integer.valueOf(mPostInfo.getData().getComment_cnt()) > 99) {
            mElevator.setText("99+");
        } else {
            mElevator.setText(mPostInfo.getData().getComment_cnt());
        }
    }


    /**
     * 故事设置全屏图片显示的图片
     */
    final void setImagesLayout() {
        // Builds one page per mImageList entry with a black placeholder and a long-click listener
        // carrying its index; the real image loads only when tapped. It must run after mImageList
        // is set, and calling it again appends more views to mImageViewList.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < mImageList.size(); i++) {
            TouchImageView imageView = new TouchImageView(mContext);
            imageView.setImageBitmap(cb.a(mContext, R.mipmap.black));
            imageView.setLayoutParams(params);
            imageView.setOnLongClickListener(new PostDetailActivityClosure3(this, i));

            imageView.setOnClickListener(new PostDetailActivityClosure4(this));
            mImageViewList.add(imageView);
        }

        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(mContext, mImageViewList);
        mImgViewPager.setAdapter(pagerAdapter);
        mImgViewPager.addOnPageChangeListener(new PostDetailActivityClosure5(this));
    }

    /**
     * ca.a() is called with the saving text before loadImage starts, and the loaded bitmap is
     * handed to PostDetailActivityClosure6.
     */
    public void saveOriginalBitmap(String url) {
        ca.a().a("正在保存...", true);
        ImageLoader.getInstance().loadImage(url, new PostDetailActivityClosure6(this));
    }

    /**
     * Stops the loading animation if one was started (open type find only), makes the layout
     * tappable for a retry and shows the network image. isNotExist selects the not-exist text;
     * otherwise the boolean from ce.a().a(mContext) chooses between the service-busy and
     * link-error messages.
     */
    final void loadFail(boolean isNotExist) {
        if (null != mLoadingAnimation) {
            mLoadingAnimation.stop();
        }
        mLoadingLayout.setClickable(true);
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.setImageBitmap(cb.a(mContext, R.mipmap.default_img_network));
        if (isNotExist) {//文章不存在，非网络问题
            mNothingText.setText(R.string.post_not_exist);
        } else {
            if (ce.a().a(mContext)) {
                ca.a().a(getString(R.string.service_busy));
                mNothingText.setText(R.string.service_busy);
            } else {
                ca.a().a(getString(R.string.link_error));
                mNothingText.setText(R.string.no_web_show);
            }
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentListView.setVisibility(View.GONE);
    }

    /**
     * 获取评论列表
     *
     * @param nextPostion 下一个操作
     *                    0，默认
     *                    1,修改评论后刷新，从 mCurrentPosition 开始获取
     *                    2,评论回复
     *                    3,评论发表
     *                    4,触底加载，从 mStartIdx 开始获取
     */
    public void getCommentData(final int nextPostion) {
        // Modes 0, 2 and 3 fetch from the start with no startidx, mode 1 starts at
        // mCurrentPosition, and any other value uses mStartIdx. After two bottom loads the URL
        // ends in "&startidx=40". The mode is also handed to the response callback.
        String url;
        if (nextPostion == 0 || nextPostion == 2 || nextPostion == 3) {
            url = c.E + mPostInfo.getData().getPid();
        } else if (nextPostion == 1) {
            url = c.E + mPostInfo.getData().getPid() + "&startidx=" + mCurrentPosition;
        } else {
            url = c.E + mPostInfo.getData().getPid() + "&startidx=" + mStartIdx;
        }
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, url, new PostDetailActivityClosure7(this, nextPostion));
    }

    /**
     * 加载评论item
     * nextPosition:置于第几个item前
     */
    public void addItem(List<PostCommentData.DataEntity> comList, int nextPosition, int opreative) {
        // Each row is inserted at nextPosition, which then grows, so a batch keeps its order. With
        // opreative 1 an existing row at that index is replaced: for nextPosition 3 and two
        // comments, child 3 is removed and A added at 3, then the old child at 4 is removed and B
        // added at 4.
        for (int i = 0; i < comList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_comment_list, null);
            ImageLoader.getInstance().displayImage(
                    comList.get(i).getUsercover(),
                    (ImageView) view.findViewById(R.id.item_post_comment_userImg),
                    BaseApp.mUserHeadOptions);
            ((TextView) view.findViewById(R.id.item_post_comment_userName)).setText(comList.get(i).getUser_name());
            ((TextView) view.findViewById(R.id.item_post_comment_time)).setText(bz.c(comList.get(i).getTime()));
            // A status of "1" shows the deleted text and hides the reply icon.
            if (comList.get(i).getStatus().equals("1")) {
                ((TextView) view.findViewById(R.id.item_post_comment_comment)).setText("该评论已被删除");
                view.findViewById(R.id.item_post_comment_commentImg).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.item_post_comment_commentImg).setVisibility(View.VISIBLE);
                //区分回复
                if (!(comList.get(i).getParent() == null) &&
                        !(comList.get(i).getParent().getObj_id() == null) &&
                        !(comList.get(i).getParent().getObj_id().equals(comList.get(i).getPost_id()))) {
                    String urlString = "<a href=" + e.c + "/user/" + comList.get(i).getParent().getUser_id()
                            + ">@" + comList.get(i).getParent().getUser_name() + "</a>\n:";
                    LinkCheckUtils.a("回复" + urlString + comList.get(i).getContent(), (TextView) view.findViewById(R.id.item_post_comment_comment));
                } else {
                    LinkCheckUtils.a(comList.get(i).getContent().trim(), (TextView) view.findViewById(R.id.item_post_comment_comment));
                }
            }
            if (opreative == 1 && mCommentList.getChildAt(nextPosition) != null) {
                mCommentList.removeViewAt(nextPosition);
            }
            mCommentList.addView(view, nextPosition);
            mCommentList.requestLayout();
            nextPosition++;
        }
        // Inserting rows shifts the indices of later rows, so every listener is rebuilt.
        resetListener();
    }

    /**
     * 为评论框设置一系列的数据
     */
    private void resetListener() {
        // Every listener captures its row's current index i, so this must run after any row is
        // inserted or removed to keep the indices matching mPostCommentData. The comment text
        // view's tag is set to the post id.
        for (int i = 0; i < mCommentList.getChildCount(); i++) {
            mCommentList.getChildAt(i).setOnClickListener(new PostDetailActivityClosure8(this, i));
            com.lanrivex.qingyi.b.a_2 onTouchListener = new com.lanrivex.qingyi.b.a_2();
            onTouchListener.a(new PostDetailActivityClosure9(this, i));
            mCommentList.getChildAt(i).findViewById(R.id.item_post_comment_comment).setOnTouchListener(onTouchListener);
            //给评论文本设置文章id作为tag
            mCommentList.getChildAt(i).findViewById(R.id.item_post_comment_comment).setTag(mPostInfo.getData().getPid());
            //点击小图标回复
            mCommentList.getChildAt(i).findViewById(R.id.item_post_comment_commentImg).setOnClickListener(new PostDetailActivityClosure10(this, i));
            mCommentList.getChildAt(i).findViewById(R.id.item_post_comment_userImg).setOnClickListener(new PostDetailActivityClosure11(this, i));
        }
    }

    /**
     * 收藏操作
     */
    public void storePost() {
        // Sends "unset" when mStoryFlag is true and "set" otherwise, and passes the "取消" prefix to
        // the callback only when it is unsetting.
        String tag = "";
        if (mStoryFlag) {
            tag = "取消";
        }
        com.lidroid.xutils.http.c params = bl.b(mStoryFlag ? "unset" : "set", mPid);
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.p,
                params,
                new PostDetailActivityClosure12(this, tag));
    }

    /**
     * Works like storePost, using mPraiseFlag and the praise endpoint; the click handler has
     * already set mPraising.
     */
    public void praisePost() {
        String tag = "";
        if (mPraiseFlag) {
            tag = "取消";
        }
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.q,
                bl.b(mPraiseFlag ? "unset" : "set", mPid),
                new PostDetailActivityClosure13(this, tag));
    }

    /**
     * 评论列表的点击事件
     */
    final void comItemClicked(int finalI) {
        //只有当没有被删除的评论才会弹出菜单
        if (mPostCommentData.getData().get(finalI).getStatus().equals("0")) {
            mCurrentPosition = finalI;
            if (BaseApp.state && mPostCommentData.getData().get(mCurrentPosition).getUser_name().equals(BaseApp.mUserInfo.getData().getName())) {
                View contentView = PostDetailActivity.this.getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
                final j menuDialog = new j.a_2(mContext, R.style.transparent_dialog)
                        .b(contentView).b();
                Window dialogWindow = menuDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The dialog width is 80 percent of constant a_2.k, truncated by the int cast;
                // 1080 gives 864.
                lp.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8);
                dialogWindow.setAttributes(lp);
                contentView.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new PostDetailActivityClosure18(this, menuDialog));//修改评论
                contentView.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new PostDetailActivityClosure19(this, menuDialog));
                contentView.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new PostDetailActivityClosure20(this, menuDialog));//删除评论
                contentView.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new PostDetailActivityClosure21(this, menuDialog));
                menuDialog.show();
            } else {
                View contentView = PostDetailActivity.this.getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
                final j menuDialog = new j.a_2(mContext, R.style.transparent_dialog)
                        .b(contentView).b();
                Window dialogWindow = menuDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8);
                dialogWindow.setAttributes(lp);
                contentView.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new PostDetailActivityClosure14(this, menuDialog));
                // Other users' comments can be deleted from this menu only by the post's author;
                // for anyone else the delete entry and its divider are hidden.
                if (BaseApp.state && mPostInfo.getData().getUser_id().equals(BaseApp.mUserInfo.getData().getId())) {
                    contentView.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new PostDetailActivityClosure15(this, menuDialog));//删除评论
                } else {
                    contentView.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
                    contentView.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
                }

                contentView.findViewById(R.id.post_detail_menu_view).setOnClickListener(new PostDetailActivityClosure16(this, menuDialog));//查看个人信息
                contentView.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new PostDetailActivityClosure17(this, menuDialog));
                menuDialog.show();
            }
        }
    }

    /**
     * Both delete requests use the comment at mCurrentPosition. This one sends only the comment
     * id, while deleteCommentByEditor also sends mPid to a different endpoint.
     */
    final void deleteComment() {
        //请求服务器端进行删除数据
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.C,
                bl.b(mPostCommentData.getData().get(mCurrentPosition).getComment_id()),
                new PostDetailActivityClosure22(this));
    }

    final void deleteCommentByEditor() {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.D,
                bl.h(mPostCommentData.getData().get(mCurrentPosition).getComment_id(), mPid),
                new PostDetailActivityClosure23(this));
    }

    /**
     * Removes the same index from the data list and from the views, which relies on the two
     * staying aligned. The count drops by one ("5" becomes "4"), and the listeners are rebuilt
     * because later rows have moved up.
     */
    final void deleteCommentSuccess() {
        mPostCommentData.getData().remove(mCurrentPosition);
        mCommentList.removeViewAt(mCurrentPosition);
        mPostInfo.getData().setComment_cnt("" + (Integer.valueOf(mPostInfo.getData().getComment_cnt()) - 1));
        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        setElevatorNum();
        resetListener();
        checkIfHaveComment();
    }

    /**
     * An empty list hides the comment header and shows the no-comment text; otherwise the footer
     * shows the no-more text.
     */
    final void checkIfHaveComment() {
        if (mPostCommentData.getData().size() == 0) {
            mAddMore.setText(getString(R.string.no_comment));
            mComLayout.setVisibility(View.GONE);
        } else {
            mAddMore.setText(getString(R.string.no_more));
        }
    }

    /**
     * Only opens the confirm dialog; the confirm and cancel actions are handled by
     * PostDetailActivityClosure24 and PostDetailActivityClosure25.
     */
    private void deletePost() {
        //确认删除框
        final s confirm = new s(mContext);
        final j dialog = confirm.a();
        confirm.a("确定删除此文章吗",
                new PostDetailActivityClosure24(this, dialog),//确认
                new PostDetailActivityClosure25(this, dialog));//取消
    }

    /**
     * Any result other than RESULT_OK is ignored, including results meant for the SSO handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //评论页面回传数据及请求刷新所有的评论，进行更改！
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MODIFY_COMMENT_CODE:
                    getCommentData(1);
                    break;
                case SEND_COMMENT_CODE:
                    commentSuccess(3);
                    break;
                case REPLY_COMMENT_CODE:
                    commentSuccess(2);
                    break;
                case TRANSCEND_CODE://转发评论简介
                    // An empty repost count counts as 0, so "" becomes "1" and "7" becomes "8".
                    // The data Intent is expected to carry transType; "transAndCom" also counts a
                    // new comment.
                    mPostInfo.getData().setRepost_cnt("" + ((mPostInfo.getData().getRepost_cnt().equals("") ? 0 : Integer.valueOf(mPostInfo.getData().getRepost_cnt())) + 1));
                    mTranscendNum.setText("(" + mPostInfo.getData().getRepost_cnt() + ")");
                    if (data.getStringExtra("transType").equals("transAndCom")) {
                        commentSuccess(3);
                    }
                    break;
                default:
                    // Any other request code is passed to the share library's SSO handler
                    // registered for that code, if there is one.
                    UMSsoHandler ssoHandler = bt.a().getConfig().getSsoHandler(requestCode);
                    if (ssoHandler != null) {
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
            }
        }
    }

    /**
     * Raises the comment count by one, refetches comments in the given mode (3 for a new comment,
     * 2 for a reply) and jumps to the comment footer.
     */
    private void commentSuccess(int type) {
        mPostInfo.getData().setComment_cnt("" + (Integer.valueOf(mPostInfo.getData().getComment_cnt()) + 1));
        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        mElevator.setText(mPostInfo.getData().getComment_cnt());
        getCommentData(type);
        mContentListView.setSelection(mPostContentList.size() + 1);
    }

    /**
     * An unfinished bottom glow means the user overscrolled at the end of the list. mGetting
     * blocks further requests until it is cleared. With 45 comments and 20 loaded, mStartIdx moves
     * from 0 to 20 and mode 4 loads the next page.
     */
    @TargetApi(14)
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部
        if (mBottomEdge != null && !mBottomEdge.isFinished() && mGetDataSuccess && !mGetting && mHaveComFlag
                && mPostCommentData != null && mPostCommentData.getData() != null) {
            if (mPostCommentData.getData().size() < Integer.valueOf(mPostInfo.getData().getComment_cnt())) {
                mStartIdx += mOnceNum;
                mGetting = true;
                mAddMore.setText(getString(R.string.loading));
                getCommentData(4);
            } else if (mPostCommentData.getData().size() == 0) {//评论列表为空
                mAddMore.setText(getString(R.string.no_comment));
            } else {
                mAddMore.setText(getString(R.string.no_more));
            }
        }
    }

    /**
     * Once the last item, the comment footer, is visible, the elevator is locked to the up arrow
     * and the action bar is shown. At the top it is locked to the comment count and the bar is
     * hidden. In between it is unlocked, so dispatchTouchEvent picks the icon by drag direction.
     * With 10 items, first 7 and 3 visible, the footer case applies.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0) {
            if ((firstVisibleItem + visibleItemCount == totalItemCount)) {//滑动到评论列表
                mElevatorChangeAble = false;
                mElevator.setBackgroundResource(R.mipmap.float_ic_up);
                mElevator.setText("");
                mElevator.setTag(1);
                if (View.GONE == mActionLayout.getVisibility()) {
                    mActionLayout.setVisibility(View.VISIBLE);
                    mActionLayout.startAnimation(mAniIn);
                }
            } else if (firstVisibleItem == 0) {
                mElevator.setBackgroundResource(R.mipmap.float_ic_comment);
                if (mGetDataSuccess) {
                    setElevatorNum();
                }
                mElevator.setTag(2);
                if (mActionLayout.getVisibility() == View.VISIBLE) {
                    mActionLayout.setVisibility(View.GONE);
                    mActionLayout.startAnimation(mAniOut);
                }
                mElevatorChangeAble = false;
            } else {
                mElevatorChangeAble = true;
            }
        }
    }


    /**
     * While the full-screen image layer is open, back only closes it and restores the green system
     * bar; the activity finishes only when the layer is closed.
     */
    @Override
    public void onBackPressed() {
        if (mImagesLayout.getVisibility() == View.VISIBLE) {
            initSystemBar(R.color.myGreen);
            mContentLayout.setVisibility(View.VISIBLE);
            mImagesLayout.setVisibility(View.GONE);
        } else {
            openApp();
            super.onBackPressed();
        }
    }

    /**
     * Starts SplashActivity when ag.b().c(MainActivity.class) returns null.
     */
    final void openApp() {
        if (null == ag.b().c(MainActivity.class)) {
            startActivity(new Intent(mContext, SplashActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels each full-screen image view's timer before the base class tears the activity
        // down.
        for (int i = 0; i < mImageViewList.size(); i++) {
            mImageViewList.get(i).cancelTimer();
        }
        super.onDestroy();
    }

    /**
     * Handles inline image taps from the adapter. position indexes both mImageList and
     * mImageViewList, so setImagesLayout must already have built the pages.
     */
    private class OnImageClicked implements aj.a_2 {

        @Override
        public void onClicked(final int position) {
            if (mImageList.size() > 0) {
                // When the isHaveImage preference is true, a notice is shown instead of opening
                // the viewer.
                if (BaseApp.mSp.getBoolean("isHaveImage", false)) {
                    ca.a().a(getString(R.string.note_close_no_image));
                } else {
                    // Jumps to the page without a smooth scroll, and the indicator is 1-based:
                    // position 2 of 5 images shows "3/5". Only the tapped page's image is loaded.
                    mImgViewPager.setCurrentItem(position, false);
                    mIndicator.setText((position + 1) + "/" + mImageList.size());
                    initSystemBar(R.color.black);
                    mContentLayout.setVisibility(View.GONE);
                    mImagesLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(mImageList.get(position),
                            mImageViewList.get(position), BaseApp.mOptions2);
                }
            }

        }
    }

}
