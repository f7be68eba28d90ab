/*
 * Handles taps on the face grid. Cell 33 acts as a delete key by sending a KEYCODE_DEL down event
 * to the activity's edit text. Every other cell passes its position, the matching mFaceList entry
 * and the edit text to by.a.
 */
package com.lanrivex.qingyi.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.utils.by;

class TranscendActivityClosure3 implements AdapterView.OnItemClickListener {
    final TranscendActivity activity;

    TranscendActivityClosure3(TranscendActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 33 is fixed, so mFaceList is never read at that index, and the delete cell must
        // stay there.
        if (position == 33) {
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            activity.mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
        } else {
            by.a(activity.mContext, position, activity.mFaceList.get(position),
                    activity.mEditText);
        }
    }
}
