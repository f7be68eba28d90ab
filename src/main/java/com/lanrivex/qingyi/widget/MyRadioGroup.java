/*
 * Keeps a single selection among RadioButtons found at any depth under views added to this layout.
 * addView collects buttons recursively and gives each one shared listener. When any button turns
 * on, checkRadioButton sets every collected button so only that one stays checked, records its id
 * and notifies the listener. The mChecking flag stops the setChecked calls inside that loop from
 * starting the selection again.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选组：与RadioGroup相同，但RadioButton可以放在子布局里（多行排列的选项）
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup radioGroup, int id);
    }

    private final List<RadioButton> mButtons = new ArrayList<>();
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mListener;
    private boolean mChecking = false;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && !mChecking) {
                checkRadioButton((RadioButton) buttonView);
            }
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
        // Only the constructor used from code sets vertical; the XML constructor keeps the
        // orientation from attributes, and LinearLayout defaults to horizontal.
        setOrientation(VERTICAL);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        collectButtons(child);
    }

    private void collectButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            mButtons.add(button);
            button.setOnCheckedChangeListener(mChildListener);
            // A button already checked when collected becomes the selection; if several are
            // checked, the last one collected wins.
            if (button.isChecked()) {
                checkRadioButton(button);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i));
            }
        }
    }

    public void checkRadioButton(RadioButton button) {
        mChecking = true;
        for (RadioButton b : mButtons) {
            b.setChecked(b == button);
        }
        mChecking = false;
        // Passing null unchecks every button and reports View.NO_ID to the listener.
        mCheckedId = button == null ? View.NO_ID : button.getId();
        if (mListener != null) {
            mListener.onCheckedChanged(this, mCheckedId);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
    }
}
