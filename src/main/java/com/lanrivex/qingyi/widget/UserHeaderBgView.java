/*
 * Records where a press starts, in this layout's own coordinates, and keeps it in the public downX
 * and downY fields.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class UserHeaderBgView extends LinearLayout {
    public UserHeaderBgView(Context context) {
        super(context);
    }

    public UserHeaderBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHeaderBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public float downX;
    public float downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX=event.getX();
            downY=event.getY();
        }
        // Returning false means the view does not take the gesture, so later moves and the up are
        // not delivered here; only the down is recorded.
        return false;
    }
}
