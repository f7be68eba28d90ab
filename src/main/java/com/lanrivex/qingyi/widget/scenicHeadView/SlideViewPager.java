/*
 * ViewPager whose swiping stays off until setEnableScroll(true); while off it neither intercepts
 * nor consumes touches, so children and parents receive them instead.
 */
package com.lanrivex.qingyi.widget.scenicHeadView;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideViewPager extends ViewPager {

    /**是否能滚动，默认不能*/
    private boolean enableScroll=false;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否能滚动
     * @param enableScroll true为能滚动，false为不能滚动
     */
    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    /**
     * 不能滚动时不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(enableScroll)
        {
            return super.onInterceptTouchEvent(ev);
        }
        else
        {
            // Never claiming the gesture leaves every touch to the pages' child views.
            return false;
        }
    }

    /**
     * 不能滚动时不处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(enableScroll)
        {
            return super.onTouchEvent(ev);
        }
        else
        {
            // Returning false for DOWN means the pager gets no further events of that gesture
            // while scrolling is off.
            return false;
        }
    }
}
