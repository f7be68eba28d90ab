/*
 * Hosts the editor for writing a post, a discussion or an answer: a title, a rich-text content
 * field with an emoji panel, inserted places or users, and images that are uploaded one at a time
 * and inserted into the content as image spans. Publishing runs checkInput, then
 * ifOpenSelectCover, an optional cover picker and showPublishSureDialog, and ends in publishPost
 * or publishAnswer; a share dialog then decides whether to share or close. The draft title,
 * content and cached image names live in BaseApp.mStateSp. They are restored once on open,
 * rewritten every ten seconds by a timer, and cleared on publish or discard. mOpenType, read from
 * the OPEN_FOR extra, selects the hints, hidden fields, draft keys, endpoint and success events.
 */
package com.lanrivex.qingyi.activity.editPage.post;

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
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.adapter.base.FaceGridAdapter;
import com.lanrivex.qingyi.bean.post.PostPublishData;
import com.lanrivex.qingyi.fragment.first.FirstCommonFragment;
import com.lanrivex.qingyi.listener.ImageLoadingAdapter;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.link.editor.MaxLengthWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.UnstructedImageUploadTask;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageLoaderManager;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.widget.KeyboardLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.upyun.library.listener.UpProgressListener;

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
 * onClick also handles common_ab_rightIcon and common_ab_back, which setListener does not
 * register, besides the ids registered there.
 */
public class WritePostActivity extends BaseWithAbActivity implements View.OnClickListener{
    /**
     * 标题长度限制
     */
    public static final int TITLE_LIMIT = 80;
    /**
     * 正文限制
     */
    public static final int CONTENT_LIMIT = 6000;

    /**
     * Draft keys in BaseApp.mStateSp for posts. Answers use DRAFT_ANSWER_CONTENT instead, so a
     * post draft and an answer draft are stored under separate keys.
     */
    public static final String DRAFT_TITLE = "postTitle";
    public static final String DRAFT_CONTENT = "postContent";
    /**
     * Stores a JSON array of cache file names for images uploaded while editing. initData restores
     * it and clearDiscCache deletes the files it lists.
     */
    public static final String DRAFT_IMAGE_LIST = "draftImageList";

    /**
     * Once the content already holds this many uploaded images, checkImageNum asks before opening
     * the picker again.
     */
    public static final int EDIT_IMAGE_NUM = 35;
    /**
     * Maximum number of images passed to the picker for one selection.
     */
    public static final int UPLOAD_IMAGE_NUM = 9;

    /**
     * 摘要长度限制
     */
    public static final int SUMMARY_LIMIT = 150;
    /**
     * Trimmed and cleaned title captured by checkInput and sent by publishPost.
     */
    private String title;
    /**
     * Trimmed content captured by checkInput. The cover search, the confirm dialog and both
     * publish methods read this snapshot, not the live EditText.
     */
    private String editContent;

    //储存私有信息
    private SharedPreferences storeSp = null;

    private EditText mTitleEt;
    private EditText mContentEt;
    private ImageView mInsertFace;
    /**
     * Root layout whose keyboard-state and size callbacks drive the emoji panel handling and the
     * measurement of mBottomMenuHeight.
     */
    private KeyboardLayout mRootLayout;
    private GridView mFaceGridView;
    private LinearLayout mKeyBoardLayout;
    private ScrollView mScrollView;
    private CheckBox mOpenReward;

    private LinearLayout mFaceLayout;//表情布局
    private List<Integer> mFaceList;
    private LinearLayout mLoadingLayout;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingText;
    private InputMethodManager mImm;
    private RelativeLayout mBoardHead;

    /**
     * Filled in onCreate. heightPixels is the base for the fallback emoji panel height and for the
     * keyboard height measured in dispatchTouchEvent.
     */
    private DisplayMetrics dm = new DisplayMetrics();//屏幕尺寸

    /**
     * Autosave timer. It runs saveDraft on its own thread and is cancelled after publishing and in
     * onDestroy.
     */
    private Timer mSaveTimer;
    private String mOpenType;
    /**
     * Question id from the mQuestionId extra. It is set only in answer mode and is sent with the
     * answer.
     */
    private String mPid;
    /**
     * Cache file names of images saved by addImage. Because initData restores it from the draft,
     * clearDiscCache also removes files from earlier sessions.
     */
    private List<String> mDraftImageList;
    /**
     * Count of selected images already handled, whether uploaded, failed or skipped as .webp.
     * Comparing it with mImgNum detects the end of a batch.
     */
    private int mLoadImgNUm = 0;
    /**
     * Total number of files in the current picker result.
     */
    private int mImgNum;
    /**
     * Images actually inserted into the content. It rises only after insertImageSpan returns
     * without an exception.
     */
    private int mSuccessNUm = 0;
    /**
     * Selected .webp files that were skipped without uploading.
     */
    private int mWebpNum;
    /**
     * Height of the area below the root layout, measured in onSizeChange and subtracted when
     * estimating the keyboard height.
     */
    private int mBottomMenuHeight = 0;
    /**
     * Queue of local paths still to process. Index 0 is the file being uploaded, and
     * startNextUpload removes it once that file is handled.
     */
    private List<String> mSelectPath;
    /**
     * Blocks double publishing. It is set before a request and cleared on a response, a failure,
     * an expired login or a request that was not created.
     */
    private boolean mIsSending = false;
    /**
     * Set by myFinish so that upLoadSuccess stops showing summary toasts once the screen is
     * closing.
     */
    private boolean mDestroyed = false;
    /**
     * Set when the user chooses to share. onPause then finishes the activity after a one-second
     * delay.
     */
    private boolean mPublished = false;
    /**
     * True when a topic extra was given. publishPost then leaves the main page flags untouched.
     */
    private boolean mIsTopic = false;
    private UnstructedImageUploadTask mUploadTask;

    /**
     * Share title, link, summary and image, filled from the server reply or the answer extra and
     * read by the share dialog.
     */
    private String mShareTitle = "";
    private String mShareUrl = "";
    private String mShareSummary = "";
    private String mShareImage = "";
    /**
     * Cover image: the only content image, the one chosen in ChooseCoverActivity, or the image
     * extracted from the content when that screen returns an empty value.
     */
    private String postCover;
    /**
     * Answer id taken from the publish reply. It builds the share link and the detail page intent.
     */
    private String mAnswerId;
    public static final int ANSWER_CONTENT_LIMIT = 6000;
    public static final String DRAFT_ANSWER_CONTENT = "answerContent";
    /**
     * Intent extra naming the mode. Its value is compared against the four OPEN_FOR_ constants
     * with equals and in switch labels.
     */
    public static final String OPEN_FOR = "open_for";
    public static final String OPEN_FOR_ROAD_MAP = "发布攻略";
    public static final String OPEN_FOR_TRAVEL_LOG = "发布游记";
    public static final String OPEN_FOR_ANSWER = "回答";
    public static final String OPEN_FOR_DISCUSS = "随便写点";

    /**
     * Temporary file in the image cache directory. It is deleted after each upload batch and when
     * the screen finishes.
     */
    public static final String TEMP_FILE = "tempFile.jpg";

    /**
     * The base initView receives the open type first, then this class binds its own views.
     * initData must create mFaceList and load mDraftImageList before setView builds the emoji
     * adapter and restores the draft.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_post);
        // Private store used only for the measured keyboard height, under the key input_height.
        storeSp = getSharedPreferences(WritePostActivity.class.getName(), MODE_PRIVATE);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // ADJUST_RESIZE resizes the window above the keyboard. The emoji panel code switches to
        // ADJUST_PAN for a while and later restores this mode.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mOpenType = getIntent().getStringExtra(OPEN_FOR);
        initView(this,mOpenType); // 初始化View
        initView();
        initData();
        setView();
    }


    /**
     * Acts only after a share tap has set mPublished. Leaving for the sharing screen closes this
     * editor one second later through myFinish, which also cancels any running upload.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mPublished){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myFinish();
                }
            },1000);
        }
    }

    private void initView() {
        // abRightIcon comes from the base class and is restyled here as the send button.
        abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);
        mRootLayout = (KeyboardLayout) findViewById(R.id.write_rootView);
        mTitleEt = (EditText) findViewById(R.id.write_post_title);
        mContentEt = (EditText) findViewById(R.id.write_post_content);
        mScrollView= (ScrollView) findViewById(R.id.write_post_scrollview);
        mKeyBoardLayout = (LinearLayout) findViewById(R.id.write_post_keyBoard);
        mInsertFace = (ImageView) findViewById(R.id.write_post_insertFace);
        mFaceGridView = (GridView) findViewById(R.id.write_post_face_gridView);
        mLoadingText = (TextView) findViewById(R.id.up_load_text);
        mLoadingProgress = (ProgressBar) findViewById(R.id.up_load_progress);
        mLoadingLayout= (LinearLayout)findViewById(R.id.up_load_layout);
        mBoardHead = (RelativeLayout) findViewById(R.id.write_post_boardHead);
        mFaceLayout = (LinearLayout) findViewById(R.id.write_post_face_layout);
        mOpenReward = (CheckBox) findViewById(R.id.write_post_open_reward);
    }

    private void initData() {
        mFaceList = new ArrayList<>();
        mSelectPath = new ArrayList<>();
        // Builds 34 emoji resource ids by adding 0 to 33 to emotion_data00, which relies on those
        // ids being consecutive. Grid position 33 is handled as delete in setListener.
        for (int i = 0; i < 34; i++) {
            mFaceList.add(R.mipmap.emotion_data00 + i);  //添加表情图片
        }
        // The first save runs 10 s after opening and then every 10 s until cancelAutoSaveTimer.
        // saveDraft therefore runs on the timer thread.
        mSaveTimer = new Timer();
        mSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveDraft();
            }
        }, 10000, 10000);

        if(OPEN_FOR_ANSWER.equals(mOpenType)){
            mPid = getIntent().getStringExtra("mQuestionId");
        }
        mDraftImageList = new ArrayList<>();
        // An empty string means no images were recorded. Otherwise the stored JSON array replaces
        // the empty list created just above.
        String json = BaseApp.mStateSp.getString(DRAFT_IMAGE_LIST,"");
        if(!TextUtils.isEmpty(json)){
            mDraftImageList = JSON.parseArray(json,String.class);
        }
    }

    //设置默认view
    private void setView()
    {
        //使用上次的键盘高度
        if(!TextUtils.isEmpty(storeSp.getString("input_height","")))
        {
            // Gives the emoji panel the last measured keyboard height, which dispatchTouchEvent
            // stored as a decimal string.
            LinearLayout.LayoutParams faceLayoutParmas= (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            faceLayoutParmas.height = Integer.valueOf(storeSp.getString("input_height",""));
            mFaceLayout.setLayoutParams(faceLayoutParmas);
        }

        // mOpenType must be non-null here, since switching on a null String throws
        // NullPointerException. Discussion and answer modes hide the reward row, and answer mode
        // also hides the title row.
        switch (mOpenType){
            case OPEN_FOR_DISCUSS:
                mTitleEt.setHint("标题，可选");
                findViewById(R.id.write_post_reward).setVisibility(View.GONE);
                mContentEt.setFocusable(true);
                mContentEt.setFocusableInTouchMode(true);
                mContentEt.requestFocus();
            break;
            case OPEN_FOR_ROAD_MAP:
                mContentEt.setHint(R.string.road_map_hint);
            break;
            case OPEN_FOR_TRAVEL_LOG:
                mContentEt.setHint(R.string.travel_log_hint);
            break;
            case OPEN_FOR_ANSWER:
                mContentEt.setHint(R.string.write_answer_hint);
                findViewById(R.id.write_post_reward).setVisibility(View.GONE);
                findViewById(R.id.write_post_titleLayout).setVisibility(View.GONE);
            break;
        }
        mFaceGridView.setAdapter(new FaceGridAdapter(mFaceList, mContext));
        setListener();
        // getDraft runs after setListener, so restored text already passes through the length
        // watchers. setTopic then works on the restored content.
        getDraft();
        setTopic();
    }

    /**
     * 设置topic话题
     */
    private void setTopic(){
        // With topic t, the content gets #t# appended and the cursor moves to the end. If the
        // restored draft already contains #t#, nothing is added, though mIsTopic is still set.
        String topic = getIntent().getStringExtra("topic");
        if(TextUtils.isEmpty(topic)){
            return;
        }else{
            mIsTopic = true;
            topic = "#"+topic+"#";
        }
        if(!mContentEt.getText().toString().contains(topic)){
            mContentEt.append(topic);
            Editable e = mContentEt.getText();
            mContentEt.setSelection(e.length());
        }
    }


    /** 获取草稿内容*/
    private void getDraft(){
        // Restores the draft for the current mode and then clears the stored copy at once. It only
        // comes back when autosave or the save choice writes it again.
        if(OPEN_FOR_ANSWER.equals(mOpenType)){
            String postContent = BaseApp.mStateSp.getString(DRAFT_ANSWER_CONTENT,"");
            mContentEt.setText(postContent);
        }else{
            String postTitle = BaseApp.mStateSp.getString(DRAFT_TITLE,"");
            if(!TextUtils.isEmpty(postTitle)){
                mTitleEt.setText(postTitle);
                // Puts the cursor after the restored title.
                Editable e = mTitleEt.getText();
                mTitleEt.setSelection(e.length());
            }
            String postContent = BaseApp.mStateSp.getString(DRAFT_CONTENT,"");
            mContentEt.setText(postContent);
        }
        deleteDraft();
    }

    /**
     * 设置点击事件
     */
    private void setListener(){
        findViewById(R.id.write_rootView).setOnClickListener(this);
        findViewById(R.id.write_post_insertImg).setOnClickListener(this);
        findViewById(R.id.write_post_insertScenic).setOnClickListener(this);
        findViewById(R.id.write_post_insertUser).setOnClickListener(this);
        findViewById(R.id.write_post_reward).setOnClickListener(this);
        mInsertFace.setOnClickListener(this);
        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 33 is the delete entry: a synthetic DEL key press on the content
                // removes what sits before the cursor. Every other position inserts an emoji
                // through FaceTextHelper.
                if(position == 33){
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
                    mContentEt.onKeyDown(KeyEvent.KEYCODE_DEL,keyEvent);
                }else{
                    FaceTextHelper.insertFace(position,mContentEt);
                }
            }
        });

        // Hiding mKeyBoardLayout while the title has focus keeps the emoji and insert tools, which
        // work on the content, out of the way.
        mTitleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mKeyBoardLayout.setVisibility(View.GONE);
                    mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                }
            }
        });

        // Focusing or tapping the content leaves the emoji panel and brings back the keyboard and
        // the tool row.
        mContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    hideFaceLayout();
                }
            }
        });

        mContentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFaceLayout();
            }
        });

        // The title watcher gets limit 80 and the content watcher limit 6000. checkInput repeats
        // both checks before publishing.
        mTitleEt.addTextChangedListener(new ImageTextWatcher(mTitleEt,"标题",TITLE_LIMIT));
        mContentEt.addTextChangedListener(new MaxLengthWatcher(mContentEt,"正文",CONTENT_LIMIT,true));

        mRootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                // On state -1, an emoji panel left INVISIBLE by hideFaceLayout or openFaceLayout
                // is resolved here. The window returns to ADJUST_RESIZE, and after a 100 ms pause
                // the panel becomes GONE, so its reserved space is released only then.
                if (state == -1) {
                    if(mImm != null){
                        mImm.isActive();
                    }
                    if(mFaceLayout.getVisibility() == View.INVISIBLE){
                        WritePostActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mFaceLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        mRootLayout.setSizeListener(new KeyboardLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChange() {
                // Keeps only small changes. Example: screen 1920, measured height 1700 and top 60
                // give 160. If a keyboard then shrinks the layout to 1000, the new value 860
                // differs by more than 200, so 160 is kept.
                int menuHeight = mBottomMenuHeight;
                int measureHeight;
                Rect r = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(r);
                measureHeight = r.top;
                mBottomMenuHeight = BaseApp.screenHeight - mRootLayout.getMeasuredHeight() - measureHeight;
                if (Math.abs(mBottomMenuHeight - menuHeight) > 200){//有布局改变
                    mBottomMenuHeight = menuHeight;
                }
            }
        });

    }

    /**
     * Switches from the emoji panel back to the keyboard. ADJUST_PAN plus INVISIBLE keep the
     * panel's space reserved while the keyboard is forced up; the keyboard-state listener later
     * sets it to GONE.
     */
    private void hideFaceLayout() {
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        mKeyBoardLayout.setVisibility(View.VISIBLE);
        if (mFaceLayout.getVisibility() == View.VISIBLE){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mFaceLayout.setVisibility(View.INVISIBLE);
            if (mImm != null){
                mImm.showSoftInput(mContentEt, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.write_post_reward:
                // Tapping anywhere on the reward row flips the checkbox, which publishPost sends
                // as isCommercial.
                if(mOpenReward.isChecked()){
                    mOpenReward.setChecked(false);
                }else{
                    mOpenReward.setChecked(true);
                }
                break;
            case R.id.common_ab_rightIcon:
                // A tap while a publish request is running is ignored.
                if(!mIsSending){
                    checkInput();
                }
                break;
            case R.id.write_post_insertScenic: {
                // Places and users are inserted at the content cursor, so these buttons do nothing
                // unless the content has focus. Results come back as requests 109 and 110.
                if(mContentEt.isFocused()){
                    openInsert("scenic", 109);
                }
            }
                break;
            case R.id.write_post_insertUser:
                if(mContentEt.isFocused()){
                    openInsert("user",110);
                }
                break;
            case R.id.common_ab_back:
                checkEditContent();
                break;
            case R.id.write_post_insertImg:
                // The upload bar is visible while a batch runs. A new pick would replace
                // mSelectPath in the middle of that batch, so it is refused.
                if(mLoadingLayout.getVisibility() == View.VISIBLE){
                    ToastUtil.getInstance().show("图片正在上传，请耐心等待！");
                }else{
                    checkImageNum();
                }
                break;
            case R.id.write_post_insertFace:
                openFaceLayout();
                break;
        }
    }

    private void checkInput(){
        title = mTitleEt.getText().toString().trim();
        // cleanTitle runs on the trimmed title before the empty and length checks, so the limit
        // applies to the cleaned text.
        title = StringUtils.cleanTitle(title);
        editContent = mContentEt.getText().toString().trim();
        // A title is required in every mode except discussion and answer.
        if(TextUtils.isEmpty(title) && (!OPEN_FOR_DISCUSS.equals(mOpenType)&&(!OPEN_FOR_ANSWER.equals(mOpenType)))){
            ToastUtil.getInstance().show("请输入标题");
            mScrollView.scrollTo(0,0);
            mTitleEt.setFocusable(true);
            mTitleEt.setFocusableInTouchMode(true);
            mTitleEt.requestFocus();
        }else if(title.length() > TITLE_LIMIT){
            ToastUtil.getInstance().show("标题不能多于"+TITLE_LIMIT+"个字");
        }else if(TextUtils.isEmpty(editContent)){
            if (OPEN_FOR_ANSWER.equals(mOpenType)){
                ToastUtil.getInstance().show("请输入你的回答");
            }else{
                ToastUtil.getInstance().show("请输入正文");
            }
        }else{
            // Length is measured on FaceTextHelper.stripImagesToText of the content, not on the
            // raw HTML, against 6000 for answers and 6000 for other modes.
            if(OPEN_FOR_ANSWER.equals(mOpenType) && FaceTextHelper.stripImagesToText(editContent).length() > ANSWER_CONTENT_LIMIT){
                ToastUtil.getInstance().show("答案内容不能多于"+ANSWER_CONTENT_LIMIT+"个字");
                return;
            }

            if(!OPEN_FOR_ANSWER.equals(mOpenType) && FaceTextHelper.stripImagesToText(editContent).length() > CONTENT_LIMIT){
                ToastUtil.getInstance().show("正文内容不能多于"+CONTENT_LIMIT+"个字");
                return;
            }
            //图片发送中，不允许发布
            if(mLoadingLayout.getVisibility() == View.VISIBLE){
                // Publishing waits for uploads. While the loading layout is visible, only a
                // one-button information dialog is shown, and both callbacks just close it.
                AttentionDialog dialog = new AttentionDialog(mContext);
                dialog.setButtonTexts(getString(R.string.i_know),"");
                dialog.configureSingleButton();
                dialog.showWithCallbacks("当前正在上传图片，请等待。", new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                        alertDialog.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                        alertDialog.cancel();
                    }
                });
            }else{
                ifOpenSelectCover();
            }
        }
    }

    /**
     * 检查发的帖子是否有图片封面，如果没有，搜索
     */
    private void ifOpenSelectCover(){
        // Each match ends at the opening quote of src plus its value. Example: <img alt=""
        // src="a.jpg" yields "a.jpg", since the prefix is 17 characters long and the trailing
        // quote is dropped by length-1.
        Pattern pattern = Pattern.compile("(<img alt=\"\" src=\"[^\"]*\")");//通过正则匹配提取图片
        Matcher matcher;
        matcher= pattern.matcher(editContent);
        ArrayList<String> allImagesList=new ArrayList<>();
        while (matcher.find()) {
            //<img alt="" src="
            String src = matcher.group().substring(17,matcher.group().length()-1);
            // Emoji images come from this static path and are never cover candidates.
            if(!src.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {//去掉表情图片
                allImagesList.add(src);
            }
        }
        //如果不止一张图片，启动选择界面
        if (allImagesList.size()>1){
            // With two or more images the user picks a cover. The pick returns as request 127 and
            // continues in showPublishSureDialog(false).
            Intent intent=new Intent(this,ChooseCoverActivity.class);
            intent.putStringArrayListExtra("allImages",allImagesList);
            startActivityForResult(intent,127);
        }else {

            // With exactly one image, that image becomes the cover. With none, postCover keeps
            // whatever value it already had.
            if (allImagesList.size()!=0){
                postCover=allImagesList.get(0);
            }
            showPublishSureDialog(true);
        }
    }

    /**
     * 点击发布时对话框提示
     * @param myCover  true 封面是本页自己选的， false 封面是选择封面页返回的
     */
    private void showPublishSureDialog(boolean myCover) {
        // On this path a confirm dialog appears only when the content has uploaded-image markup or
        // more than 250 text characters. For example, 100 characters without images publish at
        // once.
        if(myCover){
            if ((editContent.contains("<img alt=\"\" src=\"")&&editContent.contains("\" title=\"\"/>"))
                    || FaceTextHelper.stripImagesToText(editContent).length()>250) {
                AttentionDialog dialog2 = new AttentionDialog(mContext);
                dialog2.setButtonTexts("马上发布", "再修改下");
                dialog2.showWithCallbacks("此文即将发布。", new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                        alertDialog.cancel();
                        // The mIsSending check inside the callback stops a second dialog or tap
                        // from sending again.
                        if(!mIsSending){
                            mIsSending = true;
                            LoadingDialog.getInstance().show(mContext, "正在发布...", false);
                            if (OPEN_FOR_ANSWER.equals(mOpenType)){
                                publishAnswer();
                            }else{
                                publishPost();
                            }
                        }
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                        alertDialog.cancel();
                    }
                });
            }else if(!mIsSending){
                mIsSending = true;
                LoadingDialog.getInstance().show(mContext, "正在发布...", false);
                if (OPEN_FOR_ANSWER.equals(mOpenType)){
                    publishAnswer();
                }else{
                    publishPost();
                }
            }
        }else {
            if (!mIsSending){
                mIsSending = true;
                LoadingDialog.getInstance().show(mContext, "正在发布...", false);
                if (OPEN_FOR_ANSWER.equals(mOpenType)){
                    publishAnswer();
                }else{
                    publishPost();
                }
            }
        }
    }

    /**
     * 打开选择插入景点activity
     */
    private void openInsert(String openFor, int requestCode) {
        // Resets the emoji button icon and hides the panel before opening the chooser, whose
        // result is inserted in onActivityResult.
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        if(mFaceLayout.getVisibility() == View.VISIBLE){
            mFaceLayout.setVisibility(View.INVISIBLE);
        }
        Intent intent = new Intent(mContext,ChooseInsertActivity.class);
        intent.putExtra("openFor",openFor);
        startActivityForResult(intent,requestCode);
    }

    /**
     * 如果插入图片过多，考虑提醒一下
     */
    private void checkImageNum(){
        String content = mContentEt.getText().toString().trim();
        // Counts only tags that contain both the uploaded-image prefix and the closing title
        // attribute. Emoji tags and other img markup are not counted.
        Pattern pattern = Pattern.compile("(<img[^>]*>)");//通过正则匹配提取图片
        Matcher matcher = pattern.matcher(content);
        int imageNum = 0;
        while (matcher.find()) {
            String src = matcher.group();
            if(!src.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")){//去掉表情图片
                if(src.contains("<img alt=\"\" src=\"") && src.contains("\" title=\"\"/>")){
                    imageNum++;
                }
            }
        }
        // At 35 or more such images a dialog appears, and only its left callback opens the picker.
        // Below 35 the picker opens directly. Either way the selection returns as request 124.
        if(imageNum >= EDIT_IMAGE_NUM){
            AttentionDialog dialog = new AttentionDialog(mContext);
            dialog.setButtonTexts("不再上传","继续上传");
            dialog.showWithCallbacks(getString(R.string.upload_image_note), new AttentionDialog.RightClickListener() {
                @Override
                public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                    alertDialog.cancel();
                }
            }, new AttentionDialog.LeftClickListener() {
                @Override
                public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                    AppUtil.openImagePicker(124,WritePostActivity.this,true,UPLOAD_IMAGE_NUM);
                    alertDialog.cancel();
                }
            });
        }else{
            AppUtil.openImagePicker(124,WritePostActivity.this,true,UPLOAD_IMAGE_NUM);
        }
    }

    /**
     * 上传文章到服务器
     */
    private void publishPost(){
        String mPContent = LinkCheckUtil.formatLinks(StringUtils.formatHtmlContent(editContent));
        // postCover is overwritten with its postcover-styled form, and postCover3 applies
        // postthumb on top of that already styled value.
        postCover = ImageUtils.appendImageStyle(postCover, "postcover");
        String postCover3 = ImageUtils.appendImageStyle(postCover, "postthumb");
        //摘要
        String summary = LinkCheckUtil.formatLinks(FaceTextHelper.getSummary(editContent));
        if(!TextUtils.isEmpty(summary)){//去掉首尾空格
            summary = summary.trim();
        }
        // The three post modes map to 4, 2 or 3. Any other mode leaves openFor null.
        String openFor = null;
        switch (mOpenType){
            case OPEN_FOR_DISCUSS:
                openFor = "4";
                break;
            case OPEN_FOR_TRAVEL_LOG:
                openFor = "2";
                break;
            case OPEN_FOR_ROAD_MAP:
                openFor = "3";
                break;
        }
        String isCommercial = mOpenReward.isChecked()?"1":"0";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-notes.example/post/add",
                HttpParams.buildPostPublishParams(mPContent, openFor, title, summary, isCommercial, postCover, postCover3),
                new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                LoadingDialog.getInstance().dismiss(mContext);
                // A login-expired reply is handled by LoginExpiredChecker and ends here with the
                // sending flag cleared.
                if (LoginExpiredChecker.handleLoginExpired(msg))
                {
                    mIsSending = false;
                    return;
                }
                try{
                    JSONObject jsonObject = new JSONObject(msg);
                    // On status 1, other screens are notified through an EventBus string event
                    // named for the mode. Any other status shows the server's message.
                    if(jsonObject.getInt("status") == 1){
                        switch (mOpenType){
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
                        // Unless the post was written under a topic, two static flags read
                        // elsewhere are raised for the main screen.
                        if(!mIsTopic){
                            MainActivity.openFirstPage = true;
                            FirstCommonFragment.mScrollHead = true;
                        }
                        publishSuccess();
                        // Discussions close at once. Other modes open the share dialog; its
                        // parsing exceptions land in the catch below and show an error toast.
                        if(OPEN_FOR_DISCUSS.equals(mOpenType)){
                            ToastUtil.getInstance().show("发布文章成功");
                            myFinish();
                        }else{
                            showShareDialog(jsonObject);
                        }
                    }else{
                        ToastUtil.getInstance().showMessage(jsonObject);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
                mIsSending = false;
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
                mIsSending = false;
                LoadingDialog.getInstance().dismiss(mContext);
            }
        }));
        // When wrap returns null, the sending flag and the loading dialog are reset at once so
        // that publishing can be tried again.
        if(httpCanceler == null){
            mIsSending = false;
            LoadingDialog.getInstance().dismiss(mContext);
        }
    }


    /**
     * 发布回答到服务器
     */
    private void publishAnswer(){
        String mPContent = LinkCheckUtil.formatLinks(StringUtils.formatHtmlContent(editContent));
        // The summary and cover are kept in the share fields, because showShareDialog reads only
        // answer_id from an answer reply. The cover has its style suffix removed before sending.
        mShareSummary = LinkCheckUtil.formatLinks(FaceTextHelper.getSummary(editContent));
        mShareImage = ImageUtils.stripImageStyle(postCover);
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-notes.example/qa/answerAdd",
                HttpParams.buildQuestionParams(mPid, mPContent, mShareSummary,
                        mShareImage),
                new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                LoadingDialog.getInstance().dismiss(mContext);
                if (LoginExpiredChecker.handleLoginExpired(msg))
                {
                    mIsSending = false;
                    return;
                }
                try{
                    JSONObject jsonObject = new JSONObject(msg);
                    if(jsonObject.getInt("status") == 1){
                        ToastUtil.getInstance().show("回答成功");
                        EventBus.getDefault().post("publishAnswer");
                        publishSuccess();
                        showShareDialog(jsonObject);
                    }else{
                        ToastUtil.getInstance().showMessage(jsonObject);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
                mIsSending = false;
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
                mIsSending = false;
                LoadingDialog.getInstance().dismiss(mContext);
            }
        }));
        if(httpCanceler == null){
            mIsSending = false;
            LoadingDialog.getInstance().dismiss(mContext);
        }
    }

    /** 发布成功*/
    private void publishSuccess(){
        // Autosave is stopped first so the timer cannot write the published text back after
        // deleteDraft has cleared it.
        cancelAutoSaveTimer();
        clearDiscCache();
        deleteDraft();
    }

    /**
     * 分享和成功弹窗
     * @param jsonObject
     */
    private void showShareDialog(JSONObject jsonObject) throws Exception{
        if(OPEN_FOR_ANSWER.equals(mOpenType)){
            // Answer replies carry data as a JSON string holding answer_id. Post replies carry
            // data as an array whose first element is parsed into PostPublishData.
            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
            mAnswerId = dataObj.getString("answer_id");
            setAnswerShare();
        }else{
            PostPublishData postPublishData = com.alibaba.fastjson.JSONObject.parseObject(
                    jsonObject.getJSONArray("data").getJSONObject(0).toString(),
                    PostPublishData.class);
            setPostShare(postPublishData);
        }
        // An empty title, such as a post with no title or a missing answerShareName extra, falls
        // back to the cleaned summary.
        if(TextUtils.isEmpty(mShareTitle)){
            mShareTitle = mShareSummary;
        }
        AttentionDialog dialog = new AttentionDialog(mContext,false);
        dialog.showImage();
        dialog.setButtonTexts(getString(R.string.zeal_share), getString(R.string.cruel_refuse));
        dialog.showWithTitle(getString(R.string.publish_success), "分享到朋友圈，让好友们来看看", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                alertDialog.cancel();
                // mPublished makes onPause close the editor once the share screen takes over.
                mPublished = true;
                // If isWXAppInstalled is false, a toast is shown and the editor closes. Otherwise
                // the image gets the postcover style, and in answer mode the share callback opens
                // the answer detail page.
                if(BaseApp.mWeChatPay.isWXAppInstalled()){
                    mShareImage = ImageUtils.appendImageStyle(mShareImage, "postcover");
                    ShareUtils.shareToWeChatCircle(WritePostActivity.this,mShareTitle,mShareUrl,mShareImage, new ShareUtils.ShareCallback() {
                        @Override
                        public void openAndActioned() {
                            if(OPEN_FOR_ANSWER.equals(mOpenType)){
                                openAnswer();
                            }
                        }
                    });
                }else{
                    ToastUtil.getInstance().show(getString(R.string.wechat_not_install),true);
                    myFinish();
                }
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                alertDialog.cancel();
                // openAnswer does nothing outside answer mode, so posts simply close here.
                openAnswer();
                myFinish();
            }
        });
    }

    /** 打开发布的答案*/
    private void openAnswer(){
        if (OPEN_FOR_ANSWER.equals(mOpenType)) {
            // The answer page opens only while MainActivity.sContext is non-null.
            if(MainActivity.sContext != null){
                Intent intent = new Intent(MainActivity.sContext,AnswerDetailActivity.class);
                intent.putExtra("answerId",mAnswerId);
                startActivity(intent);
            }
        }
    }

    /** 设置回答分享内容*/
    private void setAnswerShare(){
        mShareTitle = getIntent().getStringExtra("answerShareName");
        // The share link is formed from the answer id returned by the server. The summary comes
        // from publishAnswer.
        mShareUrl = "http://www.travel-notes.example/answer/"+mAnswerId;
        modifyShareSummary();
    }

    /** 设置发布帖子分享内容*/
    private void setPostShare(PostPublishData postPublishData){
        mShareTitle = postPublishData.getPTitle();
        // Post share data comes entirely from the server reply, overriding the summary and image
        // computed before sending.
        mShareUrl = "http://www.travel-notes.example/post/"+postPublishData.getPId();
        mShareSummary = postPublishData.getSummary();
        mShareImage = postPublishData.getPostcover();
        modifyShareSummary();
    }

    /**
     * 处理摘要
     */
    private void modifyShareSummary(){
        // Newlines become spaces and runs of spaces collapse to one. For example "a\n\n b" becomes
        // "a   b" and then "a b". Image markup is then reduced to text.
        mShareSummary = mShareSummary.replaceAll("\\n"," ");
        while (mShareSummary.contains("  ")){
            mShareSummary = mShareSummary.replaceAll("  "," ");
        }
        mShareSummary = FaceTextHelper.stripImagesToText(mShareSummary);
        // The summary is cut to at most 100 characters. For example, 130 characters keep indices 0
        // to 99.
        if(mShareSummary.length() > 100){
            mShareSummary = mShareSummary.substring(0,100);
        }
    }

    /**
     * onActivityResult 用于图片选择、封面选择和插入内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, are ignored for every request code.
        if(resultCode == RESULT_OK && data != null){
            switch (requestCode){
                case 124:
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if(mSelectPath != null && mSelectPath.size() != 0){
                        // mImgNum counts every selected file, including .webp ones. Skipped files
                        // therefore also advance mLoadImgNUm, so the two counts stay comparable.
                        mImgNum = mSelectPath.size();
                        initNum();
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        // Leading .webp files are skipped before the first upload. For example,
                        // picks [a.webp, b.jpg] give mLoadImgNUm 1 and mWebpNum 1, then b.jpg
                        // uploads. If every pick is .webp, upLoadSuccess reports straight away.
                        while (mSelectPath.size() != 0 && ImageUtils.isWebpFile(mSelectPath.get(0),".webp")){
                            mLoadImgNUm++;
                            mSelectPath.remove(0);
                            mWebpNum++;
                        }
                        mLoadingText.setText("已上传"+mLoadImgNUm+"张，待上传"+(mImgNum-mLoadImgNUm)+"张");
                        mLoadingProgress.setProgress(0);
                        if(mSelectPath.size() != 0){
                            // A fresh task is created for each file. Completion arrives in
                            // mUploadCompleteListener and byte progress in mUploadListener.
                            mUploadTask = new UnstructedImageUploadTask(mUploadCompleteListener,mOpenType,mUploadListener);
                            mUploadTask.execute(mSelectPath.get(0));
                        }else{
                            upLoadSuccess();
                        }
                    }
                break;
                case 127: //返回了封面图
                    postCover=data.getStringExtra("coverImage");
                    // An empty result from the cover screen falls back to an image taken from the
                    // content by StringUtils.extractImageSrc.
                    if (TextUtils.isEmpty(postCover)) {
                        //如果返回空字符，使用正文中的图片
                        postCover = StringUtils.extractImageSrc(editContent);
                    }
                    showPublishSureDialog(false);
                    break;
                case 109://插入景点
                case 110: //插入用户
                    String result = data.getStringExtra("result");
                    Editable e = mContentEt.getText();
                    // Inserts at the cursor and moves the cursor past the insertion. For example,
                    // cursor 5 and an 8-character result leave the selection at 13.
                    int currentIndex = mContentEt.getSelectionStart();
                    e.insert(currentIndex,result);
                    mContentEt.setText(e);
                    mContentEt.setSelection(currentIndex + result.length());
                    break;
            }
        }
    }


    /**
     * Resets the per-batch counters. The caller sets mImgNum just before this.
     */
    private void initNum(){
        mLoadImgNUm = 0;
        mSuccessNUm = 0;
        mWebpNum = 0;
    }


    /**
     * Success with a URL goes to addImage, which advances the queue after inserting. A cancel
     * empties the queue without advancing. Any other failure advances at once and posts a toast
     * through BaseApp.handler.
     */
    private UnstructedImageUploadTask.OnUploadComplete mUploadCompleteListener = new UnstructedImageUploadTask.OnUploadComplete() {
        /**
         *
         * @param success 本次上传成功与否
         * @param url     用于存储和获取图片
         * @param cancel  上传是否被取消
         */
        @Override
        public void onComplete(boolean success, String url,boolean cancel) {
            if(success && !TextUtils.isEmpty(url)){
                addImage(url);
            }else{
                if(cancel){
                    mSelectPath.clear();
                }else{
                    startNextUpload();
                    BaseApp.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().show(R.string.image_upload_fail);
                        }
                    });
                }
            }
        }
    };

    private UpProgressListener mUploadListener = new UpProgressListener() {
        @Override
        public void onRequestProgress(long bytesWritten, long totalSize) {
            // Progress is a percentage. For example, 512 of 2048 bytes gives 512*100/2048 = 25.
            // The long product avoids int overflow on large files.
            int progress = (int) (bytesWritten*100/totalSize);
            mLoadingProgress.setProgress(progress);
        }
    };

    /**
     * Passed to decoding, rotation and span insertion. When invoked, it empties the queue so no
     * further uploads start.
     */
    private UnstructedImageUploadTask.OnOutMemoryError mOutMemory = new UnstructedImageUploadTask.OnOutMemoryError() {
        @Override
        public void onOutMemory() {
            if(mSelectPath != null)
                mSelectPath.clear();
        }
    };

    /** 添加图片到编辑器*/
    private void addImage(final String url){
        // Decodes the local file at index 0, the one just uploaded, sampled toward 800x800. A null
        // bitmap ends the whole batch through finishUpLoad.
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(new File(mSelectPath.get(0)),800, 800, mOutMemory);
        if(bitmap == null){
            finishUpLoad();
            return;
        }
        String cacheName = UnstructedImageUploadTask.getCacheName(url);
        // The rotated bitmap is saved to the cache under a name derived from the upload URL and
        // recorded for later deletion. It is then recycled, because the editor shows the copy
        // reloaded from the cache URI.
        final Bitmap b2 = ImageUtils.rotateBitmap(bitmap,mSelectPath.get(0), mOutMemory);
        ImageUtils.saveBitmap(mContext,b2, ImageUtils.getCacheDir().getPath(),cacheName,false,true);
        mDraftImageList.add(cacheName);
        if(b2 != null && !b2.isRecycled()){
            b2.recycle();
        }

        // Every load outcome calls startNextUpload. mSuccessNUm rises only when insertImageSpan
        // completes.
        ImageLoader.getInstance().loadImage(UnstructedImageUploadTask.getCacheUri(url), ImageLoaderManager.getInstance().buildHeadOptions(),
                new ImageLoadingAdapter(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(loadedImage != null){
                            try {
                                FaceTextHelper.insertImageSpan(loadedImage,mContentEt,url,mOutMemory);
                                mSuccessNUm++;
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.getInstance().show(getString(R.string.image_upload_fail));
                            }
                        }else{
                            ToastUtil.getInstance().show(getString(R.string.image_upload_fail));
                        }
                        startNextUpload();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        ToastUtil.getInstance().show(getString(R.string.image_upload_fail));
                        startNextUpload();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        ToastUtil.getInstance().show(getString(R.string.image_upload_fail));
                        startNextUpload();
                    }
                });
    }


    private void startNextUpload(){
        // Runs on the UI thread because it updates views and changes the queue. Example with three
        // picks and no .webp: each completion raises mLoadImgNUm to 1, 2, 3, and at 3 it equals
        // mImgNum, so upLoadSuccess runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadImgNUm++;
                mLoadingText.setText("已上传"+mLoadImgNUm+"张，待上传"+(mImgNum-mLoadImgNUm)+"张");
                mLoadingProgress.setProgress(0);
                // Removes the file just handled. The new head, after skipping .webp files, starts
                // the next task.
                if(mSelectPath != null && mSelectPath.size() != 0){
                    mSelectPath.remove(0);
                }
                if(mSelectPath != null && mSelectPath.size() != 0){
                    while (mSelectPath.size() != 0 && ImageUtils.isWebpFile(mSelectPath.get(0),".webp")){
                        mLoadImgNUm++;
                        mSelectPath.remove(0);
                        mWebpNum++;
                    }
                    if(mSelectPath.size() != 0){
                        mUploadTask = new UnstructedImageUploadTask(mUploadCompleteListener,mOpenType,mUploadListener);
                        mUploadTask.execute(mSelectPath.get(0));
                    }
                }
                if(mLoadImgNUm == mImgNum){
                    upLoadSuccess();
                }
                // A queue emptied by the out-of-memory callback also hides the bar and deletes the
                // temp file, even when the counts did not reach mImgNum.
                if(mSelectPath == null || mSelectPath.size() == 0){
                    finishUpLoad();
                }
            }
        });
    }

    /**
     * 图片上传完成或取消
     */
    private void upLoadSuccess(){
        // No toasts are shown after myFinish has run. Without .webp skips, a summary appears only
        // when something failed: for example, 4 handled and 3 inserted reports 3 succeeded and 1
        // failed.
        if(!mDestroyed){
            if(mWebpNum != 0){
                if(mLoadImgNUm == mSuccessNUm){
                    ToastUtil.getInstance().show(mWebpNum+"张.webp格式的图片不支持上传\n其余全部上传成功",true);
                }else{
                    ToastUtil.getInstance().show(mWebpNum+"张.webp格式的图片不支持上传\n其余上传成功"+mSuccessNUm+"张",true);
                }
            }else if(mLoadImgNUm != mSuccessNUm){
                ToastUtil.getInstance().show(mSuccessNUm+"张上传成功，"+(mLoadImgNUm-mSuccessNUm)+"张上传失败。",true);
            }
        }
        finishUpLoad();
    }

    private void finishUpLoad(){
        // Hiding the bar re-enables picking and publishing, since both check its visibility.
        mLoadingLayout.setVisibility(View.GONE);
        if(mSelectPath != null){
            mSelectPath.clear();
        }
        deleteTempFile();
    }

    /**
     * 编辑表情
     */
    private void openFaceLayout() {
        // Toggles the panel. A visible panel turns INVISIBLE and the keyboard is forced up; a
        // hidden panel becomes VISIBLE and the keyboard is hidden.
        if (mFaceLayout.getVisibility() == View.VISIBLE){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mFaceLayout.setVisibility(View.INVISIBLE);
            if (mImm != null){
                mImm.showSoftInput(mContentEt, InputMethodManager.SHOW_FORCED);
            }
            // Both branches size the panel to the stored keyboard height or, without one, to 30%
            // of the screen. For example, 1920 px gives 576 px.
            LinearLayout.LayoutParams faceLayoutParmas= (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if(!TextUtils.isEmpty(storeSp.getString("input_height","")))
                faceLayoutParmas.height = Integer.valueOf(storeSp.getString("input_height",""));
            else
                faceLayoutParmas.height = (int) (dm.heightPixels*0.3);
            mFaceLayout.setLayoutParams(faceLayoutParmas);
            mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            //隐藏键盘
            mFaceLayout.setVisibility(View.VISIBLE);
            if (mImm != null){
                mImm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
            }
            LinearLayout.LayoutParams faceLayoutParmas = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if(!TextUtils.isEmpty(storeSp.getString("input_height","")))
                faceLayoutParmas.height = Integer.valueOf(storeSp.getString("input_height",""));
            else
                faceLayoutParmas.height = (int) (dm.heightPixels*0.3);
            mFaceLayout.setLayoutParams(faceLayoutParmas);
            // The button shows the keyboard icon while the panel is open, and the emoji icon again
            // when it closes.
            mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN while the input method is active, the keyboard height is estimated
        // as the space under the board head. For example, 1920 - 1100 - 120 - 0 = 700 px. A
        // non-zero result is saved and applied to the panel.
        boolean consume = true;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                int[] location=new int[2];
                mBoardHead.getLocationOnScreen(location);
                int above=location[1];
                if(mImm.isActive()) {
                    int fh = dm.heightPixels - above - mBoardHead.getHeight() -mBottomMenuHeight;
                    if(fh != 0)
                        storeSp.edit().putString("input_height", String.valueOf(fh)).apply();
                    LinearLayout.LayoutParams faceLayoutParmas = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
                    faceLayoutParmas.height = fh;
                    mFaceLayout.setLayoutParams(faceLayoutParmas);
                }
                consume = super.dispatchTouchEvent(ev);
                return consume;
        }
        // Other actions skip Activity.dispatchTouchEvent and go straight to the window, falling
        // back to onTouchEvent when the window does not consume them.
        consume = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        return consume;
    }

    /** 清空缓存图片*/
    private void clearDiscCache(){
        // Deletes each recorded cache file that still exists and then clears the stored list. The
        // in-memory mDraftImageList is not emptied.
        if(mDraftImageList != null && mDraftImageList.size() != 0){
            for(int i = 0;i< mDraftImageList.size();i++){
                File f = new File(ImageUtils.getCacheDir().getPath(), mDraftImageList.get(i));
                if(f.exists()){
                    f.delete();
                }
            }
        }
        BaseApp.mStateSp.edit().putString(DRAFT_IMAGE_LIST,"").apply();
    }

    /** 删除临时文件*/
    private void deleteTempFile(){
        // Removes the temporary file from the image cache directory.
        File tempFile = new File(ImageUtils.getCacheDir().getPath()+ File.separator+TEMP_FILE);
        AppUtil.deleteRecursively(tempFile);
    }

    /**
     * 检查是否要保存为草稿
     */
    private void checkEditContent(){
        // If both fields are empty, the draft is cleared and the screen closes without asking.
        // Otherwise a dialog opens: the right callback discards the draft and cached images, and
        // the left callback saves and closes.
        if(TextUtils.isEmpty(mTitleEt.getText().toString()) && TextUtils.isEmpty(mContentEt.getText().toString())){
            deleteDraft();
            myFinish();
        }else{
            AttentionDialog dialog = new AttentionDialog(mContext);
            dialog.setButtonTexts(getString(R.string.not_save), getString(R.string.save));
            dialog.showWithCallbacks(getString(R.string.save_draft_note), new AttentionDialog.RightClickListener() {
                @Override
                public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                    alertDialog.cancel();
                    deleteDraft();
                    clearDiscCache();
                    myFinish();
                }
            }, new AttentionDialog.LeftClickListener() {
                @Override
                public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                    alertDialog.cancel();
                    saveDraft();
                    myFinish();
                }
            });
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft(){
        // Answers store only the content. Posts store the trimmed title and the untrimmed content.
        if(OPEN_FOR_ANSWER.equals(mOpenType)){
            String postContent = mContentEt.getText().toString();
            BaseApp.mStateSp.edit().putString(DRAFT_ANSWER_CONTENT,postContent).apply();
        }else{
            String postTitle = mTitleEt.getText().toString().trim();
            BaseApp.mStateSp.edit().putString(DRAFT_TITLE,postTitle).apply();
            String postContent = mContentEt.getText().toString();
            BaseApp.mStateSp.edit().putString(DRAFT_CONTENT,postContent).apply();
        }
        // The image list is written only when it is non-empty, so an empty list never overwrites a
        // stored one.
        if(mDraftImageList == null || mDraftImageList.size() == 0){
            return;
        }else {
            BaseApp.mStateSp.edit().putString(DRAFT_IMAGE_LIST,JSON.toJSONString(mDraftImageList)).apply();
        }
    }

    /** 移除草稿*/
    private void deleteDraft(){
        // DRAFT_IMAGE_LIST is not touched here. clearDiscCache clears that key on publish and on
        // discard.
        if(OPEN_FOR_ANSWER.equals(mOpenType)){
            BaseApp.mStateSp.edit().putString(DRAFT_ANSWER_CONTENT,"").apply();
        }else{
            BaseApp.mStateSp.edit().putString(DRAFT_TITLE,"").apply();
            BaseApp.mStateSp.edit().putString(DRAFT_CONTENT,"").apply();
        }
    }

    private void cancelAutoSaveTimer(){
        // Setting the field to null lets onDestroy call this again after publishSuccess without
        // effect.
        if(mSaveTimer != null){
            mSaveTimer.cancel();
            mSaveTimer = null;
        }
    }

    private void myFinish(){
        // Cancels a running upload with interruption, removes the temp file and sets mDestroyed
        // before finish, so late upload callbacks show no summary.
        if(mUploadTask != null){
            mUploadTask.cancel(true);
        }
        deleteTempFile();
        mDestroyed = true;
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save-or-discard prompt as the toolbar back button instead of
        // closing at once.
        checkEditContent();
    }

    @Override
    protected void onDestroy() {
        // Stops autosave so the timer does not read the fields after the screen is gone.
        cancelAutoSaveTimer();
        if (mContentEt != null){
            mContentEt.clearComposingText();
        }
        System.gc();
        super.onDestroy();
    }
}
