/*
 * Shows a private-message conversation with one other user and lets the current user send, delete
 * and tag messages. onCreate reads the letter id, user name, id and icon from the Intent and
 * builds the views. For the comment and opinion entry types it shows an empty placeholder;
 * otherwise it pages messages from the server. mLetterData keeps the newest message at data index
 * 0, while mContainerView keeps the oldest row at child 0, so row k maps to data index size-1-k.
 * Each row's tag holds its current child index. mGetting and mSendingFlag keep a list fetch and a
 * send from running at the same time: whichever side finds the other busy posts itself again after
 * one second.
 */
package com.lanrivex.qingyi.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.lanrivex.qingyi.utils.bm;
import com.lanrivex.qingyi.utils.by;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.cc;
import com.lanrivex.qingyi.utils.cf;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信聊天界面
 */
public class LetterDetailActivity extends BaseWithAbActivity implements View.OnClickListener {
    //私信id
    final public static String LETTER_ID = "letterId";
    //用户名
    final public static String NAME = "name";
    //对方用户id
    final public static String UID = "userId";
    //服务端传来的icon
    final public static String UIMG = "userImg";

    // 标记从哪里入口进入的私信聊天界面
    public static final String LETTER_OPEN_TYPE = "openForWhat";
    // 进入方式为评论
    public static final String OPEN_FOR_COMMENT = "openForComment";
    // 进入方式为意见
    public static final String OPEN_FOR_OPINION = "openForOpinion";

    //选择景点、用户的请求码
    final public static int REQUEST_SCENIC = 1;
    /**
     * Request codes for the picker screens. onActivityResult does not check which one came back,
     * so both results are handled the same way.
     */
    final public static int REQUEST_USER = 2;

    // 字数限制
    public static final int LIMIT_LENGTH = 600;

    /**
     * Built with a reference to this activity. It receives the what=1 messages from getFloatHeight
     * and the delayed and posted tasks queued elsewhere in this class.
     */
    Handler handler = new LetterDetailActivityClosure(this);
    //我发和对方发的显示内容的容器
    LinearLayout mContainerView;
    //输入框背后部分的容器
    LinearLayout mKeyBord;
    //输入内容的编辑框
    EditText mInputEditText;
    //点击出现的表情的容器
    GridView mFaceGridView;
    //表情按钮
    ImageView mInsertFace;
    //+按钮
    ImageView mAdd;
    //+按钮弹出的布局
    LinearLayout mAddLayout;
    //总的滚动框
    BaseScrollView mScrollView;
    //键盘加输入框的布局容器
    RelativeLayout mBoardHead;
    //下拉刷新布局
    PtrClassicFrameLayout mPtrFrame;

    //加载、错误的布局容器
    LinearLayout mLoadingLayout;
    //加载图片
    ImageView mLoadingImg;
    //显示加载或错误的信息
    TextView mNothingText;
    //列表截图，刷新时显示在列表位置上
    ImageView mLetterListImg;
    //刷新动画
    AnimationDrawable mPtrAnimation;
    /**
     * Pull-to-refresh header views, inflated in setPtrLayout. loadFail resets mAnimImg to its
     * first frame, and onEventMainThread changes mLoadingText.
     */
    ImageView mAnimImg;
    TextView mLoadingText;
    InputMethodManager mImm;
    //表情列表
    List<Integer> mFaceList;
    //插入的景点、用户名称列表
    private List<String> mSugName;
    /**
     * Runs parallel to mSugName. The same index pairs a name returned by the picker with the id
     * returned with it, and changeUserAndScenic reads both lists by that shared index.
     */
    private List<String> mSugId;
    //私信的数据
    LetterDetailData mLetterData;
    //用户名称
    private String mUserName;
    //服务端传来的UserIcon
    String mUserIcon;
    /**
     * Read from the LETTER_OPEN_TYPE extra in initData. A null value, or any value other than the
     * two OPEN_FOR constants, means a normal chat that loads from the network.
     */
    String mOpenType;
    // 用户id
    private String mUserId;
    //私信ID
    String mLetterId;
    /**
     * The long-press menu dialog. longClicked builds a new one only when none exists or the last
     * one is no longer showing.
     */
    j mActionDialog;
    //消息分页的起始位置和每次获取的个数
    int mStartIdx = 0;
    /**
     * Page size for getLetterDetail. onEventMainThread resets mStartIdx to 0 so a pushed message
     * reloads from the newest page.
     */
    int mOnceNum = 20;
    int mLastLocation = 0;
    //各种大小
    int mTbHeight, mBoardHeight, mWindowHeight, mMenuHeight;
    //是否通过表情或+按钮切换了键盘
    boolean mInsertFaceClick = false;
    //是否加载中,是否发送消息
    boolean mGetting = false, mSendingFlag = false;
    /**
     * Extra pixels added to the input bar when the EditText wraps past one line. onTextChanged
     * computes it and hideKeyBoard applies it.
     */
    int mAddHeight = 0;
    /**
     * Height of the EditText measured while it holds a single line. Zero means it has not been
     * measured yet.
     */
    private int mEtBaseHeight = 0;
    /**
     * Selection end captured in beforeTextChanged. onTextChanged uses it as the start of the text
     * just inserted.
     */
    private int mCursorPos;
    private boolean mResetText;// 是否更新输入框内容
    /**
     * Set by myFinish. While it is true, onEventMainThread suppresses the new-message toast.
     */
    private boolean mOutFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_detial);
        mUserName = getIntent().getStringExtra(NAME);
        mUserId = getIntent().getStringExtra(UID);
        mUserIcon = getIntent().getStringExtra(UIMG);
        mLetterId = getIntent().getStringExtra(LETTER_ID);
        // Calls the two-argument initView overload, passing the other user's name.
        initView(LetterDetailActivity.this, mUserName);
        // initData must run before initView() because initView reads mOpenType to choose the
        // loading-layout rules and whether to hide the input bar.
        initData();
        initView();
        //如果需要加载评论或意见，则不需要联网加载
        if (null != mOpenType && (mOpenType.equals(OPEN_FOR_COMMENT)
                || mOpenType.equals(OPEN_FOR_OPINION))) {
            // For comment and opinion entries, pull-to-refresh is switched off and the placeholder
            // is shown. It is made non-clickable because setOnClickListener in initView made it
            // clickable, and a tap would otherwise start a network load through onClick.
            mPtrFrame.setEnabled(false);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingLayout.setClickable(false);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            if (null == mOpenType) {
                mNothingText.setText("暂无聊天记录");
            } else if (mOpenType.equals(OPEN_FOR_COMMENT)) {
                mNothingText.setText("暂无评价记录");
            } else if (mOpenType.equals(OPEN_FOR_OPINION)) {
                mNothingText.setText("暂无意见记录");
            }
            return;
        }
        // Type 0 is the first load, which covers the list with the full loading layout.
        getLetterDetail(0, mStartIdx, mOnceNum);
    }

    private void initData() {
        // The data list starts empty rather than null, so the size checks in loadFail,
        // deleteSuccess and addMsgToSend work before any response arrives.
        mLetterData = new LetterDetailData();
        mSugName = new ArrayList<>();
        mSugId = new ArrayList<>();
        mLetterData.setData(new ArrayList<LetterDetailData.DataEntity>());
        mOpenType = getIntent().getStringExtra(LETTER_OPEN_TYPE);
    }

    //各种初始化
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
        mLetterListImg = (ImageView) findViewById(R.id.letter_detail_scroll_temp);
        // Registering the listener makes the loading layout clickable. Other methods toggle
        // setClickable so that tap-to-retry only works after a failure.
        mLoadingLayout.setOnClickListener(this);
        mInsertFace.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        findViewById(R.id.letter_detail_insertScenic).setOnClickListener(this);
        findViewById(R.id.letter_detail_insertFriend).setOnClickListener(this);
        // The container id has no case in onClick, so taps on it (and on message rows) fall to the
        // default branch and close the keyboard and panels.
        findViewById(R.id.letter_detail_container).setOnClickListener(this);
        findViewById(R.id.letter_detail_send).setOnClickListener(this);
        mScrollView = (BaseScrollView) findViewById(R.id.letter_detail_scroll);
        mFaceGridView = (GridView) findViewById(R.id.letter_detail_faceLayout);
        mInputEditText.addTextChangedListener(new EditTextWatcher());
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.letter_detail_ptrLayout);
        setPtrLayout();
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setListener();
        // Starting value for the window height. getFloatHeight replaces it once the measured
        // visible frame is close to it.
        mWindowHeight = com.lanrivex.qingyi.constant.a_2.j;
        mTbHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        mFaceList = new ArrayList<>();
        //表情图片资源id是连续的
        for (int i = 0; i < 34; i++) {
            mFaceList.add(R.mipmap.emotion_data00 + i);
        }
        c faceAdaper = new c(mFaceList, this);
        mFaceGridView.setAdapter(faceAdaper);
        // In a normal chat the loading layout sits above the input bar. For comment and opinion
        // entries the input bar is removed, and the loading layout fills everything below the
        // toolbar.
        if (null == mOpenType || !(mOpenType.equals(OPEN_FOR_COMMENT)
                || mOpenType.equals(OPEN_FOR_OPINION))) {
            RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) mLoadingLayout.getLayoutParams();
            loadingParams.addRule(RelativeLayout.ABOVE, R.id.letter_detail_keyBord);
            mLoadingLayout.setLayoutParams(loadingParams);
        } else {
            mKeyBord.setVisibility(View.GONE);
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            loadingParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLoadingLayout.setLayoutParams(loadingParams);
        }
        // Gives the input bar its starting height and collapses both panels before the first
        // layout.
        hideKeyBoard();
    }

    private void setListener() {
        // Registers the root-layout, face-grid, input-box and scroll-view listeners. Each listener
        // holds a reference back to this activity.
        findViewById(R.id.letter_rootView).getViewTreeObserver().addOnGlobalLayoutListener(new LetterDetailActivityClosure2(this));
        mFaceGridView.setOnItemClickListener(new LetterDetailActivityClosure3(this));
        mInputEditText.setOnClickListener(new LetterDetailActivityClosure4(this));
        mScrollView.setOnTouchListener(new LetterDetailActivityClosure5(this));
    }

    /**
     * Compares the visible window frame with the full root view height. A gap of 200 px or more is
     * taken as the soft-keyboard height and stored in mBoardHeight and arg1. A smaller gap is
     * stored in mMenuHeight, with arg1 set to 0. For example, a root of 1920 with a frame bottom
     * of 1100 gives 820, so arg1 and mBoardHeight become 820. arg2 carries the frame top.
     */
    final void getFloatHeight() {
        Rect r = new Rect();
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.letter_rootView);
        if (rootLayout != null) {
            rootLayout.getWindowVisibleDisplayFrame(r);
            // The frame bottom is accepted as the window height only within 200 px of the stored
            // constant. This keeps a keyboard-shrunk frame from being saved. For example, with a
            // constant of 1920, a bottom of 1800 is kept and 1100 is ignored.
            if (Math.abs(r.bottom - com.lanrivex.qingyi.constant.a_2.j) < 200) {
                mWindowHeight = r.bottom;
            }
            int viewHeight = rootLayout.getRootView().getHeight();
            int heightDiff = viewHeight - r.bottom;
            Message msg = handler.obtainMessage();
            msg.what = 1;
            if (heightDiff < 200) {
                msg.arg1 = 0;
                mMenuHeight = heightDiff;
            } else {
                msg.arg1 = heightDiff;
                mBoardHeight = heightDiff;
            }
            msg.arg2 = r.top;
            handler.sendMessage(msg);
        }
    }

    //设置下拉刷新尺寸
    private void setPtrLayout() {
        // The custom header replaces the library's default header. mAnimImg and mLoadingText are
        // kept so refresh progress can be shown on it.
        View fm_fnt_head = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) fm_fnt_head.findViewById(R.id.anim_img);
        mLoadingText = (TextView) fm_fnt_head.findViewById(R.id.loading_text);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new LetterDetailActivityClosure6(this));
        mPtrFrame.setHeaderView(fm_fnt_head);
        // Resistance 1.7 slows the pull. The header must be dragged 1.2 times its own height to
        // trigger a refresh, and with pull-to-refresh off the refresh starts only on release.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    //重置键盘，+ 面板回到初始状态，软键盘收起
    final void hideKeyBoard() {
        // Collapses the face grid and the + panel, resets both button icons and hides the soft
        // keyboard. Both the outer bar and the head row then get the s.a height for 50 plus
        // mAddHeight, so a multi-line draft keeps its taller bar.
        mFaceGridView.setVisibility(View.GONE);
        mAddLayout.setVisibility(View.GONE);
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        mAdd.setBackgroundResource(R.mipmap.btn_add);
        mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        RelativeLayout.LayoutParams keyParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, s.a(mContext, 50) + mAddHeight);
        keyParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mKeyBord.setLayoutParams(keyParmas);
        mKeyBord.requestLayout();
        LinearLayout.LayoutParams boardHeadParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, s.a(mContext, 50) + mAddHeight);
        mBoardHead.setLayoutParams(boardHeadParams);
        mBoardHead.requestLayout();
    }

    //获取私信Id
    private void getLetterId(int type) {
        // Looks up the letter id from the other user's id. The type of the original request is
        // passed to the callback with it.
        httpHandler = httpUtils.send(mContext, HttpRequest.HttpMethod.GET, com.lanrivex.qingyi.constant.c.ar + mUserId,
                new LetterDetailActivityClosure7(this, type));
    }

    //获取用户头像
    final void getUserIcon(int type) {
        // Requests the other user's profile by user_id. The request type is passed to the
        // callback.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, com.lanrivex.qingyi.constant.c.f + "?user_id=" + mUserId,
                new LetterDetailActivityClosure8(this, type));
    }

    //获取消息列表
    final void getLetterDetail(int type, int mStartIdx, int num) {
        // A call made while a fetch is running is dropped, not queued. The parameter mStartIdx
        // shadows the field, and the field is not changed here.
        if (!mGetting) {
            if (mSendingFlag) {
                // While a send is running, the same arguments are posted again after 1000 ms
                // instead of starting a competing request.
                handler.postDelayed(new LetterDetailActivityClosure9(this, type, mStartIdx, num), 1000);
            } else {
                mGetting = true;
                // Only type 0 hides the list behind the loading text. Types 1 and 2 keep the
                // current list visible.
                if (0 == type) {
                    mLoadingLayout.setClickable(false);
                    mLoadingImg.setVisibility(View.GONE);
                    mNothingText.setText(getString(R.string.loading));
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.INVISIBLE);
                }
                // Without a letter id the list cannot be requested, so the id lookup runs first.
                // mGetting stays true and is not cleared on this path.
                if (TextUtils.isEmpty(mLetterId)) {
                    getLetterId(type);
                    return;
                }
                doGetLetterDetail(type, mStartIdx, num);
            }
        }
    }

    //联网请求获取消息数据
    private void doGetLetterDetail(int type, int mStartIdx, int num) {
        // Builds the paging query from the letter id, offset and count. For example, offset 0 and
        // count 20 ask for the newest 20 messages.
        String url = com.lanrivex.qingyi.constant.c.P + "letter_id=" + mLetterId + "&startidx=" + mStartIdx + "&num=" + num;
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new LetterDetailActivityClosure10(this, type));
        // If no request could be created, mGetting would otherwise stay true and block every later
        // fetch, so loadFail clears it.
        if (null == httpHandler) {
            loadFail();
        }
    }

    final void closeLoading() {
        // Posts the loading-close task after a 500 ms delay.
        handler.postDelayed(new LetterDetailActivityClosure11(this), 500);
    }

    //通讯失败的处理
    final void loadFail() {
        // Clears the fetch flag and stops the refresh header and its animation. With no messages,
        // it shows a clickable network placeholder so a tap retries. With messages already shown,
        // it keeps the list and hides the placeholder. The text shown depends on the result of the
        // cf check.
        mGetting = false;
        mPtrFrame.refreshComplete();
        mPtrFrame.setEnabled(true);
        if (mPtrAnimation != null) mPtrAnimation.stop();
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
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
        if (cf.a().a(mContext)) {
            cb.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            cb.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    //添加新的一组人物私信内容到容器中,letters，本次添加的私信数据，position，添加位置，type，什么方式添加，sending，是否是正在发送的聊天内容
    final void addLetter(List<LetterDetailData.DataEntity> letters, int position, int type, boolean sending) {
        // For a type-1 load, the screen is snapshotted before rows are inserted, and the scroll
        // position is left alone afterwards.
        if (type == 1) changeBackground();
        final int letterSize = letters.size();
        //用来触发CONTENT的点击事件用的
        com.lanrivex.qingyi.b.a_2 touchStatus = new com.lanrivex.qingyi.b.a_2();
        //由右至左，遍历每一次容器中添加一个新添加的私信，index也是在数组中的位置
        for (int i = letterSize - 1; i >= 0; i--) {
            if (letters.get(i).getFrom_uid().equals(BaseApp.mUserInfo.getData().getId())) {
                View content = getLayoutInflater().inflate(R.layout.letter_detial_right_layout, null);
                TextView time = (TextView) content.findViewById(R.id.ldr_time);
                time.setText(ca.c(letters.get(i).getTime()));
                CircleImageView userImg = (CircleImageView) content.findViewById(R.id.ldr_userImg);
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getUsercover(), userImg, BaseApp.mUserHeadOptions);
                LinkCheckUtils.a(letters.get(i).getContent().trim(), (TextView) content.findViewById(R.id.ldr_content));
                //对CONTENT内容设置触摸事件
                View cotentTextView = content.findViewById(R.id.ldr_content);
                cotentTextView.setOnTouchListener(touchStatus);
                content.setOnLongClickListener(new LongClickToDeleteLetter());
                content.setOnClickListener(this);
                // Rows added while sending start with the failure icon. That icon's click listener
                // keeps the row, the list and the index for a later retry.
                if (sending) {
                    ImageView mSending = (ImageView) content.findViewById(R.id.ldr_sending);
                    mSending.setImageResource(R.mipmap.ic_send_fail);
                    mSending.setOnClickListener(new LetterDetailActivityClosure12(this, content, letters, i));
                }
                mContainerView.addView(content, position);
                position++;
            } else {
                View content = getLayoutInflater().inflate(R.layout.letter_detial_left_layout, null);
                TextView time = (TextView) content.findViewById(R.id.ldl_time);
                time.setText(ca.c(letters.get(i).getTime()));
                CircleImageView userImg = (CircleImageView) content.findViewById(R.id.ldl_userImg);
                View ll_userImg = content.findViewById(R.id.ldl_userImg);
                ll_userImg.setOnClickListener(this);
                if (TextUtils.isEmpty(mUserIcon)) {
                    userImg.setImageResource(R.mipmap.default_leftbar_188);
                } else ImageLoader.getInstance().displayImage(mUserIcon, userImg, BaseApp.mUserHeadOptions);
                LinkCheckUtils.a(letters.get(i).getContent().trim(), (TextView) content.findViewById(R.id.ldl_content));
                //对CONTENT内容设置触摸事件
                View cotentTextView = content.findViewById(R.id.ldl_content);
                cotentTextView.setOnTouchListener(touchStatus);
                content.setOnLongClickListener(new LongClickToDeleteLetter());
                content.setOnClickListener(this);
                mContainerView.addView(content, position);
                position++;
            }
        }
        // Tags are renumbered across the whole container, because inserting in the middle shifts
        // every later row. longClicked reads these tags as the row index.
        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            mContainerView.getChildAt(i).setTag(i);
        }
        if (type != 1) {
            goToBottom();
        }
    }

    //截取当前列表区域的画面显示在列表位置上，并隐藏滚动框
    private void changeBackground() {
        // Copies the decor view's drawing cache and crops it. The crop starts at the frame top
        // plus the s.a value for 47, and its height is the visible frame minus the input bar and
        // toolbar. The crop is shown in mLetterListImg while the scroll view is hidden.
        // destroyDrawingCache runs first so that a fresh cache is drawn rather than an old one
        // reused.
        Rect r = new Rect();
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.letter_rootView);
        if (rootLayout != null) {
            rootLayout.getWindowVisibleDisplayFrame(r);
        }
        View view = this.getWindow().getDecorView();
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, r.top + s.a(mContext, 47), bitmap.getWidth(), (r.bottom - r.top - mKeyBord.getMeasuredHeight() - mTbHeight));
        mLetterListImg.setImageBitmap(bitmap2);
        mLetterListImg.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);
    }

    //接收服务器发送的指令
    @Override
    public void onEventMainThread(String str) {
        // Only "haveMessage" is handled, and only when the inbox count is not zero. Type 2 reloads
        // from offset 0 without hiding the list, and addLetter then scrolls to the bottom.
        switch (str) {
            case "haveMessage":
                if (BaseApp.mSocketMsg.getInbox_num() != 0) {
                    if (!mOutFlag) cb.a().a("收到新的消息");
                    mStartIdx = 0;
                    mLoadingText.setText(getString(R.string.release_refresh));
                    getLetterDetail(2, mStartIdx, mOnceNum);
                }
                break;
            default:
                break;
        }
    }

    //滚动框回滚至最底部
    final void goToBottom() {
        // The scroll work is posted to the handler, so it runs after the current call has
        // returned.
        handler.post(new LetterDetailActivityClosure13(this));
    }

    //滚动框滑至当前的最底部
    final void goToBottom2() {
        // Scrolls to the container's measured height. The scroll view clamps this value to its
        // maximum scroll, so any value past the end lands on the last row.
        mScrollView.scrollTo(0, mContainerView.getMeasuredHeight());
        mScrollView.requestLayout();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                getLetterDetail(0, mStartIdx, mOnceNum);
                break;
            case R.id.letter_detail_add:
                // A board height of 0 means the keyboard has never been measured. In that case the
                // input box's click listener runs instead of opening the panel at an unknown
                // height.
                if (0 == mBoardHeight) {
                    mInputEditText.callOnClick();
                    break;
                }
                mInsertFaceClick = true;
                // Panels toggle only while the input has focus. Opening a panel shrinks the scroll
                // view by the keyboard height and then hides the keyboard, so the panel takes its
                // place. Closing the panel restores the bar and shows the keyboard again.
                if (mInputEditText.isFocused()) {
                    if (mAddLayout.getVisibility() == View.VISIBLE) {
                        mAddLayout.setVisibility(View.GONE);
                        setKayBordLayout();
                        mImm.showSoftInput(mInputEditText, InputMethodManager.SHOW_FORCED);
                        mAdd.setBackgroundResource(R.mipmap.btn_add);
                    } else {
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
                if (0 == mBoardHeight) {
                    mInputEditText.callOnClick();
                    break;
                }
                mInsertFaceClick = true;
                if (mInputEditText.isFocused()) {
                    if (mFaceGridView.getVisibility() == View.VISIBLE) {
                        mFaceGridView.setVisibility(View.GONE);
                        setKayBordLayout();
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
            case R.id.letter_detail_send://发送输入的内容
                String content = mInputEditText.getText().toString();
                // Length is counted on the by.k result of the text. Over 600 shows a toast and
                // keeps the draft. Empty text is ignored later by addMsgToSend.
                if (by.k(content).length() > LIMIT_LENGTH) {
                    cb.a().a("私信内容不能多于600个字");
                    break;
                }
                addMsgToSend(content, true);
                break;
            case R.id.letter_detail_insertScenic:
                openInsertScenic();
                break;
            case R.id.letter_detail_insertFriend:
                openArtFriends();
                break;
            case R.id.common_ab_back://返回按钮的事件
                myFinish();
                break;
            // Only left-hand rows register this listener on their avatar, so it always opens the
            // other user's page.
            case R.id.ldl_userImg://点击对方头像进入个人空间
                Intent intent2 = new Intent(mContext, PersonalActivity.class);
                intent2.putExtra("user_id", mUserId);
                intent2.putExtra("userName", mUserName);
                startActivity(intent2);
                break;
            default://点击其他地方则隐藏键盘
                hideKeyBoard();
                break;
        }
    }


    //恢复输入栏为默认高度
    final void setKayBordLayout() {
        // Uses a fixed height from s.a for 51, without mAddHeight, unlike hideKeyBoard.
        RelativeLayout.LayoutParams keyParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, s.a(mContext, 51));
        keyParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mKeyBord.setLayoutParams(keyParmas);
        mKeyBord.requestLayout();
    }

    //重新设置滚动框高度，为了保证一直能查看正在聊天的内容
    private void resetScrollView() {
        // The scroll height is the window height minus the keyboard, the toolbar, the input head
        // and the frame top. For example, 1920-820-144-150-72 gives 734 px. The input bar is then
        // set to GONE.
        Rect r = new Rect();
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.letter_rootView);
        if (rootLayout != null) {
            rootLayout.getWindowVisibleDisplayFrame(r);
        }
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (mWindowHeight - mBoardHeight - mTbHeight - mBoardHead.getMeasuredHeight() - r.top));
        scrollParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mScrollView.setLayoutParams(scrollParams);
        mScrollView.requestLayout();
        mKeyBord.setVisibility(View.GONE);
    }

    //添加信息到聊天的内容容器
    final void addMsgToSend(String content, boolean newMsg) {
        // When newMsg is true, the text first passes through LinkCheckUtils. Only the stored
        // entity gets the anchor replacement; sendMsg receives the text without it.
        if (!content.isEmpty()) {
            if (newMsg) content = LinkCheckUtils.a(content);
            LetterDetailData.DataEntity dataEntity = new LetterDetailData.DataEntity();
            dataEntity.setContent(changeUserAndScenic(content));
            dataEntity.setTime(ca.a());
            dataEntity.setFrom_uid(BaseApp.mUserInfo.getData().getId());
            // The entry goes to data index 0, the newest. Its row goes at size-1, which is the
            // last child when both lists were in step. For example, 5 messages become 6 and the
            // row is inserted at child 5.
            mLetterData.getData().add(0, dataEntity);
            List<LetterDetailData.DataEntity> dataEntities = new ArrayList<>();
            dataEntities.add(dataEntity);
            addLetter(dataEntities, mLetterData.getData().size() - 1, 2, true);
            mInputEditText.setText("");
            sendMsg(content, mContainerView.getChildAt(mLetterData.getData().size() - 1), dataEntity);
            mLoadingLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    //将内容中的景点或用户修改为加了超链接的文字
    private String changeUserAndScenic(String content) {
        // Every picked name still present in the text is replaced at each of its occurrences.
        // Names containing "@" link to /user/<id>, and others link to /scenic/<id>, both after
        // e.c. For example, "@Tom" with id 7 becomes an anchor to /user/7. The lists only grow, so
        // picks from earlier messages match again later.
        for (int i = 0; i < mSugName.size(); i++) {
            if (content.contains(mSugName.get(i))) {
                String linkString;
                if (mSugName.get(i).contains("@"))
                    linkString = "<a href=" + e.c + "/user/" + mSugId.get(i) + ">" + mSugName.get(i) + "</a>";
                else
                    linkString = "<a href=" + e.c + "/scenic/" + mSugId.get(i) + ">" + mSugName.get(i) + "</a>";
                content = content.replace(mSugName.get(i), linkString);
            }
        }
        return content;
    }

    //发送私信，正在加载时延后1秒重试，请求无法发出时显示发送失败
    final void sendMsg(final String content, final View prrValue, final LetterDetailData.DataEntity newMsg) {
        // While a fetch runs, the send is re-posted after one second. This mirrors
        // getLetterDetail's wait on mSendingFlag.
        if (mGetting) {
            handler.postDelayed(new LetterDetailActivityClosure14(this, content, prrValue, newMsg), 1000);
        } else {
            mSendingFlag = true;
            // prrValue must be a right-hand row, because only that layout has ldr_sending.
            final ImageView mSending = (ImageView) prrValue.findViewById(R.id.ldr_sending);
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, com.lanrivex.qingyi.constant.c.Q, bm.e(mUserId, content),
                    new LetterDetailActivityClosure15(this, mSending, newMsg, content));
            // When no request could be created, the row shows the failure icon and the flag is
            // cleared at once. Otherwise mSendingFlag stays set when this method returns.
            if (null == httpHandler) {
                sendFail(mSending, content);
                mSendingFlag = false;
            }
        }
    }

    //发送失败，将对应的view变为其对应的view，并且设置一个与之对应的Tag
    final void sendFail(ImageView mSending, String content) {
        // The content is stored in the icon's tag, not the row's. The row's tag keeps the index
        // used by the long-press menu.
        mSending.setVisibility(View.VISIBLE);
        mSending.setImageResource(R.mipmap.ic_send_fail);
        mSending.setTag(content);
    }

    //长按对话框事件
    private class LongClickToDeleteLetter implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            longClicked(v);
            // Returning false leaves the long press unconsumed, so the row's click listener also
            // runs when the finger lifts.
            return false;
        }
    }

    //长按对话框
    private void longClicked(View v) {
        if (null == mActionDialog || !mActionDialog.isShowing()) {
            // The index is read at press time and captured by each menu button. A later
            // renumbering does not update a menu that is already open.
            final int position = (Integer) v.getTag();
            View menuView = getLayoutInflater().inflate(R.layout.letter_detail_menu, null);
            mActionDialog = new j.a_2(mContext, R.style.transparent_dialog).b(menuView).c();
            Window dialogWindow = mActionDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog width is set to 0.8 of a_2.k before the menu buttons are wired.
            lp.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8); // 宽度设置为屏幕的0.8
            dialogWindow.setAttributes(lp);
            menuView.findViewById(R.id.letter_detail_menu_delete).setOnClickListener(new LetterDetailActivityClosure16(this, position));
            menuView.findViewById(R.id.letter_detail_menu_copy).setOnClickListener(new LetterDetailActivityClosure17(this, position));
            menuView.findViewById(R.id.letter_detail_menu_reSend).setOnClickListener(new LetterDetailActivityClosure18(this, position));
        }
    }

    //删除消息
    final void deleteLetter(int index) {
        // Converts the row index to a data index. For example, with 6 messages, row 5 (the bottom)
        // is data 0, the newest. An empty msg_id is removed only locally, with no request.
        if (TextUtils.isEmpty(mLetterData.getData().get(mLetterData.getData().size() - index - 1).getMsg_id())) {
            deleteSuccess(index);
        } else {
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, com.lanrivex.qingyi.constant.c.R,
                    bm.b("message", mLetterId,
                            mLetterData.getData().get(mLetterData.getData().size() - index - 1).getMsg_id()),
                    new LetterDetailActivityClosure19(this, index));
        }
    }

    //删除成功
    final void deleteSuccess(int index) {
        cb.a().a("删除成功");
        // The row and its data entry are removed using the same index before the size changes. The
        // tags are then renumbered so later rows keep matching their data.
        mContainerView.removeViewAt(index);
        mLetterData.getData().remove(mLetterData.getData().size() - index - 1);
        for (int i = 0; i < mContainerView.getChildCount(); i++)
            mContainerView.getChildAt(i).setTag(i);
        // Deleting the last message brings back the empty placeholder with the chat wording.
        if (mLetterData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            mNothingText.setText("暂无聊天记录");
        } else mLoadingLayout.setVisibility(View.GONE);
    }

    //插入景点
    private void openInsertScenic() {
        // Both pickers open the same screen, and the openFor extra tells it which list to show.
        // The picked name returns through onActivityResult.
        Intent intent = new Intent(mContext, LetterSugActivity.class);
        intent.putExtra("openFor", "scenic");
        startActivityForResult(intent, REQUEST_SCENIC);
    }

    //查找用户
    private void openArtFriends() {
        Intent intent = new Intent(mContext, LetterSugActivity.class);
        intent.putExtra("openFor", "user");
        startActivityForResult(intent, REQUEST_USER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned text is inserted at the cursor, and the cursor moves past it. For example,
        // "abcdef" with the cursor at 3 and the result "@Tom" becomes "abc@Tomdef" with the cursor
        // at 7. The name and id are recorded for changeUserAndScenic.
        if (resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("result");
            Editable et = mInputEditText.getText();
            int index = mInputEditText.getSelectionStart();
            et.insert(index, content);
            mInputEditText.setText(et);
            mInputEditText.setSelection(index + content.length());
            mSugName.add(content);
            mSugId.add(data.getStringExtra("resultUserId"));
        }
        // Panels close after any result, including cancel.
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

    //返回按钮的关闭事件
    private void myFinish() {
        // Hides the keyboard and reports RESULT_OK to the caller on every exit. mOutFlag silences
        // later message toasts.
        if (mImm != null) mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        setResult(Activity.RESULT_OK);
        mOutFlag = true;
        finish();
    }

    //监听物理返回键的关闭事件
    @Override
    public void onBackPressed() {
        myFinish();
        super.onBackPressed();
    }


    /**
     * The watcher changes the text it watches, so mResetText marks those self-made edits. The
     * cursor stays frozen and the filter does not run again while they happen.
     */
    private class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!mResetText) {
                mCursorPos = mInputEditText.getSelectionEnd();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A deletion that leaves the cursor exactly 8 characters past the end of the last
            // emotion-tag prefix removes everything from that prefix to the cursor. A partly
            // deleted tag is therefore cleared in one step. The delete call re-enters this
            // watcher.
            if (before > count) {
                String text = s.toString().substring(0, mInputEditText.getSelectionStart());
                if (text.contains("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                    int lastImgIndex = text.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi");
                    if (text.substring(lastImgIndex, text.length() - 8).equals("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                        mInputEditText.getText().delete(text.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi"), text.length());
                    }
                }
            }
            // The base height is captured on the first change made while the box holds one line.
            if (mInputEditText.getLineCount() == 1 && mEtBaseHeight == 0) {
                mEtBaseHeight = mInputEditText.getMeasuredHeight();
            }
            // Line counts above 4 are treated as 5. For example, with a line height of 40 and a
            // base of 60, 3 lines give (3+1)*40-60 = 100 and 7 lines give 5*40-60 = 140. One line
            // gives 0.
            if (mInputEditText.getLineCount() == 1) {
                mAddHeight = 0;
            } else {
                int lineHeight = mInputEditText.getLineHeight();
                mAddHeight = (mInputEditText.getLineCount() > 4 ? 5 : (mInputEditText.getLineCount() + 1)) * lineHeight - mEtBaseHeight;
            }

            // Only warns with the overflow count; nothing is trimmed here. onClick is the point
            // that blocks sending.
            int size = by.k(s.toString()).length();
            if (size > LIMIT_LENGTH) {
                cb.a().a("私信内容不能多于600个字，已超出" + (size - LIMIT_LENGTH) + "个字。");
            }
            // The inserted span starts at the saved cursor and is count-before long. An insert of
            // two or more characters that cc.b accepts is deleted, and the cursor moves to the
            // end. Index errors from a cursor that no longer matches are printed and ignored.
            if (count > before) {
                try {
                    CharSequence inputStr = s.subSequence(mCursorPos, mCursorPos + count - before);
                    if (mResetText) {
                        mResetText = false;
                    } else {
                        if (count >= 2 && cc.b(inputStr.toString())) {
                            mResetText = true;
                            Editable editable = mInputEditText.getText();
                            editable.delete(mCursorPos, mCursorPos + count);
                            mInputEditText.setText(editable);
                            CharSequence text = mInputEditText.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                            mResetText = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
