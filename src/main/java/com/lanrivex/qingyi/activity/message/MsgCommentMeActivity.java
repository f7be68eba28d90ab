/*
 * Shows comments on the user's content in two swipeable tabs, a CommentFragment for article
 * comments and a DemandComFragment for other comments, each given its new-item count from the
 * Intent. onCreate must call initData before initView, because the pager adapter is built from the
 * fragment and title lists that initData fills. The page listener keeps mCurrentPage and
 * mPagerState current, and the fling detector reads them to decide whether a right swipe closes
 * the screen. When the screen is destroyed it posts a refresh notice on EventBus.
 */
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
import com.lanrivex.qingyi.fragment.message.CommentFragment;
import com.lanrivex.qingyi.fragment.message.DemandComFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论我的/其他评论
 */
public class MsgCommentMeActivity extends BaseGestureAbActivity implements View.OnClickListener{
	public static final String NEW_COM_NUM = "newComNum";
	public static final String NEW_DEMAND_NUM = "newDemandNum";
	private ViewPager mViewPager;
	private TextView mNewNum;
	private List<Fragment> mFragments;
	private int newComNum, newDemandNum;
	private List<String> mTitle;
	private PagerSlidingTabStrip mIndicator;
	private int mCurrentPage;//记录当前页面状态
	private int mPagerState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_me);
		initView(this, "评论我的");
		initData();
		initView();
	}

	private void initData() {
		// Both counts default to 0 when the extra is absent, and the checks below treat 0 as
		// nothing new on that tab.
		newComNum = getIntent().getIntExtra(NEW_COM_NUM, 0);
		newDemandNum = getIntent().getIntExtra(NEW_DEMAND_NUM, 0);
		mFragments = new ArrayList<>();
		mFragments.add(CommentFragment.getInstances(newComNum, "commentMyPost"));
		mFragments.add(DemandComFragment.getInstances(newDemandNum));
		mTitle = new ArrayList<>();
		mTitle.add("文章评论");
		mTitle.add("其他评论");
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.comment_me_viewPager);
		mNewNum = (TextView) findViewById(R.id.comment_me_new);

		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), mFragments, mTitle);
		mViewPager.setAdapter(adapter);
		// A limit of 2 covers both pages, so neither tab's fragment is torn down while the other
		// is shown.
		mViewPager.setOffscreenPageLimit(2);
		mIndicator = (PagerSlidingTabStrip)findViewById(R.id.comment_me_tab);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setIndicatorColor(getResources().getColor(R.color.myGreen));

		// The badge appears only when both tabs have new items, and it shows the article-comment
		// count; counts 3 and 5 show "3".
		if(newDemandNum != 0&&newComNum!=0){
			mNewNum.setText("" + newComNum);
			mNewNum.setVisibility(View.VISIBLE);
		}
		// With nothing new on the first tab but something on the second, the screen opens directly
		// on the second tab, without animation.
		if (newComNum == 0&&newDemandNum!=0) {
			mViewPager.setCurrentItem(1, false);
		}
		mGestureDetector = new GestureDetector(mContext, new FlingGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null && e2 != null) {
					// A back swipe is a rightward fling that moves more than verticalMinDistance
					// horizontally, is faster than minVelocity, and drifts less than
					// verticalMinDistance vertically.
					if ((e2.getX() - e1.getX()) > verticalMinDistance
							&& Math.abs(velocityX) > minVelocity
							&& Math.abs(e2.getY() - e1.getY()) < verticalMinDistance) {
						// The activity finishes only on the first tab or while the pager is idle
						// (state 0), so a swipe that is changing tabs is not taken as a close.
						if(mCurrentPage == 0||mPagerState ==0)finish();
					}
				}
				return false;
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
				// Showing the second tab hides the badge, and nothing in this screen makes it
				// visible again.
				if (position == 1) mNewNum.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mPagerState = state;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.common_ab_back://关闭操作
				finish();
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Posted before super.onDestroy so that "freshMessage" subscribers can refresh the
		// messages as this screen closes.
		EventBus.getDefault().post("freshMessage");//通知刷新消息
		super.onDestroy();
	}
}
