/*
 * Watches an EditText that holds HTML-like text, removing newly typed characters that StringUtils
 * rejects and turning img tags into inline pictures. After each change, tags whose path names an
 * emotion image are replaced in place by a face span, while other tags with a src value are
 * queued. If loading is enabled, the queue is loaded one entry at a time: each bitmap replaces its
 * tag with an ImageSpan, later queued offsets are shifted, and the next load starts. The flags
 * replacingText and loadingImage keep the setText calls made here from starting a new scan.
 */
package com.lanrivex.qingyi.link.editor;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.listener.ImageLoadingAdapter;
import com.lanrivex.qingyi.upyun.UnstructedImageUploadTask;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.ImageLoaderManager;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.VerticalImageSpan;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageTextWatcher implements TextWatcher {
	EditText editText;
	protected String label;
	private int maxLength;
	/**
	 * Set while this watcher edits the text itself, so the nested callbacks neither re-record the
	 * cursor nor filter again.
	 */
	private boolean ignoringChange;
	/**
	 * Cursor position just before a change; onTextChanged reads the inserted characters starting
	 * here.
	 */
	private int selectionBeforeChange;
	/**
	 * When false, queued non-emotion images are found but never loaded.
	 */
	private boolean loadFirst;
	/**
	 * True during a scan or an image insertion, making afterTextChanged return at once when
	 * setText re-enters it.
	 */
	private boolean replacingText = false;
	/**
	 * True from the start of a load chain until the queue empties or the fallback load fails or is
	 * cancelled; no scan runs meanwhile.
	 */
	private boolean loadingImage = false;

	public ImageTextWatcher(EditText editText, String label, int maxLength) {
		this.editText = editText;
		this.label = label;
		this.maxLength = maxLength;
		pendingImages = new ArrayList<>();
	}

	public ImageTextWatcher(EditText editText, String label, int maxLength, boolean isLoad) {
		this(editText, label, maxLength);
		this.loadFirst = isLoad;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if ( ! ignoringChange) {
			selectionBeforeChange = editText.getSelectionStart();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A limit of 0 turns off the warning; the text itself is never cut here.
		if (maxLength != 0) {
			if (s.length() > maxLength) {
				int outer = s.length() - maxLength;
				ToastUtil.getInstance().show(label + "不能多于" + maxLength + "个字。超过" + outer + "个字");
			}
		}
		if (count > before) {
			// Only growing edits are checked: the added text is taken from the saved cursor with
			// length count minus before, so typing "ab" at cursor 3 gives subSequence(3, 5).
			try {
				//获取当前添加的所有字符
				CharSequence addCharSequence = s.subSequence(selectionBeforeChange, selectionBeforeChange + count - before);
				// A change arriving with the flag set is the watcher's own; the flag is cleared
				// and nothing is filtered.
				if (ignoringChange) {
					ignoringChange = false;
				} else {
					if (count >= 1) {
						if (StringUtils.containsInvalidChar(addCharSequence.toString())) {
							// The flag covers the delete and setText below, whose callbacks must
							// not overwrite the saved cursor; the cursor is then put back where
							// typing began.
							ignoringChange = true;
							Editable editable = editText.getText();
							editable.delete(selectionBeforeChange, selectionBeforeChange + count);
							editText.setText(editable);
							editText.setSelection(selectionBeforeChange);
							ignoringChange = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Leave the text alone while a link highlight span is present.
		BackgroundColorSpan[] bgSpans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
		if (bgSpans.length != 0) {

		} else {
			// setText inside scanImageTags and insertImage calls back into this method, so these
			// guards stop a scan from nesting or running while a load chain is active.
			if (replacingText) {
				return;
			} else if (loadingImage) {
				return;
			}
			// The flag is cleared after the scan even when it throws, because the exception is
			// caught first.
			replacingText = true;
			try {
				scanImageTags();
			} catch (Exception e) {
				e.printStackTrace();
			}
			replacingText = false;
		}
	}

	/**
	 * A queued non-emotion tag: its src URL and its start-inclusive, end-exclusive range in the
	 * editor text, which insertImage moves as earlier tags are replaced.
	 */
	private class PendingImage {
		public int start;
		public int end;
		String imgUrl;

		PendingImage(String url, int startIndex, int endIndex) {
			this.imgUrl = url;
			this.start = startIndex;
			this.end = endIndex;
		}
	}

	private List<PendingImage> pendingImages;
	/**
	 * Cursor saved at scan start and restored after each rewrite, clamped to the text length after
	 * an image insert.
	 */
	private int savedSelection;

	private void scanImageTags() throws Exception {
		// Find images in HTML.

		pendingImages.clear();
		savedSelection = editText.getSelectionStart();

		// ss and editable are the same live Editable; sp is a copy taken before any replacement,
		// used only to test whether a tag already carries a span.
		Editable ss = editText.getText();
		Editable editable = editText.getText();
		Spannable sp = Spannable.Factory.getInstance().newSpannable(editable);
		String text = editText.getText().toString();

		boolean madeReplacements = false;

		Pattern tagPattern = Pattern.compile("(<img[^>]*>)");
		Matcher tagMatcher = tagPattern.matcher(text);

		while (tagMatcher.find()) {
			String imgTag = tagMatcher.group();
			// Positions come from the blanked copy in text, so indexOf finds this match and not an
			// earlier identical tag.
			int startTagIndex = text.indexOf(imgTag);
			int endTagIndex = imgTag.length() + startTagIndex;
			// Emotion tags become a face span over the tag's own characters, so the text length
			// and later indexes stay unchanged.
			if (imgTag.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
				// Checking one character inside the tag skips tags already covered by a span from
				// an earlier scan.
				if (sp.getSpans(startTagIndex + 1, startTagIndex + 1, VerticalImageSpan.class).length == 0) {
					int startIndex = imgTag.indexOf("/static/lib/ueditor/dialogs/emotion/images/qingyi") + "/static/lib/ueditor/dialogs/emotion/images/qingyi".length() + 1;
					// Two characters are read starting one past the end of the path, and the
					// number minus 1 is the face index; if AppUtil.parseInt yields 5 the index is
					// 4.
					int num = AppUtil.parseInt(imgTag.substring(startIndex, startIndex + 2)) - 1;
					VerticalImageSpan faceSpan = FaceTextHelper.createFaceSpan(num, (TextView) editText);
					if (faceSpan == null) {
						// When FaceTextHelper has no span for that index the tag stays as plain
						// text.
						continue;
					}
					SpannableString src = new SpannableString(imgTag);
					src.setSpan(faceSpan, 0, imgTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.replace(startTagIndex, endTagIndex, src);
					madeReplacements = true;
				}


			} else {
				Pattern srcPattern = Pattern.compile("(src=\"[^\"]*\")");
				Matcher srcMatcher = srcPattern.matcher(imgTag);
				String imgUrl = "";
				if (srcMatcher.find()) {
					if ( ! srcMatcher.group().contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
						// Strips the leading src=" (5 characters) and the closing quote, so
						// src="a.png" becomes a.png.
						imgUrl = srcMatcher.group().substring(5, srcMatcher.group().length() - 1);
					}
				}

				if ( ! TextUtils.isEmpty(imgUrl)) {
					// Only tags not already covered by an ImageSpan are queued, so pictures
					// inserted earlier are not loaded again.
					if (sp.getSpans(startTagIndex + 1, startTagIndex + 1, ImageSpan.class).length == 0) {
						pendingImages.add(new PendingImage(imgUrl, startTagIndex, endTagIndex));
					}
				}
			}

			// Blank out the handled tag so indexOf finds the next identical tag.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < imgTag.length(); i++) {
				sb.append(" ");
			}
			// Each blank run has the tag's length, keeping every later position in text equal to
			// its position in the editor.
			text = text.replaceFirst(Pattern.quote(imgTag), sb.toString());
		}

		// Replace span text.
		if (madeReplacements) {
			// setText re-enters afterTextChanged, which returns because replacingText is set.
			editText.setText(ss);
			editText.setSelection(savedSelection);
		}

		if (pendingImages.size() == 0) {

		} else if (loadFirst) {
			loadPendingImage(pendingImages.get(0));
		}
	}

	/**
	 * Tries the cached copy of the URL first; a cancel retries the same entry, and a failure falls
	 * back to the original URL with BaseApp.mBlackOptions.
	 */
	private void loadPendingImage(final PendingImage pendingImage) {
		loadingImage = true;
		ImageLoader.getInstance().loadImage(UnstructedImageUploadTask.getCacheUri(pendingImage.imgUrl), ImageLoaderManager.getInstance().buildHeadOptions(), new ImageLoadingAdapter() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					insertImage(loadedImage, pendingImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadPendingImage(pendingImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason reason) {
				loadingImage = true;
				ImageLoader.getInstance().loadImage(pendingImage.imgUrl, BaseApp.mBlackOptions, new ImageLoadingAdapter() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							insertImage(loadedImage, pendingImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A fallback cancel or failure ends the chain so later edits can scan
						// again; the remaining queue entries are not loaded.
						loadingImage = false;
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason reason) {

						loadingImage = false;
					}
				});
			}
		});
	}

	private void insertImage(Bitmap loadedImage, PendingImage imageTag) {
		try {
			// The replacement text comes from UnstructedImageUploadTask.getImageSpan, so its
			// length may differ from the tag it replaces.
			Bitmap bitmap = ImageUtils.scaleToScreenWidth(loadedImage, null);

			String str = UnstructedImageUploadTask.getImageSpan(imageTag.imgUrl);

			Editable editable = editText.getText();

			ImageSpan span = new ImageSpan(BaseApp.mContext, bitmap);
			SpannableString faceText = new SpannableString(str);
			faceText.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			editable.replace(imageTag.start, imageTag.end, faceText);

			// Entries after this tag shift by the length change: a 30-character tag at 20..50
			// replaced by 40 characters gives delta 10, so an entry at 60..90 moves to 70..100.
			int delta = str.length() - (imageTag.end - imageTag.start);
			for (PendingImage p : pendingImages) {
				if (p != imageTag && p.start >= imageTag.end) {
					p.start += delta;
					p.end += delta;
				}
			}

			// Remembers whether a scan is already in progress, so the flag is only cleared here if
			// this method set it.
			boolean savedFilter = replacingText;

			replacingText = true;

			editText.setText(editable);
			editText.setSelection(Math.min(savedSelection, editText.length()));

			if (pendingImages.size() != 0) {
				// The inserted entry is the head of the queue, since every load takes
				// pendingImages.get(0).
				pendingImages.remove(0);
			}
			// See if any images remain.
			if (pendingImages.size() == 0) {
				loadingImage = false;
			} else {
				PendingImage next = pendingImages.get(0);
				loadPendingImage(next);
			}

			if ( ! savedFilter) {
				replacingText = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
