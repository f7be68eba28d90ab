package com.lanrivex.qingyi.activity.message;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.FragmentListPagerAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.listener.FlingGestureListener;
import com.lanrivex.qingyi.listener.ViewPageChangeAdapter;
import com.lanrivex.qingyi.fragment.message.AtMePostFragment;
import com.lanrivex.qingyi.fragment.message.CommentFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @用途: 消息 提到我的
 */
public class MsgAtMeActivity extends BaseGestureAbActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;
    private TextView mNewNum;

    private List<Fragment> mFragments;
    private List<String> mTitle;

    public static final String NEW_REFER_POST_NUM = "newReferPostNum";
    public static final String NEW_REFER_COM_NUM = "newReferComNum";

    private int newPostNum;
    private int newComNum;
    //滑动判断 ViewPage 状态
    private int mCurrentPage;
    private int mPagerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_me);
        initView(this, "提到我的");
        // Counts and fragments must exist before initView, which builds the adapter and reads the
        // counts for the badge and start tab.
        initData();
        initView();
    }

    private void initData() {
        // A missing extra counts as 0.
        newPostNum = getIntent().getIntExtra(NEW_REFER_POST_NUM, 0);
        newComNum = getIntent().getIntExtra(NEW_REFER_COM_NUM, 0);
        mFragments = new ArrayList<>();
        mFragments.add(AtMePostFragment.getInstances(newPostNum));
        mFragments.add(CommentFragment.getInstances(newComNum, "atMeComment"));

        mTitle = new ArrayList<>();
        mTitle.add("@我的主贴");
        mTitle.add("@我的评论");
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.at_me_viewPager);
        mNewNum = (TextView) findViewById(R.id.at_me_new);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps both tabs alive while switching.
        mViewPager.setOffscreenPageLimit(2);

        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.at_me_tab);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.myGreen));

        // The badge shows the comment count only when both counts are non-zero; with comments
        // alone the comment tab opens directly instead.
        if (newPostNum != 0 && newComNum != 0) {
            mNewNum.setText(newComNum + "");
            mNewNum.setVisibility(View.VISIBLE);
        }

        if (newPostNum == 0 && newComNum != 0) {
            mViewPager.setCurrentItem(1, false);
            // The page listener is added later, so onPageSelected does not fire for this jump and
            // mCurrentPage is set by hand.
            mCurrentPage = 1;
        }
        mGestureDetector = new GestureDetector(mContext, new FlingGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The down event can be null if it was not seen, so no distance can be measured.
                if (e1 == null || e2 == null) {
                    return false;
                }
                // Swipe to the right closes the page
                if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity
                        && Math.abs(e2.getY() - e1.getY()) < verticalMinDistance) {
                    // Closing only on the first tab or an idle pager stops a swipe that is moving
                    // the pager from also closing the page.
                    if (mCurrentPage == 0 || mPagerState == ViewPager.SCROLL_STATE_IDLE) {
                        finish();
                    }
                }
                // Returning false leaves the fling unconsumed.
                return false;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter(){
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                // Opening the comment tab hides its badge.
                if(position == 1){
                    mNewNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerState = state;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Every close posts "freshMessage" so subscribers can refresh.
        EventBus.getDefault().post("freshMessage");
        super.onDestroy();
    }
}
