/*
 * An image view that grows while pressed. A down touch records its measured size and enlarges its
 * layout params by 10 pixels each way. An up, outside or cancel event puts back the recorded size,
 * so the two fields carry the size from the down event to the ending event.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 被选中状态，图片放大
 */
public class CheckImageView extends AppCompatImageView {
    private int width;
    private int height;

    public CheckImageView(Context context) {
        super(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // For example, a 100 x 100 view becomes 110 x 110 while held, since LayoutParams
                // sizes are in pixels.
                layoutParams.width = width + 10;
                layoutParams.height = height + 10;
                setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                layoutParams = getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                layoutParams = getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                setLayoutParams(layoutParams);
                break;
        }
        // The base handling still runs for every action, so clicks and pressed states are
        // processed as usual.
        return super.onTouchEvent(motionEvent);
    }
}
