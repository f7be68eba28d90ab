/*
 * Called through CheckAuthorityComplete.onComplete for the email row. When neither email nor phone
 * is bound, or mAuthority is set, it opens the email-binding dialog directly. Otherwise it sets
 * mWhatClicked to 1 and calls showDialog.
 */
package com.lanrivex.qingyi.ui;

class BindAccountActivity$4 implements BindAccountActivity.CheckAuthorityComplete {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$4(BindAccountActivity activity) {
        this.this$0 = activity;
    }

    public void onComplete() {
        // && binds tighter than ||, so mAuthority alone is enough to skip showDialog.
        if(!(this.this$0.mEMailFlag) && !(this.this$0.mPhoneFlag) || (this.this$0.mAuthority)) {
            this.this$0.showBindEmailDialog();
            return;
        }

        this.this$0.mWhatClicked = 1;
        this.this$0.showDialog();
    }
}
