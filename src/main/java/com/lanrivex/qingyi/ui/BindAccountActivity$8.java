/*
 * Same flow as BindAccountActivity$7 but for mSinaFlag: after the authority check it either stores
 * 5 in mWhatClicked and shows the dialog, or calls ak.b, passing the controller only when
 * mSinaFlag is false.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ak;

class BindAccountActivity$8 implements BindAccountActivity.CheckAuthorityComplete {
    final BindAccountActivity activity;

    BindAccountActivity$8(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        if ((activity.mEMailFlag || activity.mPhoneFlag) && (!activity.mAuthority)) {
            activity.mWhatClicked = 5;
            activity.showDialog();
            return;
        }
        if (!activity.mSinaFlag) {
            ak.b(activity.mController, activity, new BindAccountActivity$8$1(this));
        } else {
            ak.b(new BindAccountActivity$8$2(this));
        }
    }
}
