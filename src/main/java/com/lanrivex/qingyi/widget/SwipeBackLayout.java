package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 上下拖动内容关闭页面：拖动超过高度的 1/4 松手即关闭，否则复位
 * dir：1 向下拖，-1 向上拖
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeListener {
        /**
         * 当前内容是否允许向 dir 方向拖动关闭
         */
        boolean canSwipeBack(int dir);

        void onSwipeFinish(int dir);

        /**
         * @param percent 拖动距离占高度的比例 0~1
         */
        void OnSwipeMove(float percent);
    }

    private OnSwipeListener mListener;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private int mDir;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }

    /**
     * 内容 view 已经不能再向拖动方向的反方向滚动时（到顶或到底），才可拖动关闭
     */
    public static boolean canSwipeBack(View view, int dir) {
        return view == null || !view.canScrollVertically(-dir);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    break;
                }
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    int dir = dy > 0 ? 1 : -1;
                    if (mListener != null && mListener.canSwipeBack(dir)) {
                        mDir = dir;
                        mDragging = true;
                    }
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null || !mDragging) {
            return mDragging;
        }
        float dy = ev.getRawY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(dy);
                if (mListener != null) {
                    mListener.OnSwipeMove(Math.min(1f, Math.abs(dy) / getHeight()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (Math.abs(dy) > getHeight() / 4f && dy * mDir > 0) {
                    if (mListener != null) {
                        mListener.onSwipeFinish(mDir);
                    }
                } else {
                    content.setTranslationY(0);
                    if (mListener != null) {
                        mListener.OnSwipeMove(0);
                    }
                }
                break;
        }
        return true;
    }
}
