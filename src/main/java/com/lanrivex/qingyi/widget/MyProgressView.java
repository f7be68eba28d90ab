/*
 * Draws progress as a pie in the largest square centered in the view: a sector in the progress
 * color starts at angle 0 for the done part, and a bgGray sector covers the rest. Progress and
 * color come from styled attributes at index 0 and 1, and the setters change them and redraw.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanrivex.qingyi.R;

public class MyProgressView extends View {
    /**
     * 进度
     */
    private int mProgress = 0;
    /**
     * 颜色
     */
    private int mProgressColor = getResources().getColor(R.color.myGreen);

    public MyProgressView(Context context) {
        this(context, null);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyProgressView);
        mProgress = typedArray.getInteger(0, 0);
        mProgressColor = typedArray.getColor(1, mProgressColor);
        typedArray.recycle();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn at 0. Values over 100 read from XML are also skipped here, because only
        // the setter checks the range.
        if (mProgress == 0||mProgress>100) return;
        Paint paint = new Paint();
        paint.setColor(mProgressColor);
        // For example, a 300×200 view gives a length of 200, left 50, top 0, right 250 and bottom
        // 200.
        int length = Math.min(getMeasuredHeight(), getMeasuredWidth());
        int left = (getMeasuredWidth() - length) / 2;
        int top = (getMeasuredHeight() - length) / 2;
        int right = (getMeasuredWidth() - length) / 2 + length;
        int bottom = (getMeasuredHeight() - length) / 2 + length;
        RectF rectF = new RectF(left, top, right, bottom);
        // Uses integer math, so 25 gives 90 degrees and 33 gives 118 (11880 / 100).
        int a = mProgress * 360 / 100;
        canvas.drawArc(rectF, 0, a, true, paint);
        paint.setColor(getResources().getColor(R.color.bgGray));
        canvas.drawArc(rectF, a, 360 - a, true, paint);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        // Out-of-range values are ignored and the old progress is kept.
        if (mProgress<0||mProgress>100)return;
        this.mProgress = mProgress;
        invalidate();//刷新
    }

    public int getmProgressColor() {
        return mProgressColor;
    }

    public void setmProgressColor(int mProgressColor) {
        this.mProgressColor = mProgressColor;
        invalidate();
    }
}
