/*
 * Reacts to keyboard-state messages by showing, hiding and resizing the activity's keyboard bar
 * (mKeyBoardLayout) and its edit area. A message with what 1 carries the measured keyboard height
 * in arg1 (0 when the keyboard is hidden) and the top of the visible frame in arg2. Any other what
 * only hides the bar. The handler reads mBoardHeight, mWindowHeight and mOtherHeight, along with
 * the focus and visibility of several views. It clears mInsertFaceClick after each layout pass.
 */
package com.lanrivex.qingyi.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.r;

class WritePostActivityClosure extends Handler {
    final WritePostActivity activity;

    WritePostActivityClosure(WritePostActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        android.widget.RelativeLayout.LayoutParams params;
        if(msg.what == 1) {
            // While the suggestion list is visible (0 is VISIBLE), the bar stays gone whatever the
            // keyboard state.
            if(this.activity.mSugLayout.getVisibility() == 0) {
                this.activity.mKeyBoardLayout.setVisibility(8);
            } else {
                // The bar is offered only for the content field, so focus in the title hides it.
                if(this.activity.mTitleEditText.isFocused()) {
                    this.activity.mKeyBoardLayout.setVisibility(8);
                } else {
                    this.activity.mKeyBoardLayout.setVisibility(0);
                }

                // With the keyboard hidden and the face grid open, the bar's height becomes
                // r.a(mContext, 50) plus the last keyboard height. Rule 12 (ALIGN_PARENT_BOTTOM)
                // pins it to the bottom. This is skipped when the face button caused this pass.
                if(msg.arg1 == 0) {
                    if(!this.activity.mInsertFaceClick && this.activity.mFaceGridView.getVisibility() == 0) {
                        params = new android.widget.RelativeLayout.LayoutParams(-1, r.a(this.activity.mContext, 50.0F) + this.activity.mBoardHeight);
                        params.addRule(12);
                        this.activity.mKeyBoardLayout.setLayoutParams(params);
                    }
                } else if(!this.activity.mInsertFaceClick) {
                    params = new android.widget.RelativeLayout.LayoutParams(-1, r.a(this.activity.mContext, 50.0F));
                    params.addRule(12);
                    this.activity.mKeyBoardLayout.setLayoutParams(params);
                    this.activity.mKeyBoardLayout.requestLayout();
                }
            }

            // Java groups this as (keyboard hidden and face grid not visible) or title focused. In
            // those cases the edit area wraps its content, with a bottom margin of one bar strip.
            if(msg.arg1 == 0 && this.activity.mFaceGridView.getVisibility() != 0 || this.activity.mTitleEditText.hasFocus()) {
                params = new android.widget.RelativeLayout.LayoutParams(-1, -2);
                params.setMargins(0, 0, 0, r.a(this.activity.mContext, 50.0F));
            } else {
                // Otherwise the edit area gets an exact height and sits above the bar (rule 2).
                // For example, 1920 − 800 − 300 − 72 = 748 for window, keyboard, other chrome and
                // frame top.
                params = new android.widget.RelativeLayout.LayoutParams(-1, this.activity.mWindowHeight - this.activity.mBoardHeight - this.activity.mOtherHeight - msg.arg2);
                params.addRule(2, R.id.write_post_keyBoard);
            }

            // In every case the edit area stays below the toolbar (rule 3).
            params.addRule(3, R.id.toolbar);
            this.activity.mEditLayout.setLayoutParams(params);
            this.activity.mEditLayout.requestLayout();
            // Cleared here so the face-button suppression lasts a single pass only.
            this.activity.mInsertFaceClick = false;
        } else {
            this.activity.mKeyBoardLayout.setVisibility(8);
        }

    }
}
