/*
 * Lets the user compose a post in one of three post modes, or an answer to a question; the
 * OPEN_FOR intent extra picks the mode, which is held in mOpenType. Draft text is restored from
 * BaseApp.mStateSp on start, saved again every ten seconds by a Timer and when leaving, and
 * blanked after a successful publish. Picked images are uploaded one by one: the head of
 * mSelectPath is the image in flight, and each finished image goes through startNextUpload, whose
 * counters drive the progress text and the final summary. Publishing runs checkInput, an optional
 * cover choice and a confirm dialog, then sends an HTTP request; on success a share dialog opens.
 * A face panel and the soft keyboard share the bottom of the screen, and the panel height is
 * remembered in private preferences.
 */
package com.lanrivex.qingyi.activity.editPage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.common.ChooseInsertActivity;
import com.lanrivex.qingyi.bean.post.PostPublishData;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.constant.ProductConfig;
import com.lanrivex.qingyi.fragment.first.FirstCommonFragment;
import com.lanrivex.qingyi.upyun.WritePostUploadTask;
import com.lanrivex.qingyi.utils.c.e;
import com.lanrivex.qingyi.utils.c.i;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.b;
import com.lanrivex.qingyi.utils.other.d;
import com.lanrivex.qingyi.utils.other.f;
import com.lanrivex.qingyi.widget.KeyboardLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.upyun.library.a.c;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One onClick switch handles every view id listed in it, including the toolbar buttons registered
 * in setListener.
 */
public class WritePostActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Values of the OPEN_FOR extra. mOpenType is compared with them to choose hints, hidden views,
     * the ptype sent and the EventBus event posted after success. The answer mode publishes
     * through publishAnswer instead of publishPost.
     */
    public static final String OPEN_FOR_ROAD_MAP = "发布攻略";
    public static final String OPEN_FOR_TRAVEL_LOG = "发布游记";
    public static final String OPEN_FOR_DISCUSS = "随便写点";
    public static final String OPEN_FOR_ANSWER = "回答";
    public static final String OPEN_FOR = "open_for";

    /**
     * Passed to b.a together with request code 124 when checkImageNum opens image selection.
     */
    public static final int UPLOAD_IMAGE_NUM = 9;
    /**
     * Threshold on the number of counted uploaded img tags already in the content. At 35 or more,
     * checkImageNum asks before opening selection again.
     */
    public static final int EDIT_IMAGE_NUM = 35;

    /**
     * checkInput compares the length of b.f's result with this; the title text watcher also
     * receives it.
     */
    public static final int TITLE_LIMIT = 80;
    /**
     * Compared with the length of d.e(editContent), not with the raw text. ANSWER_CONTENT_LIMIT
     * applies only in answer mode.
     */
    public static final int CONTENT_LIMIT = 6000;
    public static final int ANSWER_CONTENT_LIMIT = 6000;

    /**
     * Keys in BaseApp.mStateSp, so drafts outlive this screen: post title, post content, answer
     * content, and a JSON array of cached image file names.
     */
    public static final String DRAFT_CONTENT = "postContent";
    public static final String DRAFT_TITLE = "postTitle";
    public static final String DRAFT_ANSWER_CONTENT = "answerContent";
    public static final String DRAFT_IMAGE_LIST = "draftImageList";
    /**
     * File name under b.a().getPath(). deleteTempFile removes it when a batch of uploads ends and
     * when the screen finishes.
     */
    public static final String TEMP_FILE = "tempFile.jpg";

    /**
     * Private preferences named after this class. The only entry kept here is "input_height", the
     * remembered face-panel height in pixels, stored as a string.
     */
    private SharedPreferences sp = null;
    /**
     * Filled in onCreate. heightPixels gives the fallback face-panel height and is also used in
     * dispatchTouchEvent.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    private KeyboardLayout mRootLayout;//输入框所在的布局
    private LinearLayout mKeyBoardLayout;//存放输入框和输入框上的工具按钮
    private EditText mTitleEt;//标题输入
    private EditText mContentEt;//正文输入
    private ImageView mInsertFace;//打开表情选择

    private GridView mFaceGridView;//显示表情项
    private TextView mLoadingText;//显示上传进度
    private ProgressBar mLoadingProgress;//显示上传进度
    private ScrollView mScrollView;
    private LinearLayout mLoadingLayout;
    private RelativeLayout mBoardHead;
    private LinearLayout mFaceLayout;
    private CheckBox mOpenReward;

    /**
     * Queue of picked paths still to handle. Index 0 is the image currently being uploaded, so
     * addImage reads get(0), and startNextUpload removes it only after that image is done.
     */
    private List<String> mSelectPath;//发布时上传的图片路径
    /**
     * Total number picked in the last selection, .webp files included. The batch is complete when
     * mLoadImgNUm reaches this.
     */
    private int mImgNum;//所有图片

    /**
     * Counts every handled path, whether it was skipped as .webp, failed or was inserted.
     */
    private int mLoadImgNUm = 0;//已调用上传程序的图片
    /**
     * Counts only the images whose bitmap was actually inserted into the content.
     */
    private int mSuccessNUm = 0;//上传成功的数量
    private int mWebpNum;//webp格式的图片数量

    /**
     * Derived in onSizeChange and subtracted in dispatchTouchEvent when the face-panel height is
     * worked out.
     */
    private int mBottomMenuHeight = 0;//软键盘和根布局之间的距离
    private List<Integer> mFaceList;
    private InputMethodManager mImm;
    /**
     * Set before publishing and reset on every response path, and also when the request is not
     * sent. It stops the send icon and the confirm dialogs from starting a second request.
     */
    private boolean mIsSending = false;//是否正在发布帖子或回答
    private Timer mSaveTimer;//保存草稿定时器
    /**
     * Set by myFinish so that a late upLoadSuccess shows no summary.
     */
    private boolean mDestroyed = false;//销毁activity指定

    private WritePostUploadTask mUploadTask;

    /**
     * Set when the share button is pressed; the next onPause then finishes the screen one second
     * later.
     */
    private boolean mPublished = false;//已发布
    /**
     * True when a topic extra was given. A topic post does not set the flags that send
     * MainActivity back to its first page.
     */
    private boolean mIsTopic = false;

    //分享信息
    private String mShareTitle = "";
    /**
     * Built as ProductConfig.HOST plus "/post/" or "/answer/" and the new id once publishing
     * succeeds.
     */
    private String mShareUrl = "";
    /**
     * In answer mode this is set in publishAnswer and sent with the request. modifyShareSummary
     * later cuts it to 100 characters.
     */
    private String mShareSummary = "";
    private String mShareImage = "";

    private String title;//标题
    private String editContent;//正文内容
    /**
     * Cover URL taken from the content images. It is not reset between attempts, so with no image
     * in the content it keeps any earlier value; publishPost also reassigns it through f.a.
     */
    private String postCover;//帖子封面图片
    private String mOpenType;//打开的类型，发布攻略，游记，回答或者随便写点
    /**
     * Set only in answer mode, from the "mQuestionId" extra, and sent with the answer.
     */
    private String mPid;//回答对应的问题id

    /**
     * Cache file names of images added in this draft and in earlier ones. initData restores it
     * from DRAFT_IMAGE_LIST so that clearDiscCache can delete those files.
     */
    private List<String> mDraftImageList;//草稿保存的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_post);

        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences(WritePostActivity.class.getName(), 0);
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // ADJUST_RESIZE lets the window shrink for the keyboard, so KeyboardLayout sees size
        // changes. openFaceLayout and hideFaceLayout switch to ADJUST_PAN, and the keyboard state
        // listener restores this mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mOpenType = getIntent().getStringExtra(OPEN_FOR);

        // The inherited initView(Context, String) runs before the local initView, which sets
        // abRightIcon. initData must come before setView, because setView builds the face adapter
        // from mFaceList and then loads the drafts.
        initView(this, mOpenType);
        initView();
        initData();
        setView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once mPublished is set, any pause finishes the screen after 1000 ms, through a Handler
        // created on the main thread.
        if (mPublished) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myFinish();
                }
            }, 1000);
        }
    }

    /**
     * 查找所有控件
     */
    private void initView() {
        // Gives the action-bar right icon the send background; onClick handles it under
        // common_ab_rightIcon.
        abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);
        mRootLayout = (KeyboardLayout) findViewById(R.id.write_rootView);
        mTitleEt = (EditText) findViewById(R.id.write_post_title);
        mContentEt = (EditText) findViewById(R.id.write_post_content);
        mScrollView = (ScrollView) findViewById(R.id.write_post_scrollview);

        mKeyBoardLayout = (LinearLayout) findViewById(R.id.write_post_keyBoard);
        mInsertFace = (ImageView) findViewById(R.id.write_post_insertFace);
        mFaceGridView = (GridView) findViewById(R.id.write_post_face_gridView);
        mLoadingText = (TextView) findViewById(R.id.up_load_text);
        mLoadingProgress = (ProgressBar) findViewById(R.id.up_load_progress);
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mBoardHead = (RelativeLayout) findViewById(R.id.write_post_boardHead);
        mFaceLayout = (LinearLayout) findViewById(R.id.write_post_face_layout);
        mOpenReward = (CheckBox) findViewById(R.id.write_post_open_reward);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mFaceList = new ArrayList<>();
        mSelectPath = new ArrayList<>();
        //表情图标资源id连续排列
        for (int i = 0; i < 34; ++i) {
            // Adds 34 ids, at offsets 0 to 33 from emotion_data00. The grid item at position 33 is
            // handled as delete in setListener instead of inserting a face.
            mFaceList.add(R.mipmap.emotion_data00 + i);
        }
        //设置定时保存草稿
        mSaveTimer = new Timer();
        // The first run is after 10 s and then every 10 s, on the Timer's own background thread.
        // cancelAutoSaveTimer stops it after publishing and in onDestroy.
        mSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveDraft();
            }
        }, 10 * 1000, 10 * 1000);

        //如果是回答
        if (OPEN_FOR_ANSWER.equals(mOpenType)) {
            //获得问题id
            mPid = getIntent().getStringExtra("mQuestionId");
        }

        mDraftImageList = new ArrayList<>();
        // The image list is shared by all modes and is read only when it is non-empty; fastjson
        // parses the stored JSON array back into file names.
        String draftImageList = BaseApp.mStateSp.getString(DRAFT_IMAGE_LIST, "");
        if (!TextUtils.isEmpty(draftImageList)) {
            mDraftImageList = JSON.parseArray(draftImageList, String.class);
        }
    }

    /**
     * 设置初始控件显示（因发布的是帖子还是回答不同）
     */
    private void setView() {
        //如果Sp中已经记录了表情面板的高度，则使用该高度
        if (!TextUtils.isEmpty(sp.getString("input_height", ""))) {
            // A height stored earlier by dispatchTouchEvent sizes the face panel up front.
            // Otherwise the layout's height stays until openFaceLayout applies its own value.
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            mLayoutParams.height = Integer.valueOf(sp.getString("input_height", ""));
            mFaceLayout.setLayoutParams(mLayoutParams);
        }

        // Discuss mode makes the title optional and focuses the content. Answer mode hides the
        // title row and the reward button. Travel log and road map only change the content hint.
        switch (mOpenType) {
            case OPEN_FOR_DISCUSS:
                mTitleEt.setHint("标题，可选");
                findViewById(R.id.write_post_reward).setVisibility(View.GONE);
                mContentEt.setFocusable(true);
                mContentEt.setFocusableInTouchMode(true);
                mContentEt.requestFocus();
                break;
            case OPEN_FOR_TRAVEL_LOG:
                mContentEt.setHint(R.string.travel_log_hint);
                break;
            case OPEN_FOR_ROAD_MAP:
                mContentEt.setHint(R.string.road_map_hint);
                break;
            case OPEN_FOR_ANSWER:
                mContentEt.setHint(R.string.write_answer_hint);
                findViewById(R.id.write_post_reward).setVisibility(View.GONE);
                findViewById(R.id.write_post_titleLayout).setVisibility(View.GONE);
                break;
        }

        /** 显示表情，并设置表情的监听*/
        mFaceGridView.setAdapter(new com.lanrivex.qingyi.a.a.a_2(mFaceList, mContext));
        // Listeners are set before getDraft, so the restored text passes through the text
        // watchers. setTopic runs last so that its duplicate check sees the restored content.
        setListener();
        getDraft();
        setTopic();
    }

    private void setTopic() {
        // The "topic" extra is wrapped in # marks and appended once. For example, topic abc
        // becomes #abc#, and nothing is appended if the draft already contains #abc#.
        String topic = getIntent().getStringExtra("topic");
        if (!TextUtils.isEmpty(topic)) {
            mIsTopic = true;
            topic = "#" + topic + "#";
            if (!mContentEt.getText().toString().contains(topic)) {
                mContentEt.append(topic);
                mContentEt.setSelection(mContentEt.getText().length());
            }
        }
    }

    /**
     * 获得上次编辑时保存的草稿
     */
    private void getDraft() {
        // Answer drafts restore only the content. Post drafts restore the title, with the cursor
        // at the end, and the content. deleteDraft blanks the stored values right afterwards, so
        // they survive only if saveDraft runs again, either from the timer or from the back
        // dialog.
        if (OPEN_FOR_ANSWER.equals(mOpenType)) {
            //获取草稿
            String draft = BaseApp.mStateSp.getString(DRAFT_ANSWER_CONTENT, "");
            mContentEt.setText(draft);
        } else {
            //获取草稿
            String draft = BaseApp.mStateSp.getString(DRAFT_TITLE, "");
            if (!TextUtils.isEmpty(draft)) {
                mTitleEt.setText(draft);
                mTitleEt.setSelection(mTitleEt.getText().length());
            }
            //获取正文草稿
            draft = BaseApp.mStateSp.getString(DRAFT_CONTENT, "");
            mContentEt.setText(draft);
        }

        //清除已有草稿
        deleteDraft();
    }

    /**
     * 给所有控件设置监听器
     */
    private void setListener() {
        findViewById((R.id.write_rootView)).setOnClickListener(this);
        findViewById(R.id.write_post_insertImg).setOnClickListener(this);
        findViewById(R.id.write_post_insertScenic).setOnClickListener(this);
        findViewById(R.id.write_post_insertUser).setOnClickListener(this);
        findViewById(R.id.write_post_reward).setOnClickListener(this);
        //插入表情
        mInsertFace.setOnClickListener(this);
        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 33, the last of the 34 faces, sends a KEYCODE_DEL down event to the
                // content field. Every other position goes to d.a together with the content field.
                if (position == 33) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL); // 删除键的事件
                    mContentEt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else
                    d.a(position, mContentEt);
            }
        });
        // The tool row is shown only while the content is being edited: focusing the title hides
        // it, and hideFaceLayout shows it again.
        mTitleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyBoardLayout.setVisibility(View.GONE);
                    mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                }
            }
        });
        // Both focus and click are watched because clicking a field that already has focus raises
        // no focus change.
        mContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideFaceLayout();
                }
            }
        });
        mContentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFaceLayout();
            }
        });

        //标题输入监听
        mTitleEt.addTextChangedListener(new com.lanrivex.qingyi.d.c(mTitleEt, "标题", TITLE_LIMIT));
        mContentEt.addTextChangedListener(new com.lanrivex.qingyi.d.a_2(mContentEt, "正文", CONTENT_LIMIT, true));

        // Only state -1 is handled. If a keyboard toggle left the face panel INVISIBLE, the window
        // goes back to ADJUST_RESIZE, and after a 100 ms sleep the panel is set to GONE so it
        // stops holding space.
        mRootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case -1:
                        if (null != mImm && mImm.isActive()) {
                        }
                        if (mFaceLayout.getVisibility() == View.INVISIBLE) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mFaceLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });

        mRootLayout.setSizeListener(new KeyboardLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChange() {
                int lastHeight = mBottomMenuHeight;
                Rect rect = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;
                int phoneContentHeight = mRootLayout.getMeasuredHeight();
                // Bottom gap = screen height - root measured height - status bar height
                // (rect.top). Any change larger than 200 px is discarded: a last value of 100 and
                // a new value of 180 keeps 180, while a last value of 0 and a new value of 860
                // stays 0.
                mBottomMenuHeight = BaseApp.screenHeight - phoneContentHeight - statusBarHeight;
                if (Math.abs(mBottomMenuHeight - lastHeight) > 200)
                    mBottomMenuHeight = lastHeight;
            }
        });
    }

    /**
     * Runs when the content gains focus or is clicked. The panel is changed only if it is VISIBLE:
     * the window pans instead of resizing, the panel keeps its space as INVISIBLE and the keyboard
     * is forced up. The -1 keyboard state later collapses the panel to GONE.
     */
    private void hideFaceLayout() {
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        mKeyBoardLayout.setVisibility(View.VISIBLE);
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mFaceLayout.setVisibility(View.INVISIBLE);
            if (mImm != null) {
                mImm.showSoftInput(mContentEt, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                checkEditContent();
                break;
            case R.id.common_ab_rightIcon:
                // The send icon is ignored while a request is in progress.
                if (!mIsSending) {
                    checkInput();
                }
                break;
            case R.id.write_post_insertFace:
                openFaceLayout();
                break;
            // New picks are refused while the progress layout is showing, because mSelectPath and
            // the counters still hold the running batch.
            case R.id.write_post_insertImg:
                // 上传状态不可选择图片
                if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                    k.a().a("图片正在上传，请耐心等待！");
                    break;
                }
                checkImageNum();
                break;
            // Scenic and user insertion require the content field to have focus, since
            // onActivityResult inserts the result at its cursor under request codes 109 and 110.
            case R.id.write_post_insertScenic:
                if (mContentEt.isFocused()) {
                    openInsert("scenic", 109);
                }
                break;
            case R.id.write_post_insertUser:
                if (mContentEt.isFocused()) {
                    openInsert("user", 110);
                }
                break;
            // Tapping the reward row toggles the checkbox; publishPost reads it as p_flag.
            case R.id.write_post_reward:
                if (mOpenReward.isChecked()) {
                    mOpenReward.setChecked(false);
                } else {
                    mOpenReward.setChecked(true);
                }
                break;
        }
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        //去掉输入前后的空格
        title = b.f(mTitleEt.getText().toString());
        // title (from b.f) and editContent are kept in fields because the cover choice, the
        // confirm dialog and both publish methods read them after this method returns.
        editContent = mContentEt.getText().toString().trim();

        //判断标题是否为空、长度，
        if (TextUtils.isEmpty(title) && !OPEN_FOR_DISCUSS.equals(mOpenType) && !OPEN_FOR_ANSWER.equals(mOpenType)) {
            // An empty title stops only the travel log and road map modes. The view scrolls to the
            // top and the title gets focus so the user sees where to type.
            k.a().a("请输入标题");
            mScrollView.scrollTo(0, 0);

            mTitleEt.setFocusable(true);
            mTitleEt.setFocusableInTouchMode(true);
            mTitleEt.requestFocus();
            return;
        }

        // This check applies in every mode, even though answer mode hides the title field.
        if (title.length() > TITLE_LIMIT) {
            k.a().a("标题不能多于" + TITLE_LIMIT + "个字");
            return;
        }

        if (TextUtils.isEmpty(editContent)) {
            if (OPEN_FOR_ANSWER.equals(mOpenType)) {
                k.a().a("请输入你的回答");
            } else {
                k.a().a("请输入正文");
            }
            return;
        }

        // Both limits are compared with the length of d.e(editContent), not with the raw markup
        // length.
        if (OPEN_FOR_ANSWER.equals(mOpenType)) {
            if (d.e(editContent).length() > ANSWER_CONTENT_LIMIT) {
                k.a().a("答案内容不能多于" + ANSWER_CONTENT_LIMIT + "个字");
                return;
            }
        } else if (d.e(editContent).length() > CONTENT_LIMIT) {
            k.a().a("正文内容不能多于" + CONTENT_LIMIT + "个字");
            return;
        }

        // Publishing waits for uploads to finish. While the progress layout is visible, only an
        // info dialog appears and nothing is sent.
        if (mLoadingLayout.getVisibility() == View.VISIBLE) {
            final e confirmDialog = new e(mContext);
            confirmDialog.a(getString(R.string.i_know), "");
            confirmDialog.c();
            confirmDialog.a("当前正在上传图片，请等待。", new e.b() {
                @Override
                public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                    dialog.cancel();
                }
            }, new e.a_2() {
                @Override
                public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                    dialog.cancel();
                }
            });
            return;
        }

        //判断是否选取封面
        ifOpenSelectCover();
    }

    /**
     * 判断是否打开封面选择
     */
    private void ifOpenSelectCover() {
        // Matches the start of each uploaded img tag up to the closing quote of src. The
        // 17-character prefix <img alt="" src=" and the final quote are cut off, so <img alt=""
        // src="a.jpg" gives a.jpg. Paths inside the emoticon directory are skipped.
        Pattern pattern = Pattern.compile("(<img alt=\"\" src=\"[^\"]*\")");
        Matcher matcher = pattern.matcher(editContent);
        ArrayList<String> imageList = new ArrayList<>();
        while (matcher.find()) {
            String imgTag = matcher.group();
            String imgUrl = imgTag.substring(17, imgTag.length() - 1);
            if (!imgUrl.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                imageList.add(imgUrl);
            }
        }

        // Two or more images open ChooseCoverActivity with request 127. A single image becomes the
        // cover directly. With no image, postCover keeps its previous value.
        if (imageList.size() > 1) {
            Intent intent = new Intent(this, ChooseCoverActivity.class);
            intent.putStringArrayListExtra("allImages", imageList);
            startActivityForResult(intent, 127);
        } else {
            if (imageList.size() != 0) {
                postCover = imageList.get(0);
            }
            showPublishSureDialog(true);
        }
    }

    /**
     * 显示发布前确认框
     *
     * @param checkCover 是否先弹出确认框，选过封面后不再弹出
     */
    private void showPublishSureDialog(boolean checkCover) {
        // With checkCover true, the confirm dialog appears if the content has an uploaded img tag
        // or d.e's result is longer than 250 characters. Otherwise, and when called with false
        // after a cover choice, publishing starts at once.
        if (checkCover) {
            // 正文内容发布提示
            if (editContent.contains("<img alt=\"\" src=\"") && editContent.contains("\" title=\"\"/>")
                    || d.e(editContent).length() > 250) {
                e confirmDialog = new e(mContext);
                confirmDialog.a("马上发布", "再修改下");
                confirmDialog.a("此文即将发布。", new e.b() {
                    @Override
                    public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                        // mIsSending is checked again inside the callback, so this path cannot
                        // start a request while another one is running.
                        if (!mIsSending) {
                            mIsSending = true;
                            i.a().a(mContext, "正在发布...", false);
                            if (OPEN_FOR_ANSWER.equals(mOpenType)) {
                                publishAnswer();
                            } else {
                                publishPost();
                            }
                        }

                    }
                }, new e.a_2() {
                    @Override
                    public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                    }
                });

                return;
            }
        }

        if (!mIsSending) {
            mIsSending = true;
            i.a().a(mContext, "正在发布...", false);
            if (OPEN_FOR_ANSWER.equals(mOpenType)) {
                publishAnswer();
            } else {
                publishPost();
            }
        }
    }

    /**
     * 跳转插入用户或景点界面
     */
    private void openInsert(String type, int requestCode) {
        // Hides the face panel without changing the keyboard mode, then starts
        // ChooseInsertActivity with the given type. onActivityResult handles the result under 109
        // or 110.
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            mFaceLayout.setVisibility(View.INVISIBLE);
        }
        //插入景点或者联系人
        Intent intent = new Intent(mContext, ChooseInsertActivity.class);
        intent.putExtra("openFor", type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 检查图片数量
     */
    private void checkImageNum() {
        // Counts only img tags that have both the alt/src prefix and the title suffix, the same
        // form that ifOpenSelectCover looks for. Emoticon tags are skipped first, so two uploaded
        // images plus one emoticon count as 2.
        String htmlContent = mContentEt.getText().toString().trim();
        Pattern pattern = Pattern.compile("(<img[^>]*>)");
        Matcher matcher = pattern.matcher(htmlContent);
        int imgNum = 0;
        while (matcher.find()) {
            String imgTag = matcher.group();
            // 不统计表情图片
            if (imgTag.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                continue;
            }
            // 统计有自己上传的图片
            if (imgTag.contains("<img alt=\"\" src=\"") && imgTag.contains("\" title=\"\"/>")) {
                ++imgNum;
            }
        }

        // At EDIT_IMAGE_NUM or more, a dialog asks first; only cancelClicked goes on to open
        // selection with request 124.
        if (imgNum >= EDIT_IMAGE_NUM) {
            final e confirmDialog = new e(mContext);
            confirmDialog.a("不再上传", "继续上传");
            confirmDialog.a(getString(R.string.upload_image_note), new e.b() {
                @Override
                public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                    dialog.cancel();
                }
            }, new e.a_2() {
                @Override
                public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                    b.a(124, WritePostActivity.this, true, UPLOAD_IMAGE_NUM);
                    dialog.cancel();
                }
            });
        } else {
            b.a(124, this, true, UPLOAD_IMAGE_NUM);
        }
    }

    /**
     * 发布游记攻略或灌水
     */
    private void publishPost() {
        // Content and summary both come from editContent through d and LinkCheckUtil. The cover is
        // reassigned by f.a with "postcover", and the thumbnail is derived from that new value
        // with "postthumb".
        String content = LinkCheckUtil.a(d.a(editContent));
        //设置放上服务器的图片的封面
        postCover = f.a(postCover, "postcover");
        String postThumb = f.a(postCover, "postthumb");//拼接缩略图地址

        String summary = LinkCheckUtil.a(d.b(editContent));
        if (!TextUtils.isEmpty(summary)) {
            summary = summary.trim();
        }
        // ptype is left null only in answer mode, and answer mode never reaches this method
        // because showPublishSureDialog sends it to publishAnswer.
        String ptype = null;
        switch (mOpenType) {
            case OPEN_FOR_DISCUSS:
                ptype = "4";
                break;
            case OPEN_FOR_ROAD_MAP:
                ptype = "3";
                break;
            case OPEN_FOR_TRAVEL_LOG:
                ptype = "2";
                break;
        }
        // p_flag is "1" when the reward checkbox is ticked, and "0" otherwise.
        String p_flag = "0";
        if (mOpenReward.isChecked()) {
            p_flag = "1";
        }
        // httpCanceler holds the returned value; a null value means the request was not sent,
        // which is handled after this call.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(
                HttpUrl.POST_ADD, com.lanrivex.qingyi.quarantine.http.e.a(content, ptype,
                title, summary, p_flag, postCover, postThumb), new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String result) {
                i.a().a(mContext);
                // When utils.b.a_2.a(result) is true, the response is not parsed and only
                // mIsSending is reset.
                if (com.lanrivex.qingyi.utils.b.a_2.a(result)) {
                    mIsSending = false;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // Status 1 means success: a per-mode EventBus string event, the first-page
                        // flags unless this is a topic post, draft cleanup, and then discuss mode
                        // finishes while the other modes open the share dialog. Any other status
                        // passes the whole JSON object to k.
                        if (status == 1) {
                            switch (mOpenType) {
                                case OPEN_FOR_DISCUSS:
                                    EventBus.getDefault().post("publishDiscuss");
                                    break;
                                case OPEN_FOR_TRAVEL_LOG:
                                    EventBus.getDefault().post("publishTravelLog");
                                    break;
                                case OPEN_FOR_ROAD_MAP:
                                    EventBus.getDefault().post("publishRoadMap");
                                    break;
                            }
                            if (!mIsTopic) {
                                MainActivity.openFirstPage = true;
                                //发布成功之后进行滚动到最开始位置
                                FirstCommonFragment.mScrollHead = true;
                            }

                            //发布文章成功
                            publishSuccess();

                            if (OPEN_FOR_DISCUSS.equals(mOpenType)) {
                                k.a().a("发布文章成功");
                                myFinish();
                            } else {
                                showShareDialog(jsonObject);
                            }
                        } else {
                            k.a().a(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        k.a().a(mContext);
                    }
                    mIsSending = false;
                }
            }

            @Override
            public void onFailure() {
                k.a().a(mContext);
                mIsSending = false;
                i.a().a(mContext);
            }
        }));

        //请求未发出
        if (httpCanceler == null) {
            // A null httpCanceler means no callback will arrive, so the sending flag and the
            // progress call are cleared here.
            mIsSending = false;
            i.a().a(mContext);
        }
    }

    /**
     * 发布回答
     */
    private void publishAnswer() {
        // Unlike publishPost, the summary and image go into the share fields. mShareSummary is
        // sent and later reshaped by modifyShareSummary, and mShareImage, from f.a(postCover), is
        // sent and later used for sharing.
        String content = LinkCheckUtil.a(d.a(editContent));
        mShareSummary = LinkCheckUtil.a(d.b(editContent));

        mShareImage = f.a(postCover);
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(
                HttpUrl.ANSWER_PUBLISH,
                com.lanrivex.qingyi.quarantine.http.e.e(mPid, content, mShareSummary, mShareImage),
                new com.lanrivex.qingyi.quarantine.http.d() {
                    @Override
                    public void onSuccess(String result) {
                        i.a().a(mContext);
                        if (com.lanrivex.qingyi.utils.b.a_2.a(result)) {
                            mIsSending = false;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                // On status 1 the answer event is posted and publishSuccess runs
                                // before the share dialog, so the draft is cleared even if
                                // showShareDialog throws.
                                if (status == 1) {
                                    k.a().a("回答成功");
                                    EventBus.getDefault().post("publishAnswer");

                                    publishSuccess();

                                    showShareDialog(jsonObject);
                                } else {
                                    k.a().a(jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                k.a().a(mContext);
                            }
                            mIsSending = false;
                        }
                    }

                    @Override
                    public void onFailure() {
                        k.a().a(mContext);
                        mIsSending = false;
                        i.a().a(mContext);
                    }
                }));

        //请求未发出
        if (httpCanceler == null) {
            // Same reason as in publishPost: without a sent request no callback will reset these.
            mIsSending = false;
            i.a().a(mContext);
        }
    }

    /**
     * The timer is cancelled first so that no later saveDraft tick rewrites the draft that
     * deleteDraft then blanks. clearDiscCache deletes the cached images and their stored list.
     */
    private void publishSuccess() {
        cancelAutoSaveTimer();
        clearDiscCache();
        deleteDraft();
    }

    /**
     * 显示分享窗口
     */
    private void showShareDialog(JSONObject jsonObject) throws Exception {
        // The response shape depends on the mode. Answers carry data as a JSON string that holds
        // answer_id. Posts carry data as an array whose first element fastjson maps to
        // PostPublishData. A missing key throws to the caller's catch.
        if (OPEN_FOR_ANSWER.equals(mOpenType)) {
            JSONObject data = new JSONObject(jsonObject.getString("data"));
            setAnswerShare(data.getString("answer_id"));
        } else {
            PostPublishData postPublishData = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getJSONArray("data").getJSONObject(0).toString(), PostPublishData.class);
            setPostShare(postPublishData);
        }
        // An empty title falls back to the cleaned summary.
        if (TextUtils.isEmpty(mShareTitle)) {
            mShareTitle = mShareSummary;
        }

        e shareDialog = new e(mContext, false);
        shareDialog.d();
        shareDialog.a(getString(R.string.zeal_share), getString(R.string.cruel_refuse));
        shareDialog.a(getString(R.string.publish_success), "分享到朋友圈，让好友们来看看", new e.b() {
            @Override
            public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
                // mPublished is set before sharing so that the next onPause finishes the screen.
                // If the install check on BaseApp.mWeiChatPay fails, the screen finishes right
                // away; otherwise the share image goes through f.a with "postcover" before the
                // share call.
                mPublished = true;

                if (!BaseApp.mWeiChatPay.isWXAppInstalled()) {
                    k.a().a(getString(R.string.wechat_not_install), true);
                    myFinish();
                } else {
                    mShareImage = f.a(mShareImage, "postcover");
                    com.lanrivex.qingyi.utils.other.k.a(WritePostActivity.this, mShareTitle, mShareUrl, mShareImage, null);
                }
            }
        }, new e.a_2() {
            @Override
            public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
                myFinish();
            }
        });
    }

    //设置回答分享信息
    private void setAnswerShare(String aid) {
        // The answer title comes from the "answerShareName" extra; publishAnswer already set
        // mShareSummary.
        mShareTitle = getIntent().getStringExtra("answerShareName");
        mShareUrl = ProductConfig.HOST + "/answer/" + aid;
        modifyShareSummary();
    }

    private void setPostShare(PostPublishData mData) {
        // Post share data comes from the server response and overwrites the summary and image set
        // earlier.
        mShareTitle = mData.getPTitle();
        mShareUrl = ProductConfig.HOST + "/post/" + mData.getPId();
        mShareSummary = mData.getSummary();
        mShareImage = mData.getPostcover();
        //计算分享摘要
        modifyShareSummary();
    }

    private void modifyShareSummary() {
        // Newlines become spaces, then double spaces are collapsed until none remain. For example,
        // "a\n\n  b" becomes "a    b", then "a  b", then "a b". The result then goes through d.d
        // and is cut to its first 100 characters.
        mShareSummary = mShareSummary.replaceAll("\\n", " ");
        while (mShareSummary.contains("  ")) {
            mShareSummary = mShareSummary.replaceAll("  ", " ");
        }
        mShareSummary = d.d(mShareSummary);
        if (mShareSummary.length() > 100) {
            mShareSummary = mShareSummary.substring(0, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results that carry data are handled; a cancelled pick leaves all state
        // unchanged.
        if (resultCode == RESULT_OK && intent != null) {
            switch (requestCode) {
                case 124:
                    // The picked list replaces mSelectPath. An empty pick returns before the
                    // progress layout is shown.
                    mSelectPath = intent.getStringArrayListExtra("select_result");

                    if (mSelectPath == null || mSelectPath.size() == 0) {
                        break;
                    }
                    mImgNum = mSelectPath.size();

                    initNum();
                    mLoadingLayout.setVisibility(View.VISIBLE);

                    // Leading paths that b.a matches with ".webp" are counted as handled and
                    // removed without an upload. For example, [a.webp, b.jpg] gives mLoadImgNUm 1
                    // and mWebpNum 1, and b.jpg is uploaded.
                    while (mSelectPath.size() != 0) {
                        if (b.a(mSelectPath.get(0), ".webp")) {
                            ++mLoadImgNUm;
                            mSelectPath.remove(0);
                            ++mWebpNum;
                        } else {
                            break;
                        }
                    }

                    mLoadingText.setText("已上传" + mLoadImgNUm + "张，待上传" + (mImgNum - mLoadImgNUm) + "张");
                    mLoadingProgress.setProgress(0);
                    // If the pick held only .webp files, no task starts and upLoadSuccess reports
                    // and closes the batch at once.
                    if (mSelectPath.size() != 0) {
                        mUploadTask = new WritePostUploadTask(mUploadCompleteListener, mOpenType, mUploadListener);
                        mUploadTask.execute(mSelectPath.get(0));
                    } else {
                        upLoadSuccess();
                    }
                    break;
                case 110:
                case 109:
                    // The result is inserted at the cursor and the cursor moves past it: with the
                    // cursor at 5 and a 4-character result, the new selection is 9.
                    String resultStr = intent.getStringExtra("result");
                    Editable etext = mContentEt.getText();
                    int position = mContentEt.getSelectionStart();
                    etext.insert(position, resultStr);
                    mContentEt.setText(etext);
                    mContentEt.setSelection(position + resultStr.length());

                    break;
                case 127:
                    // An empty coverImage falls back to d.c(editContent). Passing false skips the
                    // confirm dialog, because the cover was just chosen.
                    postCover = intent.getStringExtra("coverImage");
                    if (TextUtils.isEmpty(postCover)) {
                        postCover = d.c(editContent);
                    }
                    showPublishSureDialog(false);
                    break;
            }

        }
    }

    /**
     * Resets the per-batch counters; the caller sets mImgNum before calling this.
     */
    private void initNum() {
        mLoadImgNUm = 0;
        mSuccessNUm = 0;
        mWebpNum = 0;
    }

    /**
     * 上传回调
     */
    private WritePostUploadTask.OnUploadComplete mUploadCompleteListener = new WritePostUploadTask.OnUploadComplete() {
        @Override
        public void onComplete(boolean success, final String imgUrl, boolean cancelLoad) {
            // Three outcomes. Success with a URL goes to addImage, which moves the queue on after
            // inserting. cancelLoad empties the queue without moving on. Anything else moves on
            // and posts the failure string to BaseApp.handler.
            if (success && !TextUtils.isEmpty(imgUrl)) {
                addImage(imgUrl);
            } else if (cancelLoad) {
                mSelectPath.clear();
            } else {
                startNextUpload();
                BaseApp.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        k.a().a(R.string.image_upload_fail);
                    }
                });
            }
        }
    };

    private c mUploadListener = new c() {
        @Override
        public void onRequestProgress(long bytesWrite, long contentLength) {
            // Percent done for the current image: 512 of 2048 bytes gives 25. The multiplication
            // happens in long before the cast to int.
            mLoadingProgress.setProgress((int) (100 * bytesWrite / contentLength));
        }
    };

    /**
     * 将图片添加入编辑框中
     */
    private void addImage(final String imgUrl) {
        //创建压缩后的图片
        Bitmap bm = f.a(new File(mSelectPath.get(0)), 800, 800, mOutMemory);
        // If f.a returns no bitmap, the batch ends through finishUpLoad and the remaining paths
        // are dropped.
        if (bm == null) {
            finishUpLoad();
        } else {

            //缓存到草稿图片目录中
            String saveName = WritePostUploadTask.getCacheName(imgUrl);
            // saveName and the URI that ImageLoader loads below both come from the same imgUrl.
            // The name is recorded in mDraftImageList so drafts keep it and clearDiscCache can
            // delete it.
            Bitmap option = f.a(bm, mSelectPath.get(0), mOutMemory);
            //保存图片到缓存并添加到缓存列表中
            f.a(mContext, option, b.a().getPath(), saveName, false, true);

            mDraftImageList.add(saveName);
            //回收图片占用的内存
            if (option != null && !option.isRecycled()) {
                option.recycle();
            }

            // 从缓存取出图片
            ImageLoader.getInstance().loadImage(
                    WritePostUploadTask.getCacheUri(imgUrl),
                    com.lanrivex.qingyi.utils.other.e.a().c(), new com.lanrivex.qingyi.c.b() {
                        @Override
                        public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                            // mSuccessNUm rises only when d.a inserts without throwing. Each of
                            // the three callbacks ends with startNextUpload, so the queue moves on
                            // whatever the outcome.
                            if (loadedImage != null) {
                                try {
                                    d.a(loadedImage, mContentEt, imgUrl, mOutMemory);
                                    ++mSuccessNUm;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    k.a().a(getString(R.string.image_upload_fail));
                                }
                            } else {
                                k.a().a(getString(R.string.image_upload_fail));
                            }
                            startNextUpload();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            k.a().a(getString(R.string.image_upload_fail));
                            startNextUpload();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            k.a().a(getString(R.string.image_upload_fail));
                            startNextUpload();
                        }
                    });

        }
    }

    //内存溢出时清空待上传的图片路径
    private WritePostUploadTask.OnOutMemoryError mOutMemory = new WritePostUploadTask.OnOutMemoryError() {
        @Override
        public void onOutMemory() {
            // Emptying the queue makes the next startNextUpload start nothing more and call
            // finishUpLoad.
            if (mSelectPath != null) {
                mSelectPath.clear();
            }
        }
    };

    /**
     * 开始下一个图片的上传
     */
    private void startNextUpload() {
        // Runs on the UI thread because it touches views and the queue. It counts the finished
        // head, removes it, skips any following .webp paths and starts the next task. For example,
        // with [a.jpg, b.webp], once a.jpg is done the count is 1, b.webp is skipped to reach 2 =
        // mImgNum, and upLoadSuccess runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ++mLoadImgNUm;
                mLoadingText.setText("已上传" + mLoadImgNUm + "张，待上传" + (mImgNum - mLoadImgNUm) + "张");
                mLoadingProgress.setProgress(0);
                if (mSelectPath != null && mSelectPath.size() != 0) {
                    mSelectPath.remove(0);
                }
                if (mSelectPath != null && mSelectPath.size() != 0) {
                    while (mSelectPath.size() != 0) {
                        if (b.a(mSelectPath.get(0), ".webp")) {
                            ++mLoadImgNUm;
                            mSelectPath.remove(0);
                            ++mWebpNum;
                        } else {
                            break;
                        }
                    }
                    if (mSelectPath.size() != 0) {
                        mUploadTask = new WritePostUploadTask(mUploadCompleteListener, mOpenType, mUploadListener);
                        mUploadTask.execute(mSelectPath.get(0));
                    }
                }

                // upLoadSuccess also calls finishUpLoad, so both can run in one pass. After the
                // queue is emptied early, the count stays below mImgNum, so only finishUpLoad runs
                // and no summary appears.
                if (mLoadImgNUm == mImgNum) {
                    upLoadSuccess();
                }

                if (mSelectPath == null || mSelectPath.size() == 0) {
                    finishUpLoad();
                }
            }
        });
    }

    /**
     * 全部图片上传完成
     */
    private void upLoadSuccess() {
        if (!mDestroyed) {
            // Without .webp files, a message appears only when something failed: 4 handled and 3
            // inserted gives "3 succeeded, 1 failed".
            if (mWebpNum != 0) {
                if (mLoadImgNUm == mSuccessNUm)
                    k.a().a(mWebpNum + "张.webp格式的图片不支持上传\n其余全部上传成功", true);
                else
                    k.a().a(mWebpNum + "张.webp格式的图片不支持上传\n其余上传成功" + mSuccessNUm + "张", true);
            } else if (mLoadImgNUm != mSuccessNUm)
                k.a().a(mSuccessNUm + "张上传成功，" + (mLoadImgNUm - mSuccessNUm) + "张上传失败。", true);
        }
        finishUpLoad();
    }

    private void finishUpLoad() {
        // Hiding the progress layout allows image picking in onClick and publishing in checkInput
        // again.
        mLoadingLayout.setVisibility(View.GONE);
        if (mSelectPath != null) {
            mSelectPath.clear();
        }
        //删除中间草稿图片
        deleteTempFile();
    }

    private void openFaceLayout() {
        // Toggles the panel. A visible panel becomes INVISIBLE and the keyboard is forced up;
        // otherwise the panel is shown and the keyboard is hidden. Both branches use ADJUST_PAN.
        // The height is the stored input_height or, failing that, 30% of the screen height: 1920
        // px gives 576.
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mFaceLayout.setVisibility(View.INVISIBLE);
            if (mImm != null) {
                mImm.showSoftInput(mContentEt, InputMethodManager.SHOW_FORCED);
            }
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if (!TextUtils.isEmpty(sp.getString("input_height", ""))) {
                mLayoutParams.height = Integer.valueOf(sp.getString("input_height", ""));
            } else {
                mLayoutParams.height = (int) (dm.heightPixels * 0.3);
            }
            mFaceLayout.setLayoutParams(mLayoutParams);

            mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        } else {


            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mFaceLayout.setVisibility(View.VISIBLE);
            if (mImm != null) {
                mImm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
            }

            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if (!TextUtils.isEmpty(sp.getString("input_height", ""))) {
                mLayoutParams.height = Integer.valueOf(sp.getString("input_height", ""));
            } else {
                mLayoutParams.height = (int) (dm.heightPixels * 0.3);
            }
            mFaceLayout.setLayoutParams(mLayoutParams);

            mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every ACTION_DOWN while the input method is active remeasures the panel as screen height
        // minus the board head's screen top, the head height and the bottom gap. For example, 1920
        // - 1000 - 120 - 0 = 800, which is stored for later when it is non-zero.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            mBoardHead.getLocationOnScreen(location);
            int setHeight = location[1];
            if (mImm.isActive()) {
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
                int height = dm.heightPixels - setHeight - mBoardHead.getHeight() - mBottomMenuHeight;
                if (height != 0) {
                    sp.edit().putString("input_height", String.valueOf(height)).apply();
                }
                mLayoutParams.height = height;
                mFaceLayout.setLayoutParams(mLayoutParams);
            }

            return super.dispatchTouchEvent(ev);
        }
        // Other actions skip super.dispatchTouchEvent: they go to the window and, if it does not
        // consume them, to onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * 清除草稿中缓存的图片
     */
    private void clearDiscCache() {
        // Deletes each recorded file under b.a().getPath() and blanks the stored list.
        if (mDraftImageList != null && mDraftImageList.size() != 0) {
            for (int i = 0; i < mDraftImageList.size(); ++i) {
                File file = new File(b.a().getPath(),
                        mDraftImageList.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        BaseApp.mStateSp.edit().putString(DRAFT_IMAGE_LIST, "").apply();
    }

    /**
     * 删除临时图片文件
     */
    private void deleteTempFile() {
        File file = new File(b.a().getPath() + File.separator + TEMP_FILE);
        b.a(file);
    }

    //检查是否存在已编辑内容，已编辑则询问是否保存为草稿
    private void checkEditContent() {
        // Uses the raw, untrimmed text, so whitespace-only fields count as edited. If both fields
        // are empty, the draft is blanked and the screen closes without asking.
        if (TextUtils.isEmpty(mTitleEt.getText().toString()) && TextUtils.isEmpty(mContentEt.getText().toString())) {
            deleteDraft();
            myFinish();
            return;
        }

        final e confirmDialog = new e(mContext);
        confirmDialog.a(getString(R.string.not_save), getString(R.string.save));
        // sureClicked discards both the draft text and the cached images, while cancelClicked
        // saves. The screen finishes in either case.
        confirmDialog.a(getString(R.string.save_draft_note), new e.b() {
            @Override
            public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                //不保存，直接关闭
                dialog.cancel();
                deleteDraft();
                clearDiscCache();
                myFinish();
            }
        }, new e.a_2() {
            @Override
            public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();//保存
                saveDraft();
                myFinish();
            }
        });
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Called from the timer and from the save choice. The title is trimmed but the content is
        // stored as is. The image list is written only when it is non-empty, so an empty list
        // never overwrites a stored one.
        if (OPEN_FOR_ANSWER.equals(mOpenType)) {
            //保存回答草稿
            String content = mContentEt.getText().toString();
            BaseApp.mStateSp.edit().putString(DRAFT_ANSWER_CONTENT, content).apply();
        } else {
            //保存草稿箱
            String title = mTitleEt.getText().toString().trim();
            BaseApp.mStateSp.edit().putString(DRAFT_TITLE, title).apply();
            String content = mContentEt.getText().toString();
            BaseApp.mStateSp.edit().putString(DRAFT_CONTENT, content).apply();
        }
        //保存所有已上传的图片路径
        if (mDraftImageList != null && mDraftImageList.size() != 0) {
            BaseApp.mStateSp.edit().putString(DRAFT_IMAGE_LIST, JSON.toJSONString(mDraftImageList)).apply();
        }
    }

    /**
     * 清除草稿
     */
    private void deleteDraft() {
        // Blanks only the text keys of the current mode, so a post screen leaves an answer draft
        // untouched and the other way round. Images are left to clearDiscCache.
        if (OPEN_FOR_ANSWER.equals(mOpenType)) {
            BaseApp.mStateSp.edit().putString(DRAFT_ANSWER_CONTENT, "").apply();
        } else {
            BaseApp.mStateSp.edit().putString(DRAFT_TITLE, "").apply();
            BaseApp.mStateSp.edit().putString(DRAFT_CONTENT, "").apply();
        }
    }

    private void cancelAutoSaveTimer() {
        // Nulling the field turns the repeat calls from publishSuccess and onDestroy into no-ops.
        if (mSaveTimer != null) {
            mSaveTimer.cancel();
            mSaveTimer = null;
        }
    }

    private void myFinish() {
        // cancel(true) stops any running upload task. mDestroyed is set before finish so that a
        // late summary is suppressed, and the screen closes with a fade.
        if (mUploadTask != null) {
            mUploadTask.cancel(true);
        }
        //去除中间图片
        deleteTempFile();
        mDestroyed = true;
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the save-or-discard check instead of finishing directly.
        checkEditContent();
    }

    @Override
    protected void onDestroy() {
        // Stops the auto-save timer so saveDraft is not called after the screen is gone.
        cancelAutoSaveTimer();
        if (mContentEt != null) {
            mContentEt.clearComposingText();
        }
        System.gc();
        super.onDestroy();
    }
}
