/*
 * Applies the same authority gate as BindAccountActivityClosure7 but branches on mSinaFlag:
 * unbound calls al.b with the controller and activity, bound calls it with only a callback.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.al;

class BindAccountActivityClosure8 implements BindAccountActivity.CheckAuthorityComplete {
    final BindAccountActivity activity;

    BindAccountActivityClosure8(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        if (!activity.mEMailFlag&&!activity.mPhoneFlag||activity.mAuthority){
            if (!activity.mSinaFlag){
                al.b(activity.mController,activity,new BindAccountActivity$8$1(this));
            }else {
                al.b(new BindAccountActivity$8$2(this));
            }
        }else {
            //未经授权
            activity.mWhatClicked = 5;
            // Setting mWhatClicked to 5 before showDialog tells this path apart from the value 4
            // set in BindAccountActivityClosure7.
            activity.showDialog();
        }
    }
}
