/*
 * Hosts one RoutePageFragment for the signed-in user in the my_published_route_container view,
 * passing the post id from the launching intent. setView either reuses the fragment the
 * FragmentManager already holds in that container or adds a new one, then sets that fragment's
 * list header height to zero.
 */
package com.lanrivex.qingyi.activity.editPage.route.correlation;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.fragment.common.RoutePageFragment;
import com.lanrivex.qingyi.fragment.common.ScrollHeadFragment;

public class MyPublishedRouteActivity extends BaseWithAbActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_published_route);
        initView(this, "添加到我的行程");
        setView();
    }

    private void setView() {
        String postId = getIntent().getStringExtra("post_id");
        final ScrollHeadFragment fragment;
        // After the activity is recreated, the FragmentManager restores the fragment already
        // placed in the container, so reusing it avoids stacking a second copy on top.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.my_published_route_container);
        if (existing instanceof ScrollHeadFragment) {
            fragment = (ScrollHeadFragment) existing;
        } else {
            fragment = RoutePageFragment.getInstances(0, BaseApp
                    .mUserInfo.getData().getId(), 5, postId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.my_published_route_container, fragment);
            transaction.commit();
        }

        // Posted so the zero height is applied after onCreate returns, to whichever fragment was
        // chosen above; fragment is final so the runnable can capture it.
        findViewById(R.id.my_published_route_container).post(new Runnable() {
            @Override
            public void run() {
                fragment.setListHeaderHeight(0);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_ab_back) {
            finish();
        }
    }

}
