/*
 * Handles focus on the origin search field: gaining focus clears the hint; losing it hides the
 * result list, empties the typed text and restores the resource hint, so an unfinished search is
 * dropped.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.lanrivex.qingyi.R;

class CreateCompanyActivityClosure4 implements View.OnFocusChangeListener {
    final CreateCompanyActivity activity;

    CreateCompanyActivityClosure4(CreateCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.mOriginEt.setHint("");
        } else {
            activity.mOriginSearchLayout.setVisibility(View.GONE);
            activity.mOriginEt.setText("");
            activity.mOriginEt.setHint(activity.getString(R.string.company_search_origin));
        }
    }
}
