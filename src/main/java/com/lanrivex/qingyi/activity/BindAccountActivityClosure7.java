/*
 * Runs after the authority check and picks a branch from the activity's flags, passing itself to
 * each callback so it can reach the activity.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.al;

/**
 * Binds or unbinds WeChat once the authority check is done.
 */
class BindAccountActivityClosure7 implements BindAccountActivity.CheckAuthorityComplete {

    final BindAccountActivity activity;

    BindAccountActivityClosure7(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // && binds tighter than ||, so this passes when neither the email nor the phone flag is
        // set, or when mAuthority is true.
        if (!activity.mEMailFlag&&!activity.mPhoneFlag||activity.mAuthority){
            if (!activity.mWeChatFlag){
                al.c(activity.mController,activity,new BindAccountActivityClosure7x1(this));
            }else {
                al.c(new BindAccountActivityClosure7x2(this));
            }
        }else {
            //未经授权
            activity.mWhatClicked = 4;
            // mWhatClicked is set first so that the value 4 is already in place when showDialog
            // runs.
            activity.showDialog();
        }
    }
}
