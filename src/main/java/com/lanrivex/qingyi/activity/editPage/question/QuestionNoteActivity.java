/*
 * Shows the notice for asking a question; confirming saves a flag and opens the question editor.
 */
package com.lanrivex.qingyi.activity.editPage.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;

/**
 * 第一次提问前的提问须知，知晓后不再显示，进入提问页面
 */
public class QuestionNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_note);
    }

    /**
     * 已知晓
     */
    public void haveRead(View view) {
        // The flag is saved before leaving, so the notice counts as read even if the editor is
        // closed at once.
        BaseApp.mStateSp.edit().putBoolean(BaseApp.NO_QUESTION_NOTE, true).apply();
        startActivity(new Intent(this, WriteQuestionActivity.class));
        // Finishing means pressing Back in the editor skips the notice.
        finish();
    }
}
