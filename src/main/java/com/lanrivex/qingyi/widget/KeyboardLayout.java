/*
 * Detects the soft keyboard by watching the layout's bottom edge. The first onLayout records that
 * bottom as the full height, and later passes keep the largest bottom seen; a bottom below that
 * maximum is read as the keyboard being open. Each layout pass first reports INIT to the state
 * listener, then SHOW or HIDE when one applies, and then notifies the size listener.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自定义布局，可以监视布局里面键盘打开关闭
 */

public class KeyboardLayout extends RelativeLayout {
    /**
     *   初始状态
     */
    public static final byte KEYBOARD_STATE_INIT=-1;
    /**
     *  键盘隐藏
     */
    public static final byte KEYBOARD_STATE_HIDE=-2;
    /**
     *  键盘显示
     */
    public static final byte KEYBOARD_STATE_SHOW=-3;

    private onKybdsChangeListener mListener;
    private OnSizeChangeListener mSizeListener;
    /**
     *   标志
     */
    private boolean mHasInit;
    /**
     *    标记
     */
    private boolean mHasKeybord;
    /**
     *    高
     */
    private int mHeight;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    /***
     * 键盘状态侦听
     */
    public interface onKybdsChangeListener{
        public void onKeyBoardStateChange(int state);
    }

    public interface OnSizeChangeListener{
        void onSizeChange();
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener){
        mListener=listener;
    }

    public void setSizeListener(OnSizeChangeListener l) {
        this.mSizeListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!mHasInit)
        {
            mHasInit=true;
            mHeight=b;
            if(mListener!=null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
            }
        }else{
            if(mListener!=null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
            }
            // Keeps the tallest bottom seen as the baseline, so a view that first lays out short
            // still gets a correct baseline once it grows.
            mHeight=mHeight<b? b:mHeight;
        }
        // For example, with a baseline of 1920 and a bottom of 1100, SHOW is reported, and it is
        // reported again on every pass while the bottom stays below the baseline.
        if(mHasInit&&mHeight>b)
        {
            mHasKeybord=true;
            if(mListener!=null)
            {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
            }
        }
        // HIDE can only follow a SHOW, and only fires when the bottom returns exactly to the
        // baseline.
        if(mHasInit&&mHasKeybord&&mHeight==b)
        {
            mHasKeybord=false;
            if(mListener!=null)
            {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
            }
        }
        if(mSizeListener!=null){
            mSizeListener.onSizeChange();
        }

    }

    /**
     * Returns true between a SHOW and the HIDE that follows it.
     */
    public boolean ismHasKeybord() {
        return mHasKeybord;
    }
}
