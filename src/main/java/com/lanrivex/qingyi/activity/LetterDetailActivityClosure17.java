/*
 * Dialog button that copies a message's content, passed through by.f, to the clipboard, shows a
 * notice through cb and closes mActionDialog.
 */
package com.lanrivex.qingyi.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.utils.by;
import com.lanrivex.qingyi.utils.cb;

class LetterDetailActivityClosure17 implements View.OnClickListener {
    final LetterDetailActivity activity;
    final int position;

    LetterDetailActivityClosure17(LetterDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((ClipboardManager)this.activity.mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(by.f(((LetterDetailData.DataEntity) this.activity.mLetterData.getData().get(this.activity.mLetterData.getData().size() - this.position - 1)).getContent()));
        cb.a().a("复制成功");
        this.activity.mActionDialog.cancel();
    }
}
