/*
 * Tracks each gesture during the intercept pass and, on every move, compares horizontal travel
 * with vertical travel since the first press. When the horizontal distance is more than twice the
 * vertical one and the pager is visible, it asks its parent not to intercept; otherwise it lets
 * the parent intercept again. The final intercept decision is always left to ViewPager itself.
 */
package com.lanrivex.qingyi.widget.clash;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 横向滑动时请求父控件不拦截触摸事件的ViewPager
 */
public class FindFeedsTopicViewpager extends ViewPager {

    private static final int INVALID_POINTER = -1;

    /**
     * Id of the first pointer down; while it is INVALID_POINTER, moves are skipped without
     * touching the parent.
     */
    private int mActivePointerId = INVALID_POINTER;
    private float mInitialMotionY;
    private float mLastMotionX;

    public FindFeedsTopicViewpager(Context context) {
        super(context);
    }

    public FindFeedsTopicViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        try{
            final int action = event.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = event.getX();
                    mInitialMotionY = event.getY();
                    mActivePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mActivePointerId != INVALID_POINTER) {
                        final int pointerIndex = event.findPointerIndex(mActivePointerId);

                        final float x = event.getX(pointerIndex);
                        final float dx = x - mLastMotionX;
                        final float xDiff = Math.abs(dx);
                        final float y = event.getY(pointerIndex);
                        final float yDiff = Math.abs(y - mInitialMotionY);

                        // canScroll with checkV false asks only the child views under (x, y); if
                        // one can scroll by dx, the x baseline moves here, so the next xDiff
                        // counts only travel from this point.
                        if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) y)) {
                            mLastMotionX = x;
                        }
                        // Example: dx 30 and dy 10 gives 15 > 10, so the parent is blocked; dx 30
                        // and dy 20 gives 15 < 20, so the parent may take the gesture.
                        if (xDiff * 0.5f > yDiff && getVisibility() == View.VISIBLE) {
                            requestParentDisallowInterceptTouchEvent(true);
                        } else {
                            requestParentDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
            }
        }catch (Exception e){

            // Any error from the pointer lookups is printed and dropped, so super still receives
            // the event.
            e.printStackTrace();
        }


        return super.onInterceptTouchEvent(event);
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
