/*
 * Marks the people-limit field as active: the underline turns green and the hint is cleared while
 * it has focus, then goes back to gray with the resource hint when focus leaves.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.lanrivex.qingyi.R;

class CreateCompanyActivityClosure7 implements View.OnFocusChangeListener {
    final CreateCompanyActivity activity;

    CreateCompanyActivityClosure7(CreateCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.mPeopleLine.setBackgroundColor(activity.getResources().getColor(R.color.myGreen));
            activity.mPeopleEt.setHint("");
        } else {
            activity.mPeopleLine.setBackgroundColor(activity.getResources().getColor(R.color.bgGray));
            activity.mPeopleEt.setHint(activity.getString(R.string.company_people_limit));
        }
    }
}
