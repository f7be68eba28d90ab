/*
 * Called through CheckAuthorityComplete.onComplete for the phone row. When neither email nor phone
 * is bound, or mAuthority is set, it opens the phone-binding dialog directly. Otherwise it sets
 * mWhatClicked to 2 and calls showDialog.
 */
package com.lanrivex.qingyi.ui;

class BindAccountActivity$5 implements BindAccountActivity.CheckAuthorityComplete {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$5(BindAccountActivity activity) {
        this.this$0 = activity;
    }

    public void onComplete() {
        // && binds tighter than ||, so mAuthority alone is enough to skip showDialog.
        if(!(this.this$0.mEMailFlag) && !(this.this$0.mPhoneFlag) || (this.this$0.mAuthority)) {
            this.this$0.showBindPhoneDialog();
            return;
        }

        this.this$0.mWhatClicked = 2;
        this.this$0.showDialog();
    }
}
