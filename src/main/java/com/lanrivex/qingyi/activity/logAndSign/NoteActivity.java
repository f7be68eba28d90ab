/*
 * Shows the sign-up notes layout. haveRead takes a View so it can act as a click handler, and it
 * closes the screen without returning anything.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;

/**
 * 注册弹出注意事项
 */
public class NoteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
    }

    /**
     * 已阅读并关闭对话框
     * @param view
     */
    public void haveRead(View view){
        finish();
    }
}
