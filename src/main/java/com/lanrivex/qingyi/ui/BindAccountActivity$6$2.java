/*
 * After a successful result, reloads the screen through getData and sets mQqFlag to false.
 */
package com.lanrivex.qingyi.ui;

class BindAccountActivity$6$2 implements BindAccountActivity.BindSuccess {
    final /* synthetic */ BindAccountActivity$6 this$1;

    BindAccountActivity$6$2(BindAccountActivity$6 callback) {
        this.this$1 = callback;
    }

    public void onSuccess() {
        this.this$1.this$0.getData();
        this.this$1.this$0.mQqFlag = false;
    }
}
