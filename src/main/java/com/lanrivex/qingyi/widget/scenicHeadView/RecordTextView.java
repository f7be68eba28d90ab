/*
 * Text view that keeps the local position of the first press in public downX and downY, and zeroes
 * both on release or cancel before handing the event to the normal dispatch.
 */
package com.lanrivex.qingyi.widget.scenicHeadView;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 记录按下时的x、y坐标，抬起或取消时重置为0.0
 * */
public class RecordTextView extends AppCompatTextView {

    public float downX;
    public float downY;

    public RecordTextView(Context context) {
        super(context);
    }

    public RecordTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The raw action is matched, so pointer-down and pointer-up of extra fingers fall through
        // untouched.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                downX = event.getX();
                downY = event.getY();

                break;


            case MotionEvent.ACTION_CANCEL:

                downX = 0.0f;
                downY = 0.0f;

                break;

            case MotionEvent.ACTION_UP:

                downX = 0.0f;
                downY = 0.0f;

                break;
        }

        // Because the fields are zeroed before this call, listeners fired by UP see 0.0, not the
        // press point.
        return super.dispatchTouchEvent(event);
    }
}
