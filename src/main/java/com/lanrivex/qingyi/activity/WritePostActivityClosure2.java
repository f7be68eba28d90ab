/*
 * Global layout listener that, on each layout pass, measures how far the visible frame falls short
 * of the root view and sends the result as a what-1 message to the activity's handler.
 */
package com.lanrivex.qingyi.activity;

import android.graphics.Rect;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;

class WritePostActivityClosure2 implements ViewTreeObserver.OnGlobalLayoutListener {
	WritePostActivityClosure2(WritePostActivity activity) {
		this.activity = activity;
	}

	public void onGlobalLayout() {
		Rect rect = new Rect();
		RelativeLayout rootLayout = (RelativeLayout) this.activity.findViewById(R.id.write_rootView);
		// If the root layout is not found, nothing is measured and no message is sent.
		if(rootLayout != null) {
			rootLayout.getWindowVisibleDisplayFrame(rect);
			// height hidden below the visible frame, i.e. the soft keyboard
			int hiddenHeight = rootLayout.getRootView().getHeight() - rect.bottom;
			Message message = this.activity.handler.obtainMessage();
			message.what = 1;
			// A gap under 200 is sent as 0; for example, a root height of 1920 with rect.bottom
			// 1200 sends 720.
			if(hiddenHeight < 200) {
				message.arg1 = 0;
			} else {
				message.arg1 = hiddenHeight;
			}

			// The frame top goes in arg2, which the handler subtracts from the editor height.
			message.arg2 = rect.top;
			this.activity.handler.sendMessage(message);
		}

	}

	final WritePostActivity activity;
}
