/*
 * Base activity whose subclasses call initView after setting a layout that contains R.id.toolbar;
 * it inflates the shared action-bar layout, sends clicks on its three icons to one listener, and
 * shows it as the support action bar's custom view.
 */
package com.lanrivex.qingyi.activity;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;

/**
 * Base Activity brought ab view to user
 *
 */
public class BaseWithAbActivity extends BaseActivity {

    public TextView abTitle;
    public ImageView abBackIcon;
    public ImageView abRightIcon;
    public ImageView abActionIcon;

    public ActionBar actionBar;
    public View ab_layout;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The one listener receives clicks from the back, right and action icons, so it must tell them
     * apart by view id.
     */
    public void initView(View.OnClickListener listener, String title){
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        ab_layout = getLayoutInflater().inflate(R.layout.common_ab_layout, null);
        abBackIcon = (ImageView) ab_layout.findViewById(R.id.common_ab_back);
        abTitle = (TextView) ab_layout.findViewById(R.id.common_ab_title);
        abRightIcon = (ImageView) ab_layout.findViewById(R.id.common_ab_rightIcon);
        abActionIcon = (ImageView) ab_layout.findViewById(R.id.common_ab_action);

        abTitle.setText(title);
        abBackIcon.setOnClickListener(listener);
        abRightIcon.setOnClickListener(listener);
        abActionIcon.setOnClickListener(listener);

        // Needs toolbar and ab_layout, which are set above.
        initActionBar();
        initSystemBar();

    }

    // Puts ab_layout into the toolbar's action bar as its custom view
    private void initActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Home and up stay hidden, so only the custom layout shows.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(ab_layout);
        }
    }

    /**
     * This overloads rather than overrides Activity.setTitle, so String arguments land here, and
     * ab_layout is null until initView has run.
     */
    public void setTitle(String title){
        TextView abTitle = (TextView) ab_layout.findViewById(R.id.common_ab_title);
        abTitle.setText(title);
    }

}
