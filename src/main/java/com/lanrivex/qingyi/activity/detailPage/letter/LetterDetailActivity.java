/*
 * Shows and sends the private-message conversation with one user, or an empty placeholder when
 * opened to view comments or opinions. onCreate reads the Intent extras, binds the views and, in
 * message mode, starts a paged load (getLetterDetail, then getLetterIdif no letter id is known,
 * then doGetLetterDetail). The response callbacks feed addLetter, which inflates one left or right
 * bubble per entry into mContainerView. mLetterData keeps entries newest-first while the container
 * shows them oldest-first, so container position p always maps to data index size - p - 1; each
 * bubble's tag holds its position. mGetting and mSendingFlag keep loads and sends from overlapping
 * by retrying the other after one second through the shared handler.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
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
import com.lanrivex.qingyi.adapter.base.FaceGridAdapter;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.constant.ApiUrls;

import com.lanrivex.qingyi.constant.ServerConfig;
import com.lanrivex.qingyi.link.editor.ListenerTextWatcher;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lanrivex.qingyi.widget.KeyboardLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信列表
 */
public class LetterDetailActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * Request codes for the two LetterSugActivity pickers; onActivityResult handles both results
     * the same way and does not check which one it was.
     */
    public static final int REQUEST_SCENIC = 1;//请求景点
    public static final int REQUEST_USER = 2;//请求用户

    PtrClassicFrameLayout mPtrFrame;
    LinearLayout mLoadingLayout;
    private LinearLayout mKeyBord;
    LinearLayout mContainerView;

    ImageView mAdd;
    ImageView mInsertFace;
    BaseScrollView mScrollView;
    InputMethodManager mImm;
    EditText mInputEditText;
    private GridView mFaceGridView;
    /**
     * Kept in step with mSugId: onActivityResult appends a picked name here and its id there, so
     * index i of each list refers to the same pick for changeUserAndScenic.
     */
    private List<String> mSugName;
    private List<String> mSugId;

    ImageView mAnimImg;
    AnimationDrawable mPtrAnimation;
    ImageView mLetterListImg;
    AlertDialog mActionDialog;
    private LinearLayout mAddLayout;
    List<Integer> mFaceList;

    ImageView mLoadingImg;
    TextView mLoadingText;
    TextView mNothingText;
    LinearLayout mFaceLayout;
    RelativeLayout mBoardHead;

    /**
     * Holds the loaded messages newest-first: addMsgToSend inserts at index 0, and addLetter walks
     * lists from the end so the oldest entry is drawn at the top.
     */
    LetterDetailData mLetterData;

    private KeyboardLayout mKeyboardLayout;

    private String mUserName;
    private String mUserId;
    String mUserIcon;
    String mOpenType;
    String mLetterId;

    /**
     * Extra pixels added to the input bar height when the text wraps; LetterOnTextChanged
     * recomputes it on every change.
     */
    private int mAddHeight = 0;
    int mEtBaseHeight = 0;
    /**
     * Paging parameters for doGetLetterDetail: mStartIdx is the server offset and mOnceNum the
     * page size, so the first request asks for entries 0 to 19.
     */
    int mStartIdx = 0;
    int mOnceNum = 20;
    int mLastLocation = 0;

    /**
     * mGetting is set while a load is in flight and cleared in loadFail; getLetterDetail ignores
     * calls while it is set, and sendMsg waits one second and tries again.
     */
    boolean mGetting = false;
    /**
     * While set, getLetterDetail reschedules itself after one second instead of loading, so a
     * refresh never runs during a send.
     */
    boolean mSendingFlag = false;  //正在发送的标志
    /**
     * Saves the measured keyboard height in pixels as a string under "input_height", so the face
     * and add panel can match it on later openings.
     */
    private SharedPreferences sp = null;
    /**
     * Filled once in onCreate; heightPixels is the screen height used to derive the keyboard
     * height and the 30 percent fallback panel height.
     */
    DisplayMetrics dm = new DisplayMetrics();//获取屏幕的大小，以便确定键盘的大小
    public static final String UID = "userId";//用户id
    public static final String UIMG = "userImg";//用户头像
    public static final String NAME = "name";//用户名字
    public static final String LETTER_ID = "letterId";//私信id
    public static final String LETTER_OPEN_TYPE = "openForWhat";//对话框打开的情况（看评论，看意见，私信）
    public static final String NEW_MSG_ARRIVE = "newMsgArrive";//新消息
    public static final String LATEST_MSG = "latestMsg";//最新信息
    public static final String LATEST_MSG_TIME = "latestMsgTime";//最新信息的时间
    public static final String OPEN_FOR_COMMENT = "openForComment";//看评论
    public static final String OPEN_FOR_OPINION = "openForOpinion";//看意见
    /**
     * Character limit for a message; the send button checks it after FaceTextHelper has replaced
     * face images with markers, and ListenerTextWatcher receives the same value.
     */
    public static final int LIMIT_LENGTH = 600;//限制的长度
    /**
     * Set by myFinish so that a new-message event arriving while the activity closes does not
     * toast or reload.
     */
    private boolean mOutFlag;
    /**
     * Toolbar height in pixels, subtracted in changeBackground when sizing the screenshot crop.
     */
    private int mTbHeight;

    Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: sp, dm, mImm and window must exist before setView uses them,
        // and initData must run before the base initView receives mUserName.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_detial);
        sp = getSharedPreferences(LetterDetailActivity.class.getName(), 0);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        window = getWindow();
        // Keeps the keyboard hidden on entry and lets the window resize above it; openFaceOrAdd
        // and dispatchTouchEvent switch between ADJUST_PAN and ADJUST_RESIZE later.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initData();//数据初始化
        initView(this, mUserName);
        initView();//控件初始化
        setView();//控件赋值
    }

    //数据初始化
    private void initData() {
        // Gives mLetterData an empty list at once, because loadFail, addMsgToSend and
        // deleteSuccess call size() on it before any load has finished.
        mLetterData = new LetterDetailData();
        mSugName = new ArrayList<>();
        mSugId = new ArrayList<>();
        mLetterData.setData(new ArrayList<LetterDetailData.DataEntity>());
        // A null open type means normal message mode; only OPEN_FOR_COMMENT and OPEN_FOR_OPINION
        // change the behaviour in setView.
        mOpenType = getIntent().getStringExtra(LETTER_OPEN_TYPE);
        mUserName = getIntent().getStringExtra(NAME);
        mUserId = getIntent().getStringExtra(UID);
        mUserIcon = getIntent().getStringExtra(UIMG);
        mLetterId = getIntent().getStringExtra(LETTER_ID);
    }

    //控件初始化
    private void initView() {
        mKeyboardLayout = (KeyboardLayout) findViewById(R.id.letter_rootView);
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
        mScrollView = (BaseScrollView) findViewById(R.id.letter_detail_scroll);
        mFaceGridView = (GridView) findViewById(R.id.letter_detail_faceLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.letter_detail_ptrLayout);
        mFaceLayout = (LinearLayout) findViewById(R.id.letter_face_layout);
    }

    //控件赋值
    private void setView() {
        //控件大小赋值
        if (!sp.getString("input_height", "").trim().equals("")) {
            // Restores the saved keyboard height to the face and add panel, so opening the panel
            // takes the same space the keyboard did; the stored text is always written from an int
            // in dispatchTouchEvent.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            lp.height = Integer.valueOf(sp.getString("input_height", ""));
            mFaceLayout.setLayoutParams(lp);//表情和加号布局大小
        }
        setPtrLayout();//下拉刷新布局
        setListener();
        mInputEditText.post(new LetterDetailActivityClosure2(this));
        mTbHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        //绑定表情和GridView
        mFaceList = new ArrayList<>();
        // The 34 face images are taken as consecutive resource ids starting at emotion_data00; for
        // example i = 3 adds emotion_data00 + 3.
        for (int i = 0; i < 34; i++) {
            mFaceList.add(R.mipmap.emotion_data00 + i);//表情图片资源的起始id
        }
        FaceGridAdapter faceAdapter = new FaceGridAdapter(mFaceList, this);
        mFaceGridView.setAdapter(faceAdapter);
        //判断消息获取的途径
        if (mOpenType != null && (mOpenType.equals(OPEN_FOR_COMMENT) || mOpenType.equals(OPEN_FOR_OPINION))) {
            mKeyBord.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLoadingLayout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLoadingLayout.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, R.id.letter_detail_keyBord);
            mLoadingLayout.setLayoutParams(lp);
        }
        //判断消息获取的途径
        if (mOpenType != null && (mOpenType.equals(OPEN_FOR_COMMENT) || mOpenType.equals(OPEN_FOR_OPINION))) {
            mPtrFrame.setEnabled(false);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingLayout.setClickable(false);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            if (mOpenType == null) {
                mNothingText.setText(R.string.no_letter_note);
            } else if (mOpenType.equals(OPEN_FOR_COMMENT)) {
                mNothingText.setText("暂无评价记录");
            } else if (mOpenType.equals(OPEN_FOR_OPINION)) {
                mNothingText.setText("暂无意见记录");
            }

        } else {
            // Message mode starts with a first load (type 0) of entries 0 to 19.
            getLetterDetail(0, mStartIdx, mOnceNum);
        }
    }

    private void setListener() {
        //绑定监听
        mLoadingLayout.setOnClickListener(this);
        mInsertFace.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        findViewById(R.id.letter_detail_insertScenic).setOnClickListener(this);
        findViewById(R.id.letter_detail_insertFriend).setOnClickListener(this);
        findViewById(R.id.letter_detail_container).setOnClickListener(this);
        findViewById(R.id.letter_detail_send).setOnClickListener(this);
        mInputEditText.addTextChangedListener(new ListenerTextWatcher(mInputEditText, "私信内容", LIMIT_LENGTH,
                new LetterOnTextChanged()));
        mFaceGridView.setOnItemClickListener(new LetterDetailActivityClosure3(this));
        //判断板块大小改变
        mBoardHead.getViewTreeObserver().addOnGlobalLayoutListener(new LetterDetailActivityClosure4(this));
        //输入框获取焦点
        mInputEditText.setOnTouchListener(new LetterDetailActivityClosure5(this));
        //检测键盘状态
        mKeyboardLayout.setOnkbdStateListener(new LetterDetailActivityClosure6(this));
    }

    //下拉刷新布局
    private void setPtrLayout() {
        // Custom pull header; mAnimImg and mLoadingText are also reset by loadFail and
        // onEventMainThread, so the header must be inflated before any load runs.
        View headView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headView.findViewById(R.id.anim_img);
        mLoadingText = (TextView) headView.findViewById(R.id.loading_text);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setHeaderView(headView);
        mPtrFrame.setResistance(1.7f);
        // The refresh triggers once the header is pulled to 1.2 times its own height; with
        // setPullToRefresh(false) it fires on release rather than while the user is still pulling.
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new LetterDetailActivityClosure7(this));

        mPtrFrame.addPtrUIHandler(new LetterDetailActivityClosure8(this));
    }

    /**
     * 获取私信id
     * @param loadType //0 第一次加载、1 加载更多、2 刷新
     */
    private void getLetterId(final int loadType) {
        // Looks up the letter id for mUserId and hands the load type on to the callback; a null
        // handler from httpUtils is treated as an immediate load failure.
        httpHandler = httpUtils.send(mContext, HttpRequest.HttpMethod.GET, ApiUrls.GET_LETTER_ID + mUserId,
                new LetterDetailActivityClosure9(this, loadType));
        if (httpHandler == null) {
            loadFail();
        }
    }

    //获取用户头像
    final void getUserIcon(final int loadType) {

        // Requests the other user's profile by user_id; the callback receives the same load type
        // as the load that triggered it.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
                ApiUrls.USER_INFO + "?user_id=" + mUserId, new LetterDetailActivityClosure10(this, loadType));
    }


    //获取私信列表
    final void getLetterDetail(final int i, int startIdx, int num) {
        // A second call while a load is in flight is dropped, not queued.
        if (mGetting) {
            return;
        }
        if (mSendingFlag) {
            // While a send is in progress, the same call is retried after 1000 ms with unchanged
            // arguments until mSendingFlag clears.
            handler.postDelayed(new LetterDetailActivityClosure11(this, i, startIdx, num), 1000);
        } else {
            mGetting = true;
            // Only a first load (type 0) covers the list with the loading placeholder; load-more
            // (1) and refresh (2) rely on the pull header instead.
            if (i == 0) {
                mLoadingLayout.setClickable(false);
                mLoadingImg.setVisibility(View.GONE);
                mNothingText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.INVISIBLE);
            }
            // Without a letter id the id is fetched first and the load type goes with it;
            // otherwise the page is requested directly.
            if (TextUtils.isEmpty(mLetterId)) {
                getLetterId(i);
            } else {
                doGetLetterDetail(i, startIdx, num);
            }
        }
    }

    /**
     * 私信内容 get
     * @param i //0 第一次加载、1 加载更多、2 刷新
     */
    private void doGetLetterDetail(final int i, int startIdx, int num) {
        // Builds the page query, for example letter_id, startidx=0 and num=20 for the first page.
        String url = ApiUrls.LETTER_DETAIL + "letter_id=" + mLetterId + "&startidx=" + startIdx + "&num=" + num;
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new LetterDetailActivityClosure12(this, i));
        if (httpHandler == null) {
            loadFail();
        }
    }

    final void closeLoading() {
        // Delays the closing step by 500 ms through the shared handler.
        handler.postDelayed(new LetterDetailActivityClosure13(this), 500);
    }

    //加载失败
    final void loadFail() {
        // Clearing mGetting here lets the next getLetterDetail or delayed sendMsg go ahead; the
        // header is reset to its first frame.
        mGetting = false;
        mPtrFrame.refreshComplete();
        mPtrFrame.setEnabled(true);
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        // With nothing loaded yet, the placeholder becomes clickable so that a tap reaches
        // onClick's loading_layout case and retries a first load; with messages present the list
        // stays visible.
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
        // The message shown depends on connectivity: connected means the server failed, offline
        // means a network error.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    //绘制私信
    final void addLetter(List<LetterDetailData.DataEntity> data, int i, int loadType, boolean sending) {
        // For load-more (type 1) the current screen is frozen as an image first, so inserting
        // older bubbles above does not visibly jump the list.
        if (loadType == 1) {
            changeBackground();
        }
        // One link touch listener is shared by every bubble added in this call so links inside the
        // text respond to taps.
        LinkTouchListener listener = new LinkTouchListener();//为了使textView里link可以点击
        // Walks the newest-first list from its end, inserting at position i and then advancing i;
        // for data [c, b, a] with i = 0 the container gets a at 0, b at 1 and c at 2.
        for (int index = data.size() - 1; index >= 0; index--) {
            CircleImageView userIcon;
            // A message is drawn on the right, with the logged-in user's cover image, when its
            // sender id equals the logged-in user's id; all others go on the left with mUserIcon
            // or a default image.
            if (data.get(index).getFrom_uid().equals(BaseApp.mUserInfo.getData().getId())) {//如果是自己
                View rightView = getLayoutInflater().inflate(R.layout.letter_detial_right_layout, null);
                TextView time = ((TextView) rightView.findViewById(R.id.ldr_time));
                time.setText(TimeFormatter.formatPostTime(data.get(index).getTime()));
                userIcon = (CircleImageView) rightView.findViewById(R.id.ldr_userImg);

                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getUsercover()
                        , userIcon, BaseApp.mUserHeadOptions);//加载本人头像
                LinkCheckUtil.setLinkifiedText(data.get(index).getContent().trim(), ((TextView) rightView.findViewById(R.id.ldr_content)));
                rightView.findViewById(R.id.ldr_content).setOnTouchListener(listener);
                rightView.setOnLongClickListener(new LongClickToDeleteLetter());//绑定消息的长按监听
                rightView.setOnClickListener(this);
                // A message being sent gets the send-fail icon in its status image and a click
                // handler built with the view, list and index, before any reply arrives.
                if (sending) {
                    final ImageView imgSending = (ImageView) rightView.findViewById(R.id.ldr_sending);
                    imgSending.setImageResource(R.mipmap.ic_send_fail);
                    imgSending.setOnClickListener(new LetterDetailActivityClosure14(this, rightView, data, index));
                }
                // Inserting at an explicit index lets the same method prepend older pages at 0 and
                // append new messages at the end.
                mContainerView.addView(rightView, i);
                i++;
            } else {
                View leftView = getLayoutInflater().inflate(R.layout.letter_detial_left_layout, null);
                ((TextView) leftView.findViewById(R.id.ldl_time)).setText(TimeFormatter.formatPostTime(data.get(index).getTime()));
                userIcon = (CircleImageView) leftView.findViewById(R.id.ldl_userImg);
                leftView.findViewById(R.id.ldl_userImg).setOnClickListener(this);
                if (TextUtils.isEmpty(mUserIcon)) {//加载好友头像
                    userIcon.setImageResource(R.mipmap.default_leftbar_188);
                } else {
                    ImageLoader.getInstance().displayImage(mUserIcon, userIcon, BaseApp.mUserHeadOptions);
                }
                LinkCheckUtil.setLinkifiedText(data.get(index).getContent().trim(), ((TextView) leftView.findViewById(R.id.ldl_content)));
                leftView.findViewById(R.id.ldl_content).setOnTouchListener(listener);
                leftView.setOnLongClickListener(new LongClickToDeleteLetter());
                leftView.setOnClickListener(this);
                mContainerView.addView(leftView, i);
                i++;
            }
        }
        // Re-tags every bubble with its current position after the insert, since earlier tags
        // shift; longClicked reads this tag to find the message.
        for (int index = 0; index < mContainerView.getChildCount(); index++) {//获得所有的子控件
            mContainerView.getChildAt(index).setTag(index);
        }
        // Only load-more keeps the scroll position; first loads, refreshes and newly sent messages
        // scroll to the bottom.
        if (loadType != 1) {
            goToBottom();
        }
    }

    //用当前界面的截图作为背景
    private void changeBackground() {
        // Reads the visible window frame so the crop below can start under the status bar.
        RelativeLayout container = (RelativeLayout) findViewById(R.id.letter_rootView);
        Rect frame = new Rect();
        if (container != null) {
            container.getWindowVisibleDisplayFrame(frame);
        }
        // Clears the old cache before enabling it so getDrawingCache captures the current screen
        // rather than an earlier one.
        View decorView = getWindow().getDecorView();
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(true);//允许当前窗口保存缓存信息
        Bitmap sourceBitmap = decorView.getDrawingCache();//通过当前window获取到当前屏幕数据
        // Crops from frame.top plus 47 dp down to the visible height minus the input bar and
        // toolbar; for a frame of 50 to 1920 px, a 150 px bar and a 168 px toolbar the height is
        // 1552 px.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, frame.top + DensityUtils.dp2px(mContext, 47f),
                sourceBitmap.getWidth(), frame.bottom - frame.top - mKeyBord.getMeasuredHeight() - mTbHeight);
        mLetterListImg.setImageBitmap(bitmap);
        mLetterListImg.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEventMainThread(String msg) {
        // Only NEW_MSG_ARRIVE is handled; any other event string is ignored.
        switch (msg) {
            case NEW_MSG_ARRIVE:
                // Skips the event when the socket reports an empty inbox or the activity is
                // already closing.
                if (BaseApp.mSocketMsg.getInbox_num() == 0 || mOutFlag) {
                    return;
                } else {
                    ToastUtil.getInstance().show("收到新的消息");
                }
                // Only while in the foreground does it reset the offset to 0 and run a refresh
                // (type 2) of the newest 20 entries.
                if (ActivityStack.getInstance().isForeground()) {
                    mStartIdx = 0;
                    mLoadingText.setText(getString(R.string.release_refresh));
                    getLetterDetail(2, mStartIdx, mOnceNum);
                }
                break;
        }
    }

    private void goToBottom() {
        // Posts the scroll so it runs after the current call has finished adding views.
        handler.post(new LetterDetailActivityClosure15(this));
    }

    final void goToBottom2() {

        // Scrolls by the container's full measured height; ScrollView clamps the target to its
        // bottom edge.
        mScrollView.scrollTo(0, mContainerView.getMeasuredHeight());
        mScrollView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                myFinish();
                break;
            case R.id.loading_layout:
                // Tapping the placeholder, clickable only after loadFail with an empty list,
                // retries a first load from the current offset.
                getLetterDetail(0, mStartIdx, mOnceNum);
                break;
            case R.id.letter_detail_face:
                openFaceOrAdd(true);
                break;
            case R.id.letter_detail_add:
                openFaceOrAdd(false);
                break;
            case R.id.letter_detail_send:
                // The length is checked after face images are replaced with markers, so each face
                // counts as its marker and not as its raw text; empty text is ignored in
                // addMsgToSend.
                String content = mInputEditText.getText().toString();
                if (FaceTextHelper.replaceImagesWithMarker(content).length() > LIMIT_LENGTH) {
                    ToastUtil.getInstance().show("私信内容不能多于" + LIMIT_LENGTH + "个字");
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
            case R.id.ldl_userImg:
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("user_id", mUserId);
                intent.putExtra("userName", mUserName);
                startActivity(intent);
                break;
        }
    }

    //显示表情和添加的内容
    private void openFaceOrAdd(boolean isFace) {
        // Handles three states: panel open showing the other content swaps the content, panel open
        // showing the same content closes it in favour of the keyboard, and panel closed opens it.
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            // Switches from the add panel to the face grid without hiding the panel; the
            // highlighted background moves to the face button.
            if (isFace && mAddLayout.getVisibility() == View.VISIBLE) {
                mAddLayout.setVisibility(View.GONE);
                mFaceGridView.setVisibility(View.VISIBLE);
                mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
                mAdd.setBackgroundResource(R.mipmap.btn_add);
            } else if (!isFace && mFaceGridView.getVisibility() == View.VISIBLE) {
                mAddLayout.setVisibility(View.VISIBLE);
                mFaceGridView.setVisibility(View.GONE);
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                mAdd.setBackgroundResource(R.drawable.bg_transpond_board);
            } else {
                // Closing: ADJUST_PAN plus INVISIBLE keeps the panel's space reserved while the
                // keyboard (flag 2, SHOW_FORCED) slides in at the same height, so the list does
                // not jump.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                mFaceLayout.setVisibility(View.INVISIBLE);
                if (mImm != null) {
                    mImm.showSoftInput(mInputEditText, 2);
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
                if (!sp.getString("input_height", "").trim().equals("")) {
                    lp.height = Integer.valueOf(sp.getString("input_height", ""));
                } else {
                    // Without a saved keyboard height the panel uses 30 percent of the screen
                    // height, for example 576 px on a 1920 px screen.
                    lp.height = (int) (0.3 * dm.heightPixels);
                }
                mFaceLayout.setLayoutParams(lp);
                mAdd.setBackgroundResource(R.mipmap.btn_add);
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
            }
        } else {
            // Opening: the panel is shown and the keyboard hidden, with ADJUST_PAN so the hiding
            // keyboard does not resize the window.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mFaceLayout.setVisibility(View.VISIBLE);
            if (mImm != null) {
                mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if (!sp.getString("input_height", "").trim().equals("")) {
                lp.height = Integer.valueOf(sp.getString("input_height", ""));
            } else {
                lp.height = (int) (0.3 * dm.heightPixels);
            }
            mFaceLayout.setLayoutParams(lp);
            if (isFace) {
                mFaceGridView.setVisibility(View.VISIBLE);
                mAddLayout.setVisibility(View.GONE);
                mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
            } else {
                mFaceGridView.setVisibility(View.GONE);
                mAddLayout.setVisibility(View.VISIBLE);
                mAdd.setBackgroundResource(R.drawable.bg_transpond_board);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        // Only ACTION_DOWN runs the keyboard checks; other events go to the window first and fall
        // back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            int[] l = new int[2];
            mBoardHead.getLocationOnScreen(l);
            // loc is the screen y of the bottom edge of the input bar; when the keyboard is up,
            // screen height minus loc is its height, for example 1920 - 1100 = 820 px.
            int loc = l[1] + mBoardHead.getHeight();
            // Saves that height whenever the input method is active and applies it to the panel at
            // once, so the panel always matches the last measured keyboard height.
            if (mImm.isActive()) {
                int height = dm.heightPixels - loc;
                if (height != 0) {
                    sp.edit().putString("input_height", String.valueOf(height)).commit();
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
                lp.height = height;
                mFaceLayout.setLayoutParams(lp);
            }
            // A touch judged outside the input closes both the keyboard and the panel and restores
            // ADJUST_RESIZE and the default button images.
            if (isShouldHideInput(v, ev) && mImm != null) {
                mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mFaceLayout.setVisibility(View.GONE);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mAdd.setBackgroundResource(R.mipmap.btn_add);
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
            }
            // The touch is always passed on normally after the checks, so the tap still reaches
            // its target.
            ret = super.dispatchTouchEvent(ev);
        } else if (this.getWindow().superDispatchTouchEvent(ev)) {
            return true;
        } else {
            ret = onTouchEvent(ev);
        }
        return ret;
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {// 判断触点是否在输入框内部
        // Only applies when the focused view is an EditText; otherwise the keyboard is never
        // hidden from here.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The input is kept for any touch below its top edge within the screen width, and the
            // second test for inside the box falls within the first; for a top of 1700 px, a tap
            // at y 800 hides and a tap at y 1750 keeps it.
            if ((event.getX() < dm.widthPixels && event.getY() > top)
                    || (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                // 点击输入门以后不隐藏输入框
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //添加信息到发送框
    final void addMsgToSend(String content, boolean addLink) {
        // Builds a local entry, shows it at once and then posts it; empty text does nothing.
        String sendContent = content;
        if (!sendContent.isEmpty()) {
            // Link formatting is applied only when addLink is true, which is what the send button
            // passes.
            if (addLink) {
                sendContent = LinkCheckUtil.formatLinks(sendContent);
            }
            LetterDetailData.DataEntity data = new LetterDetailData.DataEntity();
            data.setContent(changeUserAndScenic(sendContent));
            data.setTime(TimeFormatter.now());
            data.setFrom_uid(BaseApp.mUserInfo.getData().getId());
            // The new entry goes to data index 0, the newest end, keeping the newest-first order.
            mLetterData.getData().add(0, data);
            List<LetterDetailData.DataEntity> entityList = new ArrayList<>();
            entityList.add(data);
            // The view position is the new data size minus one, which is the end of the container
            // as long as every entry has one view; with 5 messages shown it lands at position 5.
            addLetter(entityList, mLetterData.getData().size() - 1, 2, true);
            mInputEditText.setText("");
            // The displayed entry holds the anchor-converted text, while the request receives the
            // text from before changeUserAndScenic ran; the view passed is the bubble just added.
            sendMsg(sendContent, mContainerView.getChildAt(mLetterData.getData().size() - 1), data);
            mLoadingLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }

    }

    //更换用户和景点的格式
    private String changeUserAndScenic(String content) {
        // Replaces every occurrence of each picked name with an anchor to the host; for name
        // "@abc" with id 7 the text becomes an anchor to /user/7 showing "@abc".
        String returnContent = content;
        for (int i = 0; i < mSugName.size(); i++) {
            if (returnContent.contains(mSugName.get(i))) {
                // Names containing "@" are treated as users and all others as scenic spots.
                if (mSugName.get(i).contains("@")) {
                    String replaceCont = "<a href=" + ServerConfig.HOST_URL + "/user/" + mSugId.get(i) + ">" + mSugName.get(i) + "</a>";
                    returnContent = returnContent.replace(mSugName.get(i), replaceCont);
                } else {
                    String replaceCont = "<a href=" + ServerConfig.HOST_URL + "/scenic/" + mSugId.get(i) + ">" + mSugName.get(i) + "</a>";
                    returnContent = returnContent.replace(mSugName.get(i), replaceCont);
                }
            }
        }
        return returnContent;
    }

    /**
     * 发送私信内容 post
     */
    final void sendMsg(final String content, final View view, final LetterDetailData.DataEntity createdData) {
        // While a load is running the same send is retried after 1000 ms with the same view and
        // entry.
        if (mGetting) { //如果发送消息的同时获取了消息，发送需要延时
            handler.postDelayed(new LetterDetailActivityClosure16(this, content, view, createdData), 1000);
        } else {
            // Set before the request so that getLetterDetail waits; the status image belongs to
            // the bubble passed in.
            mSendingFlag = true;
            final ImageView imgSending = (ImageView) view.findViewById(R.id.ldr_sending);
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
                    ApiUrls.SEND_LETTER, ParamsUtils.getSendLetterParams(mUserId, content),
                    new LetterDetailActivityClosure17(this, imgSending, createdData, content));
            // A null handler marks the bubble as failed at once and clears the flag, since no
            // callback will follow.
            if (httpHandler == null) {
                sendFail(imgSending, content);
                mSendingFlag = false;
            }
        }
    }

    //发送失败
    final void sendFail(ImageView imgSending, String content) {
        // Stores the unsent text as the image's tag so a later retry can read it back.
        imgSending.setVisibility(View.VISIBLE);
        imgSending.setImageResource(R.mipmap.ic_send_fail);
        imgSending.setTag(content);
    }

    //长按监听
    private class LongClickToDeleteLetter implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            longClicked(v);
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    //私信处理对话框
    private void longClicked(View v) {
        // Only one action dialog is shown at a time; a long press while it is showing is ignored.
        if (mActionDialog == null || !mActionDialog.isShowing()) {
            // The tag is the bubble's container position, kept current by addLetter and
            // deleteSuccess.
            final int position = (int) v.getTag();
            View pop = getLayoutInflater().inflate(R.layout.letter_detail_menu, null);
            mActionDialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).setView(pop).show();
            Window dialogWindow = mActionDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog is sized to 80 percent of the screen width; each menu action gets the
            // same position.
            lp.width = (int) (BaseApp.screenWidth * 0.8);
            dialogWindow.setAttributes(lp);
            View delete = pop.findViewById(R.id.letter_detail_menu_delete);
            View copy = pop.findViewById(R.id.letter_detail_menu_copy);
            View reSend = pop.findViewById(R.id.letter_detail_menu_reSend);
            delete.setOnClickListener(new LetterDetailActivityClosure18(this, position));
            copy.setOnClickListener(new LetterDetailActivityClosure19(this, position));
            reSend.setOnClickListener(new LetterDetailActivityClosure20(this, position));
        }
    }

    //删除私信
    final void deleteLetter(final int position) {
        // Position p maps to data index size - p - 1; with 6 messages, p = 5 is index 0. An entry
        // without a server message id, as addMsgToSend builds it, is removed locally without a
        // request.
        if (TextUtils.isEmpty(mLetterData.getData().get(mLetterData.getData().size() - position - 1).getMsg_id())) {
            deleteSuccess(position);
            return;
        }

        // Deletes by letter id and message id using the same position-to-index mapping.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
                ApiUrls.DELETE_MSG, ParamsUtils.getDelLetterParams("message", mLetterId,
                        mLetterData.getData().get(mLetterData.getData().size() - position - 1).getMsg_id())
                , new LetterDetailActivityClosure21(this, position));
    }

    final void deleteSuccess(int position) {
        ToastUtil.getInstance().show("删除成功");
        // The view and the entry are removed with the same mapping, keeping the view count and the
        // data size equal.
        mContainerView.removeViewAt(position);
        mLetterData.getData().remove(mLetterData.getData().size() - position - 1);
        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            mContainerView.getChildAt(i).setTag(i);
        }
        // When the last message is removed the empty-conversation placeholder is shown again.
        if (mLetterData.getData().size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
            mNothingText.setText(R.string.no_letter_note);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    //打开景点选择
    private void openInsertScenic() {
        // The "openFor" extra chooses whether the picker lists scenic spots or users.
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
        // Any OK result, from either picker, is handled alike; a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            String scenicName = data.getStringExtra("result");
            Editable e = mInputEditText.getText();//获取EditText的文字
            int start = mInputEditText.getSelectionStart();//获取光标所在位置
            // Inserts the picked name at the cursor and moves the cursor past it; for a cursor at
            // 3 and the name "@abc" it ends at 7.
            e.insert(start, scenicName);//追加内容
            mInputEditText.setText(e);//重新把Editable放到EditText
            mInputEditText.setSelection(start + scenicName.length());//把光标定位在插入内容的末尾
            // Records the name and id together so changeUserAndScenic can turn the name into a
            // link when the message is sent.
            mSugName.add(scenicName);
            mSugId.add(data.getStringExtra("resultUserId"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //输入框文字变化时调整输入板高度
    private class LetterOnTextChanged implements ListenerTextWatcher.TextChangedListener {

        @Override
        public void onTextChanged() {
            // A single line adds no height; more lines grow the bar by one line beyond the count,
            // up to five lines.
            if (mInputEditText.getLineCount() == 1) {
                mAddHeight = 0;  //输入一开始，增加的高度为0
            } else {
                int lineHeight = mInputEditText.getLineHeight();
                // For example, with a 40 px line and an 80 px base, 2 lines give 3 * 40 - 80 = 40
                // px and 6 lines give 5 * 40 - 80 = 120 px.
                mAddHeight = (mInputEditText.getLineCount() > 4 ? 5 : mInputEditText.getLineCount() + 1) * lineHeight - mEtBaseHeight;//增加的btn的高度
            }
            // Fresh LayoutParams are set each time: full width and 50 dp plus the extra height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 50f) + mAddHeight);
            mBoardHead.setLayoutParams(lp);
        }
    }

    private void myFinish() {
        if (mImm != null) {
            mImm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        }
        Intent i = new Intent();
        try {
            // Returns the newest message and its time to the caller; with an empty list get(0)
            // throws, which is caught, and the result carries no extras.
            i.putExtra(LATEST_MSG, mLetterData.getData().get(0).getContent());
            i.putExtra(LATEST_MSG_TIME, mLetterData.getData().get(0).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, i);
        // Marks the activity as closing so onEventMainThread stops reacting to new messages.
        mOutFlag = true;
        finish();
    }

    //点击返回键
    @Override
    public void onBackPressed() {
        // Goes through myFinish so the result with the newest message is set before the activity
        // closes.
        myFinish();
        super.onBackPressed();
    }


    /**
     * Built with this activity; the delayed retries of loads and sends, closeLoading and
     * goToBottom all post through this one handler.
     */
    Handler handler = new LetterDetailActivityClosure(this);
}
