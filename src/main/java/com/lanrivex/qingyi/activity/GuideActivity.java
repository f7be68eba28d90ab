/*
 * Shows a three-page image guide in a ViewPager and leaves for MainActivity in one of two ways: a
 * tap on the start button shown on the last page, or a right-to-left fling while the third page is
 * current. Every touch is first handed to a GestureDetector in dispatchTouchEvent and then
 * dispatched normally, so the fling is seen even over the pager. Both exits go through
 * startMainActivity, which also finishes this activity.
 */
package com.lanrivex.qingyi.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.adapter.base.ViewListPagerAdapter;
import com.lanrivex.qingyi.listener.FlingGestureListener;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private ViewPager mViewPager;

    /**
     * Minimum leftward travel in pixels between the fling's down and up points; despite the name
     * it is compared against the X difference.
     */
    protected int verticalMinDistance = 100;
    /**
     * With 0 and a strict greater-than test, any fling with nonzero horizontal velocity passes.
     */
    protected int minVelocity = 0;
    protected GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);


        // initView must run before any touch reaches the detector, because onFling reads
        // mViewPager.
        initView();


        // 添加触屏监听
        mGestureDetector = new GestureDetector(mContext, new FlingGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 在第3页从右向左滑动时进入主页
                if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    // Index 2 is the last of the three pages built in initView; if the page count
                    // changes, this index must change with it.
                    if (mViewPager.getCurrentItem() == 2) {
                        startMainActivity();
                    }
                }
                // Returning false leaves the event unconsumed; dispatchTouchEvent ignores the
                // result either way.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Feeding the detector before calling super lets the ViewPager still page normally on the
        // same events.
        mGestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }



    @Override
    public void onClick(View v) {
        startMainActivity();
    }


    private void startMainActivity() {
        startActivity(new Intent(this,MainActivity.class));
        overridePendingTransition(R.anim.action_right_in,R.anim.action_right_out);
        // Finishing removes the guide from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }






    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        int[] images = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three};
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            View page = getLayoutInflater().inflate(R.layout.item_guide, null);
            ((ImageView) page.findViewById(R.id.guide_image)).setImageResource(images[i]);
            // Only the last page gets a visible, clickable start button; the other pages keep the
            // layout's default for it.
            if (i == images.length - 1) {   // 最后一页显示进入主页的按钮
                page.findViewById(R.id.guide_start).setVisibility(View.VISIBLE);
                page.findViewById(R.id.guide_start).setOnClickListener(this);
            }
            pages.add(page);
        }
        mViewPager.setAdapter(new ViewListPagerAdapter(pages));
    }


}
