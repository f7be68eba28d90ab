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
import com.lanrivex.qingyi.fragment.message.CommentFragment;
import com.lanrivex.qingyi.fragment.message.DemandComFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：评论我的页面
 */
public class CommentMeActivity extends BaseWithAbActivity implements View.OnClickListener {
    public static final String NEW_DEMAND_NUM = "newDemandNum";
    public static final String NEW_COM_NUM = "newComNum";
    private ViewPager mViewPager;
    TextView mNewNum;       //新评论消息个数
    private PagerSlidingTabStrip mIndicator;

    private List<Fragment> mFragments;
    private List<String> mTitle;

    private int newDemandNum;
    private int newComNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_me);
        initView(this, "评论我的");
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().post("freshMessage");
        super.onDestroy();
    }

    private void initData() {
        newComNum = getIntent().getIntExtra(NEW_COM_NUM,0);
        newDemandNum = getIntent().getIntExtra(NEW_DEMAND_NUM,0);

        mFragments=new ArrayList<Fragment>();
        mFragments.add(CommentFragment.getInstances(newComNum,"commentMyPost"));
        mFragments.add(DemandComFragment.getInstances(newDemandNum));

        mTitle=new ArrayList<String>();
        mTitle.add("内容评论");
        mTitle.add("需求评论");
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.comment_me_viewPager);
        mNewNum = (TextView) findViewById(R.id.comment_me_new);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(
getSupportFragmentManager(),mFragments,mTitle);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(2);
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.comment_me_tab);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.myGreen));

        if(newDemandNum!=0&&newComNum!=0){
            mNewNum.setText(""+newComNum);
            mNewNum.setVisibility(View.VISIBLE);
        }

        if(newComNum==0&&newDemandNum!=0){
            mViewPager.setCurrentItem(1,false);
        }

        mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter(){

            @Override
            public void onPageSelected(int position) {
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
