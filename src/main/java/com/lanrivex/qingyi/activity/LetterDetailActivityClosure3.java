/*
 * Item click listener for the face grid. The delete cell sends a key press to mInputEditText, and
 * every other cell passes its position and the mFaceList entry at that position to by.a, together
 * with the edit text.
 */
package com.lanrivex.qingyi.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.utils.by;

class LetterDetailActivityClosure3 implements AdapterView.OnItemClickListener {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure3(LetterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // the last cell of the face grid acts as a delete key
        if(position == 33) {
            // Action 0 is ACTION_DOWN and 67 is KEYCODE_DEL, so the edit text handles it as a
            // backspace press.
            KeyEvent e = new KeyEvent(0, 67);
            this.activity.mInputEditText.onKeyDown(67, e);
        } else {
            by.a(this.activity.mContext, position, ((Integer)this.activity.mFaceList.get(position)).intValue(), this.activity.mInputEditText);
        }

    }
}
