/*
 * Base page that closes itself on a left-to-right fling and tracks whether the current touch has
 * moved. dispatchTouchEvent records the down point and the moved flag and feeds every event to the
 * GestureDetector built in onCreate. It then always passes the event on to super, so child views
 * still receive their touches.
 */
package com.lanrivex.qingyi.activity.common;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanrivex.qingyi.listener.FlingGestureListener;

/**
 * 可从左向右滑动返回的页面基类
 */
public class BaseGestureAbActivity extends BaseWithAbActivity {

    /**
     * Used both as the minimum horizontal travel and as the maximum vertical drift of a closing
     * fling.
     */
    protected int verticalMinDistance = 100;
    protected int minVelocity = 0;
    protected GestureDetector mGestureDetector;

    // 手指按下后是否移动过（移动过则抬起时不当作点击）
    protected boolean mMoveState;
    protected float dowmY;
    private float mDownX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从左向右滑动时关闭页面
        mGestureDetector = new GestureDetector(mContext, new FlingGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without a down event, so null events are
                // ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                // Example: down at (10, 300) and up at (150, 330) gives 140 px to the right and 30
                // px of vertical drift, which closes the page. Returning false leaves the event
                // unconsumed either way.
                if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity
                        && Math.abs(e2.getY() - e1.getY()) < verticalMinDistance) {
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveState = false;
                mDownX = ev.getX();
                dowmY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                double distance = Math.sqrt((mDownX - ev.getX()) * (mDownX - ev.getX()) + (dowmY - ev.getY()) * (dowmY - ev.getY()));
                // A move of exactly 50 px, such as 30 right and 40 down, does not count; 30 right
                // and 41 down does.
                if (distance > 50) {
                    mMoveState = true;
                }
                break;
        }
        // The detector is null until onCreate assigns it, so touches delivered before then skip
        // it.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
