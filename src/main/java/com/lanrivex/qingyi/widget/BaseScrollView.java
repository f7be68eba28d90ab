/*
 * A ScrollView with two switches: one stops it from intercepting touches so child views keep the
 * whole gesture, and the other makes it refuse touch dispatch altogether. Each setter only flips a
 * field that the next touch event reads.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/*
 * ScrollView whose touch interception and dispatch can be switched off.
 */
public class BaseScrollView extends ScrollView{

    //是否禁止拦截
    private boolean ifIntercept = false;
    //是否禁止分发
    private boolean ifDispatch = false;

    public BaseScrollView(Context context){
        super(context);
    }

    public BaseScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public BaseScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setIfIntercept(boolean ifIntercept) {
        this.ifIntercept = ifIntercept;
    }

    public void setIfDispatch(boolean ifDispatch){
        this.ifDispatch = ifDispatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When this is set, returning false lets the children handle moves that would otherwise
        // start a scroll.
        if (ifIntercept){
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    //让 ScrollView 下的控件接收的到触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fresh copy of each down event is dispatched first, so views inside still receive the
        // down even when ifDispatch then makes this method return false.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            super.dispatchTouchEvent(MotionEvent.obtain(ev.getDownTime(),
                    ev.getEventTime(), MotionEvent.ACTION_DOWN, ev.getX(), ev
                            .getY(), ev.getMetaState()));
        }
        if (ifDispatch){
            return false;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }
}
