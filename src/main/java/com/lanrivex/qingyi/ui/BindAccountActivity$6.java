/*
 * Called through CheckAuthorityComplete.onComplete for the mQq row, with the same gate as the
 * email and phone rows. When the gate passes and mQqFlag is unset, it calls ak.a with mController,
 * the activity and BindAccountActivity$6$1; when mQqFlag is set, it calls ak.a with
 * BindAccountActivity$6$2. When the gate fails, it sets mWhatClicked to 3 and calls showDialog.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ak;

class BindAccountActivity$6 implements BindAccountActivity.CheckAuthorityComplete {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$6(BindAccountActivity activity) {
        this.this$0 = activity;
    }

    public void onComplete() {
        if(!this.this$0.mEMailFlag && !this.this$0.mPhoneFlag || (this.this$0.mAuthority)) {
            if(!(this.this$0.mQqFlag)) {
                ak.a(this.this$0.mController, this.this$0, new BindAccountActivity$6$1(this));
                return;
            }

            ak.a(new BindAccountActivity$6$2(this));
            return;
        }

        this.this$0.mWhatClicked = 3;
        this.this$0.showDialog();
    }
}
