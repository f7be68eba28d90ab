/*
 * Runs one compose screen for four jobs: reposting a post, commenting on it, replying to a
 * comment, or editing a comment. The type extra read in initEditText picks the job, and the send
 * button later uses the same value to choose the request. The main editor's watcher resizes the
 * box, warns when the text is too long, removes a whole face code on backspace, and drops pasted
 * text that holds invalid characters. The scenic and friend buttons swap the editor for a
 * suggestion field, whose watcher searches the text typed after a ~ or @. A handler resizes the
 * editor, bottom strip and face grid, and myFinish cancels the timer made in initView before
 * finishing.
 */
package com.lanrivex.qingyi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.adapter.base.FaceGridAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 转发页面  包括评论和修改评论
 *
 */
public class TranscendActivity extends BaseWithAbActivity implements View.OnClickListener{
    public static final String POST_ID = "postId";
    /**
     * The intent extra that selects the mode stored in mType. When the extra is absent,
     * initEditText falls back to OPEN_FOR_TRANS.
     */
    public static final String OPEN_TYPE = "type";
    public static final String PARENT_COMMENT_ID = "parentCommentId";
    public static final String CID = "cid";
    public static final String USER_NAME = "userName";
    public static final String USER_COMMENT = "comment";
    public static final String ROOT_PID = "rootPid";
    /**
     * These are the values of the OPEN_TYPE extra. initEditText sets the title and action name for
     * each value, and onClick uses the same value to call modify, comment, transcend or reply. Any
     * other value leaves mActionName null and sends nothing.
     */
    public static final int OPEN_FOR_REPLY = 2;
    public static final int OPEN_FOR_COMMENT = 3;
    public static final int OPEN_FOR_MODIFY = 4;
    public static final int OPEN_FOR_TRANS = 1;
    EditText mEditText;
    private EditText mSugEditText;
    ListView mInputSugList;
    LinearLayout mSugLayout;
    ScrollView mEditLayout;
    private String mPostId;
    /**
     * Text prefilled for repost and modify; it is null for reply and comment. showIfClose closes
     * without asking when the trimmed editor text equals it.
     */
    private String mOldContent;
    private String mRootPid;


    EditSuggestionData mSugData ;
    List<String > mSearchListData = new ArrayList<String>();
    ArrayAdapter<String> mListAdapter;
    /**
     * These two flags are always assigned as a pair, so at most one is true. They say whether the
     * text after mEditStart in the suggestion field is a scenic search or a user search.
     */
    boolean mAddScenicFlag = false;
    boolean mAddFriendsFlag = false;
    /**
     * Index in mSugEditText where the current search key starts, just after the ~ or @.
     */
    private int mEditStart;
    /**
     * Sent as the type parameter of the suggestion query: "2" when searching users, otherwise "1".
     */
    public static final String INPUT_TYPE_SCENIC = "1";
    public static final String INPUT_TYPE_FRIENDS = "2";
    private int mType;
    private Timer mTimer;
    private InputMethodManager  mImm ;
    private CheckBox mTranscendToFirst;
    String mActionName;
    private String mParentCommentId;
    private String mCid;
    /**
     * SharedPreferences key under which showIfClose saves unsent reply or comment text.
     */
    public static final String DRAFT = "draft";
    /**
     * 最小行数10行
     */
    private int mMinLine = 10;
    /**
     * Length is counted after FaceTextHelper replaces face images with markers. initEditText
     * raises the limit to 6000 for reposts.
     */
    private int mInputLimit = 600;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transpond);
        // initView must run first, because initEditText configures the views it looks up.
        initView();
        initEditText();
    }
    private void initView() {
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInsertFace = (ImageView) findViewById(R.id.transcend_insertFace);
        mEditText = (EditText) findViewById(R.id.transcend_edit);
        mInputSugList = (ListView) findViewById(R.id.transcend_sug_listView);
        mSugLayout = (LinearLayout) findViewById(R.id.transcend_sug);
        mEditLayout = (ScrollView) findViewById(R.id.transcend_container);
        mSugEditText = (EditText) findViewById(R.id.transcend_sug_edit);
        mKeyBoardLayout = (RelativeLayout) findViewById(R.id.transcend_keyBoard);
        mTranscendToFirst = (CheckBox) findViewById(R.id.transPond_rePostToFirst);
        mFaceGridView = (GridView) findViewById(R.id.transcend_faceLayout);
        findViewById(R.id.transcend_insertScenic).setOnClickListener(this);
        findViewById(R.id.transcend_friend).setOnClickListener(this);
        findViewById(R.id.transcend_container).setOnClickListener(this);
        findViewById(R.id.transPond_rePost_layout).setOnClickListener(this);
        findViewById(R.id.transcend_background).setOnClickListener(this);
        mInsertFace.setOnClickListener(this);
        // The task first runs 400 ms after scheduling and then every 100 ms until myFinish cancels
        // the timer.
        TranscendActivityClosure2 task = new TranscendActivityClosure2(this);
        mTimer = new Timer();
        mTimer.schedule(task, 400, 100);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only what == 1 is handled. arg1 chooses between the open and closed layouts, and
            // arg2 is subtracted from the editor height in the open layout.
            if (message.what == 1) {
                // While the suggestion layout is showing, the bottom strip is hidden whatever arg1
                // holds.
                if (mSugLayout.getVisibility() == View.VISIBLE) {
                    mKeyBoardLayout.setVisibility(View.GONE);
                } else {
                    mKeyBoardLayout.setVisibility(View.VISIBLE);
                    // A nonzero arg1 gives the strip its 50 dp height. Otherwise the strip grows
                    // by mBoardHeight only while the face grid is visible, and it keeps its
                    // earlier params if the grid is hidden.
                    if (message.arg1 != 0) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(mContext,50));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mKeyBoardLayout.setLayoutParams(lp);
                    } else {
                        if (mFaceGridView.getVisibility() == View.VISIBLE) {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(mContext,50) + mBoardHeight);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mKeyBoardLayout.setLayoutParams(lp);
                        }
                    }
                }
                RelativeLayout.LayoutParams layoutParams;
                if(message.arg1 != 0 || mFaceGridView.getVisibility() ==View.VISIBLE ) {
                    //键盘或表情窗口打开时，限定mEditLayout的高度
                     layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            mWindowHeight - mBoardHeight - mOtherHeight - message.arg2);
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.transcend_keyBoard);
                }else{
                     layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }

                // In both branches the editor scroll area sits directly below the toolbar.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                mEditLayout.setLayoutParams(layoutParams);
                mEditLayout.requestLayout();
            }
        }
    };
    int mWindowHeight;
    /**
     * Toolbar height plus the 50 dp bottom strip, set in initEditText and subtracted by the
     * handler.
     */
    int mOtherHeight;
    ImageView mInsertFace;
    RelativeLayout mKeyBoardLayout;
    /**
     * Height used both for the face grid and for the strip's extra height; it is not assigned
     * anywhere in this class body.
     */
    int mBoardHeight;
    GridView mFaceGridView;
    List<Integer> mFaceList;
    private void initEditText() {
        Intent intent = getIntent();
        mPostId = intent.getStringExtra("postId");
        // The post id is read with the literal "postId", which equals POST_ID.
        mType = intent.getIntExtra(OPEN_TYPE,OPEN_FOR_TRANS);
        mEditText.addTextChangedListener(new EditTextWatcher());
        // Starts the editor at 10 line heights; EditTextWatcher keeps this as the minimum.
        mEditText.setHeight(mEditText.getLineHeight() * mMinLine);
        if(mType == OPEN_FOR_TRANS){
            mInputLimit = 6000;
            // This activity is passed as the click listener, and onClick handles the action-bar
            // ids common_ab_back and common_ab_rightIcon.
            initView(this,"转发");
            mActionName = "转发";
            mOldContent = intent.getStringExtra(USER_COMMENT);
            // Fills the editor from the old content, presumably turning face codes into images.
            // The cursor then goes to the start, so new text is typed before the quoted content.
            com.lanrivex.qingyi.utils.ChangeToFaceAndImg.getInstances().changeFaceAndImage(mOldContent,mEditText,mContext);
            mEditText.setSelection(0);
            // The repost-to-first row is hidden for repost and modify. transcend always sends
            // "true", and modify reads the hidden checkbox.
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        }else if(mType == OPEN_FOR_REPLY){
            initView(this,"回复 " + intent.getStringExtra(USER_NAME));
            mParentCommentId = intent.getStringExtra(PARENT_COMMENT_ID);
            mRootPid = intent.getStringExtra(ROOT_PID);
            mActionName = "回复";
        }else if(mType == OPEN_FOR_COMMENT){
            initView(this,"评论");
            mActionName = "评论";
            mEditText.setHint("写下你的评论");
        }else if(mType == OPEN_FOR_MODIFY){
            initView(this,"修改评论");
            mActionName = "修改评论";
            mOldContent = intent.getStringExtra(USER_COMMENT);
            com.lanrivex.qingyi.utils.ChangeToFaceAndImg.getInstances().changeFaceAndImage(mOldContent,mEditText,mContext);
            // When modifying, the cursor goes to the end of the existing comment so it can be
            // extended.
            mEditText.setSelection(mEditText.getText().length());
            mParentCommentId = intent.getStringExtra(PARENT_COMMENT_ID);
            mCid = intent.getStringExtra(CID);
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        }
        abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);
        // Full display height in pixels, used by the handler to work out the editor height.
        mWindowHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        mOtherHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + DensityUtils.dp2px(mContext, 50);

        mFaceList = new ArrayList<Integer>();
        // Builds the face list from the ids emotion_data00 + 0 through emotion_data00 + 33, in
        // order, for FaceGridAdapter.
        for(int i = 0;i <34 ; i++){
            mFaceList.add(R.mipmap.emotion_data00 + i);
        }
        FaceGridAdapter adapter = new FaceGridAdapter(mFaceList,this);
        mFaceGridView.setAdapter(adapter);
        mFaceGridView.setOnItemClickListener(new TranscendActivityClosure3(this));
        // The item clicks for faces, the editor tap and the suggestion list go to separate closure
        // classes that take this activity.
        mSugEditText.addTextChangedListener(new SugEditWatcher());
        mEditText.setOnClickListener(new TranscendActivityClosure4(this));
        mInputSugList.setOnItemClickListener(new TranscendActivityClosure5(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_ab_back:
                // In suggestion mode the back button only returns to the editor; otherwise it goes
                // through the discard check in showIfClose.
                if (mSugLayout.getVisibility() == View.VISIBLE) {
                    closeSug();}else{
                    showIfClose();
                }
                break;
            case R.id.transcend_container:
                // Tapping the editor container forces the soft keyboard open.
                mImm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                break;

            case R.id.transPond_rePost_layout:
                // The whole row toggles the checkbox, so a tap anywhere on it flips the
                // repost-to-first choice.
                if (mTranscendToFirst.isChecked()) {
                    mTranscendToFirst.setChecked(false);
                } else {
                    mTranscendToFirst.setChecked(true);
                }
                break;
            case R.id.transcend_insertScenic:
                openInsertScenic();
                // Opening a suggestion picker hides the face grid, so the face button goes back to
                // its idle icon.
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                break;
            case R.id.transcend_friend:
                openArtFriends();
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                break;
            case R.id.transcend_insertFace:
                // The face button does nothing unless the main editor has focus. It switches
                // between keyboard and face grid, and the grid gets mBoardHeight below
                // transcend_line2.
                if(mEditText.isFocused()){
                    if(mFaceGridView.getVisibility() == View.VISIBLE){
                        mImm.showSoftInput(mEditText , InputMethodManager.SHOW_FORCED);
                        mFaceGridView.setVisibility(View.GONE);
                        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                    }else{
                        mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                mBoardHeight );
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.transcend_line2);
                        mFaceGridView.setLayoutParams(layoutParams);
                        mFaceGridView.requestLayout();
                        mFaceGridView.setVisibility(View.VISIBLE);
                        mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
                    }
                }
                break;
            case R.id.common_ab_rightIcon:
                // Empty text is refused for every mode except repost, because transcend sends a
                // default text when content is empty.
                if(mEditText.getText().toString().trim().isEmpty() && mType !=OPEN_FOR_TRANS){
                    Toast.makeText(this,"内容不能为空",Toast.LENGTH_SHORT).show();
                }else if(FaceTextHelper.replaceImagesWithMarker(mEditText.getText().toString()).length() > mInputLimit){
                    //需要先去除表情代码才能准确统计字符串字数
                    ToastUtil.getInstance().show("字数超过限制了");
                } else{
                    // The text is trimmed and passed through LinkCheckUtil.formatLinks once, and
                    // the result goes to the request for the current mode.
                    String content = LinkCheckUtil.formatLinks(mEditText.getText().toString().trim());
                    if(mType == OPEN_FOR_MODIFY){
                        modify(content);
                    }else if(mType==OPEN_FOR_COMMENT){
                        comment(content);
                    }else if(mType == OPEN_FOR_TRANS){
                        transcend(content);
                    }else if(mType == OPEN_FOR_REPLY){
                        reply(content);
                    }
                }
                break;
            default:
                // Any other clicked view closes a visible face grid, or otherwise opens the
                // keyboard.
                if(mFaceGridView.getVisibility() == View.VISIBLE){
                    mFaceGridView.setVisibility(View.GONE);
                    mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                }else{
                    mImm.showSoftInput(mEditText , InputMethodManager.SHOW_FORCED);
                }
                break;

        }

    }

    private void showIfClose() {
        // Closes at once when nothing was typed or the text is unchanged from mOldContent. For
        // reply and comment mOldContent is null, so only empty text skips the dialog.
        if (mEditText.getText().toString().trim().isEmpty() ||
                mEditText.getText().toString().trim().equals(mOldContent)) {
            myFinish();
        }else{
            // The two closures receive the dialog and act on the user's choice.
            final DialogUtils dialog = new DialogUtils(mContext);
            dialog.showDialog(getString(R.string.cancel_edit), new TranscendActivityClosure6(this, dialog),
                    new TranscendActivityClosure7(this, dialog));

            if(mType == OPEN_FOR_REPLY || mType == OPEN_FOR_COMMENT ) {
                // The draft is saved when the dialog is shown, before the user chooses, and it is
                // stored untrimmed.
                BaseApp.mStateSp.edit().putString(DRAFT,mEditText.getText().toString()).commit();
            }

        }
    }

    private void openInsertScenic() {
        mEditLayout.setVisibility(View.GONE);
        mSugLayout.setVisibility(View.VISIBLE);
        mSugEditText.setText("~请输入景点~");
        mSugEditText.setFocusable(true);
        mSugEditText.setFocusableInTouchMode(true);
        mSugEditText.requestFocus();
        mAddScenicFlag = true;
        mAddFriendsFlag = false;
        // "~请输入景点~" has 7 characters, so mEditStart = 1 (just after the first ~). The selection
        // 1..6 covers the five placeholder characters, so typing replaces them and keeps the
        // closing ~.
        mEditStart = mSugEditText.getText().length() -6;
        mSugEditText.setSelection(mSugEditText.getText().length() -6, mSugEditText.getText().length() - 1);
        mImm.showSoftInput(mSugEditText,InputMethodManager.SHOW_FORCED);
        mFaceGridView.setVisibility(View.GONE);
        abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_close);
        abRightIcon.setVisibility(View.GONE);
    }

    private void openArtFriends() {
        mEditLayout.setVisibility(View.GONE);
        mSugLayout.setVisibility(View.VISIBLE);
        mSugEditText.setText("@请输入用户");
        mSugEditText.setFocusable(true);
        mSugEditText.setFocusableInTouchMode(true);
        mSugEditText.requestFocus();
        // "@请输入用户" has 6 characters, so the selection 1..6 covers everything after the @, and
        // mEditStart = 1.
        mSugEditText.setSelection(mSugEditText.getText().length() -5, mSugEditText.getText().length());
        mAddScenicFlag = false;
        mAddFriendsFlag =true;
        mEditStart = mSugEditText.getText().length() -5;
        mImm.showSoftInput(mSugEditText, InputMethodManager.SHOW_FORCED);
        mFaceGridView.setVisibility(View.GONE);
        abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_close);
        abRightIcon.setVisibility(View.GONE);
    }


    /**
     * Returns from suggestion mode to the editor and restores the back icon and the send button.
     * onBackPressed repeats the same steps.
     */
    private void closeSug() {
        mSugLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
        abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_back);
        abRightIcon.setVisibility(View.VISIBLE);
    }

    private void autoSearch(String key) {
        // The key is expected to be URL-encoded already. It is followed by size=10 and by type 2
        // for users or 1 for scenic spots, and the response goes to TranscendActivityClosure8.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, com.lanrivex.qingyi.constant.HttpUrl.EDIT_SUGGESTION +
                key + "&size=10&type=" +
                (mAddFriendsFlag ? INPUT_TYPE_FRIENDS : INPUT_TYPE_SCENIC), new TranscendActivityClosure8(this));
    }

    public void comment(String content){
        // Repost always sends "true"; the other modes send the checkbox state. The comment text is
        // passed twice and "-1" is passed as a fixed argument.
        String toFirst = mType == OPEN_FOR_TRANS ? "true" : (mTranscendToFirst.isChecked() ?"true" : "false");
        if(mType == OPEN_FOR_TRANS && TextUtils.isEmpty(content)){
            content="转发//";
        }
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,com.lanrivex.qingyi.constant.HttpUrl.RE_POST,
                ParamsUtils.getTranspondParams(content, mPostId, toFirst,"-1",content),
                new TranscendActivityClosure9(this));
    }


    private void transcend(String content){
        String url ;
        com.lidroid.xutils.http.RequestParams requestParams ;
        // Empty content makes a plain repost through POST_ADD, with "转发//" as its text and "4" as
        // a fixed argument. Otherwise the text goes to RE_POST as a comment that is also reposted.
        if(TextUtils.isEmpty(content)){
            url = com.lanrivex.qingyi.constant.HttpUrl.POST_ADD;
             requestParams = ParamsUtils.getRepostParams("转发//",mPostId,"4","转发//");
        }else{
            url = com.lanrivex.qingyi.constant.HttpUrl.RE_POST;
             requestParams = ParamsUtils.getTranspondParams(content,mPostId,"true","-1",content);
        }
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,url, requestParams,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
                        String result = responseInfo.result.toString();
                        try {
                            JSONObject o= new JSONObject(result);
                            // A status of 1 means success. Any other status is expected to carry
                            // an "other" field, whose value is a JSON string holding a desc
                            // message.
                            if(o.getInt("status") ==1){
                                ToastUtil.getInstance().show(mActionName + "成功");
                                Intent intent = new Intent();
                                // The caller's result tells a plain repost ("justTrans") from a
                                // repost with comment ("transAndCom").
                                if(TextUtils.isEmpty(content)){
                                    intent.putExtra("transType","justTrans");
                                }else{
                                    intent.putExtra("transType","transAndCom");
                                }
                                setResult(RESULT_OK,intent);
                                myFinish();
                            }else{
                                String other = o.getString("other");
                                String desc = new JSONObject(other).getString("desc");
                                ToastUtil.getInstance().show(desc,true);
                            }
                        } catch (JSONException e) {
                            ToastUtil.getInstance().showRequestError(mContext);
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.getInstance().showRequestError(mContext);
                    }
                });
    }

    /**
     * @param content
     * 回复
     */
    public void reply(String content){
        // The reply goes to the same RE_POST endpoint as a comment, but with the parent comment id
        // and root post id, and with the repost choice taken from the checkbox.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,com.lanrivex.qingyi.constant.HttpUrl.RE_POST,
                ParamsUtils.getReplyParams(content, mParentCommentId,
                        mTranscendToFirst.isChecked() ? "true" : "false",mPostId,mRootPid),
                new TranscendActivityClosure11(this));
    }


    public void modify(String content){
        // The comment id mCid is sent with an empty string in the preceding argument position.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,com.lanrivex.qingyi.constant.HttpUrl.COMMENT_MODIFY,
                ParamsUtils.getModifyParams(content, mParentCommentId,
                        mTranscendToFirst.isChecked() ? "true" : "false", mPostId,"",mCid),
                new TranscendActivityClosure12(this));
    }


    final void myFinish(){
        // The timer is cancelled and the keyboard is hidden before finish(), so the repeating task
        // stops and the keyboard closes with the screen.
        if(mTimer != null ){
            mTimer.cancel();
        }
        if(mImm != null){
            mImm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back in suggestion mode returns to the editor; otherwise the discard check decides
        // whether to leave.
        if(mSugLayout.getVisibility() == View.VISIBLE){
            mSugLayout.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.VISIBLE);
            abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_back);
            abRightIcon.setVisibility(View.VISIBLE);
        }
        else{
            showIfClose();
        }

    }

    private class SugEditWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the whole suggestion field leaves suggestion mode.
            if (s.length() == 0) {    // search string cleared
                closeSug();
            } else {
                // change is the newly inserted text. change2 is the same-length run shifted one
                // character left, so for a single typed character it is the character just before
                // it.
                String change = s.toString().substring(start, start + count);
                String change2 = null ;
                if(start>0){
                    change2 = s.toString().substring(start-1, start + count - 1);
                }
                // A character typed right after ~ or @ resets the search start to that character.
                // Example: typing "西" over the selected placeholder after "~" gives start 1 and
                // change2 "~", so mEditStart becomes 1 in scenic mode.
                if(change2!=null && change2.equals("~")){
                    mEditStart = start;
                    mAddScenicFlag = true;
                    mAddFriendsFlag =false;
                }else if(change2!=null && change2.equals("@")){
                    mEditStart = start;
                    mAddScenicFlag = false;
                    mAddFriendsFlag =true;
                }
                // Typing ~ or @ itself starts a new search just after it. A change that begins
                // before mEditStart ends search mode.
                if (change.equals("~") ) {
                    mEditStart = start + 1;
                    mAddScenicFlag = true;
                    mAddFriendsFlag =false;
                } else if(change.equals("@")){
                    mEditStart = start + 1;
                    mAddScenicFlag = false;
                    mAddFriendsFlag =true;
                }else if(mAddScenicFlag || mAddFriendsFlag){
                    if(mEditStart > start){
                        mAddScenicFlag = false;
                        mAddFriendsFlag =false;
                    }else{
                        // Example: "~西" with mEditStart 1, start 1 and count 1 gives the key "西",
                        // which is URL-encoded and searched. Each further keystroke sends a new
                        // request.
                        String key = StringUtils.urlEncode(s.toString().substring(mEditStart, start + count));
                        autoSearch(key);
                    }

                }
            }
        }



        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * mCursorPos holds the selection end before each change that is not a reset. mResetText marks
     * the text change made by the watcher itself.
     */
    private int mCursorPos;
    private boolean mResetText;
    private class EditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //文本代码变短的情况下检查当前点击退格是否在 <img src="/static/lib/ueditor/dialogs/emotion/images/qingyi 表情代码的末尾
            //文本变短只可能是删除。复制粘贴的情况下，before 小于 count
            if(before > count) {
                // Looks only at the text before the cursor for the last face-code prefix.
                String currentString = s.toString().substring(0, mEditText.getSelectionStart() );
                if(currentString.contains("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                    // The prefix starts the search only when exactly 8 characters sit between it
                    // and the cursor. If they do, the text from the prefix to the cursor is
                    // deleted as one face.
                    String lastSpell = currentString.substring(currentString.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi"), currentString.length() - 8);
                    if (lastSpell.equals("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                        mEditText.getText().delete(currentString.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi"), currentString.length());
                    }
                }
            }
            //最小10行
            if(mEditText.getLineCount() > mMinLine - 1){
                // Example: with 12 lines the box gets 13 line heights, one spare line below the
                // text. With 9 or fewer lines it stays at 10 line heights.
                mEditText.setHeight(mEditText.getLineHeight() * (mEditText.getLineCount() + 1));
            }else{
                mEditText.setHeight(mEditText.getLineHeight() * mMinLine);
            }
            //检测字符长度
            String content = FaceTextHelper.replaceImagesWithMarker(s.toString());
            // Example: with a limit of 600 and 650 counted characters, the toast reports 50
            // characters over. Typing is not blocked.
            if(content.length() > mInputLimit){
                ToastUtil.getInstance().show("内容不多于"+ mInputLimit +"个字。" + "超过" + (content.length() - mInputLimit) + "个字");
            }

            //粘贴的文字为贴纸spannable
            if(count>before) {
                String change ;
                try{
                    change = s.subSequence(start, start + count).toString();
                    // Only insertions of at least 2 characters, as from a paste, are checked for
                    // invalid characters. Those are deleted and the cursor moves to the end of the
                    // text.
                    if (!mResetText) {
                        if (count >= 2) {
                            if (StringUtils.containsInvalidChar(change)) {
                                // The flag is set before setText because setText fires this
                                // watcher again. The nested call then sees the flag and does no
                                // checking.
                                mResetText = true;
                                Editable text = mEditText.getText();
                                text.delete(start, start + count);
                                mEditText.setText(text);
                                text = mEditText.getText();
                                CharSequence charSequence = text;
                                if (charSequence instanceof Spannable) {
                                    Spannable spanText = (Spannable) charSequence;
                                    // After setText the cursor is placed at the end of the text
                                    // rather than where the paste was.
                                    Selection.setSelection(spanText, text.length());
                                }
                                mResetText = false;
                            }
                        }
                    } else {
                        // Reset mResetText to match the above setText()
                        mResetText = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // During the watcher's own reset the earlier cursor position is kept and not
            // overwritten.
            if (!mResetText) {
                mCursorPos = mEditText.getSelectionEnd();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
