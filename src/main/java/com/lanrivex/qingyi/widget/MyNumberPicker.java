/*
 * Restyles the picker's text field as it is added. Every addView overload passes the child to
 * updateView, which gives any EditText the green color and a text size of 16.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.lanrivex.qingyi.R;

/**
 * 描述：修改颜色
 */
public class MyNumberPicker extends NumberPicker {
    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void addView(View child) {
        // Styling runs after the super call, so the child is already added when it is changed.
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    /**
     * 修改显示样式
     *
     * @param view
     */
    public void updateView(View view) {
        // Children that are not EditText are left unchanged. The size goes through
        // setTextSize(float), which is read in sp.
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            et.setTextColor(getResources().getColor(R.color.myGreen));
            et.setTextSize(16);
        }
    }
}
