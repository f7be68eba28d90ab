/*
 * Shows the mentions page as two swipeable tabs, posts that mention the user and comments that do.
 * The intent supplies how many new items of each kind exist. initData builds the fragments and
 * titles from those counts, and initView must run after it because it hands both lists to the
 * pager adapter. The counts also pick the opening tab and decide whether the comment badge shows.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.FragmentListPagerAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.listener.ViewPageChangeAdapter;
import com.lanrivex.qingyi.fragment.message.AtMePostFragment;
import com.lanrivex.qingyi.fragment.message.CommentFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：@我的页面
 */
public class AtMeActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the new-mention counts; a missing extra reads as 0.
     */
    public static final String NEW_REFER_POST_NUM="newReferPostNum";
    public static final String NEW_REFER_COM_NUM="newReferComNum";

    private ViewPager mViewPager;
    TextView mNewNum;       //新评论消息个数
    private PagerSlidingTabStrip mIndicator;

    private List<Fragment> mFragments;
    private List<String> mTitle;

    private int newPostNum;
    private int newComNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_me);
        initView(this, "提到我的");
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        // Posts a plain string event before teardown, so EventBus subscribers for String events
        // learn that this page has closed.
        EventBus.getDefault().post("freshMessage");
        super.onDestroy();
    }
    
    private void initData() {
        newPostNum = getIntent().getIntExtra(NEW_REFER_POST_NUM,0);
        newComNum = getIntent().getIntExtra(NEW_REFER_COM_NUM,0);

        // Fragment and title indexes must line up: 0 is posts and 1 is comments, and initView
        // treats 1 as the comment tab.
        mFragments=new ArrayList<Fragment>();
        mFragments.add(AtMePostFragment.getInstances(newPostNum));
        mFragments.add(CommentFragment.getInstances(newComNum,"atMeComment"));

        mTitle=new ArrayList<String>();
        mTitle.add("@我的主贴");
        mTitle.add("@我的评论");

    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.at_me_viewPager);
        mNewNum = (TextView) findViewById(R.id.at_me_new);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(
getSupportFragmentManager(),mFragments,mTitle);
        mViewPager.setAdapter(adapter);
        // A limit of 2 covers both tabs, so neither fragment is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.at_me_tab);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.myGreen));

        // The badge shows only when both kinds are new. For example, posts 3 and comments 2 shows
        // "2" on a post-first page. If only comments are new, the pager opens on them instead.
        if(newPostNum!=0&&newComNum!=0){
            mNewNum.setText(""+newComNum);
            mNewNum.setVisibility(View.VISIBLE);
        }

        if(newPostNum==0&&newComNum!=0){
            mViewPager.setCurrentItem(1,false);
        }

        mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter(){

            @Override
            public void onPageSelected(int position) {
                // Viewing the comment tab hides the badge for the rest of the activity's life.
                if(position==1){
                    mNewNum.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

}
