/*
 * Presents one text editor that, depending on an int extra, forwards a post, replies to a comment,
 * adds a comment or edits an existing comment, then posts the text to a server and hands the
 * returned content and comment id back to the caller through setResult. In onCreate, initEditText
 * reads the intent extras to pick the mode, title, hint, length limit and prefilled text, and
 * setListener wires the face grid, the insert buttons and the keyboard listeners. The face panel
 * and the soft keyboard take turns using the same area at the bottom of the screen.
 * dispatchTouchEvent measures the space the keyboard leaves and saves it in SharedPreferences
 * under "input_height", so the face panel later opens at that height. The send button routes the
 * trimmed, link-formatted text to one of four request methods; each stores its handle in
 * httpCanceler and finishes the activity only when the response status is 1.
 */
package com.lanrivex.qingyi.activity.editPage.comment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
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
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.common.ChooseInsertActivity;
import com.lanrivex.qingyi.adapter.base.FaceGridAdapter;
import com.lanrivex.qingyi.link.editor.MaxLengthWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.KeyValue;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.widget.KeyboardLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发-评论的编辑页面
 */
public class EditCommentActivity extends BaseWithAbActivity implements View.OnClickListener{

    /**
     * Intent extra keys read in initEditText and transcend; callers must use these exact keys for
     * the values to be picked up.
     */
    public static final String POST_ID = "productId";
    public static final String HOST_TYPE = "hostType";
    public static final String OPEN_TYPE = "type";
    public static final String USER_NAME = "userName";
    public static final String USER_COMMENT = "comment";
    public static final String PARENT_COMMENT_ID = "parentCommentId";
    public static final String ROOT_PID = "rootPid";
    public static final String ORIGINAL_POST = "originalPost";
    public static final String OPEN_PAY_SHARE = "openPayShare";

    /**
     * Keys of the result Intent that the request callbacks pass to setResult after a successful
     * request.
     */
    public static final String RESULT_COMMENT_ID = "resultCommentId";
    public static final String RESULT_CONTENT = "resultContent";
    public static final String TRANS_TYPE = "transType";

    /**
     * CID is read as an extra in modify mode; JUST_TRANS and TRANS_AND_COM are the values that
     * transcend puts under TRANS_TYPE.
     */
    public static final String CID = "cid";
    public static final String JUST_TRANS = "justTrans";
    public static final String TRANS_AND_COM = "transAndCom";

    /**
     * Values of the OPEN_TYPE extra; a missing extra defaults to OPEN_FOR_TRANS (1).
     */
    public static final int OPEN_FOR_TRANS = 1;
    public static final int OPEN_FOR_REPLY = 2;
    public static final int OPEN_FOR_COMMENT = 3;
    public static final int OPEN_FOR_MODIFY = 4;

    public static final int INPUT_LIMIT = 600;


    private KeyboardLayout mRootLayout;
    private ImageView mInsertFace;
    private EditText mEditText;
    private CheckBox mTranscendToFirst;
    private RelativeLayout mBoardHead;
    private GridView mFaceGridView;
    private LinearLayout mFaceLayout;

    /**
     * Mode chosen at creation; it decides the labels, whether empty text may be sent, and which
     * request method the send button calls.
     */
    private int mType;
    /**
     * Label shown in front of the success toast by every request callback.
     */
    private String mActionName;
    private String mPostId;
    /**
     * Prefilled text, set only in forward and modify modes; checkIfClose compares the current text
     * against it to decide whether to ask before discarding.
     */
    private String mOldContent;

    /**
     * Set only in reply mode, except mParentCommentId, which modify mode also sets; both are sent
     * in the request bodies.
     */
    private String mParentCommentId;
    private String mRootPid;

    /**
     * Id of the comment being edited, read from the CID extra and sent only by modify.
     */
    private String mCid;

    /**
     * Holds "input_height", the face panel height in pixels stored as a decimal string, kept
     * across launches of this screen.
     */
    private SharedPreferences sp = null;
    /**
     * Filled once in onCreate; heightPixels gives the default face panel height and is the base
     * for the height measured in dispatchTouchEvent.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    private InputMethodManager mImm;

    //[Limit Word Number]
    private int mInputLimit = 600;
    /**
     * Read from HOST_TYPE with default 0; it picks the labels, hides the repost row for values 1,
     * 2, 3 and 8, and is passed to every request builder.
     */
    private int host_type;
    /**
     * Height between the bottom of the root layout and the bottom of the screen, updated by the
     * size listener and subtracted when measuring the face panel height.
     */
    private int mBottomMenuHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transpond);
        sp = getSharedPreferences(EditCommentActivity.class.getName(), Context.MODE_PRIVATE);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // ADJUST_RESIZE makes the window resize around the soft keyboard instead of panning, and
        // STATE_VISIBLE opens the keyboard at start; the face button and touch handlers later
        // switch between this and ADJUST_PAN.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // initView must come first, because initEditText and setListener both use the views it
        // looks up.
        initView();
        initEditText();
        setListener();
    }

    /**
     * Looks up the views used later; the two-argument initView(this, title) calls in initEditText
     * are a separate overload that is not defined in this class.
     */
    private void initView() {
        mRootLayout = (KeyboardLayout) findViewById(R.id.transcend_rootView);
        mInsertFace = (ImageView) findViewById(R.id.transcend_insertFace);
        mEditText = (EditText) findViewById(R.id.transcend_edit);
        mTranscendToFirst = (CheckBox) findViewById(R.id.transPond_rePostToFirst);
        mBoardHead = (RelativeLayout) findViewById(R.id.transcend_boardHead);
        mFaceGridView = (GridView) findViewById(R.id.transcend_face_gridView);
        mFaceLayout = (LinearLayout) findViewById(R.id.transcend_face_layout);
    }

    private void initEditText(){
        Intent intent = getIntent();
        mPostId = intent.getStringExtra(POST_ID);
        host_type = intent.getIntExtra(HOST_TYPE, 0);
        // The limit is raised before the watcher is built; since an int is passed by value, the
        // watcher receives the limit as it is at this point, 6000 in forward mode and 600
        // otherwise.
        mType = intent.getIntExtra(OPEN_TYPE, 1);
        if(mType == OPEN_FOR_TRANS){
            mInputLimit = 6000;
        }
        mEditText.addTextChangedListener(new MaxLengthWatcher(mEditText, "内容", mInputLimit));

        // Forward mode uses the message label when host_type is 2 and the forward label otherwise,
        // and prefills the editor with USER_COMMENT, with faces rendered.
        if (mType == OPEN_FOR_TRANS) {
            if(host_type == 2){
                initView(this, "留言");
                mActionName = "留言";
                mEditText.setHint("写下你的留言");
            }else{
                initView(this, "转发");
                mActionName = "转发";
            }
            mOldContent = intent.getStringExtra(USER_COMMENT);
            FaceTextHelper.setHtmlWithFaces(mOldContent,mEditText);
            // With the OPEN_PAY_SHARE extra the cursor goes to the end of the prefilled text;
            // without it the cursor goes to position 0, so typed text lands in front of the quoted
            // content.
            if(!TextUtils.isEmpty(intent.getStringExtra(OPEN_PAY_SHARE))){
                mEditText.setSelection(mEditText.getText().toString().length());
            }else{
                mEditText.setSelection(0);
            }
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);

        } else if (mType == OPEN_FOR_REPLY) {
            // Reply mode shows the target user's name in the title and keeps the parent and root
            // ids that reply() sends.
            initView(this, "回复 " + intent.getStringExtra(USER_NAME));
            mParentCommentId = intent.getStringExtra(PARENT_COMMENT_ID);
            mRootPid = intent.getStringExtra(ROOT_PID);
            mActionName = "回复";
            mEditText.setHint("写下你的回复");
        }else if(mType == OPEN_FOR_COMMENT){
            // In comment mode, host_type 1 switches the label and hint to the message wording.
            if(host_type == 1){
                initView(this,"留言");
                mActionName = "留言";
                mEditText.setHint("写下你的留言");
            }else{
                initView(this, "评论");
                mActionName = "评论";
                mEditText.setHint("写下你的评论");
            }
        }else if(mType == OPEN_FOR_MODIFY){
            // Modify mode prefills the old comment, places the cursor at its end, and keeps the
            // parent id and cid that modify() sends.
            initView(this,"修改评论");
            mActionName = "修改评论";
            mOldContent = intent.getStringExtra(USER_COMMENT);
            FaceTextHelper.setHtmlWithFaces(mOldContent,mEditText);
            mEditText.setSelection(mEditText.getText().toString().length());
            mParentCommentId = intent.getStringExtra(PARENT_COMMENT_ID);
            mCid = intent.getStringExtra(CID);
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        }

        // These host types hide the repost row in every mode; forward and modify modes have
        // already hidden it above.
        if(host_type == 1 || host_type == 2 || host_type == 3 || host_type == 8){
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        }

        abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);

        // Restores the last measured panel height. Without a saved value the layout's own height
        // stays until openFaceLayout sets 30% of the screen. Only dispatchTouchEvent writes this
        // key, using String.valueOf on an int, so Integer.valueOf can parse it.
        if(!TextUtils.isEmpty(sp.getString("input_height", ""))){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            lp.height = Integer.valueOf(sp.getString("input_height", ""));
            mFaceLayout.setLayoutParams(lp);
        }

        List<Integer> mFaceIcons = new ArrayList<>();

        // Builds 34 consecutive resource ids starting at emotion_data00, so this depends on those
        // mipmap ids being adjacent in R; position 33, the last one, is handled as a delete key in
        // the grid click listener.
        for(int i = 0; i < 34; i ++){
            mFaceIcons.add(R.mipmap.emotion_data00 + i);
        }
        FaceGridAdapter mFaceGridAdapter = new FaceGridAdapter(mFaceIcons,this);
        mFaceGridView.setAdapter(mFaceGridAdapter);

        // ORIGINAL_POST pre-checks the box; its checked state is sent as the "true"/"false" flag
        // by comment, reply and modify.
        if(getIntent().getBooleanExtra(ORIGINAL_POST,false)){
            mTranscendToFirst.setChecked(true);
        }
    }

    private void setListener() {
        findViewById(R.id.transcend_insertScenic).setOnClickListener(this);
        findViewById(R.id.transcend_insert_user).setOnClickListener(this);
        findViewById(R.id.transcend_container).setOnClickListener(this);
        findViewById(R.id.transPond_rePost_layout).setOnClickListener(this);
        mInsertFace.setOnClickListener(this);

        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid cell acts as backspace: a synthetic DEL key-down deletes the
                // character before the cursor, just like the keyboard would. Every other position
                // inserts the face at that index.
                if(position == 33){
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                }else{
                    FaceTextHelper.insertFace(position, mEditText);
                }
            }
        });

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text restores the face button icon. If the panel is showing, it
                // becomes INVISIBLE rather than GONE, so it keeps its space while the keyboard
                // rises under ADJUST_PAN. Returning false lets the EditText still handle the touch
                // and place the cursor.
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                if(mFaceLayout.getVisibility()==View.VISIBLE){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    mFaceLayout.setVisibility(View.INVISIBLE);
                    if(mImm != null){
                        mImm.showSoftInput(mEditText, 2);  //显示输入软键盘
                    }
                }
                return false;
            }
        });

        mRootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // Only state -1 is handled. If a switch to the keyboard left the face panel
                // INVISIBLE, the window goes back to ADJUST_RESIZE and, after a 100 ms pause on
                // the calling thread, the panel collapses to GONE.
                if (state == -1) {
                    if(mImm!=null){
                        mImm.isActive();
                    }
                    if (mFaceLayout.getVisibility()==View.INVISIBLE) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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
                // Gap = screen height minus measured root height minus the top of the visible
                // frame. For example, with screen 1920, root 1776 and top 72, the gap is 72. A
                // jump of more than 200 px from the previous value is rejected; from 72, a new
                // value of 900 differs by 828, so 72 is kept. Starting from 0, the first value
                // must be within 200 to be accepted.
                int oldHeight = mBottomMenuHeight;
                android.graphics.Rect r = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(r);
                mBottomMenuHeight = BaseApp.screenHeight - mRootLayout.getMeasuredHeight() - r.top;

                if(Math.abs(mBottomMenuHeight - oldHeight) > 200){
                    mBottomMenuHeight = oldHeight;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transcend_insertScenic:
                // Request codes 109 and 110 must match the cases in onActivityResult, which
                // inserts the chosen text.
                openInsert("scenic", 109);
                break;
            case R.id.transcend_insert_user:
                openInsert("user", 110);
                break;
            case R.id.transcend_insertFace:
                openFaceLayout();
                break;
            case R.id.common_ab_back:
                // The action bar back button goes through the same discard confirmation as the
                // system back key.
                checkIfClose();
                break;
            case R.id.common_ab_rightIcon:
                // Only forward mode may send blank text; the other modes need non-whitespace
                // content.
                if(!mEditText.getText().toString().trim().isEmpty() || mType == OPEN_FOR_TRANS){
                    String mSimpleContent = FaceTextHelper.replaceImagesWithMarker(mEditText.getText().toString());
                    // The limit is checked on the text after replaceImagesWithMarker, but the text
                    // actually sent is the raw trimmed text passed through formatLinks.
                    if(mSimpleContent.length() > mInputLimit){
                        ToastUtil.getInstance().show("字数超过限制了");
                    }else{
                        String mContent = LinkCheckUtil.formatLinks(mEditText.getText().toString().trim());

                        // Picks the request by mode; an OPEN_TYPE value outside 1–4 sends nothing.
                        if(mType == OPEN_FOR_MODIFY){
                            modify(mContent);
                        }else if(mType == OPEN_FOR_COMMENT){
                            comment(mContent);
                        }else if(mType == OPEN_FOR_TRANS){
                            transcend(mContent);
                        }else if(mType == OPEN_FOR_REPLY){
                            reply(mContent);
                        }
                    }
                }else{
                    ToastUtil.getInstance().show("内容不能为空");
                }
                break;

            case R.id.transPond_rePost_layout:
                // Tapping anywhere on the repost row toggles the checkbox.
                if(mTranscendToFirst.isChecked()){
                    mTranscendToFirst.setChecked(false);
                }else{
                    mTranscendToFirst.setChecked(true);
                }
                break;

            case R.id.transcend_container:
                // Tapping the container area brings the keyboard back up for the editor.
                mImm.showSoftInput(mEditText, 2);
                break;
        }
    }

    /**
     * Hides the face panel, if it is showing, and restores its icon before starting the chooser;
     * the picked text comes back through onActivityResult.
     */
    private void openInsert(String openFor, int requestCode) {
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        if(mFaceLayout.getVisibility()==View.VISIBLE){
            mFaceLayout.setVisibility(View.INVISIBLE);
        }
        Intent intent = new Intent(mContext, ChooseInsertActivity.class);
        intent.putExtra("openFor", openFor);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Toggles between the face panel and the keyboard. Closing the panel makes it INVISIBLE and
     * shows the keyboard; opening it hides the keyboard and swaps the button icon. Both branches
     * use ADJUST_PAN and set the panel height from "input_height", or else 30% of the screen (1920
     * px gives 576).
     */
    private void openFaceLayout() {
        if(mFaceLayout.getVisibility()==View.VISIBLE){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mFaceLayout.setVisibility(View.INVISIBLE);
            if(mImm != null){
                mImm.showSoftInput(mEditText, 2);  //显示输入软键盘
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if(!TextUtils.isEmpty(sp.getString("input_height", ""))){
                lp.height = Integer.valueOf(sp.getString("input_height", ""));
            }else{
                lp.height = (int)(dm.heightPixels * 0.3);
            }

            mFaceLayout.setLayoutParams(lp);
            mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mFaceLayout.setVisibility(View.VISIBLE);
            if(mImm != null){
                mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if(!TextUtils.isEmpty(sp.getString("input_height", ""))){
                lp.height = Integer.valueOf(sp.getString("input_height", ""));
            }else{
                lp.height = (int) (dm.heightPixels * 0.3);
            }
            mFaceLayout.setLayoutParams(lp);
            mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            int[] InText = new int[2];
            mBoardHead.getLocationOnScreen(InText);
            int inputY = InText[1];
            if(mImm.isActive()){
                int faceHeight = dm.heightPixels - inputY - mBoardHead.getHeight() - mBottomMenuHeight;//虚拟键高度去除
                if(faceHeight != 0){
                    sp.edit().putString("input_height", String.valueOf(faceHeight)).apply();
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
                lp.height = faceHeight;
                mFaceLayout.setLayoutParams(lp);
            }
            return super.dispatchTouchEvent(ev);
        }else{
            return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result that has data; a cancelled chooser leaves the text
        // unchanged.
        if(resultCode == RESULT_OK && data != null){
            switch (requestCode){
                case 109:
                case 110:
                    String result = data.getStringExtra("result");
                    //首先读取到EditText的可编辑文本对象
                    Editable et = mEditText.getText();
                    //获取当前光标所在的位置
                    int index = mEditText.getSelectionStart();
                    //在光标所在的位置插入返回的文本
                    et.insert(index, result);
                    //使用新的文本对象更新EditText控件
                    mEditText.setText(et);
                    // The cursor is moved to just after the inserted text; for example, inserting
                    // 5 characters at index 3 puts it at 8.
                    mEditText.setSelection(index + result.length());// 移动光标的位置
            }
        }
    }

    /**
     * Sends a new comment. In forward mode the flag is always "true"; in other modes it follows
     * the checkbox. The "-1" value is passed as is, and the content goes in twice.
     */
    public void comment(String content) {
        String mString =  mType == OPEN_FOR_TRANS ? "true" : mTranscendToFirst.isChecked() ? "true" : "false";
        // Blank content in forward mode is replaced by a default text, so the request never
        // carries an empty body.
        if(mType == OPEN_FOR_TRANS && TextUtils.isEmpty(content)){
            content = "转发//";
        }
        httpCanceler = RequestCanceller.wrap(
                RequestHelper.postWithParams("http://www.sample-host.example/comment/add",
                        HttpParams.buildPostCommentParams(content, mPostId, mString,"-1",content,host_type),
                        new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // If the login-expired check handles the response, the callback stops
                        // here, with no toast and no result.
                        if (LoginExpiredChecker.handleLoginExpired(response)) return;
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("status") == 1) {
                                ToastUtil.getInstance().show(mActionName + "成功");
                                // "data" is read as a string and then parsed again as JSON; any
                                // missing key or parse error ends in the network-error toast, and
                                // the screen stays open.
                                String data = json.getString("data");
                                JSONObject jsonData = new JSONObject(data);
                                String content = jsonData.getString("content");
                                String cid = jsonData.getString("cid");
                                Intent intent = new Intent();
                                intent.putExtra(RESULT_CONTENT, content);
                                intent.putExtra(RESULT_COMMENT_ID, cid);
                                setResult(RESULT_OK,intent);
                                myFinish();
                            } else {
                                ToastUtil.getInstance().showStatusError(json);
                            }

                        } catch (JSONException e) {
                            ToastUtil.getInstance().showNetError(mContext);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetError(mContext);
                    }
                }));
    }

    /**
     * Forwards a post. Blank content calls the post-add endpoint with default text and a type
     * value of "4"; otherwise it calls the comment-add endpoint with the flag fixed to "true".
     */
    private void transcend(final String content) {
        String url;
        List<KeyValue> params;
        if(TextUtils.isEmpty(content)){
            url = "http://www.sample-host.example/post/add";
            params = HttpParams.buildPostParams("转发//",mPostId,"4","转发//");
        }else{
            url = "http://www.sample-host.example/comment/add";
            params = HttpParams.buildPostCommentParams(content,mPostId,"true","-1",content,host_type);
        }

        httpCanceler = RequestCanceller.wrap(
                RequestHelper.postWithParams(url, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) return;
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("status") == 1) {
                                ToastUtil.getInstance().show(mActionName + "成功");
                                String data = json.getString("data");
                                // On success, the OPEN_PAY_SHARE string, if present, is posted on
                                // the default EventBus before the result is set.
                                if(!TextUtils.isEmpty(getIntent().getStringExtra(EditCommentActivity.OPEN_PAY_SHARE))){
                                    EventBus.getDefault().post(getIntent().getStringExtra(EditCommentActivity.OPEN_PAY_SHARE));
                                }
                                Intent intent = new Intent();
                                // This test uses the method parameter; blank content returns only
                                // TRANS_TYPE = JUST_TRANS, with no content or comment id.
                                if(TextUtils.isEmpty(content)){
                                    intent.putExtra(TRANS_TYPE, JUST_TRANS);
                                }else{
                                    JSONObject jsonData = new JSONObject(data);
                                    // This local shadows the content parameter inside this block
                                    // only, and holds the server's content.
                                    String content = jsonData.getString("content");
                                    String cid = jsonData.getString("cid");
                                    intent.putExtra(RESULT_CONTENT, content);
                                    intent.putExtra(RESULT_COMMENT_ID, cid);
                                    intent.putExtra(TRANS_TYPE, TRANS_AND_COM);
                                }
                                setResult(RESULT_OK, intent);
                                myFinish();
                            }else {
                                ToastUtil.getInstance().showStatusError(json);
                            }
                        } catch (JSONException e) {
                            ToastUtil.getInstance().showNetError(mContext);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetError(mContext);
                    }
                })
        );
    }

    /**
     * Posts a reply using the parent comment id, the checkbox flag, the post id and the root id
     * that initEditText saved in reply mode.
     */
    public void reply(final String commentContent){
        httpCanceler = RequestCanceller.wrap(
                RequestHelper.postWithParams("http://www.sample-host.example/comment/add",
                        HttpParams.buildReplyParams(commentContent,
                                mParentCommentId,
                                mTranscendToFirst.isChecked()? "true" : "false",
                                mPostId,
                                mRootPid,
                                host_type), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) return;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 1) {
                        ToastUtil.getInstance().show(mActionName + "成功");
                        String data = json.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        String content = jsonData.getString("content");
                        String cid = jsonData.getString("cid");
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_CONTENT, content);
                        intent.putExtra(RESULT_COMMENT_ID,cid);
                        setResult(RESULT_OK, intent);
                        myFinish();
                    } else {
                        ToastUtil.getInstance().showStatusError(json);
                    }
                } catch (JSONException e) {
                    ToastUtil.getInstance().showNetError(mContext);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetError(mContext);
            }
        }));
    }

    /**
     * Sends the edited text to the update endpoint with mCid and an empty fifth argument; on
     * success the result carries only the new content, with no comment id.
     */
    public void modify(final String commentContent){
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.sample-host.example/comment/update",
                HttpParams.buildReplyWithCidParams(commentContent,
                        mParentCommentId,
                        mTranscendToFirst.isChecked()? "true" : "false",
                        mPostId,
                        "",
                        mCid,
                        host_type), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) return;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 1) {
                        ToastUtil.getInstance().show(mActionName + "成功");
                        String data = json.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        String content = jsonData.getString("content");
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_CONTENT, content);
                        setResult(RESULT_OK, intent);
                        myFinish();
                    } else {
                        ToastUtil.getInstance().showStatusError(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetError(mContext);
            }
        }));
    }

    private void checkIfClose() {
        // Asks before closing only if the trimmed text is non-empty and differs from mOldContent.
        // In reply and comment modes mOldContent is null, so any text triggers the dialog. Only
        // the current text is trimmed before comparing.
        if (!TextUtils.isEmpty(mEditText.getText().toString().trim()) &&
                !TextUtils.equals(mEditText.getText().toString().trim(),mOldContent)) {
            new AttentionDialog(mContext)
                    .showWithCallbacks(getString(R.string.cancel_edit), new AttentionDialog.RightClickListener() {
                        @Override
                        public void rightClicked(AlertDialog dialog) {
                            // Right button discards the text and closes; left button only
                            // dismisses the dialog so editing can go on.
                            dialog.cancel();
                            myFinish();
                        }
                    }, new AttentionDialog.LeftClickListener() {
                        @Override
                        public void leftClicked(AlertDialog dialog) {
                            dialog.cancel();
                        }
                    });
        } else {
            myFinish();
        }
    }

    /**
     * Hides the keyboard before finish, so it does not stay up over the previous screen.
     */
    private void myFinish() {
        if(mImm != null){
            mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        checkIfClose();
    }
}
