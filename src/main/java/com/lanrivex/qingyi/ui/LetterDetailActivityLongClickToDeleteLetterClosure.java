/*
 * Delete-confirmation click listener: cancels the dialog, then asks the activity behind the
 * LongClickToDeleteLetter to delete the letter at position.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.view.View;

class LetterDetailActivityLongClickToDeleteLetterClosure implements View.OnClickListener {
    final LetterDetailActivity.LongClickToDeleteLetter longClick;
    final j dialog;
    final int position;

    LetterDetailActivityLongClickToDeleteLetterClosure(LetterDetailActivity.LongClickToDeleteLetter longClickToDeleteLetter, j jVar, int i) {
        this.longClick = longClickToDeleteLetter;
        this.dialog = jVar;
        this.position = i;
    }

    public void onClick(View view) {
        this.dialog.cancel();
        this.longClick.getActivity().deleteLetter(this.position);
    }
}
