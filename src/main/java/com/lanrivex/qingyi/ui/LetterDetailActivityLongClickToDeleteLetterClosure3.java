/*
 * Handles the resend choice in a message's long-press dialog: it closes the dialog, finds the
 * message in the activity's letter list and sends its content again through one of two
 * LetterDetailActivity paths.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

class LetterDetailActivityLongClickToDeleteLetterClosure3 implements View.OnClickListener {
    final LetterDetailActivity.LongClickToDeleteLetter listener;
    final j dialog;
    final int position;

    LetterDetailActivityLongClickToDeleteLetterClosure3(LetterDetailActivity.LongClickToDeleteLetter listener, j dialog, int position) {
        this.listener = listener;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.dialog.cancel();
        // The index is reversed like the copy handler's: size - position - 1, so position 0 is the
        // last entry.
        String content = ((LetterDetailData.DataEntity)this.listener.this$0.mLetterData.getData().get(this.listener.this$0.mLetterData.getData().size() - this.position - 1)).getContent();
        // A null msg_type sends through sendMsg with the existing row view, mContainerView's child
        // at the same position, and the entry itself; any other type goes to addMsgToSend with the
        // content only.
        if (((LetterDetailData.DataEntity)this.listener.this$0.mLetterData.getData().get(this.listener.this$0.mLetterData.getData().size() - this.position - 1)).getMsg_type() == null) {
            this.listener.this$0.sendMsg(content, this.listener.this$0.mContainerView.getChildAt(this.position), (LetterDetailData.DataEntity)this.listener.this$0.mLetterData.getData().get(this.listener.this$0.mLetterData.getData().size() - this.position - 1));
            return;
        }
        this.listener.this$0.addMsgToSend(content, false);
    }
}
