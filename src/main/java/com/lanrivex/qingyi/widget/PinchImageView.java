/*
 * Shows an image that a two-finger pinch scales between 1x and 4x by scaling the whole view, and
 * that one finger can pan while it is zoomed in. onTouchEvent passes every event to a
 * ScaleGestureDetector, whose onScale updates mScale. Panning and clampTranslation then keep the
 * view's translation within the area by which the scaled view overhangs its bounds. While zoomed
 * in, the view asks its parent not to intercept touches, and it reports vertical scrollability
 * from its translation.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可双指缩放、放大后可拖动的图片
 */
public class PinchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private boolean mMoved;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the scale to [1, MAX_SCALE]: at 3.5, a factor of 1.5 gives 5.25, which is
                // stored as 4.
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                setScaleX(mScale);
                setScaleY(mScale);
                clampTranslation();
                return true;
            }
        });
    }

    /**
     * 恢复原始大小和位置
     */
    public void reset() {
        mScale = 1f;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because view-local ones shift as the view itself
                // is translated.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    setTranslationX(getTranslationX() + event.getRawX() - mLastX);
                    setTranslationY(getTranslationY() + event.getRawY() - mLastY);
                    clampTranslation();
                    mMoved = true;
                }
                // These are updated even when no pan happened, so a drag that starts after a pinch
                // measures from the latest finger position instead of jumping.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                break;
        }
        if (mScale > 1f && getParent() != null) {
            // 放大时由图片自己处理拖动，不让外层翻页
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // For multi-finger, pinching or dragged gestures, super is skipped and the pending long
        // press and pressed state are cleared, so no click or long click fires.
        if (event.getPointerCount() > 1 || mScaleDetector.isInProgress() || mMoved) {
            cancelLongPress();
            setPressed(false);
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    private void clampTranslation() {
        // The view scales around its centre, so each side overhangs by (scale - 1) * size / 2. A
        // width of 1000 at 2x allows translation in [-500, 500]; at 1x only 0 is allowed.
        float maxX = (mScale - 1f) * getWidth() / 2f;
        float maxY = (mScale - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        float maxY = (mScale - 1f) * getHeight() / 2f;
        // Scrolling up (a negative direction) is possible until the translation reaches maxY, and
        // scrolling down until it reaches -maxY; at 1x both return false.
        if (direction < 0) {
            return getTranslationY() < maxY;
        }
        return getTranslationY() > -maxY;
    }
}
