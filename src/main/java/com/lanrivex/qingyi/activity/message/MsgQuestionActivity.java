/*
 * Shows the user's question interactions in two swipeable tabs. Both are QuestionComFragment
 * instances, one for requests to answer and one for answers, each given its new-item count from
 * the Intent and its own type string. initData builds the fragment and title lists before initView
 * hands them to the pager adapter. mCurrentPage and mPagerState record page selection and scroll
 * state, and the fling detector reads them to decide whether a right swipe closes the screen. When
 * the screen is destroyed it posts a refresh notice on EventBus.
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
import com.lanrivex.qingyi.fragment.message.QuestionComFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动问答
 */
public class MsgQuestionActivity extends BaseGestureAbActivity implements View.OnClickListener{
	public static final String ASK_ME_NUM = "askMeNum";
	public static final String ANSWER_ME_NUM = "answerMeNum";
	private ViewPager mViewPager;
	private TextView mNewNum;
	private List<Fragment> mFragments;
	private int newAskNum, newAnswerNum;
	private List<String> mTitle;
	private PagerSlidingTabStrip mIndicator;
	private int mCurrentPage;//记录当前页面状态
	private int mPagerState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_question);
		initView(this, "互动问答");
		initData();
		initView();
	}

	private void initData() {
		// Both counts default to 0 when the extra is absent, and the checks below treat 0 as
		// nothing new on that tab.
		newAskNum = getIntent().getIntExtra(ASK_ME_NUM, 0);
		newAnswerNum = getIntent().getIntExtra(ANSWER_ME_NUM, 0);

		mFragments = new ArrayList<>();
		mFragments.add(QuestionComFragment.getInstances(newAskNum, "inviteMeAnswer"));
		mFragments.add(QuestionComFragment.getInstances(newAnswerNum, "answerMe"));
		mTitle = new ArrayList<>();
		mTitle.add("请我回答");
		mTitle.add("问题答案");
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.msg_question_viewPager);
		mNewNum = (TextView) findViewById(R.id.msg_question_new);

		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), mFragments, mTitle);
		mViewPager.setAdapter(adapter);
		mViewPager.setOffscreenPageLimit(2);
		mIndicator = (PagerSlidingTabStrip)findViewById(R.id.msg_question_tab);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setIndicatorColor(getResources().getColor(R.color.myGreen));

		// The badge appears only when both tabs have new items, and it shows the answer count;
		// counts 2 and 4 show "4".
		if(newAskNum != 0&&newAnswerNum!=0){
			mNewNum.setText("" + newAnswerNum);
			mNewNum.setVisibility(View.VISIBLE);
		}
		// With nothing new on the first tab but something on the second, the screen opens on the
		// second tab. mCurrentPage is set by hand because the page listener is registered further
		// down and does not see this jump.
		if (newAskNum == 0&&newAnswerNum!=0) {
			mViewPager.setCurrentItem(1, false);
			mCurrentPage = 1;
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
