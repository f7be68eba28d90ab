/*
 * Clears the detail field's hint while it has focus and puts the string-resource hint back when
 * focus leaves, so the hint never sits under the cursor while typing.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.lanrivex.qingyi.R;

class ContentFocusListener implements View.OnFocusChangeListener {
    final CreateCompanyNextActivity activity;

    ContentFocusListener(CreateCompanyNextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.mContentEt.setHint("");
        } else {
            activity.mContentEt.setHint(activity.getString(R.string.company_content_hint));
        }
    }
}
