/*
 * First step of posting a question: collects a title and a body, checks both against their length
 * limits and starts the second step with them. While the body has focus an extra insert panel is
 * shown above the keyboard. Its two buttons open a chooser, and the text the chooser returns is
 * spliced into the body at the cursor. Leaving this step with back resets the drafts the second
 * and third steps keep in their own SharedPreferences files, so a fresh start does not restore old
 * choices.
 */
package com.lanrivex.qingyi.activity.editPage.question;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.common.ChooseInsertActivity;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.widget.KeyboardLayout;

/**
 * 写问题（第一步）
 */
public class WriteQuestionActivity extends BaseWithAbActivity implements View.OnClickListener {
    // 标题文字上限
    public static final int TITLE_LIMIT = 40;
    // 内容文字上限
    public static final int CONTENT_LIMIT = 600;

    // EditText: 标题|内容
    private EditText mTitleEt, mContentEt;
    // 键盘布局
    private LinearLayout mKeyboardLayout;
    // 下一步
    private TextView mNextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_question);
        // The base-class initView with the step title runs first. The no-argument initView below
        // then looks up the next button inside ab_layout.
        initView(this, "发布问题（1/3）");

        initView();
        setView();
        setListener();
    }

    private void initView() {
        mTitleEt = (EditText) findViewById(R.id.write_question_title);
        mContentEt = (EditText) findViewById(R.id.write_question_content);
        mKeyboardLayout = (LinearLayout) findViewById(R.id.write_question_keyBoard);
        // The next button sits in the action bar layout rather than the content view, so it is
        // found through ab_layout.
        mNextBtn = (TextView) ab_layout.findViewById(R.id.common_ab_next);
    }

    private void setView() {
        mTitleEt.setHint(getString(R.string.title_hint));
        mContentEt.setHint(getString(R.string.question_content_hint));

        mNextBtn.setVisibility(View.VISIBLE);
        mNextBtn.setText(R.string.next);
    }

    private void setListener() {
        // 给标题内容加监听器
        mTitleEt.addTextChangedListener(new ImageTextWatcher(mTitleEt, "问题标题", TITLE_LIMIT));
        // Each field gets its own watcher with its own label and the same limit that onClick
        // enforces later (40 for the title, 600 for the body).
        mContentEt.addTextChangedListener(new ImageTextWatcher(mContentEt, "问题内容", CONTENT_LIMIT));

        // 键盘弹出监听：（只有在内容输入时才显示编辑器键盘）
        KeyboardLayout kbdLayout = (KeyboardLayout) findViewById(R.id.write_question_rootView);
        // Keyboard state changes and the focus listeners below both drive the insert panel. When
        // the keyboard is shown, the panel is visible only if the body has focus. When it is
        // hidden, the panel is gone. Any other state leaves it as it is.
        kbdLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    // 键盘弹出
                    case -3:
                        if (mContentEt.hasFocus()) {
                            // 将布局设置为可见
                            mKeyboardLayout.setVisibility(View.VISIBLE);
                        } else {
                            mKeyboardLayout.setVisibility(View.GONE);
                        }
                        break;
                    // 键盘收起
                    case -2:
                        mKeyboardLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // Focus moving to the title hides the panel. Losing focus changes nothing, because the
        // body's own listener shows the panel when the body gains focus.
        mTitleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyboardLayout.setVisibility(View.GONE);
                }
            }
        });
        mContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyboardLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mNextBtn.setOnClickListener(this);

        findViewById(R.id.write_question_insertScenic).setOnClickListener(this);
        findViewById(R.id.write_question_insertFriend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Branches are chosen by view id. The back case clears the drafts through myFinish, just
        // as the system back key does.
        switch (v.getId()) {
            case R.id.common_ab_back:
                myFinish();
                break;
            // 点击下一步
            case R.id.common_ab_next:
                // The title is trimmed and passed through StringUtils.htmlToPlainText before it is
                // checked, while the body is only trimmed. Checks run in order: empty title, long
                // title, empty body, long body. The first failure shows a toast and returns
                // without leaving this step.
                String title = StringUtils.htmlToPlainText(mTitleEt.getText().toString().trim());
                String content = mContentEt.getText().toString().trim();

                // 判断是否填入标题
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.getInstance().show(getString(R.string.question_title_note));
                    return;
                }
                if (title.length() > TITLE_LIMIT) {
                    ToastUtil.getInstance().show(getString(R.string.title_length_note1) + TITLE_LIMIT +
                            getString(R.string.title_length_note2));
                    return;
                }
                // 判断是否填入内容
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.getInstance().show(getString(R.string.question_content_note));
                    return;
                }
                // Length is counted before newlines become <br/>. A 600-character body holding 10
                // line breaks therefore passes, and it is sent as 640 characters because each
                // one-character \n grows to five.
                if (content.length() > CONTENT_LIMIT) {
                    ToastUtil.getInstance().show(getString(R.string.content_length_note) + CONTENT_LIMIT +
                            getString(R.string.title_length_note2));
                    return;
                }

                // 换行 "\n" -> <br/>
                String newContent = content.replace("\n", "<br/>");
                // 问题内容的链接进行格式化和校验
                newContent = LinkCheckUtil.formatLinks(newContent);
                // 进入第二步
                Intent intent2 = new Intent(mContext, WriteQuestionSecondActivity.class);
                // The second step reads these extras by the same two keys and forwards them
                // unchanged.
                intent2.putExtra("questionTitle", title);
                intent2.putExtra("questionContent", newContent);
                startActivity(intent2);

                break;
            // 点击插入景点
            case R.id.write_question_insertScenic:
                openInsertScenic();
                break;
            // 点击插入好友
            case R.id.write_question_insertFriend:
                openArtFriends();
                break;
            default:
                break;
        }
    }

    // 点击插入景点
    private void openInsertScenic() {
        Intent intent = new Intent(mContext, ChooseInsertActivity.class);
        intent.putExtra("openFor", "scenic");
        // 通过startActivityForResult()获取选择结果
        startActivityForResult(intent, 109);
    }

    // 点击插入艺术朋友
    private void openArtFriends() {
        Intent intent2 = new Intent(mContext, ChooseInsertActivity.class);
        intent2.putExtra("openFor", "user");
        startActivityForResult(intent2, 110);
    }

    // 获取插入的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the body untouched.
        if (resultCode == RESULT_OK && data != null) {
            String select;
            switch (requestCode) {
                case 109:
                case 110:
                    // The chooser's text arrives under "result". It is inserted at the cursor
                    // start, the text is set back, and the cursor is moved past the insert.
                    // Example: body "abc" with the cursor at 2 and result "xyz" gives "abxyzc"
                    // with the cursor at 5.
                    select = data.getStringExtra("result");
                    Editable editActivity = mContentEt.getText();
                    int startIndex = mContentEt.getSelectionStart();
                    editActivity.insert(startIndex, select);
                    mContentEt.setText(editActivity);
                    mContentEt.setSelection(startIndex + select.length());
                    break;
            }
        }
    }


    // 点击返回
    private void myFinish() {
        // 点击返回后，清除第二步、第三步的草稿。
        // 第二步草稿
        SharedPreferences storeSp = getSharedPreferences(WriteQuestionSecondActivity.class.getName(), MODE_PRIVATE);
        // The draft keys are set to empty strings rather than removed. The second step's getDraft
        // treats an empty value as no draft, so it restores nothing.
        storeSp.edit().putString(WriteQuestionSecondActivity.SCENIC_DRAFT, "").apply();
        storeSp.edit().putString(WriteQuestionSecondActivity.COVER_DRAFT, "").apply();

        // 第三步草稿
        SharedPreferences storeSp2 = getSharedPreferences(WriteQuestionThirdActivity.class.getName(), MODE_PRIVATE);
        // The third step's keys are literal strings here and are reset to 0, empty strings and 2.
        // These resets only take effect if the third step reads the same names.
        storeSp2.edit().putInt("payModeDraft", 0).apply();
        storeSp2.edit().putString("inviterDraft", "").apply();
        storeSp2.edit().putString("payMoneyDraft", "").apply();
        storeSp2.edit().putInt("payButtonDraft", 2).apply();

        finish();
        // A fade replaces the default close animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The system back key also goes through myFinish, so it clears the same drafts as the
     * action-bar back button.
     */
    @Override
    public void onBackPressed() {
        // 点击返回按钮
        myFinish();
    }
}
