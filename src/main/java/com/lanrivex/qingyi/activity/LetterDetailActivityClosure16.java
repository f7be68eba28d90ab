/*
 * Dialog button that cancels mActionDialog before calling deleteLetter for the row at position.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

class LetterDetailActivityClosure16 implements View.OnClickListener {
    final LetterDetailActivity activity;
    final int position;

    LetterDetailActivityClosure16(LetterDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.activity.mActionDialog.cancel();
        this.activity.deleteLetter(this.position);
    }
}
