/*
 * Global layout listener that calls the activity's getFloatHeight after every layout pass of the
 * tree it is registered on, so height changes are seen each time the layout changes.
 */
package com.lanrivex.qingyi.activity;

import android.view.ViewTreeObserver;

class LetterDetailActivityClosure2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure2(LetterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        this.activity.getFloatHeight();
    }
}
