/*
 * Click handler that clears the activity's mCheckNum field and then calls sendSecurity with true
 * when the first radio button is checked or false when the second is.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;
import android.widget.RadioButton;

class BindPhoneActivity$9 implements View.OnClickListener {
    final BindPhoneActivity activity;
    final RadioButton byEmail;
    final RadioButton byPhone;

    BindPhoneActivity$9(BindPhoneActivity activity, RadioButton radioButton, RadioButton radioButton2) {
        this.activity = activity;
        this.byEmail = radioButton;
        this.byPhone = radioButton2;
    }

    @Override
    public void onClick(View v) {
        activity.mCheckNum.setText("");
        if (byEmail.isChecked()) {
            this.activity.sendSecurity(true);
        }
        else if (byPhone.isChecked()) {
            this.activity.sendSecurity(false);
        }
    }
}
