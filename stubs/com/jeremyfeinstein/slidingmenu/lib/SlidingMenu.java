/*
 * A stub of the library's sliding menu: the content slides right by the behind width to reveal a
 * menu, opened and closed by code or by horizontal drags.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for jfeinstein's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served): a ViewGroup holding a menu
 * view behind a content view. attachToActivity(activity, SLIDING_CONTENT) moves the activity's content view into it.
 * Showing the menu slides the content right by the behind width; a horizontal drag to the right (from anywhere in
 * TOUCHMODE_FULLSCREEN, from the left margin in TOUCHMODE_MARGIN) opens it, a drag to the left or a tap on the
 * content closes it. Only the LEFT mode.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth;
    private boolean menuShowing;
    private OnOpenedListener onOpenedListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behindWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75f);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        above = new FrameLayout(context);
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The mode is stored but never read, so the menu always opens from the left, whereas the
     * library places it on the right for RIGHT or on both sides for LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        behind.getLayoutParams().width = behindWidth;
        behind.requestLayout();
        if (menuShowing) {
            above.setTranslationX(behindWidth);
        }
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        if (menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        behind.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setContent(View content) {
        above.removeAllViews();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        above.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the sliding menu around the activity's content view (SLIDING_CONTENT). */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and only the content view moves, whereas the library slides the
        // whole window decor for SLIDING_WINDOW; the library also throws on an unknown style or a
        // second attach, which this stub does not check.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
        contentParent.removeAllViews();
        if (content != null) {
            setContent(content);
        }
        contentParent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.onOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        slideTo(behindWidth, animate, () -> {
            if (onOpenedListener != null) {
                onOpenedListener.onOpened();
            }
        });
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        slideTo(0, animate, () -> behind.setVisibility(INVISIBLE));
    }

    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu(true);
        }
    }

    private void slideTo(float x, boolean animate, Runnable end) {
        above.animate().cancel();
        if (animate) {
            above.animate().translationX(x).setDuration(250).withEndAction(end).start();
        } else {
            above.setTranslationX(x);
            end.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // while the menu shows, the content takes no touches: a tap on it closes the menu
                return menuShowing && downX > behindWidth;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    boolean canOpen = !menuShowing && dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN
                            || downX < getResources().getDisplayMetrics().density * 48);
                    boolean canClose = menuShowing && dx < 0;
                    dragging = canOpen || canClose;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float base = menuShowing ? behindWidth : 0;
                    float x = Math.max(0, Math.min(behindWidth, base + ev.getX() - downX));
                    behind.setVisibility(VISIBLE);
                    above.setTranslationX(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (above.getTranslationX() > behindWidth / 2f) {
                        showMenu(true);
                    } else {
                        showContent(true);
                    }
                } else if (menuShowing) {
                    showContent(true);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
