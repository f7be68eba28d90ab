/*
 * Records where the active pointer went down and, until a drag has started, refuses to intercept a
 * move unless travel on a scrollable axis passes mTouchSlop. Once a move passes that check, or the
 * view is already dragging, the event goes to RecyclerView's own intercept logic. mTouchSlop
 * starts at the default scaled slop and follows later setScrollingTouchSlop calls.
 */
package com.lanrivex.qingyi.widget.clash;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 只有滑动距离超过touchSlop时才拦截触摸事件的RecyclerView
 */
public class SmoothRecyclerView extends RecyclerView {

    private int mScrollPointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private int mInitialTouchX;
    private int mInitialTouchY;

    public SmoothRecyclerView(Context context) {
        this(context, null);
    }

    public SmoothRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Mirrors the two constants RecyclerView accepts; any other value leaves mTouchSlop as it
        // was.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final int pointerIndex = event.getActionIndex();

        try{
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    mScrollPointerId = event.getPointerId(0);
                    // Adding 0.5 before the int cast rounds non-negative coordinates to the
                    // nearest pixel, so 12.6 becomes 13.
                    mInitialTouchX = (int) (event.getX() + 0.5f);
                    mInitialTouchY = (int) (event.getY() + 0.5f);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:

                    mScrollPointerId = event.getPointerId(pointerIndex);
                    mInitialTouchX = (int) (event.getX(pointerIndex) + 0.5f);
                    mInitialTouchY = (int) (event.getY(pointerIndex) + 0.5f);
                    return super.onInterceptTouchEvent(event);

                case MotionEvent.ACTION_MOVE:
                    final int index = event.findPointerIndex(mScrollPointerId);
                    // The tracked pointer is absent from this event, so nothing is intercepted.
                    if (index < 0) {
                        return false;
                    }

                    final int x = (int) (event.getX(index) + 0.5f);
                    final int y = (int) (event.getY(index) + 0.5f);
                    // Once dragging, RecyclerView keeps handling moves without the slop check
                    // below.
                    if (getScrollState() == SCROLL_STATE_DRAGGING) {
                        return super.onInterceptTouchEvent(event);
                    }
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    boolean startScroll = false;
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // An axis starts a scroll when the layout scrolls on it, its travel passes the
                    // slop, and it dominates or the other axis is scrollable too. Example with a
                    // horizontal-only layout and slop 8: dx 10, dy 12 passes the slop but loses to
                    // dy, so nothing is intercepted.
                    if (canScrollHorizontally && Math.abs(dx) > mTouchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > mTouchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // The short-circuit means super never sees a move that fails the check.
                    return startScroll && super.onInterceptTouchEvent(event);
                default:
                    return super.onInterceptTouchEvent(event);
            }
        }catch (Exception e){
            // Exceptions, such as one raised when getLayoutManager() returns null, are printed and
            // the decision falls back to super below.
            e.printStackTrace();
        }

        return super.onInterceptTouchEvent(event);
    }
}
