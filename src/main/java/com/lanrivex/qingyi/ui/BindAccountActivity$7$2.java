/*
 * After a successful result, reloads the screen through getData and sets mWeChatFlag to false.
 */
package com.lanrivex.qingyi.ui;

class BindAccountActivity$7$2 implements BindAccountActivity.BindSuccess {
    final /* synthetic */ BindAccountActivity$7 this$1;

    BindAccountActivity$7$2(BindAccountActivity$7 callback) {
        this.this$1 = callback;
    }

    public void onSuccess() {
        this.this$1.this$0.getData();
        this.this$1.this$0.mWeChatFlag = false;
    }
}
