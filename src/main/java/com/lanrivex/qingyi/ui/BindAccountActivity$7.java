/*
 * Runs once an authority check finishes and toggles the WeChat binding. When email or phone is
 * flagged but mAuthority is false, it stops at the dialog; otherwise it calls the ak.c overload
 * that matches mWeChatFlag.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ak;

class BindAccountActivity$7 implements BindAccountActivity.CheckAuthorityComplete {
    final BindAccountActivity activity;

    BindAccountActivity$7(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        if ((activity.mEMailFlag || activity.mPhoneFlag) && (!activity.mAuthority)) {
            activity.mWhatClicked = 4;
            activity.showDialog();
            return;
        }
        if (!activity.mWeChatFlag) {
            ak.c(activity.mController, activity, new BindAccountActivity.BindSuccess() {

                @Override
                public void onSuccess() {
                    activity.getData();
                    // The flag flips only inside onSuccess, after getData, so the next tap takes
                    // the other ak.c overload.
                    activity.mWeChatFlag = true;
                }
            });
        } else {
            ak.c(new BindAccountActivity.BindSuccess() {

                @Override
                public void onSuccess() {
                    activity.getData();
                    activity.mWeChatFlag = false;
                }
            });
        }
    }
}
