/*
 * Menu for choosing what to publish from the main page. Three options open WritePostActivity and
 * pass the kind as an "open_for" string extra; the company option opens CreateCompanyActivity with
 * no extra. Each option closes this menu right after starting the next screen, while main_choose
 * and write_post_back only close it. Every exit, including the system back key, plays the same
 * activity_open/activity_close transition.
 */
package com.lanrivex.qingyi.activity.mainPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.editPage.company.CreateCompanyActivity;
import com.lanrivex.qingyi.activity.editPage.post.WritePostActivity;

/**
 * 首页选择发表类别界面
 */
public class ChooseEditTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_edit_type);

        // A single listener serves every option; onClick switches on the view id.
        findViewById(R.id.main_choose).setOnClickListener(this);
        findViewById(R.id.write_discuss).setOnClickListener(this);
        findViewById(R.id.write_strategy).setOnClickListener(this);
        findViewById(R.id.write_travel).setOnClickListener(this);
        findViewById(R.id.write_company).setOnClickListener(this);
        findViewById(R.id.write_post_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.main_choose:
                myFinish();
                break;
            case R.id.write_discuss:
                intent = new Intent(mContext, WritePostActivity.class);
                // The label text itself is sent as the kind, so changing it changes what
                // WritePostActivity receives.
                intent.putExtra("open_for", "随便写点");
                startActivity(intent);
                // Finishing right after startActivity puts the editor in place of this menu on the
                // back stack.
                myFinish();
                break;
            case R.id.write_strategy:
                intent = new Intent(mContext, WritePostActivity.class);
                intent.putExtra("open_for", "发布攻略");
                startActivity(intent);
                myFinish();
                break;
            case R.id.write_travel:
                intent = new Intent(mContext, WritePostActivity.class);
                intent.putExtra("open_for", "发布游记");
                startActivity(intent);
                myFinish();
                break;
            case R.id.write_company:
                intent = new Intent(mContext, CreateCompanyActivity.class);
                startActivity(intent);
                myFinish();
                break;
            case R.id.write_post_back:
                myFinish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity, so the transition set afterwards replaces the default
        // closing animation.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }

    /**
     * Shared exit path, so closes triggered by buttons animate the same way as the back key.
     */
    private void myFinish() {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }
}
