/*
 * Handles the copy choice in a message's long-press dialog: it reads that message's content from
 * the activity's letter list, passes it through bx.f into the clipboard, shows a confirmation and
 * closes the dialog.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.text.ClipboardManager;
import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.utils.bx;
import com.lanrivex.qingyi.utils.ca;

class LetterDetailActivityLongClickToDeleteLetterClosure2 implements View.OnClickListener {
    final LetterDetailActivity.LongClickToDeleteLetter listener;
    final int position;
    final j dialog;

    LetterDetailActivityLongClickToDeleteLetterClosure2(LetterDetailActivity.LongClickToDeleteLetter listener, int position, j dialog) {
        this.listener = listener;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ((ClipboardManager)this.listener.this$0.mContext.getSystemService("clipboard")).setText(bx.f(((LetterDetailData.DataEntity)this.listener.this$0.mLetterData.getData().get(this.listener.this$0.mLetterData.getData().size() - this.position - 1)).getContent()));
        ca.a().a("复制成功");
        this.dialog.cancel();
    }
}
