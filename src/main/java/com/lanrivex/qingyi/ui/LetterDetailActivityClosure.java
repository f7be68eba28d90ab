/*
 * Resizes the letter screen's layout whenever a message with what == 1 arrives, using arg1 to pick
 * a branch and arg2 as extra height taken from the scroll view. For arg1 == 0 with the face grid
 * or add panel visible, the keyboard area mKeyBord grows to mBoardHeight plus mAddHeight plus
 * r.a(context, 50) and the input field takes focus. For any other arg1 it shrinks to mAddHeight
 * plus that same extra. The scroll view is then sized to fill the space below the toolbar that the
 * window height leaves after the toolbar, board head and, in most cases, mBoardHeight.
 */
package com.lanrivex.qingyi.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.r;

class LetterDetailActivityClosure extends Handler {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure(LetterDetailActivity letterDetailActivity) {
        this.activity = letterDetailActivity;
    }

    /**
     * Reads mInsertFaceClick before touching mKeyBord and clears it at the end, so the flag is
     * shared state with the activity's face button handling.
     */
    public void handleMessage(Message message) {
        RelativeLayout.LayoutParams layoutParams;
        if (message.what == 1) {
            // Both branches keep mKeyBord pinned to the parent bottom (rule 12,
            // ALIGN_PARENT_BOTTOM) and full width (-1, MATCH_PARENT).
            if (message.arg1 == 0) {
                if (!this.activity.mInsertFaceClick) {
                    if (this.activity.mFaceGridView.getVisibility() == 0 || this.activity.mAddLayout.getVisibility() == 0) {
                        layoutParams = new RelativeLayout.LayoutParams(-1, this.activity.mBoardHeight + this.activity.mAddHeight + r.a(this.activity.mContext, 50.0f));
                        layoutParams.addRule(12);
                        this.activity.mKeyBord.setLayoutParams(layoutParams);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, this.activity.mAddHeight + r.a(this.activity.mContext, 50.0f));
                        this.activity.mBoardHead.setLayoutParams(layoutParams2);
                        this.activity.mKeyBord.setVisibility(0);
                        this.activity.mInputEditText.setFocusable(true);
                        this.activity.mInputEditText.setFocusableInTouchMode(true);
                        this.activity.mInputEditText.requestFocus();
                    }
                }
            } else if (!this.activity.mInsertFaceClick) {
                // Collapsed size: only the add area plus the fixed extra, with the board head
                // matching it, and requestLayout so the new sizes apply.
                layoutParams = new RelativeLayout.LayoutParams(-1, this.activity.mAddHeight + r.a(this.activity.mContext, 50.0f));
                layoutParams.addRule(12);
                this.activity.mKeyBord.setLayoutParams(layoutParams);
                this.activity.mKeyBord.requestLayout();
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, this.activity.mAddHeight + r.a(this.activity.mContext, 50.0f));
                this.activity.mBoardHead.setLayoutParams(layoutParams2);
                this.activity.mBoardHead.requestLayout();
            }
            // The taller scroll view, with no mBoardHeight subtracted, is chosen only when arg1 is
            // 0, neither panel is visible and the keyboard area measures no more than its
            // collapsed height. getMeasuredHeight gives the size from the last measure pass, not
            // the params set just above.
            if (this.activity.mKeyBord.getMeasuredHeight() <= this.activity.mAddHeight + r.a(this.activity.mContext, 50.0f) && message.arg1 == 0
                    && this.activity.mFaceGridView.getVisibility() != 0 && this.activity.mAddLayout.getVisibility() != 0) {
                layoutParams = new RelativeLayout.LayoutParams(-1, ((this.activity.mWindowHeight - this.activity.mTbHeight) - this.activity.mBoardHead.getMeasuredHeight()) - message.arg2);
            } else {
                // Example: window 1920, board 600, toolbar 150, board head 170, arg2 0 gives 1920
                // - 600 - 150 - 170 - 0 = 1000 pixels of scroll view.
                layoutParams = new RelativeLayout.LayoutParams(-1, (((this.activity.mWindowHeight - this.activity.mBoardHeight) - this.activity.mTbHeight) - this.activity.mBoardHead.getMeasuredHeight()) - message.arg2);
            }
            // Rule 3 is BELOW, so the scroll view always sits directly under the toolbar.
            layoutParams.addRule(3, R.id.toolbar);
            this.activity.mScrollView.setLayoutParams(layoutParams);
            this.activity.mScrollView.requestLayout();
            // Scrolls to the bottom only when the layout grew for panels or the keyboard area is
            // above its collapsed height.
            if (message.arg1 != 0 || this.activity.mKeyBord.getMeasuredHeight() > this.activity.mAddHeight + r.a(this.activity.mContext, 50.0f)) {
                this.activity.goToBottom();
            }
            // Cleared after every what == 1 message, so a set flag stops mKeyBord from being
            // resized for exactly one message.
            this.activity.mInsertFaceClick = false;
        }
    }
}
