/*
 * Click listener that copies a letter to the clipboard. It maps the view position to the reversed
 * data index, passes the content through FaceTextHelper.stripImagesToText, sets the result on the
 * clipboard service, shows a fixed confirmation toast and cancels mActionDialog.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.text.ClipboardManager;
import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.util.List;

class LetterDetailActivityClosure19 implements View.OnClickListener {
   final LetterDetailActivity activity;
   final int position;

   LetterDetailActivityClosure19(LetterDetailActivity activity, int position) {
	this.activity = activity;
	this.position = position;
   }

   @Override
   public void onClick(View view) {
	ClipboardManager clipboard = (ClipboardManager)this.activity.mContext.getSystemService("clipboard");
	// letter views are laid out in reverse order of the data list
	List<LetterDetailData.DataEntity> letters = this.activity.mLetterData.getData();
	int size = this.activity.mLetterData.getData().size();
	// With 10 letters, view position 0 reads data index 9 and view position 9 reads index 0.
	String text = FaceTextHelper.stripImagesToText(
letters.get(size - this.position - 1).getContent());
	clipboard.setText(text);
	ToastUtil.getInstance().show(
"\u590d\u5236\u6210\u529f");
	this.activity.mActionDialog.cancel();
   }
}
