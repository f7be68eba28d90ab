/*
 * Lets the user pick a route from two tabs, each a RoutePageFragment built with the signed-in
 * user's id and the post id from the launching intent. onCreate sets the layout and title,
 * initData builds the fragment and tab-title lists, and the no-argument initView then wires them
 * into a ViewPager with a tab strip. A task posted to the note view later gives both fragments the
 * same list header height.
 */
package com.lanrivex.qingyi.activity.editPage.route.correlation;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.FragmentListPagerAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.fragment.common.RoutePageFragment;
import com.lanrivex.qingyi.fragment.common.ScrollHeadFragment;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class PostRelateRouteActivity extends BaseWithAbActivity implements View.OnClickListener{

    private PagerSlidingTabStrip mIndicatorView;
    private ViewPager mViewPager;
    private List<ScrollHeadFragment> mFragments;
    private List<String> mTitle;
    private TextView mNoteTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_relate_route);
        initView(this, "选择行程");
        initData();
        // Order matters: initView passes mFragments and mTitle to the adapter, so both lists must
        // already exist.
        initView();
    }

    private void initData() {
        String postId = getIntent().getStringExtra("post_id");
        mFragments = new ArrayList<>();
        mFragments.add(RoutePageFragment.getInstances(0, BaseApp.mUserInfo.getData().getId(),
                3, postId));
        mFragments.add(RoutePageFragment.getInstances(1, BaseApp.mUserInfo.getData().getId(),
                4, postId));

        // Index i of mTitle labels index i of mFragments, so the two lists must stay the same
        // size.
        mTitle = new ArrayList<>();
        mTitle.add("我发布的");
        mTitle.add("我收藏的");
    }

    private void initView() {
        mIndicatorView = (PagerSlidingTabStrip) findViewById(R.id
                .post_relate_route_tab);
        mViewPager = (ViewPager) findViewById(R.id
                .post_relate_route_viewPager);
        mNoteTv = (TextView) findViewById(R.id.post_relate_route_note);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter
                (getSupportFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment is torn down when switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mIndicatorView.setViewPager(mViewPager);
        mIndicatorView.setIndicatorColor(getResources().getColor(R.color.myGreen));

        // Runs on the main thread after onCreate; 37f + 74f gives 111 dp, converted to pixels for
        // both headers.
        mNoteTv.post(new Runnable() {
            @Override
            public void run() {
                int headerHeight = DensityUtils.dp2px(mContext, 37f+74f);
                mFragments.get(0).setListHeaderHeight(headerHeight);
                mFragments.get(1).setListHeaderHeight(headerHeight);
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
