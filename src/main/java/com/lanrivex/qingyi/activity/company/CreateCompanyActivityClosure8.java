/*
 * Colors the contact field's underline green while it has focus and gray once it loses focus;
 * unlike the other focus handlers, it leaves the hint untouched.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.lanrivex.qingyi.R;

class CreateCompanyActivityClosure8 implements View.OnFocusChangeListener {
    final CreateCompanyActivity activity;

    CreateCompanyActivityClosure8(CreateCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.mContactLine.setBackgroundColor(activity.getResources().getColor(R.color.myGreen));
        } else {
            activity.mContactLine.setBackgroundColor(activity.getResources().getColor(R.color.bgGray));
        }
    }
}
