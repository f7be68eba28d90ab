/*
 * Lets the user write a reply (type 2), a new feedback post (type 3) or an edit of earlier
 * feedback (type 4), picked by the intent's "type" extra in initEditText. onCreate finds the
 * views, sets the title, hint and checkbox for the chosen mode, then registers listeners. The send
 * button in onClick checks the text, may append device info, and passes it to reply, comment or
 * modify. Each of those posts to the server and, on status 1, returns the saved content through
 * setResult and finishes. Most other code keeps the emoji panel and the soft keyboard from
 * overlapping: the panel takes the keyboard height measured in dispatchTouchEvent and saved under
 * "input_height", and INVISIBLE marks a panel waiting for the keyboard to replace it before it
 * becomes GONE.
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
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.common.ChooseInsertActivity;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.http.e;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.b;
import com.lanrivex.qingyi.utils.other.d;
import com.lanrivex.qingyi.widget.KeyboardLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页面
 */
public class EditOpinionActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Private preferences file named after this class; its only key is "input_height", the last
     * measured keyboard height in pixels, stored as a decimal string.
     */
    private SharedPreferences sp = null;
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * Maximum text length, used both by the text watcher added in initEditText and by the length
     * check before sending.
     */
    private int mInputLimit = 600;
    private RelativeLayout mBoardHead;
    private ImageView mInsertFace;
    private EditText mEditText;
    private CheckBox mUploadDeviceInfo;
    private GridView mFaceGridView;
    private LinearLayout mFaceLayout;
    private KeyboardLayout mRootLayout;

    private InputMethodManager mImm;
    /**
     * Height found by the root layout's size listener; dispatchTouchEvent subtracts it when
     * working out the keyboard height.
     */
    private int mBottomMenuHeight = 0;

    private String mPostId;
    private int host_type;
    /**
     * Defaults to 1 when the extra is missing; only 2, 3 and 4 set a title and hint, and only
     * those three lead to a request when sending.
     */
    private int mType;
    private String mParentCommentId;
    private String mRootPid;
    private String mActionName;
    /**
     * Set only in type 4; checkIfClose compares the current text with it, so an unchanged edit
     * closes without asking.
     */
    private String mOldContent;
    private String mCid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transpond);
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences(EditOpinionActivity.class.getName(), 0);
        // Filled once here; heightPixels is later the base for both the fallback panel height and
        // the keyboard height.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 软件主动调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Order matters: initEditText and setListener use the views that initView looks up, so
        // calling them first would fail on null fields.
        initView();
        initEditText();
        setListener();
    }

    private void initView() {
        mRootLayout = (KeyboardLayout) findViewById(R.id.transcend_rootView);
        mInsertFace = (ImageView) findViewById(R.id.transcend_insertFace);
        mEditText = (EditText) findViewById(R.id.transcend_edit);
        mUploadDeviceInfo = (CheckBox) findViewById(R.id.transPond_rePostToFirst);
        mBoardHead = (RelativeLayout) findViewById(R.id.transcend_boardHead);
        mFaceGridView = (GridView) findViewById(R.id.transcend_face_gridView);
        mFaceLayout = (LinearLayout) findViewById(R.id.transcend_face_layout);
    }

    private void initEditText() {
        Intent intent = getIntent();
        mPostId = intent.getStringExtra("productId");
        host_type = intent.getIntExtra("hostType", 0); // 被转帖对象的host
        mType = intent.getIntExtra("type", 1);
        // The watcher gets the same limit that onClick checks at send time.
        mEditText.addTextChangedListener(new com.lanrivex.qingyi.d.a_2(mEditText, "内容", mInputLimit));

        TextView tip = (TextView) findViewById(R.id.transPond_rePost_tip);
        tip.setText("上传系统信息，帮青驿考拉戴上放大镜");
        if (mType == 2) {
            // Calls the two-argument initView overload to set the bar title, not the no-argument
            // view lookup defined in this class.
            initView(this, "回复 " + intent.getStringExtra("userName"));
            mParentCommentId = intent.getStringExtra("parentCommentId");
            mRootPid = intent.getStringExtra("rootPid");
            mActionName = "回复";
            mEditText.setHint("写下你的回复");
            mUploadDeviceInfo.setChecked(false);
        } else if (mType == 3) {
            initView(this, "反馈");
            mActionName = "反馈";
            mEditText.setHint("写下你的反馈");
            mUploadDeviceInfo.setChecked(true);
        } else if (mType == 4) {
            initView(this, "修改反馈");
            mActionName = "修改反馈";
            mOldContent = intent.getStringExtra("comment");
            d.a(mOldContent, mEditText);
            // Puts the cursor after the prefilled old text.
            mEditText.setSelection(mEditText.getText().length());
            mParentCommentId = intent.getStringExtra("parentCommentId");
            mCid = intent.getStringExtra("cid");
            mUploadDeviceInfo.setChecked(false);
        }

        abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);
        findViewById(R.id.transcend_insertScenic).setVisibility(View.GONE);
        findViewById(R.id.transcend_insert_user).setVisibility(View.GONE);
        // Sizes the panel to the last saved keyboard height, so that opening the panel does not
        // shift the layout.
        if (!TextUtils.isEmpty(sp.getString("input_height", ""))) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            layoutParams.height = Integer.valueOf(sp.getString("input_height", ""));
            mFaceLayout.setLayoutParams(layoutParams);
        }

        // 添加表情
        List<Integer> mData = new ArrayList<>();
        // Builds 34 ids by adding i to emotion_data00, which requires those mipmaps to have
        // consecutive resource ids in that order.
        for (int i = 0; i < 34; i++) {
            mData.add(R.mipmap.emotion_data00 + i);
        }
        com.lanrivex.qingyi.a.a.a_2 adapter = new com.lanrivex.qingyi.a.a.a_2(mData, this);
        mFaceGridView.setAdapter(adapter);
    }

    private void setListener() {
        findViewById(R.id.transcend_insertScenic).setOnClickListener(this);
        findViewById(R.id.transcend_insert_user).setOnClickListener(this);
        findViewById(R.id.transcend_container).setOnClickListener(this);
        findViewById(R.id.transPond_rePost_layout).setOnClickListener(this);
        // 插入表情
        mInsertFace.setOnClickListener(this);
        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last of the 34 cells works as a backspace: it sends a DEL key-down to the
                // EditText. Any other cell passes its position to d.a with the EditText.
                if (position == 33) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else {
                    d.a(position, mEditText);
                }
            }
        });
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 在edittext被touch后，表情框隐藏，键盘弹出
                mInsertFace.setBackgroundResource(R.mipmap.btn_face);
                if (mFaceLayout.getVisibility() == View.VISIBLE) {
                    EditOpinionActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    // 为防止表情闪一下 先不调用gone
                    mFaceLayout.setVisibility(View.INVISIBLE);
                    if (mImm != null) {
                        mImm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                    }
                }
                // Returns false so the EditText still gets the touch and can move its cursor and
                // take focus.
                return false;
            }
        });
        mRootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    // Only state -1 is handled. If the panel is INVISIBLE (set by this class's
                    // touch listener, openInsert or openFaceLayout), the window goes back to
                    // ADJUST_RESIZE and, after a 100 ms pause, the panel finally becomes GONE.
                    case -1:
                        if (mImm != null) {
                            mImm.isActive();
                        }
                        if (mFaceLayout.getVisibility() == View.INVISIBLE) {
                            EditOpinionActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mFaceLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mRootLayout.setSizeListener(new KeyboardLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChange() {
                int former = mBottomMenuHeight;
                Rect r = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(r);
                // Screen height minus the root view's measured height minus the top of the visible
                // frame. Example: 1920 − 1700 − 60 = 160.
                mBottomMenuHeight = BaseApp.screenHeight - mRootLayout.getMeasuredHeight() - r.top;
                // Changes bigger than 200 px are dropped and the old value kept. From 0, a new
                // value of 160 is kept, but 860 leaves it at 0.
                if (Math.abs(mBottomMenuHeight - former) > 200) {
                    mBottomMenuHeight = former;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                checkIfClose();
                return;
            case R.id.common_ab_rightIcon: {
                // 点击了发送按钮
                if ((mEditText.getText().toString().trim().isEmpty()) && (mType != 1)) {
                    k.a().a("内容不能为空");
                    return;
                }
                // The length checked is that of the string d.e returns, not the raw EditText text.
                String temText = d.e(mEditText.getText().toString());
                int useLength = temText.length();
                if (useLength > mInputLimit) {
                    k.a().a("字数超过限制了");
                    return;
                }

                // Runs LinkCheckUtil.a on the trimmed text. Device info is added only after the
                // length check, so it never counts toward mInputLimit.
                String bodyString = LinkCheckUtil.a(mEditText.getText().toString().trim());
                if (mUploadDeviceInfo.isChecked()) {
                    String deviceInfo = b.g();
                    bodyString += "<br />系统信息：[" + deviceInfo + "]";
                }
                // Picks the request by mode: 4 edits, 3 posts new feedback, 2 replies.
                if (mType == 4) {
                    modify(bodyString);
                } else if (mType == 3) {
                    comment(bodyString);
                } else if (mType == 2) {
                    reply(bodyString);
                }
                break;
            }
            case R.id.transcend_insertScenic:
                openInsert("scenic", 109);
                break;
            case R.id.transcend_insert_user:
                openInsert("user", 110);
                break;
            case R.id.transcend_container:
                // Tapping the container brings back the keyboard while the panel state stays as it
                // is.
                mImm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.transcend_insertFace: {
                openFaceLayout();
                break;
            }
            case R.id.transPond_rePost_layout:
                // The whole row toggles the checkbox, so a tap anywhere on it flips whether device
                // info is appended.
                if (mUploadDeviceInfo.isChecked()) {
                    mUploadDeviceInfo.setChecked(false);
                } else {
                    mUploadDeviceInfo.setChecked(true);
                }
        }
    }

    // 跳转到选择插入景点和 用户的界面回调
    private void openInsert(String openFor, int requestCode) {
        // Resets the face icon and makes a visible panel INVISIBLE before starting the picker. The
        // result comes back in onActivityResult with request code 109 for "scenic" or 110 for
        // "user".
        mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            mFaceLayout.setVisibility(View.INVISIBLE);
        }
        Intent intent = new Intent(mContext, ChooseInsertActivity.class);
        intent.putExtra("openFor", openFor);
        startActivityForResult(intent, requestCode);
    }

    // 打开或关闭表情
    private void openFaceLayout() {
        // The panel is showing: switch to ADJUST_PAN, set the panel INVISIBLE so the keyboard can
        // take its place, and show the keyboard.
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            EditOpinionActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mFaceLayout.setVisibility(View.INVISIBLE);
            if (mImm != null) {
                mImm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if (!TextUtils.isEmpty(sp.getString("input_height", ""))) {
                layoutParams.height = Integer.valueOf(sp.getString("input_height", ""));
            } else {
                // With no saved height the panel uses 30% of the screen height, e.g. (int)(1920 ×
                // 0.3) = 576 px.
                layoutParams.height = (int) (dm.heightPixels * 0.3);
            }
            mFaceLayout.setLayoutParams(layoutParams);
            mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        } else {
            // The panel is hidden: show it and hide the keyboard. ADJUST_PAN stops the window from
            // resizing while one replaces the other.
            EditOpinionActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mFaceLayout.setVisibility(View.VISIBLE);
            if (mImm != null) {
                mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
            if (!TextUtils.isEmpty(sp.getString("input_height", ""))) {
                layoutParams.height = Integer.valueOf(sp.getString("input_height", ""));
            } else {
                layoutParams.height = (int) (dm.heightPixels * 0.3);
            }
            mFaceLayout.setLayoutParams(layoutParams);
            mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, records the keyboard height before normal dispatch. Other actions go to
        // the window first and fall back to onTouchEvent when the window does not consume them.
        boolean ret = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            mBoardHead.getLocationOnScreen(location);
            int mHeadBarY = location[1];
            // Uses InputMethodManager.isActive() as the test for whether the keyboard is open.
            if (mImm.isActive()) {
                //软键盘弹出的时候执行，记下键盘高度
                int height = dm.heightPixels - mHeadBarY - mBoardHead.getHeight() - mBottomMenuHeight;
                // A height of 0 is not saved but is still applied to the panel below.
                if (height != 0) {
                    sp.edit().putString("input_height", String.valueOf(height)).apply();
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
                layoutParams.height = height;
                mFaceLayout.setLayoutParams(layoutParams);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            ret = onTouchEvent(ev);
        }
        return ret;
    }

    /**
     * 得到插入的数据
     *
     * @param requestCode 不同的请求
     * @param resultCode  不同的返回
     * @param data        选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored; both picker request codes go through the same
        // insertion.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 109:
                case 110:
                    String name = data.getStringExtra("result");
                    Editable edit = mEditText.getText();//获取EditText的文字
                    int start = mEditText.getSelectionStart();
                    // Inserts the picked name at the cursor. With the cursor at 5 and a
                    // 3-character name, the cursor ends at 8.
                    edit.insert(start, name);//光标所在位置插入文字
                    // Sets the edited Editable back on the view; the cursor is then placed after
                    // the inserted name.
                    mEditText.setText(edit);
                    mEditText.setSelection(start + name.length());
                    break;
            }
        }
    }

    /**
     * 评论涉及的网络请求方法
     */
    public void comment(String bodyString) {
        // 准备body数据
        String url = HttpUrl.RE_POST;
        // New feedback: the body builder gets the text twice plus fixed "false" and "-1" values,
        // the post id and the host type; its format is set by e.a.
        String body = e.a(bodyString, mPostId, "false", "-1", bodyString, host_type);
        // Keeps the handle returned for the request in httpCanceler, a field inherited from the
        // base class.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(url, body, new com.lanrivex.qingyi.quarantine.http.d() {

            @Override
            public void onSuccess(String result) {
                // When a_2.a returns true for the result, the request ends here with no toast, and
                // the activity stays open.
                if (com.lanrivex.qingyi.utils.b.a_2.a(result)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // Only status 1 counts as success. Its "data" field is itself parsed as JSON,
                    // and its "content" and "cid" go back to the caller as resultContent and
                    // resultCommentId.
                    if (object.getInt("status") == 1) {
                        k.a().a(mActionName + "成功");
                        String data = object.getString("data");
                        JSONObject object1 = new JSONObject(data);
                        String resultContent = object1.getString("content");
                        String resultCid = object1.getString("cid");
                        Intent i = new Intent();
                        i.putExtra("resultContent", resultContent);
                        i.putExtra("resultCommentId", resultCid);
                        setResult(RESULT_OK, i);
                        myFinish();

                    } else {
                        // Any other status passes the whole response object to k.a().a.
                        k.a().a(object);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed, or that lacks the expected keys, ends here
                    // with the activity left open.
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

    public void reply(String bodyString) {
        // 准备body数据
        String url = HttpUrl.RE_POST;
        // A reply sends the parent comment id and root pid taken from the intent in type 2, along
        // with the post id and host type.
        String body = e.b(bodyString, mParentCommentId, "false", mPostId, mRootPid, host_type);
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(url, body, new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String result) {
                if (com.lanrivex.qingyi.utils.b.a_2.a(result)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 1) {
                        k.a().a(mActionName + "成功");
                        String data = object.getString("data");
                        JSONObject object1 = new JSONObject(data);
                        String resultContent = object1.getString("content");
                        String resultCid = object1.getString("cid");
                        Intent i = new Intent();
                        i.putExtra("resultContent", resultContent);
                        i.putExtra("resultCommentId", resultCid);
                        setResult(RESULT_OK, i);
                        myFinish();

                    } else {
                        k.a().a(object);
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

    public void modify(String bodyString) {
        // 准备body数据
        String url = HttpUrl.COMMENT_MODIFY;
        // Editing posts to COMMENT_MODIFY with the parent comment id, post id, an empty string and
        // the comment's cid.
        String body = e.a(bodyString, mParentCommentId, "false", mPostId, "", mCid, host_type);
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.b(url, body, new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String result) {
                if (com.lanrivex.qingyi.utils.b.a_2.a(result)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 1) {
                        k.a().a(mActionName + "成功");
                        String data = object.getString("data");
                        JSONObject object1 = new JSONObject(data);
                        // An edit returns only resultContent; the cid is not read from the
                        // response.
                        String resultContent = object1.getString("content");
                        Intent i = new Intent();
                        i.putExtra("resultContent", resultContent);
                        setResult(RESULT_OK, i);
                        myFinish();
                    } else {
                        k.a().a(object);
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
        // Asks for confirmation only when the trimmed text is non-empty and differs from
        // mOldContent. mOldContent is null outside type 4, so there any non-empty text triggers
        // the dialog.
        if (!TextUtils.isEmpty(mEditText.getText().toString().trim())
                && !TextUtils.equals(mEditText.getText().toString().trim(), mOldContent)) {
            new com.lanrivex.qingyi.utils.c.e(mContext).a(getString(R.string.cancel_edit),
                    new com.lanrivex.qingyi.utils.c.e.b() {
                        @Override
                        public void sureClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                            alertDialog.cancel();
                            myFinish();
                        }
                    }, new com.lanrivex.qingyi.utils.c.e.a_2() {
                        @Override
                        public void cancelClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                            alertDialog.cancel();
                        }
                    });
        } else {
            myFinish();
        }
    }

    /**
     * Hides the keyboard before finishing, so every exit path — send success, confirmed discard
     * and back — closes it.
     */
    private void myFinish() {
        if (mImm != null) {
            mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        finish();
    }

    /**
     * 返回键时确认是否放弃编辑
     */
    @Override
    public void onBackPressed() {
        // Back goes through the same discard check as the bar's back button instead of finishing
        // at once.
        checkIfClose();
    }
}
