/*
 * Base page with a custom title bar. initView finds R.id.toolbar in the current content view and
 * inflates common_ab_layout with its back, title, right and action views. It wires the three icons
 * to one click listener and installs the layout as the ActionBar's only visible content.
 * Subclasses must call setContentView before initView, because the toolbar is looked up in that
 * layout.
 */
package com.lanrivex.qingyi.activity.common;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;

/**
 * 带标题栏的页面基类：布局中的 R.id.toolbar 作为 ActionBar，
 * 其自定义视图为 common_ab_layout（返回键、标题、右侧图标、动作图标）
 */
public class BaseWithAbActivity extends BaseActivity {

    /**
     * These views are null until initView runs.
     */
    public TextView abTitle;
    public ImageView abBackIcon;
    public ImageView abRightIcon;
    public ImageView abActionIcon;

    public View ab_layout;

    private ActionBar actionBar;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化标题栏，返回键、右侧图标、动作图标的点击交给 listener
     */
    public void initView(View.OnClickListener listener, String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Inflated without a parent, so the root's layout attributes are not applied at this
        // point.
        ab_layout = getLayoutInflater().inflate(R.layout.common_ab_layout, null);
        abBackIcon = (ImageView) ab_layout.findViewById(R.id.common_ab_back);
        abTitle = (TextView) ab_layout.findViewById(R.id.common_ab_title);
        abRightIcon = (ImageView) ab_layout.findViewById(R.id.common_ab_rightIcon);
        abActionIcon = (ImageView) ab_layout.findViewById(R.id.common_ab_action);

        abTitle.setText(title);
        // All three icons share one listener, which tells them apart by view id, as AboutActivity
        // does with common_ab_back.
        abBackIcon.setOnClickListener(listener);
        abRightIcon.setOnClickListener(listener);
        abActionIcon.setOnClickListener(listener);

        initActionBar();
    }

    // Puts ab_layout into the toolbar's action bar as its custom view
    private void initActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Home, up and the title are turned off so that only the custom view shows.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(ab_layout);
        }
    }

}
