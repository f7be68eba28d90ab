/*
 * Reloads the activity's data after an unbind succeeds and clears mSinaFlag, so
 * BindAccountActivityClosure8 offers binding again on the next click.
 */
package com.lanrivex.qingyi.activity;

class BindAccountActivity$8$2 implements BindAccountActivity.BindSuccess {
    final BindAccountActivityClosure8 outer;

    BindAccountActivity$8$2(BindAccountActivityClosure8 o) {

        outer = o;
    }

    @Override
    public void onSuccess() {
        outer.activity.getData();
        outer.activity.mSinaFlag = false;
    }
}
