/*
 * Handles message what 1 by resizing the bottom input panel (mKeyBord and mBoardHead) and the
 * message scroll view (mScrollView) from the activity's shared height fields mBoardHeight,
 * mMenuHeight, mAddHeight, mWindowHeight and mTbHeight. msg.arg1 picks how the panel is sized, and
 * msg.arg2 is subtracted from the height of the scroll view. It may then scroll to the newest
 * message, and it always clears mInsertFaceClick at the end.
 */
package com.lanrivex.qingyi.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.s;

class LetterDetailActivityClosure extends Handler {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure(LetterDetailActivity activity) {
        this.activity = activity;
    }

    // Resizes the input board and the message list after a layout change
    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 1){
            if(msg.arg1==0){
                // With arg1 0, the panel grows only when the face grid or the add layout is
                // visible and mInsertFaceClick is not set. Its height is s.a(50) plus mAddHeight
                // plus the gap mBoardHeight minus mMenuHeight, it is aligned to the parent bottom
                // (rule 12), and the input field takes focus.
                if(!this.activity.mInsertFaceClick && (this.activity.mFaceGridView.getVisibility() == 0 || this.activity.mAddLayout.getVisibility() == 0)){
                    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, s.a(this.activity.mContext, 50.0F) + (this.activity.mBoardHeight - this.activity.mMenuHeight) + this.activity.mAddHeight);
                    scrollParams.addRule(12);
                    this.activity.mKeyBord.setLayoutParams(scrollParams);
                    LinearLayout.LayoutParams boardParams = new LinearLayout.LayoutParams(-1, s.a(this.activity.mContext, 50.0F) + this.activity.mAddHeight);
                    this.activity.mBoardHead.setLayoutParams(boardParams);
                    this.activity.mKeyBord.setVisibility(View.VISIBLE);
                    this.activity.mInputEditText.setFocusable(true);
                    this.activity.mInputEditText.setFocusableInTouchMode(true);
                    this.activity.mInputEditText.requestFocus();
                }
            }else if(!this.activity.mInsertFaceClick){
                // A non-zero arg1 shrinks the panel back to the head height, s.a(50) plus
                // mAddHeight, as long as mInsertFaceClick is not set.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, s.a(this.activity.mContext, 50.0F) + this.activity.mAddHeight);
                params.addRule(12);
                this.activity.mKeyBord.setLayoutParams(params);
                this.activity.mKeyBord.requestLayout();
                LinearLayout.LayoutParams boardParams = new LinearLayout.LayoutParams(-1, s.a(this.activity.mContext, 50.0F) + this.activity.mAddHeight);
                this.activity.mBoardHead.setLayoutParams(boardParams);
                this.activity.mBoardHead.requestLayout();
            }

            RelativeLayout.LayoutParams scrollParams;
            // The scroll view leaves out the mBoardHeight minus mMenuHeight gap only when the
            // panel is at head height, arg1 is 0, and neither extra panel is visible. For example,
            // window 1920 minus toolbar 150 minus head 150 minus arg2 0 gives 1620.
            if(this.activity.mKeyBord.getMeasuredHeight() <= s.a(this.activity.mContext, 50.0F) + this.activity.mAddHeight && msg.arg1 == 0 && this.activity.mFaceGridView.getVisibility() != 0 && this.activity.mAddLayout.getVisibility() != 0){
                scrollParams = new RelativeLayout.LayoutParams(-1, this.activity.mWindowHeight - this.activity.mTbHeight - this.activity.mBoardHead.getMeasuredHeight() - msg.arg2);
            }else{
                scrollParams = new RelativeLayout.LayoutParams(-1, this.activity.mWindowHeight - (this.activity.mBoardHeight - this.activity.mMenuHeight) - this.activity.mTbHeight - this.activity.mBoardHead.getMeasuredHeight() - msg.arg2);
            }

            // Rule 3 places the list below the toolbar.
            scrollParams.addRule(3, R.id.toolbar);
            this.activity.mScrollView.setLayoutParams(scrollParams);
            this.activity.mScrollView.requestLayout();
            // Scrolls to the bottom unless arg1 is 0 and the panel is still at head height or
            // smaller.
            if(msg.arg1 != 0 || this.activity.mKeyBord.getMeasuredHeight() > s.a(this.activity.mContext, 50.0F) + this.activity.mAddHeight){
                this.activity.goToBottom();
            }

            // Cleared so the next layout message does not reuse the state of a face-button tap.
            this.activity.mInsertFaceClick = false;
        }

    }
}
