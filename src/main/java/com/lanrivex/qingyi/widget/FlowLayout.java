/*
 * A ViewGroup that places children left to right and starts a new row when the next child's right
 * edge would reach the width. onMeasure and onLayout walk the children with the same rules, so the
 * measured height matches where children are placed. Each child's bottom is its row number times
 * its own height plus textMargin, so rows line up only when children share one height.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivex.qingyi.R;

public class FlowLayout extends ViewGroup {

    /**
     * All four values are pixel sizes read from FlowLayout styleable indexes 0 to 3; the paddings
     * are applied to every child in onMeasure.
     */
    private int paddingHor = 0;//打标签内边距水平方向
    private int paddingVertical = 0;//打标签内边距垂直方向
    private int sideMargin = 5;//打标签外边距
    private int textMargin = 15;//打标签外边距

    //不同参数构造方法，内部都会调用这个构造方法
    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        paddingHor = array.getDimensionPixelSize(0, paddingHor);
        paddingVertical = array.getDimensionPixelSize(1, paddingVertical);
        sideMargin = array.getDimensionPixelSize(2, sideMargin);
        textMargin = array.getDimensionPixelSize(3, textMargin);
        array.recycle();
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();
        //运行该循环，把所有的子view都给摆放一边。
        int cChildLeft = sideMargin;
        // Row number, starting at 1, multiplied into each child's bottom edge.
        int cChildTop = 1;
        int layoutWidth = r - l;
        View cView = null;

        for (int i = 0; i < cCount; i++) {
            cView = getChildAt(i);
            int cWidth = cView.getMeasuredWidth();
            int cHeight = cView.getMeasuredHeight();
            // cChildLeft tracks the right edge of the current child; only children after the first
            // get textMargin before them.
            if (i == 0) {
                cChildLeft += cWidth;
            } else {
                cChildLeft += cWidth + textMargin;
            }
            //如果剩下宽度不够容纳子view，就换行显示。
            if (cChildLeft >= layoutWidth) {
                cChildLeft = sideMargin + cWidth;
                cChildTop += 1;
            }
            // With height 40 and textMargin 15, row 1 spans 15 to 55 and row 2 spans 70 to 110.
            int cChildBottom = (cHeight + textMargin) * cChildTop;
            int cChildRight = cChildLeft;
            cView.layout(cChildLeft - cWidth, cChildBottom - cHeight, cChildRight, cChildBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childLeft = sideMargin,
            childTop = 1,
            max_w = MeasureSpec.getSize(widthMeasureSpec),
            cCount = getChildCount();

        int childHg = 0;
        for (int i = 0; i < cCount; i++) {
            View cv = getChildAt(i);
            // Child padding is overwritten on every measure pass.
            cv.setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
            // Both specs are 0, meaning UNSPECIFIED, so each child takes its natural size whatever
            // the parent width.
            cv.measure(0,0);
            int cvWidth = cv.getMeasuredWidth(),
                cvHeight = cv.getMeasuredHeight();
            if (i == 0) {
                childLeft += cvWidth;
            } else {
                childLeft += cvWidth + textMargin;
            }

            if (childLeft >= max_w) {
                childLeft = sideMargin + cvWidth;
                childTop += 1;
            }
            childHg = (cvHeight + textMargin) * childTop;
        }
        // Width is always the spec size; height is the last child's row bottom, or 0 with no
        // children.
        setMeasuredDimension(max_w, childHg);
    }
}
