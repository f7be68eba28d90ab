/*
 * Dialog button that closes mActionDialog, finds the entry for the tapped row, and then either
 * sends that entry again in place or queues its text as a new message.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

class LetterDetailActivityClosure18 implements View.OnClickListener {
    final LetterDetailActivity activity;
    final int position;

    LetterDetailActivityClosure18(LetterDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.activity.mActionDialog.cancel();
        // Row positions count from the end of the list, so the index is size minus position minus
        // 1, as in Closure17.
        String msg = ((LetterDetailData.DataEntity) this.activity.mLetterData.getData().get(this.activity.mLetterData.getData().size() - this.position - 1)).getContent();
        // Closure15 sets msg_type only on a successful send. A null value therefore passes the
        // same entry and the row view at position to sendMsg, while a set one calls addMsgToSend.
        if(((LetterDetailData.DataEntity) this.activity.mLetterData.getData().get(this.activity.mLetterData.getData().size() - this.position - 1)).getMsg_type() == null) {
            this.activity.sendMsg(msg, this.activity.mContainerView.getChildAt(this.position), (LetterDetailData.DataEntity)this.activity.mLetterData.getData().get(this.activity.mLetterData.getData().size() - this.position - 1));
        } else {
            this.activity.addMsgToSend(msg, false);
        }
    }
}
