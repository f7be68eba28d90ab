/*
 * Adds two rules to the image watcher: deleting into an image tag removes the rest of that tag,
 * and the length warning counts the text after FaceTextHelper.replaceImagesWithMarker. Passing 0
 * to the parent turns off its raw-length warning, so only the marker-based count is reported.
 */
package com.lanrivex.qingyi.link.editor;

import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入时的限制  包括字数限制和  对表情的修订
 */

public class MaxLengthWatcher extends ImageTextWatcher {

	/**
	 * Limit for the marker-based length; the parent receives 0 instead.
	 */
	private int maxLength2;
	public MaxLengthWatcher(EditText editText, String label, int maxLength) {
		super(editText, label, 0);
		maxLength2 = maxLength;
	}

	public MaxLengthWatcher(EditText editText, String label, int maxLength, boolean isLike) {
		super(editText, label, 0,isLike);
		maxLength2 = maxLength;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		try {
			if (before > count) {
				// Only deletions are handled, looking at the text from the start up to the cursor.
				String str = s.toString().substring(0, editText.getSelectionStart());
				if (str.contains("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
					// When exactly eight characters follow the last emotion-tag prefix before the
					// cursor, the prefix and those characters are deleted together, removing a
					// face tag that the deletion cut open.
					String last = str.substring(str.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi"), str.length() - 8);
					if (TextUtils.equals(last, "<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
						editText.getText().delete(str.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi"), str.length());
					}

				} else {
					// For other images, the last match ending at '!' before any emotion tag is
					// taken; if the text after it up to the cursor equals a post.../ run and an
					// ImageSpan covers the character before the cursor, everything from that match
					// to the cursor is deleted.
					Pattern pattern = Pattern.compile("(<img[^!]*!)");
					Matcher matcher = pattern.matcher(str);
					String last = "";
					while (matcher.find()) {
						if ( ! matcher.group().contains("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
							last = matcher.group();
						} else {
							break;
						}

					}
					if ( ! TextUtils.isEmpty(last)) {

						String last2 = str.substring(str.lastIndexOf(last) + last.length(), str.length());
						Pattern pattern2 = Pattern.compile("(post[^/]*/)");
						Matcher matcher2 = pattern2.matcher(str);
						while (matcher2.find()) {
							String s1 = matcher2.group();
							if (TextUtils.equals(last2, s1)) {
								Spannable spannable = Spannable.Factory.getInstance().newSpannable(s);
								ImageSpan[] imageSpans = spannable.getSpans(str.length() - 1, str.length() - 1, ImageSpan.class);
								if (imageSpans.length != 0) {
									editText.getText().delete(str.lastIndexOf(last), str.length());
								}
							}
						}
					}
				}
			}

			String compare = FaceTextHelper.replaceImagesWithMarker(s.toString());
			if (compare.length() > maxLength2) {
				int outer = compare.length() - maxLength2;
				ToastUtil.getInstance().show(label + "不能多于" + maxLength2 + "个字。超过" + outer + "个字");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
