/*
 * Shows one private-message conversation as a column of inflated message rows, with an input bar
 * for typing, emoticons, and inserted scenic or user names. onCreate reads the partner's id, name,
 * icon and letter id from the intent, builds the views, then either shows an empty placeholder
 * (comment or opinion mode) or fetches the first page through getLetterDetail. mLetterData keeps
 * messages newest-first while mContainerView shows them oldest-first, so container index v matches
 * data index size - v - 1 everywhere. mGetting and mSendingFlag keep a fetch and a send from
 * overlapping by re-posting delayed retries on the handler. A 50 ms Timer measures the visible
 * window frame to track the soft keyboard height.
 */
package com.lanrivex.qingyi.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.j;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.c;
import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.constant.e;
import com.lanrivex.qingyi.utils.LinkCheckUtils;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.bx;
import com.lanrivex.qingyi.utils.bz;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.ce;
import com.lanrivex.qingyi.utils.r;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 私信详细内容主界面
 */
public class LetterDetailActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Messages newest-first: data index 0 is the last child of mContainerView, so container index
     * v maps to data index size - v - 1.
     */
    LetterDetailData mLetterData;

    /**
     * One row per message, oldest at top; each child's tag is its own index, reset after every
     * insert or removal, and the long-press menu reads it.
     */
    LinearLayout mContainerView;//容器视图


    EditText mInputEditText;//输入框

    int mTbHeight;//toolbar高度

    BaseScrollView mScrollView;//最外层的ScrollView

    GridView mFaceGridView;//表情GridView


    RelativeLayout mBoardHead;//键盘布局

    List<Integer> mFaceList;//图片的id集合

    LinearLayout mLoadingLayout;
    LinearLayout mAddLayout;
    LinearLayout mKeyBord;

    ImageView mInsertFace, mAdd;//初始键盘布局的 表情和添加

    int mWindowHeight;//屏幕高度
    /**
     * Stays 0 until MyTimerTask first sees a gap of 200 px or more below the visible frame; the
     * face and add buttons treat 0 as "height not yet known".
     */
    int mBoardHeight;//软键盘高度
    /**
     * Extra height of a multi-line input over its one-line height, recomputed in onTextChanged and
     * added to the bar height in hideKeyBoard.
     */
    int mAddHeight = 0;//输入框多行时增加的高度

    ImageView mAnimImg;//下拉刷新头部的动画图片
    AnimationDrawable mPtrAnimation;

    PtrClassicFrameLayout mPtrFrame;//下拉刷新

    TextView mLoadingText;//正在加载提示

    TextView mNothingText;//没有数据

    ImageView mLoadingImg;//没有数据

    InputMethodManager mImm;//输入管理类
    private Timer mTimer;
    private String mUserId;
    private String mUserName;
    String mUserIcon;
    String mLetterId;
    String mOpenType;

    /**
     * Selection end captured in beforeTextChanged; onTextChanged uses it as the start of the
     * characters just inserted.
     */
    private int mCursorPos;// 光标开始位置
    private int mEtBaseHeight = 0; // EditText的基本高度

    /**
     * Parallel lists filled in onActivityResult: entry i of mSugName is text put into the input
     * and entry i of mSugId its id, read by changeUserAndScenic.
     */
    private List<String> mSugId;
    private List<String> mSugName;

    /**
     * Set in myFinish; while true, onEventMainThread still reloads but skips its new-message
     * notice.
     */
    private boolean mOutFlag;
    /**
     * Marks the watcher's own rewrite of the text so onTextChanged and beforeTextChanged do not
     * treat it as user input.
     */
    private boolean mResetText;

    /**
     * Paging values sent as startidx and num; a new-message event resets mStartIdx to 0 before
     * reloading.
     */
    int mStartIdx = 0;
    int mOnceNum = 20;
    int mLastLocation = 0;
    boolean mInsertFaceClick = false;
    /**
     * True while a detail request is pending; getLetterDetail returns at once and sendMsg retries
     * after 1 s while it is set.
     */
    boolean mGetting = false;
    /**
     * True while a send is pending; getLetterDetail retries after 1 s while it is set.
     */
    boolean mSendingFlag = false;

    /**
     * 请求的编号
     */
    public static final int REQUEST_SCENIC = 1;
    /**
     * onActivityResult does not check the request code, so both requests insert their returned
     * text the same way.
     */
    public static final int REQUEST_USER = 2;

    public static final String UID = "userId";
    public static final String NAME = "name";
    public static final String UIMG = "userImg";
    public static final String LETTER_ID = "letterId";

    /**
     * Intent key whose value OPEN_FOR_COMMENT or OPEN_FOR_OPINION hides the input bar and shows
     * only an empty placeholder instead of loading.
     */
    public static final String LETTER_OPEN_TYPE = "openForWhat";
    public static final String OPEN_FOR_COMMENT = "openForComment";
    public static final String OPEN_FOR_OPINION = "openForOpinion";

    /**
     * Limit checked against bx.k(text).length() both while typing, where it only warns, and on
     * send, where it blocks.
     */
    public static final int LIMIT_LENGTH = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_detial);
        //初始化信息
        mUserName = getIntent().getStringExtra(LetterDetailActivity.NAME);
        mUserId = getIntent().getStringExtra(LetterDetailActivity.UID);
        // When this is empty, addLetter gives the partner's rows the default_leftbar_188 image.
        mUserIcon = getIntent().getStringExtra(LetterDetailActivity.UIMG);//头像可能没有
        mLetterId = getIntent().getStringExtra(LetterDetailActivity.LETTER_ID);


        // initData must run before the no-argument initView, which reads mOpenType to pick the
        // input bar and placeholder layout.
        initView(this, mUserName);
        initData();
        initView();
        //判断是否是跳转到评价或者意见
        if (mOpenType != null && (mOpenType.equals(OPEN_FOR_COMMENT) || mOpenType.equals(OPEN_FOR_OPINION))) {
            mPtrFrame.setEnabled(false);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingLayout.setClickable(false);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            if (mOpenType == null) {//私信为null
                mNothingText.setText("暂无聊天记录");
            } else if (mOpenType.equals(OPEN_FOR_COMMENT)) {
                mNothingText.setText("暂无评价记录");
            } else if (mOpenType.equals(OPEN_FOR_OPINION)) {
                mNothingText.setText("暂无意见记录");
            }
        } else {
            // Normal chat: type 0 shows the loading placeholder and requests mOnceNum (20)
            // messages from index 0.
            getLetterDetail(0, mStartIdx, mOnceNum);
        }
    }

    private void initData() {
        mLetterData = new LetterDetailData();
        mSugName = new ArrayList<>();
        mSugId = new ArrayList<>();
        // An empty list up front lets the size checks in loadFail and deleteSuccess work before
        // any data arrives.
        mLetterData.setData(new ArrayList<LetterDetailData.DataEntity>());
        //判断是否是跳转到评价或者意见
        mOpenType = getIntent().getStringExtra(LetterDetailActivity.LETTER_OPEN_TYPE);
    }

    private void initView() {
        mContainerView = (LinearLayout) findViewById(R.id.letter_detail_container);

        mKeyBord = (LinearLayout) findViewById(R.id.letter_detail_keyBord);
        mInputEditText = (EditText) findViewById(R.id.letter_detail_input);
        mInsertFace = (ImageView) findViewById(R.id.letter_detail_face);
        mAdd = (ImageView) findViewById(R.id.letter_detail_add);
        mAddLayout = (LinearLayout) findViewById(R.id.letter_detail_addLayout);
        mBoardHead = (RelativeLayout) findViewById(R.id.letter_detail_boardHead);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        // Filled by changeBackground with a screenshot of the list area and shown while the real
        // scroll view is invisible.
        mLetterListImg = (ImageView) findViewById(R.id.letter_detail_scroll_temp);

        mLoadingLayout.setOnClickListener(this);
        mInsertFace.setOnClickListener(this);
        mAdd.setOnClickListener(this);

        findViewById(R.id.letter_detail_insertScenic).setOnClickListener(this);
        findViewById(R.id.letter_detail_insertFriend).setOnClickListener(this);
        findViewById(R.id.letter_detail_container).setOnClickListener(this);
        findViewById(R.id.letter_detail_send).setOnClickListener(this);

        mScrollView = (BaseScrollView) findViewById(R.id.letter_detail_scroll);
        mFaceGridView = (GridView) findViewById(R.id.letter_detail_faceLayout);
        mInputEditText.addTextChangedListener(new EditTextWatcher());
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.letter_detail_ptrLayout);

        // The keyboard timer starts here and is cancelled only in myFinish.
        startTimer();
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setPtrLayout();

        setListener();

        mWindowHeight = com.lanrivex.qingyi.constant.a_2.j;
        mTbHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        //初始化表情，资源id从第一张表情图片开始连续排列
        mFaceList = new ArrayList<>();
        // Adds emotion_data00 + 0 through + 33, so grid position i matches list index i.
        for (int i = 0; i < 34; i++)
            mFaceList.add(R.mipmap.emotion_data00 + i);
        c adapter = new c(mFaceList, this);
        mFaceGridView.setAdapter(adapter);

        //判断是否是跳转到评价或者意见
        if (mOpenType != null && (mOpenType.equals(OPEN_FOR_COMMENT) || mOpenType.equals(OPEN_FOR_OPINION))) {
            mKeyBord.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            param.addRule(RelativeLayout.BELOW, R.id.toolbar);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLoadingLayout.setLayoutParams(param);
        } else {
            //加载提示布局设置
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mLoadingLayout.getLayoutParams();
            param.addRule(RelativeLayout.ABOVE, R.id.letter_detail_keyBord);
            mLoadingLayout.setLayoutParams(param);
        }
    }

    private void setListener() {
        //GRIDVIEW上的点击事件
        mFaceGridView.setOnItemClickListener(new LetterDetailActivityClosure2(this));

        //EDITTEXT的点击事件
        mInputEditText.setOnClickListener(new LetterDetailActivityClosure3(this));

        //最外层的scroll的触摸事件
        mScrollView.setOnTouchListener(new LetterDetailActivityClosure4(this));
    }

    private void setPtrLayout() {
        // Inflated with no parent; mPtrFrame takes it as its header below.
        View headerView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headerView.findViewById(R.id.anim_img);
        mLoadingText = (TextView) headerView.findViewById(R.id.loading_text);

        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setPtrHandler(new LetterDetailActivityClosure5(this));
        mPtrFrame.setHeaderView(headerView);
        // Resistance 1.7 and a threshold of 1.2 header heights; setPullToRefresh(false) makes the
        // refresh start on release rather than as soon as the threshold is crossed.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);

        mPtrFrame.setPullToRefresh(false);

        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Closes every input panel: hides the face grid and add panel, restores both button icons,
     * hides the soft keyboard and rebuilds the bar and its head at r.a(mContext, 50) plus
     * mAddHeight, so a multi-line input keeps its grown height. It is the default branch of
     * onClick, so a tap on a message row or the container also closes input.
     */
    final void hideKeyBoard() {
        //设置表情和添加按钮的背景及布局的隐藏
        mFaceGridView.setVisibility(View.GONE);
        mAddLayout.setVisibility(View.GONE);
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        mAdd.setBackgroundResource(R.mipmap.btn_add);

        mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);//强制隐藏键盘
        //重置输入栏的高度
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, r.a(mContext, 50) + mAddHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mKeyBord.setLayoutParams(param);
        mKeyBord.requestLayout();
        LinearLayout.LayoutParams head_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, r.a(mContext, 50) + mAddHeight);
        mBoardHead.setLayoutParams(head_param);
        mBoardHead.requestLayout();
    }

    //启动一个定时器来获取软键盘弹出状态
    private void startTimer() {
        // Runs MyTimerTask at once and then every 50 ms on the Timer's own thread.
        MyTimerTask task = new MyTimerTask();
        mTimer = new Timer();
        mTimer.schedule(task, 0, 50);
    }

    /**
     * 根据用户id获取到私信id之后获取私信详情
     */
    private void getLetterId(int type) {
        // Used when no letter id came with the intent; the request type is handed to the callback.
        httpHandler = httpUtils.send(mContext, HttpRequest.HttpMethod.GET, com.lanrivex.qingyi.constant.c.ar + mUserId,
                new LetterDetailActivityClosure6(this, type));
    }

    /**
     * 根据用户id获取用户头像
     */
    final void getUserIcon(int type) {
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, com.lanrivex.qingyi.constant.c.f + "?user_id=" + mUserId,
                new LetterDetailActivityClosure7(this, type));
    }

    final void getLetterDetail(int type, int startIdx, int num) {
        // Only one detail request at a time; a call made while one is pending is dropped, not
        // queued.
        if (mGetting) return;

        // While a send is pending, the same call is re-posted after 1000 ms and returns without
        // setting mGetting.
        if (mSendingFlag) {
            handler.postDelayed(new LetterDetailActivityClosure8(this, type, startIdx, num), 1000);
            return;
        }
        mGetting = true;

        // Type 0 is the first load or a retry and hides the list behind the loading placeholder;
        // type 2, used for new-message events, keeps the list visible.
        if (type == 0) {
            //显示加载提示
            mLoadingLayout.setClickable(false);
            mLoadingImg.setVisibility(View.GONE);
            mNothingText.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.INVISIBLE);
        }

        // Without a letter id, the id is looked up from mUserId first.
        if (TextUtils.isEmpty(mLetterId)) {
            getLetterId(type);
        } else {
            // Example: letter id 5, startIdx 0 and num 20 append letter_id=5&startidx=0&num=20 to
            // c.P.
            String url = com.lanrivex.qingyi.constant.c.P + "letter_id=" + mLetterId + "&startidx=" + startIdx + "&num=" + num;
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new LetterDetailActivityClosure9(this, type));
            // A null handle means no request started, so the failure path runs now and clears
            // mGetting.
            if (httpHandler == null)
                loadFail();
        }
    }

    final void closeLoading() {
        handler.postDelayed(new LetterDetailActivityClosure10(this), 500);

    }

    final void loadFail() {
        // Clears mGetting first so later loads can run, then ends the refresh state and resets the
        // header animation.
        mGetting = false;
        mPtrFrame.refreshComplete();
        mPtrFrame.setEnabled(true);
        if (mPtrAnimation != null)
            mPtrAnimation.stop();
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);

        // With nothing loaded, the placeholder turns clickable, which lets onClick retry, and
        // shows the network image; otherwise the existing list stays visible.
        if (mLetterData.getData().size() == 0) {
            mLoadingLayout.setClickable(true);
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }

        //toast提示错误
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ca.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }

    }

    /**
     * 接收到消息新增加信息
     */
    final void addLetter(List<LetterDetailData.DataEntity> dataEntities, int start, int mode, boolean state) {
        // Inserts rows from container position start onward, walking dataEntities from last to
        // first, so a newest-first batch lands oldest-first. Example: entries [c, b, a] with start
        // 0 become rows a, b, c at positions 0, 1, 2.
        int childCount = start;
        // Mode 1 first freezes a screenshot over the list and also skips the final scroll to the
        // bottom.
        if (mode == 1) {
            changeBackground();
        }
        // One touch listener instance is shared by every content view added in this call.
        com.lanrivex.qingyi.b.a_2 touchListener = new com.lanrivex.qingyi.b.a_2();

        for (int i = dataEntities.size() - 1; i >= 0; i--) {
            // Rows sent by the logged-in user use the right layout and their own cover image; all
            // others use the left layout with mUserIcon or a default.
            if (dataEntities.get(i).getFrom_uid().equals(BaseApp.mUserInfo.getData().getId())) {
                View view = getLayoutInflater().inflate(R.layout.letter_detial_right_layout, null);
                ((TextView) view.findViewById(R.id.ldr_time)).setText(bz.c(dataEntities.get(i).getTime()));
                CircleImageView iView = (CircleImageView) view.findViewById(R.id.ldr_userImg);
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getUsercover(), iView, BaseApp.mUserHeadOptions);
                LinkCheckUtils.a(dataEntities.get(i).getContent().trim(), ((TextView) view.findViewById(R.id.ldr_content)));
                view.findViewById(R.id.ldr_content).setOnTouchListener(touchListener);
                view.setOnLongClickListener(new LongClickToDeleteLetter());
                view.setOnClickListener(this);
                // State true shows the failure icon and a resend click for entry i; addMsgToSend
                // always passes true, so each newly composed row starts this way.
                if (state) {
                    ImageView sendImg = (ImageView) view.findViewById(R.id.ldr_sending);
                    sendImg.setImageResource(R.mipmap.ic_send_fail);
                    sendImg.setOnClickListener(new LetterDetailActivityClosure11(this, view, dataEntities, i));
                }

                mContainerView.addView(view, childCount++);
            } else {
                View view = getLayoutInflater().inflate(R.layout.letter_detial_left_layout, null);
                ((TextView) view.findViewById(R.id.ldl_time)).setText(bz.c(dataEntities.get(i).getTime()));
                CircleImageView iView = (CircleImageView) view.findViewById(R.id.ldl_userImg);
                // Only the partner's avatar is clickable; onClick then opens PersonalActivity for
                // mUserId.
                view.findViewById(R.id.ldl_userImg).setOnClickListener(this);
                if (TextUtils.isEmpty(mUserIcon)) {
                    iView.setImageResource(R.mipmap.default_leftbar_188);
                } else {
                    ImageLoader.getInstance().displayImage(mUserIcon, iView, BaseApp.mUserHeadOptions);
                }
                LinkCheckUtils.a(dataEntities.get(i).getContent().trim(), ((TextView) view.findViewById(R.id.ldl_content)));
                view.findViewById(R.id.ldl_content).setOnTouchListener(touchListener);
                view.setOnLongClickListener(new LongClickToDeleteLetter());
                view.setOnClickListener(this);
                mContainerView.addView(view, childCount++);
            }
        }
        // Re-tags every row with its index because an insert shifts all later rows;
        // LongClickToDeleteLetter reads this tag.
        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            mContainerView.getChildAt(i).setTag(i);
        }

        if (mode != 1) {
            goToBottom();
        }
    }

    ImageView mLetterListImg;

    /**
     * 接收到消息修改背景
     */
    private void changeBackground() {
        // Screenshots the decor view, cropping the status bar (frame.top) plus r.a(mContext, 47)
        // at the top and the input bar at the bottom, and shows it in mLetterListImg while the
        // list is invisible.
        RelativeLayout view = (RelativeLayout) findViewById(R.id.letter_rootView);
        Rect frame = new Rect();
        if (view != null) {
            view.getWindowVisibleDisplayFrame(frame);
        }
        View decorView = getWindow().getDecorView();
        // Dropping the old cache first makes getDrawingCache capture the screen as it is now.
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(true);
        Bitmap bmp1 = decorView.getDrawingCache();
        // Example: a bitmap 1920 high, frame.top 60, r.a returning 120 and a bar of 150 give a
        // slice from y = 180 with height 1920 - 60 - 150 - 120 = 1590.
        Bitmap sampleBitmap = Bitmap.createBitmap(bmp1, 0, frame.top + r.a(mContext, 47), bmp1.getWidth(), bmp1.getHeight() - frame.top - mKeyBord.getMeasuredHeight() - r.a(mContext, 47));
        mLetterListImg.setImageBitmap(sampleBitmap);
        mLetterListImg.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEventMainThread(String tag) {
        // Only "haveMessage" is handled, and only when the socket reports a non-zero inbox count;
        // the list then reloads from index 0 with type 2.
        switch (tag) {
            case "haveMessage":
                if (BaseApp.mSocketMsg.getInbox_num() != 0) {
                    if (!mOutFlag) ca.a().a("收到新的消息");
                    mStartIdx = 0;
                    mLoadingText.setText(getString(R.string.release_refresh));
                    getLetterDetail(2, mStartIdx, mOnceNum);
                }
                break;
        }
    }

    final void goToBottom() {
        // Posted to the handler so it runs after the current main-thread work, such as laying out
        // newly added rows.
        handler.post(new LetterDetailActivityClosure12(this));
    }

    final void goToBottom2() {
        // Uses the container's full measured height as the target y so the last row comes into
        // view.
        mScrollView.scrollTo(0, mContainerView.getMeasuredHeight());
        mScrollView.requestLayout();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // The placeholder is made clickable only by loadFail, so this click is a retry of
                // the first page.
                getLetterDetail(0, mStartIdx, mOnceNum);
                break;
            case R.id.letter_detail_add:
                //代表第一次还未收到键盘的高度等参数
                if (mBoardHeight == 0) {
                    mInputEditText.callOnClick();
                    break;
                }
                mInsertFaceClick = true;
                if (mInputEditText.isFocused()) {
                    // Toggle: a visible add panel is closed and the keyboard reopened; otherwise
                    // the list is shrunk, the keyboard hidden and the add panel shown in its place
                    // with the face grid closed. Nothing happens unless the input has focus.
                    if (mAddLayout.getVisibility() == View.VISIBLE) {
                        mAddLayout.setVisibility(View.GONE);
                        mImm.showSoftInput(mInputEditText, InputMethodManager.SHOW_FORCED);

                        mAdd.setBackgroundResource(R.mipmap.btn_add);
                    } else {
                        // The list is resized before the keyboard hides, so it already has the
                        // height it keeps under the panel.
                        resetScrollView();
                        mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
                        mAddLayout.setVisibility(View.VISIBLE);
                        mFaceGridView.setVisibility(View.GONE);

                        mAdd.setBackgroundResource(R.drawable.bg_transpond_board);
                        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                    }
                }
                break;
            case R.id.letter_detail_face:
                //代表第一次还未收到键盘的高度等参数
                if (mBoardHeight == 0) {
                    mInputEditText.callOnClick();
                    break;
                }

                mInsertFaceClick = true;
                // Same toggle as the add button, applied to the face grid.
                if (mInputEditText.isFocused()) {
                    if (mFaceGridView.getVisibility() == View.VISIBLE) {
                        mFaceGridView.setVisibility(View.GONE);
                        mImm.showSoftInput(mInputEditText, InputMethodManager.SHOW_FORCED);
                        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                    } else {
                        resetScrollView();
                        mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
                        mFaceGridView.setVisibility(View.VISIBLE);
                        mAddLayout.setVisibility(View.GONE);

                        mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
                        mAdd.setBackgroundResource(R.mipmap.btn_add);
                    }
                }
                break;
            case R.id.letter_detail_send:
                String content = mInputEditText.getText().toString();
                // Same length measure and limit as the typing warning; an empty input passes here
                // and is dropped in addMsgToSend.
                if (bx.k(content).length() > LIMIT_LENGTH) {
                    ca.a().a("私信内容不能多于600个字");
                } else {
                    addMsgToSend(content, true);
                }
                break;
            case R.id.letter_detail_insertScenic:
                openInsertScenic();
                break;
            case R.id.letter_detail_insertFriend:
                openArtFriends();
                break;
            case R.id.common_ab_back:
                // The action-bar back button takes the same exit path as the system back key.
                myFinish();
                break;
            case R.id.ldl_userImg:
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("user_id", mUserId);
                intent.putExtra("userName", mUserName);
                startActivity(intent);
                break;
            default:
                hideKeyBoard();
                break;
        }
    }

    /**
     * 更改ScrollView的高度
     */
    private void resetScrollView() {
        // Example: window 1920, keyboard 800, toolbar 150, bar head 150 and status bar 60 leave
        // 1920 - 800 - 150 - 150 - 60 = 760 px for the list.
        Rect frame = new Rect();
        RelativeLayout view = (RelativeLayout) findViewById(R.id.letter_rootView);
        if (view != null) {
            view.getWindowVisibleDisplayFrame(frame);
        }

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mWindowHeight - mBoardHeight - mTbHeight - mBoardHead.getMeasuredHeight() - frame.top);
        param.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mScrollView.setLayoutParams(param);
        mScrollView.requestLayout();

        mKeyBord.setVisibility(View.GONE);
    }

    /**
     * 发送消息给服务器
     */
    final void addMsgToSend(String content, boolean canSend) {
        // Only zero-length text is ignored; whitespace-only text is still sent.
        if (content.isEmpty()) return;

        // With canSend false the content goes on unchanged.
        if (canSend)
            content = LinkCheckUtils.a(content);

        LetterDetailData.DataEntity msg = new LetterDetailData.DataEntity();
        // The stored and displayed copy gets changeUserAndScenic applied; sendMsg below receives
        // content before that step.
        msg.setContent(changeUserAndScenic(content));
        msg.setTime(bz.a());
        msg.setFrom_uid(BaseApp.mUserInfo.getData().getId());
        // Index 0 because the list is newest-first; the matching row is added at the end of the
        // container, position size - 1.
        mLetterData.getData().add(0, msg);
        List<LetterDetailData.DataEntity> dataEntities = new ArrayList<>();
        dataEntities.add(msg);
        addLetter(dataEntities, mLetterData.getData().size() - 1, 2, true);
        mInputEditText.setText("");
        // The child at size - 1 is the row just added, so sendMsg can update its status icon.
        sendMsg(content, mContainerView.getChildAt(mLetterData.getData().size() - 1), msg);

        mLoadingLayout.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 提交之前判断其中是否包含用户或是景点
     */
    private String changeUserAndScenic(String string) {
        // Each recorded name found in the text is wrapped in an anchor: names containing "@" link
        // to /user/ plus the id, all others to /scenic/. Example: "@abc" with id 7 becomes <a
        // href= + e.c + /user/7>@abc</a>.
        for (int i = 0; i < mSugName.size(); i++) {
            if (string.contains(mSugName.get(i))) {
                if (mSugName.get(i).contains("@")) {
                    String temp = "<a href=" + e.c + "/user/" + mSugId.get(i) + ">" + mSugName.get(i) + "</a>";
                    // String.replace swaps every occurrence of the name, not just the first.
                    string = string.replace(mSugName.get(i), temp);
                } else {
                    String temp = "<a href=" + e.c + "/scenic/" + mSugId.get(i) + ">" + mSugName.get(i) + "</a>";
                    string = string.replace(mSugName.get(i), temp);
                }
            }
        }
        return string;
    }

    final void sendMsg(String content, View child, LetterDetailData.DataEntity msg) {
        // A pending fetch delays the send by 1000 ms, re-posted until mGetting is false.
        if (mGetting) {
            handler.postDelayed(new LetterDetailActivityClosure13(this, content, child, msg), 1000);
            return;
        }
        // Holds back getLetterDetail while this request is pending.
        mSendingFlag = true;
        ImageView imageView = (ImageView) child.findViewById(R.id.ldr_sending);
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, com.lanrivex.qingyi.constant.c.Q, bl.e(mUserId, content),
                new LetterDetailActivityClosure14(this, imageView, msg, content));
        // A null handle means no request was made, so the row shows failure and the flag clears at
        // once.
        if (httpHandler == null) {
            sendFail(imageView, content);
            mSendingFlag = false;
        }

    }

    final void sendFail(ImageView imageView, String s) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.ic_send_fail);
        // The failed text is kept as the icon's tag.
        imageView.setTag(s);
    }

    /**
     * 长按消息删除
     */
    class LongClickToDeleteLetter implements View.OnLongClickListener {
        private LongClickToDeleteLetter() {
        }

        @Override
        public boolean onLongClick(View v) {
            // The tag is the row's current container index, kept in sync by addLetter and
            // deleteSuccess, and each menu action receives it.
            int index = (Integer) v.getTag();
            View menuView = getLayoutInflater().inflate(R.layout.letter_detail_menu, null);
            j dialog = new j.a_2(mContext).b(menuView).c();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            // Dialog width is 80% of com.lanrivex.qingyi.constant.a_2.k, truncated to int.
            param.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8);
            window.setAttributes(param);
            menuView.findViewById(R.id.letter_detail_menu_delete)
                    .setOnClickListener(new LetterDetailActivityLongClickToDeleteLetterClosure(this, dialog, index));

            menuView.findViewById(R.id.letter_detail_menu_copy)
                    .setOnClickListener(new LetterDetailActivityLongClickToDeleteLetterClosure2(this, index, dialog));

            menuView.findViewById(R.id.letter_detail_menu_reSend)
                    .setOnClickListener(new LetterDetailActivityLongClickToDeleteLetterClosure3(this, dialog, index));
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    final void deleteLetter(int index) {
        // Example: with 5 messages, container index 4 (the bottom row) maps to data index 5 - 4 -
        // 1 = 0, the newest. A message without msg_id is removed locally with no request.
        if (TextUtils.isEmpty(mLetterData.getData().get(mLetterData.getData().size() - index - 1).getMsg_id())) {
            deleteSuccess(index);
            return;
        }
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
                com.lanrivex.qingyi.constant.c.R, bl.b("message", mLetterId, mLetterData.getData().get(mLetterData.getData().size() - index - 1).getMsg_id()),
                new LetterDetailActivityClosure15(this, index)

        );
    }

    final void deleteSuccess(int index) {
        ca.a().a("删除成功");
        // Both removals use the same mapping, computed with the size before the data entry is
        // removed.
        mContainerView.removeViewAt(index);
        mLetterData.getData().remove(mLetterData.getData().size() - index - 1);
        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            mContainerView.getChildAt(i).setTag(i);
        }

        // An emptied conversation shows the no-records placeholder again.
        if (mLetterData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            mNothingText.setText("暂无聊天记录");
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void openInsertScenic() {
        // Opens the picker in scenic mode; the choice returns through onActivityResult.
        Intent intent = new Intent(mContext, LetterSugActivity.class);
        intent.putExtra("openFor", "scenic");
        startActivityForResult(intent, REQUEST_SCENIC);
    }

    private void openArtFriends() {
        Intent intent = new Intent(mContext, LetterSugActivity.class);
        intent.putExtra("openFor", "user");
        startActivityForResult(intent, REQUEST_USER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the returned text is inserted at the cursor, the cursor is moved right after
        // it, and the text and id are appended to the parallel suggestion lists.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            Editable editable = mInputEditText.getText();
            int start = mInputEditText.getSelectionStart();
            editable.insert(start, result);
            mInputEditText.setText(editable);
            mInputEditText.setSelection(start + result.length());
            mSugName.add(result);
            mSugId.add(data.getStringExtra("resultUserId"));
        }

        // Whatever the result, both input panels are closed and their icons reset.
        if (mFaceGridView.getVisibility() == View.VISIBLE) {
            mFaceGridView.setVisibility(View.GONE);
            mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        }

        if (mAddLayout.getVisibility() == View.VISIBLE) {
            mAddLayout.setVisibility(View.GONE);
            mAdd.setBackgroundResource(R.mipmap.btn_add);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void myFinish() {
        //防止程序退出时定期器未结束
        if (mTimer != null)
            mTimer.cancel();
        if (mImm != null)
            mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        setResult(RESULT_OK);

        //退出后不再提示收到新消息
        mOutFlag = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // myFinish already calls finish; super.onBackPressed runs after it.
        myFinish();
        super.onBackPressed();
    }

    /**
     * Receives MyTimerTask's message 1 and every delayed retry posted in this class.
     */
    Handler handler = new LetterDetailActivityClosure(this);

    /**
     * Measures only, on the Timer thread, and passes results to the main thread as message 1.
     * Example: root height 1920 and visible bottom 1100 give 820, stored as the keyboard height; a
     * gap under 200 is sent as 0 and leaves mBoardHeight as it was. arg2 carries the visible
     * frame's top.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Rect r = new Rect();
            RelativeLayout view = (RelativeLayout) findViewById(R.id.letter_rootView);
            if (view != null) {
                view.getWindowVisibleDisplayFrame(r);
            }

            int screenHeight = view.getRootView().getHeight();
            int height = screenHeight - (r.bottom);

            Message message = handler.obtainMessage(1);
            // 200 px is the cut-off between an open and a closed keyboard.
            if (height < 200) {
                message.arg1 = 0;
            } else {
                message.arg1 = height;
                mBoardHeight = height;
            }
            message.arg2 = r.top;
            handler.sendMessage(message);
        }
    }


    /**
     * 监听文本框变化非法字符替换
     */
    private class EditTextWatcher implements TextWatcher {
        /**
         * Height rule: one line gives 0 extra; otherwise lineHeight times (lines + 1), capped at
         * 5, minus the one-line height. Example: line height 40, 3 lines, base 60 give 40 * 4 - 60
         * = 100; 4 or more lines all use 5 line heights.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //字符长度变短代表删除
            if (before > count) {
                String temp = s.toString().substring(0, mInputEditText.getSelectionStart());
                if (temp.contains("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                    int first = temp.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi");
                    String str = temp.substring(first, temp.length() - 8);
                    if (str.equals("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                        mInputEditText.getText().delete(first, temp.length());
                    }
                }
            }

            //当行数为1时即获得自己的正常高度，
            if (mInputEditText.getLineCount() == 1 && mEtBaseHeight == 0)
                mEtBaseHeight = mInputEditText.getMeasuredHeight();

            //获取增加的高度
            if (mInputEditText.getLineCount() == 1)
                mAddHeight = 0;
            else
                mAddHeight = mInputEditText.getLineHeight() * (mInputEditText.getLineCount() > 4 ? 5 : mInputEditText.getLineCount() + 1) - mEtBaseHeight;

            // Warns with the overflow count but keeps the text; only the send button enforces the
            // limit.
            int length = bx.k(s.toString()).length();
            if (length > LIMIT_LENGTH) {
                ca.a().a("私信内容不能多于600个字，已超出" + (length - LIMIT_LENGTH) + "个字。");
            }


            // For insertions, inputStr is the count - before new characters starting at
            // mCursorPos.
            if (count > before) {
                try {
                    CharSequence inputStr = s.subSequence(mCursorPos, mCursorPos
                            + count - before);
                    // Skips the check when the change being reported is this watcher's own
                    // rewrite.
                    if (mResetText) {
                        mResetText = false;
                        return;
                    }
                    // Only insertions of two or more characters that cb.b accepts are undone: they
                    // are deleted, the text is set again and the cursor moved to the end.
                    if (count >= 2 && cb.b(inputStr.toString())) {
                        mResetText = true;
                        // 是表情符号就将文本还原为输入表情符号之前的内容
                        Editable e = mInputEditText.getText();
                        e.delete(mCursorPos, mCursorPos + count);
                        mInputEditText.setText(e);
                        CharSequence text = mInputEditText.getText();

                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                        mResetText = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the cursor end before each change, except during the watcher's own rewrite,
            // so onTextChanged knows where the inserted text begins.
            if (!mResetText) {
                mCursorPos = mInputEditText.getSelectionEnd();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
