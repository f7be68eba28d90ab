/*
 * Turns taps on a TextView into link opens. On press, the touched ClickableSpan gets a
 * BackgroundColorSpan highlight, which also makes ImageTextWatcher leave the text alone; on
 * release or cancel the highlight is removed, and a release passes the touched URLSpan's URL and a
 * position to the listener.
 */
package com.lanrivex.qingyi.listener;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.qingyi.R;

public class LinkTouchListener2 implements View.OnTouchListener {

	private LinkClickListener listener;

	public LinkTouchListener2(LinkClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return handleTouch(v, event, listener);

	}

	public interface LinkClickListener {
		void open(String s, int x, int y);

	}

	public static boolean handleTouch(View v, MotionEvent event, LinkClickListener listener) {
		boolean ret = false;
		try {
			TextView widget = (TextView) v;
			Object text = widget.getText();

			// A new Spannable copy is edited and set back with setText, so each highlight change
			// rebuilds the shown text.
			Spannable _text = Spannable.Factory.getInstance().newSpannable((CharSequence) text);

			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates into layout coordinates by removing padding and adding
				// scroll, then finds the character under the finger.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				if (layout != null) {
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, (float) x);

					ClickableSpan[] link = _text.getSpans(off, off, ClickableSpan.class);

					if (link.length != 0) {
						if (action == MotionEvent.ACTION_DOWN) {
							Spanned spanText = (Spanned) text;

							int start = spanText.getSpanStart(link[0]);
							int end = spanText.getSpanEnd(link[0]);
							_text.setSpan(
									new BackgroundColorSpan(v.getResources().getColor(R.color.linkBg)),
									start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							widget.setText(_text);
						}

						if (action == MotionEvent.ACTION_UP) {
							BackgroundColorSpan[] backLink = _text.getSpans(off, off, BackgroundColorSpan.class);

							if (backLink.length != 0) {
								_text.removeSpan(backLink[0]);
								widget.setText(_text);
							}
							URLSpan[] spans = _text.getSpans(off, off, URLSpan.class);
							String s = spans[0].getURL();

							if (!TextUtils.isEmpty(s)) {
								if (listener != null) {
									listener.open(s, x, -(widget.getMeasuredHeight() - (line * widget.getLineHeight())) - 10);
								}
							}
						}
						// The event is consumed only when a press or release lands on a clickable
						// span.
						ret = true;
					} else {
						ret = false;
					}
				} else {
					ret = false;
				}
			} else {
				ret = false;
			}
			// Cleanup runs on every release or cancel, wherever the finger ended, removing the
			// first highlight found.
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				BackgroundColorSpan[] backLink = _text.getSpans(0, text.toString().length(), BackgroundColorSpan.class);

				if (backLink.length != 0) {
					_text.removeSpan(backLink[0]);
					widget.setText(_text);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

}
