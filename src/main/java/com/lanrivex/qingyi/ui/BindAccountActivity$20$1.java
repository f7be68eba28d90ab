/*
 * Each run posts a message with what value 2 to the activity's handler, so every tick is processed
 * on that handler's thread and not on the timer thread.
 */
package com.lanrivex.qingyi.ui;

import java.util.TimerTask;

class BindAccountActivity$20$1 extends TimerTask {
    final /* synthetic */ BindAccountActivity$20 this$1;

    BindAccountActivity$20$1(BindAccountActivity$20 callback) {
        this.this$1 = callback;
    }

    public void run() {
        this.this$1.this$0.handler.sendMessage(this.this$1.this$0.handler.obtainMessage(2));
    }
}
