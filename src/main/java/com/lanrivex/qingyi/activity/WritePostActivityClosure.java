/*
 * Handler that resizes the post editor when a layout message arrives. A message with what 1
 * carries, in arg1, the height hidden below the visible frame, or 0 under the threshold, and the
 * frame top in arg2. The handler shows or hides mKeyBoardLayout, sets its height from
 * s.a(mContext, 50.0F), adding mBoardHeight while the face grid is open, and then sizes
 * mEditLayout below the toolbar. Any other what hides mKeyBoardLayout.
 */
package com.lanrivex.qingyi.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.s;

class WritePostActivityClosure extends Handler {

	final WritePostActivity activity;

	WritePostActivityClosure(WritePostActivity activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		if(message.what == 1) {
			// Visibility 0 is View.VISIBLE, so while the suggestion layout is shown the bar is
			// hidden and its params are left as they are.
			if(this.activity.mSugLayout.getVisibility() == 0){
				this.activity.mKeyBoardLayout.setVisibility(View.GONE);
			}else{
				if (activity.mTitleEditText.isFocused()) {
					this.activity.mKeyBoardLayout.setVisibility(View.GONE);
				} else {
					this.activity.mKeyBoardLayout.setVisibility(View.VISIBLE);
				}

				// arg1 of 0 means no keyboard height was reported; if the face grid is open and no
				// face tap is pending, the bar grows to hold the grid.
				if (message.arg1 == 0) {
					if (!this.activity.mInsertFaceClick
							&& this.activity.mFaceGridView
									.getVisibility() == 0) {
						RelativeLayout.LayoutParams faceParams = new RelativeLayout.LayoutParams(
								-1,
								s.a(this.activity.mContext,
										50.0F)
										+ this.activity.mBoardHeight);
						// Rule 12 is ALIGN_PARENT_BOTTOM, which pins the bar to the bottom of the
						// parent.
						faceParams.addRule(12);
						this.activity.mKeyBoardLayout
								.setLayoutParams(faceParams);
					}
				} else if (!this.activity.mInsertFaceClick) {
					RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
							-1, s.a(this.activity.mContext,
									50.0F));
					barParams.addRule(12);
					this.activity.mKeyBoardLayout.setLayoutParams(
							barParams);
					this.activity.mKeyBoardLayout.requestLayout();
				}
			}
			RelativeLayout.LayoutParams editParams;
			// The editor gets a fixed height only while the keyboard or face grid is up and the
			// title lacks focus; for example, window 1920, board 600, other 200 and top 60 give
			// 1060.
			if((message.arg1 != 0 || this.activity.mFaceGridView.getVisibility() == 0) && !this.activity.mTitleEditText.hasFocus()){
				editParams = new RelativeLayout.LayoutParams(-1, this.activity.mWindowHeight - this.activity.mBoardHeight - this.activity.mOtherHeight - message.arg2);
				// Rule 2 is ABOVE, which keeps the editor directly over the bar.
				editParams.addRule(2, R.id.write_post_keyBoard);
			}else{
				editParams = new RelativeLayout.LayoutParams(-1, -2);
				if(!activity.mTitleEditText.isFocused()){
					editParams.setMargins(0, 0, 0, s.a(this.activity.mContext,50.0F));
				}
			}
			// Rule 3 is BELOW, so both branches place the editor under the toolbar.
			editParams.addRule(3, R.id.toolbar);
			this.activity.mEditLayout.setLayoutParams(editParams);
			this.activity.mEditLayout.requestLayout();
			// The flag is cleared after each resize, so it only affects the first message handled
			// after it is set.
			this.activity.mInsertFaceClick = false;
		}else{
			this.activity.mKeyBoardLayout.setVisibility(View.GONE);
		}
	}
}
