/*
 * A RecyclerView whose touch interception can be switched off: while ifIntercept is true,
 * onInterceptTouchEvent returns false so touches reach child views; otherwise RecyclerView's own
 * check decides. The flag is false after every constructor.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description ifIntercept 为 true 时不再拦截触摸事件，交给子 view 处理
 */
public class InterceptRecyclerView extends RecyclerView {

    private boolean ifIntercept;

    public InterceptRecyclerView(Context context) {
        super(context);
        ifIntercept = false;
    }

    public InterceptRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ifIntercept = false;
    }

    public InterceptRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ifIntercept = false;
    }

    public void setIfIntercept(boolean ifIntercept) {
        this.ifIntercept = ifIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ifIntercept ? false : super.onInterceptTouchEvent(ev);
    }
}
