/*
 * Shows the app name and version under the shared title bar.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.utils.other.AppUtil;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseWithAbActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView must follow setContentView, because it looks up the toolbar in this layout.
        initView(this, "关于");
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + AppUtil.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        // The right and action icons also reach this listener but match no case, so tapping them
        // does nothing.
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }
}
