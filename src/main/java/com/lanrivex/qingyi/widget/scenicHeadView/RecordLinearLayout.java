/*
 * Layout that stores where the first finger pressed, relative to itself, in public downX and
 * downY, clearing both to 0.0 on release or cancel, then dispatches normally. Since a ViewGroup's
 * dispatch runs before its children see the event, the point is recorded even when a child handles
 * the touch.
 */
package com.lanrivex.qingyi.widget.scenicHeadView;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 记录按下时的x、y坐标，抬起或取消时重置为0.0
 * */
public class RecordLinearLayout extends LinearLayout {

    public float  downX;
    public float  downY;



    public RecordLinearLayout(Context context) {
        super(context);
    }

    public RecordLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Secondary pointer actions carry other codes, so only the first finger's DOWN, UP and
        // CANCEL change the fields.
        switch (ev.getAction()){

            case MotionEvent.ACTION_DOWN:

                downX = ev.getX();
                downY = ev.getY();

                break;


            case MotionEvent.ACTION_CANCEL:

                downY = 0.0f;
                downX = 0.0f;

                break;
            case MotionEvent.ACTION_UP:

                downY = 0.0f;
                downX = 0.0f;

                break;
        }

        // Fields are cleared before super handles UP, so values are readable only between DOWN and
        // UP.
        return super.dispatchTouchEvent(ev);

    }

}
