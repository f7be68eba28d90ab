/*
 * Handles taps on TranscendActivity's emoji grid and writes the result into its mEditText.
 */
package com.lanrivex.qingyi.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.utils.other.FaceTextHelper;

class TranscendActivityClosure3 implements AdapterView.OnItemClickListener {

    final TranscendActivity activity;

    TranscendActivityClosure3(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // Position 33 acts as a delete button: a KEYCODE_DEL down event is fed to the edit text,
        // so it handles the tap like a press of the delete key instead of inserting a face.
        if (position == 33) {
            // 删除表情
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            activity.mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        } else {
            // mFaceList集合中存放的是图片的ID
            int id = (Integer) activity.mFaceList.get(position);
            FaceTextHelper.insertFace(position, activity.mEditText);
        }
    }
}
