/*
 * Success callback for the unbind branch of BindAccountActivity$8: reloads the activity data, then
 * clears mSinaFlag so the next tap takes the controller overload of ak.b.
 */
package com.lanrivex.qingyi.ui;

class BindAccountActivity$8$2 implements BindAccountActivity.BindSuccess {
    final BindAccountActivity$8 outer;

    BindAccountActivity$8$2(BindAccountActivity$8 outer) {
        this.outer = outer;
    }

    /**
     * 解绑成功回调
     */
    @Override
    public void onSuccess() {
        outer.activity.getData();
        outer.activity.mSinaFlag = false;
    }
}
