/*
 * Full-screen editor that lets the user write one piece of text and send it as a repost, a reply,
 * a new comment, or an edit of an existing comment, chosen by the integer extra under OPEN_TYPE.
 * onCreate finds the views, then initEditText reads the intent extras into the id fields, mType
 * and host_type. Those values later decide the title, the hint, the input limit and which of the
 * four request methods the send button calls. An emoji panel under the input bar shares its space
 * with the soft keyboard, and the keyboard's measured height is kept in private SharedPreferences
 * under "input_height" so the panel can open at the same height. When a response has status 1, the
 * activity sets RESULT_OK with values taken from the response and finishes.
 */
package com.lanrivex.qingyi.activity.editPage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.http.KeyValue;
import com.lanrivex.qingyi.quarantine.http.e;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.d;
import com.lanrivex.qingyi.widget.KeyboardLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch handles the toolbar ids as well as the
 * insert, emoji, container and repost controls registered in setListener.
 */
public class EditCommentActivity extends BaseWithAbActivity implements View.OnClickListener{
    /**
     * Preferences file named after this class; the only key used is "input_height", stored as a
     * decimal string.
     */
    private SharedPreferences sp = null;
    /**
     * Filled once in onCreate from the default display. heightPixels is used both to measure the
     * keyboard and as the base for the panel's fallback height.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    private InputMethodManager mImm;
    private String mPostId;                       //动态ID
    private String mCid;                        // 评论ID
    private String mParentCommentId;                       //父评论ID
    /**
     * One of the OPEN_FOR_* constants. It falls back to OPEN_FOR_TRANS when the extra is absent.
     */
    private int mType;

    private KeyboardLayout mRootLayout;         //根布局
    private RelativeLayout mBoardHead;          //输入栏
    private LinearLayout mFaceLayout;           //表情布局
    private ImageView mInsertFace;              //表情按钮
    private EditText mEditText;                 //输入框
    private CheckBox mTranscendToFirst;         //转发到首页check
    private GridView mFaceGridView;             //表情
    /**
     * Read only in reply mode and sent with the reply request.
     */
    private String mRootPid;
    /**
     * Prefilled text in repost and modify modes. checkIfClose compares the trimmed input with it,
     * so leaving unchanged prefilled text closes the screen without asking.
     */
    private String mOldContent;
    /**
     * One of the HOST_TYPE_* constants, defaulting to HOST_TYPE_POST. It is passed to every
     * request and hides the repost toggle for company and answer hosts.
     */
    private int host_type;              //根据这个值 决定转发,回复,等等是哪个评论支纱

    public static final String OPEN_TYPE = "type";
    public static final int OPEN_FOR_TRANS = 1;         //转发此动态
    public static final int OPEN_FOR_REPLY = 2;         //回复某人评论
    public static final int OPEN_FOR_COMMENT = 3;       //评论动态
    public static final int OPEN_FOR_MODIFY = 4;       //  修改评论

    public static final String USER_NAME = "userName";
    public static final String POST_ID = "productId";
    public static final String USER_COMMENT = "comment";
    public static final String PARENT_COMMENT_ID = "parentCommentId";
    public static final String CID = "cid";
    public static final String TRANS_TYPE = "transType";
    public static final String JUST_TRANS = "justTrans";
    public static final String TRANS_AND_COM = "transAndCom";
    public static final String RESULT_CONTENT = "resultContent";
    public static final String RESULT_COMMENT_ID = "resultCommentId";
    public static final String HOST_TYPE = "hostType";

    public static final String OPEN_PAY_SHARE = "openPayShare";

    public static final String ROOT_PID="rootPid";

    /**
     * Default character limit; repost mode raises mInputLimit to 6000 instead.
     */
    public static final int INPUT_LIMIT = 600;
    /**
     * Prefix of the success message, for example "评论" + "成功".
     */
    private String mActionName;

    /**
     * Height of the area below the root layout, kept by onSizeChange and subtracted when
     * dispatchTouchEvent measures the keyboard.
     */
    private int mBottomMenuHeight = 0;
    public static final int HOST_TYPE_POST = 0;
    public static final int HOST_TYPE_COMPANY = 1;
    public static final int HOST_TYPE_ANSWER = 2;

    private int mInputLimit = INPUT_LIMIT;
    public static final String ORIGINAL_POST = "originalPost";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transpond);
        sp = this.getSharedPreferences(EditCommentActivity.class.getName(), MODE_PRIVATE);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard opens on entry, and the window resizes instead of panning, so
        // KeyboardLayout receives the size and state callbacks used below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initEditText and setListener both use the views found here, so this call must come
        // first.
        initView();
        initEditText();            //初始化EditText相关设置
        setListener();
    }

    private void initView() {
        mRootLayout = (KeyboardLayout) findViewById(R.id.transcend_rootView);
        mInsertFace = (ImageView) findViewById(R.id.transcend_insertFace);
        mEditText = (EditText) findViewById(R.id.transcend_edit);
        mTranscendToFirst = (CheckBox) findViewById(R.id.transPond_rePostToFirst);
        mBoardHead = (RelativeLayout) findViewById(R.id.transcend_boardHead);
        mFaceGridView = (GridView) findViewById(R.id.transcend_face_gridView);
        mFaceLayout = (LinearLayout) findViewById(R.id.transcend_face_layout);
    }

    private void initEditText() {
        //类型判断
        Intent intent = getIntent();
        mPostId = intent.getStringExtra(POST_ID);
        host_type = intent.getIntExtra(HOST_TYPE, HOST_TYPE_POST);

        mType = intent.getIntExtra(OPEN_TYPE, OPEN_FOR_TRANS);

        if(mType==OPEN_FOR_TRANS){
            // Reposts allow 6000 characters. This must be set before the watcher below is created,
            // because the watcher receives the limit by value.
            mInputLimit = 6000;
        }

        // The same mInputLimit is checked again in onClick before sending, so both checks move
        // together if the limit changes.
        mEditText.addTextChangedListener(new com.lanrivex.qingyi.d.a_2(mEditText,"内容",mInputLimit));

        if (mType == OPEN_FOR_TRANS) {
            if(host_type==HOST_TYPE_ANSWER){
                initView(this,"留言");
                mActionName="留言";
                mEditText.setHint("写下你的留言");
            }else{
                initView(this, "转发");
                mActionName="转发";
            }
            // Both repost and modify fill the field with the existing text through d.a before
            // placing the cursor.
            mOldContent = intent.getStringExtra(USER_COMMENT);
            d.a(mOldContent, mEditText);
            // When OPEN_PAY_SHARE is non-empty, the cursor goes after the prefilled text;
            // otherwise it goes to position 0, so typed text lands in front of it.
            if (!TextUtils.isEmpty(intent.getStringExtra(OPEN_PAY_SHARE))) {
                mEditText.setSelection(mOldContent.length());
            } else {
                mEditText.setSelection(0);
            }
            // The repost toggle is hidden because transcend always sends "true" for reposting.
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        } else if (mType == OPEN_FOR_REPLY) {
            // The title is "回复 " followed by the USER_NAME extra.
            initView(this, "回复 " + intent.getStringExtra(USER_NAME));
            mParentCommentId = intent.getStringExtra(PARENT_COMMENT_ID);
            mRootPid = intent.getStringExtra(ROOT_PID);
            mActionName="回复";
            mEditText.setHint("写下你的回复");
        } else if (mType == OPEN_FOR_COMMENT) {
            if(host_type==HOST_TYPE_COMPANY){
                initView(this, "留言");
                mActionName="留言";
                mEditText.setHint("写下你的留言");
            }else{
                initView(this, "评论");
                mActionName="评论";
                mEditText.setHint("写下你的评论");
            }
        } else if (mType==OPEN_FOR_MODIFY){
            initView(this, "修改评论");
            mActionName="修改评论";
            mOldContent = intent.getStringExtra(USER_COMMENT);
            d.a(mOldContent, mEditText);
            // The cursor goes to the end of the existing comment so editing continues after it.
            mEditText.setSelection(mEditText.getText().length());
            mParentCommentId = intent.getStringExtra(PARENT_COMMENT_ID);
            mCid = intent.getStringExtra(CID);
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        }
        // Applies in every mode, so company and answer hosts never show the repost toggle.
        if(host_type==HOST_TYPE_COMPANY||host_type==HOST_TYPE_ANSWER){
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        }
        abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);

        // Restores the last keyboard height measured by dispatchTouchEvent, so the panel opens at
        // that size from the start.
        if (!TextUtils.isEmpty(sp.getString("input_height",""))) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            lp.height = Integer.valueOf(sp.getString("input_height",""));
            mFaceLayout.setLayoutParams(lp);
        }

        // Builds 34 emoji cells from mipmap ids counted up from emotion_data00, which relies on
        // those ids being consecutive.
        List<Integer> faceList = new ArrayList<>();
        for (int i = 0; i < 34; i++) {
            faceList.add(R.mipmap.emotion_data00 + i);
        }

        com.lanrivex.qingyi.a.a.a_2 adapter = new com.lanrivex.qingyi.a.a.a_2(faceList, this);
        mFaceGridView.setAdapter(adapter);

        // ORIGINAL_POST pre-checks the repost box; it has no effect in modes where the box is
        // hidden.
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
                // Cell 33, the last of the 34, works as backspace: it sends a delete key press to
                // the EditText instead of inserting anything.
                if (position == 33) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                } else {
                    d.a(position, mEditText);
                }
            }
        });

        // Touching the input while the emoji panel shows swaps back to the keyboard. INVISIBLE
        // keeps the panel's space so the bar does not jump. Returning false lets the EditText
        // still handle the touch and place the cursor.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                if (mFaceLayout.getVisibility() == View.VISIBLE) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    mFaceLayout.setVisibility(View.INVISIBLE);
                    if (mImm != null) {
                        mImm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                    }
                }
                return false;
            }
        });

        mRootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // Only state -1, keyboard hidden, is handled; other states are ignored.
                switch (state) {
                    case -1:            //键盘隐藏
                        if (mImm != null) {
                            mImm.isActive();
                        }
                        // INVISIBLE here means the panel was swapped out for the keyboard, and the
                        // keyboard has now closed. Resize mode is restored, and after a 100 ms
                        // pause on the calling thread the panel is collapsed to GONE so the bar
                        // drops to the bottom.
                        if (mFaceLayout.getVisibility() == View.INVISIBLE) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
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
                // The new height is screen height minus the root's measured height minus the top
                // of the visible frame. For example, 1920 − 1776 − 72 = 72.
                int preHeight=mBottomMenuHeight;
                Rect r = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(r);
                mBottomMenuHeight = BaseApp.screenHeight - mRootLayout.getMeasuredHeight()-r.top;
                // A jump of more than 200 px is treated as the keyboard and discarded. For
                // example, going from 72 to 900 differs by 828, so 72 is kept.
                if(Math.abs(mBottomMenuHeight-preHeight)>200){
                    mBottomMenuHeight=preHeight;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                checkIfClose();
                break;
            case R.id.common_ab_rightIcon:
                // Empty text is rejected in every mode except repost, because transcend turns
                // empty text into a plain repost.
                if(mEditText.getText().toString().trim().isEmpty()&&mType!=OPEN_FOR_TRANS){
                    k.a().a("内容不能为空");
                }else if(d.e(mEditText.getText().toString()).length()>mInputLimit){
                    k.a().a("字数超过限制了");
                }else{
                    // The trimmed text is passed through LinkCheckUtil.a, and then mType picks the
                    // request method. A mode outside the four constants sends nothing.
                    String comment =LinkCheckUtil.a(mEditText.getText().toString().trim());

                    if (mType==OPEN_FOR_MODIFY){
                        modify(comment);
                    }else if(mType==OPEN_FOR_COMMENT){
                        comment(comment);
                    }else if(mType==OPEN_FOR_TRANS){
                        transcend(comment);
                    }else if(mType==OPEN_FOR_REPLY){
                        reply(comment);
                    }
                }
                break;
            case R.id.transcend_insertScenic:
                // Request codes 109 and 110 are the ones onActivityResult accepts; any other
                // code's result is ignored.
                openInsert("scenic", 109);
                break;
            case R.id.transcend_insert_user:
                openInsert("user",110);
                break;
            case R.id.transcend_insertFace:
                openFaceLayout();
                break;
            case R.id.transcend_container:
                // Tapping the container area opens the keyboard.
                mImm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.transPond_rePost_layout:
                // A tap anywhere on the row flips the checkbox, not only a tap on the box itself.
                if(mTranscendToFirst.isChecked()){
                    mTranscendToFirst.setChecked(false);
                }else{
                    mTranscendToFirst.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开插入界面
     * @param openFor 选择哪种插入 scenic,user
     * @param requestCode
     */
    private void openInsert(String openFor,int requestCode){
        // Resets the emoji button and hides the panel as INVISIBLE before the chooser opens, so
        // the layout keeps its height while away.
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            mFaceLayout.setVisibility(View.INVISIBLE);
        }
        Intent i = new Intent(mContext, ChooseInsertActivity.class);
        i.putExtra("openFor",openFor);
        startActivityForResult(i, requestCode);
    }

    private void openFaceLayout(){
        // Toggles between panel and keyboard. Both branches use pan mode so the window does not
        // resize during the swap. The height comes from the saved value, or else 30% of the
        // display height; for example, 1920 × 0.3 = 576.
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mFaceLayout.setVisibility(View.INVISIBLE);
            if (mImm != null) {
                mImm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if(!TextUtils.isEmpty(sp.getString("input_height",""))) {
                lp.height = Integer.valueOf(sp.getString("input_height","")).intValue();
            }else{
                lp.height = (int) (dm.heightPixels * 0.3);
            }
            mFaceLayout.setLayoutParams(lp);
            mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Opening the panel hides the keyboard, and the panel takes its place at the saved
            // height.
            mFaceLayout.setVisibility(View.VISIBLE);
            if (mImm != null) {
                mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if(!TextUtils.isEmpty(sp.getString("input_height","")))
                lp.height = Integer.valueOf(sp.getString("input_height","")).intValue();
            else
                lp.height = (int) (dm.heightPixels * 0.3);
            mFaceLayout.setLayoutParams(lp);
            // This icon marks the panel as open; every path that closes the panel puts back
            // btn_face.
            mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // On each ACTION_DOWN while the input method is active, the space below the input bar is
        // taken as the keyboard height: h = heightPixels − bar top − bar height −
        // mBottomMenuHeight. For example, 1920 − 900 − 120 − 0 = 900.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] loc = new int[2];
            mBoardHead.getLocationOnScreen(loc);


            int y = loc[1];
            if (mImm.isActive()) {
                int h = dm.heightPixels - y - mBoardHead.getHeight()-mBottomMenuHeight;
                // A zero height is applied to the panel but never saved, so a later restore does
                // not collapse it.
                if (h != 0) {
                    sp.edit().putString("input_height", String.valueOf(h)).apply();
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
                lp.height = h;
                mFaceLayout.setLayoutParams(lp);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and then to onTouchEvent, the same order
            // Activity uses by default.
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }


    /**
     * 为了从选择插入界面返回,做插入处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a missing result leaves the text untouched.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode){
            case 109:
            case 110:
                // Inserts the chosen text at the cursor and moves the cursor past it. For example,
                // cursor 5 and a result of length 4 give a cursor at 9.
                String result = data.getStringExtra("result");
                Editable editable = mEditText.getText();
                int start = mEditText.getSelectionStart();
                editable.insert(start, result);
                mEditText.setText(editable);
                mEditText.setSelection(start+result.length());
                break;
        }
    }

    /**
     * 提交评论,处理+数据
     * @param comment
     */
    public void comment(String comment){
        // The repost flag is always "true" in repost mode; in other modes it follows the checkbox.
        String rePost;
        if(mType==OPEN_FOR_TRANS){
            rePost="true";
        }else{
            if(mTranscendToFirst.isChecked()){
                rePost="true";
            }else{
                rePost="false";
            }
        }

        // An empty repost is sent with the fixed text "转发//".
        if(mType==OPEN_FOR_TRANS&&TextUtils.isEmpty(comment)){
            comment="转发//";
        }

        // Sends to HttpUrl.RE_POST with the text passed twice and "-1" among the params. The
        // returned canceler is stored in the inherited httpCanceler field.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(HttpUrl.RE_POST, e.a(comment, mPostId, rePost, "-1",comment,host_type), new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String response) {
                // When utils.b.a_2.a returns true for the response, nothing else runs and the
                // screen stays open.
                if (com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                    return;
                }
                try {
                    JSONObject status = new JSONObject(response);
                    // Status 1 means success. The "data" field is itself a JSON string, so it is
                    // parsed a second time to read "content" and "cid". Any other status passes
                    // the whole object to k.a().a.
                    if (status.getInt("status") == 1) {
                        k.a().a(mActionName + "成功");
                        String data = status.getString("data");
                        JSONObject res = new JSONObject(data);
                        String resContent = res.getString("content");
                        String resCid=res.getString("cid");
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_CONTENT, resContent);
                        intent.putExtra(RESULT_COMMENT_ID,resCid);
                        setResult(RESULT_OK, intent);
                        myFinish();
                    } else {
                        k.a().a(status);
                    }
                } catch (JSONException e) {
                    k.a().a(mContext);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                k.a().a(mContext);
            }
        }));
    }

    /**
     * Empty text sends a plain repost to HttpUrl.POST_ADD with the fixed text and "4". Otherwise
     * the request matches comment's, with the repost flag forced to "true".
     */
    private void transcend(String comment){
        String path;
        List<KeyValue> params;
        if(TextUtils.isEmpty(comment)){
            path=HttpUrl.POST_ADD;
            params=e.a("转发//",mPostId,"4","转发//");
        }else{
            path=HttpUrl.RE_POST;
            params=e.a(comment,mPostId,"true","-1",comment,host_type);
        }

        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(path, params, new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String response) {
                if (com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                    return;
                }
                try{
                    JSONObject status = new JSONObject(response);
                    if (status.getInt("status") == 1) {
                        k.a().a(mActionName+"成功");
                        String data = status.getString("data");
                        // A non-empty OPEN_PAY_SHARE string is posted on the default EventBus
                        // before finishing, so String subscribers receive it.
                        if(!TextUtils.isEmpty(getIntent().getStringExtra(OPEN_PAY_SHARE))){
                            EventBus.getDefault().post(getIntent().getStringExtra(OPEN_PAY_SHARE));
                        }

                        Intent intent = new Intent();
                        // A plain repost returns only TRANS_TYPE = JUST_TRANS and does not parse
                        // "data". Reposts with text also return the content and cid.
                        if(TextUtils.isEmpty(comment)){
                            intent.putExtra(TRANS_TYPE, JUST_TRANS);
                        }else{
                            JSONObject res = new JSONObject(data);
                            String resContent = res.getString("content");
                            String resCid=res.getString("cid");
                            intent.putExtra(TRANS_TYPE, TRANS_AND_COM);
                            intent.putExtra(RESULT_CONTENT, resContent);
                            intent.putExtra(RESULT_COMMENT_ID,resCid);
                        }
                        setResult(RESULT_OK, intent);
                        myFinish();
                    } else {
                        k.a().a(status);
                    }
                }catch (JSONException e){
                    k.a().a(mContext);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                k.a().a(mContext);
            }
        }));

    }

    /**
     * Sends through e.b with the parent comment id, the checkbox state, the post id, the root id
     * and host_type.
     */
    public void reply(String comment){
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(HttpUrl.RE_POST, e.b(comment, mParentCommentId, mTranscendToFirst.isChecked()?"true":"false",mPostId,mRootPid,host_type), new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String response) {
                if (com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                    return;
                }
                try {
                    JSONObject status = new JSONObject(response);
                    if (status.getInt("status") == 1) {
                        k.a().a(mActionName+"成功");
                        String data = status.getString("data");
                        JSONObject res=new JSONObject(data);
                        String resContent=res.getString("content");
                        String resCid=res.getString("cid");
                        Intent intent=new Intent();
                        intent.putExtra(RESULT_CONTENT,resContent);
                        intent.putExtra(RESULT_COMMENT_ID,resCid);
                        setResult(RESULT_OK, intent);
                        myFinish();
                    } else {
                        k.a().a(status);
                    }
                } catch (JSONException e) {
                    k.a().a(mContext);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                k.a().a(mContext);
            }
        }));
    }

    /**
     * Sends to HttpUrl.COMMENT_MODIFY with mCid and an empty string among the params. On success
     * only the new content is returned, with no comment id.
     */
    public void modify(String comment){
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(HttpUrl.COMMENT_MODIFY, e.a(comment, mParentCommentId, mTranscendToFirst.isChecked()?"true":"false",mPostId,"",mCid,host_type), new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String response) {
                if (com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                    return;
                }
                try {
                    JSONObject status = new JSONObject(response);
                    if (status.getInt("status") == 1) {
                        k.a().a(mActionName+"成功");
                        String data = status.getString("data");
                        JSONObject res=new JSONObject(data);
                        String resContent=res.getString("content");
                        Intent intent=new Intent();
                        intent.putExtra(RESULT_CONTENT,resContent);
                        setResult(RESULT_OK, intent);
                        myFinish();
                    } else {
                        k.a().a(status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    k.a().a(mContext);
                }
            }

            @Override
            public void onFailure() {
                k.a().a(mContext);
            }
        }));
    }


    private void checkIfClose() {
        // Closes directly when the trimmed input is empty or equal to the prefilled text.
        // Otherwise a cancel_edit dialog asks first: confirming closes the screen, and cancelling
        // only dismisses the dialog.
        if(TextUtils.isEmpty(mEditText.getText().toString().trim())
                ||TextUtils.equals(mEditText.getText().toString().trim(),mOldContent)){
            myFinish();
        }else {
            new com.lanrivex.qingyi.utils.c.e(mContext).a(getString(R.string.cancel_edit), new com.lanrivex.qingyi.utils.c.e.b() {
                @Override
                public void sureClicked(androidx.appcompat.app.AlertDialog myDialog) {
                    myDialog.cancel();
                    myFinish();
                }
            }, new com.lanrivex.qingyi.utils.c.e.a_2() {
                @Override
                public void cancelClicked(androidx.appcompat.app.AlertDialog myDialog) {
                    myDialog.cancel();
                }
            });
        }
    }

    /**
     * Every close path goes through here, so the keyboard is hidden along with the editor.
     */
    private void myFinish() {
        if(mImm!=null){
            mImm.hideSoftInputFromWindow( mEditText.getWindowToken(), 0);
        }
        finish();
    }

    /**
     * Back goes through the same unsaved-text check as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        checkIfClose();
    }
}
