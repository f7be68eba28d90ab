/*
 * Cancel handler for the recommended-user attention dialog; it only closes the dialog and sends no
 * request, so the list and adapter stay unchanged.
 */
package com.lanrivex.qingyi.fragment;

import com.lanrivex.qingyi.utils.DialogUtils;

class FindFriendFragmentRecommendUserAttentionListenerClosure2 implements DialogUtils.CancelClickListener {
    final FindFriendFragment.RecommendUserAttentionListener listener;
    final DialogUtils dialogUtils;
    FindFriendFragmentRecommendUserAttentionListenerClosure2(FindFriendFragment.RecommendUserAttentionListener recommendUserAttentionListener, DialogUtils dialogUtils) {
        this.listener=recommendUserAttentionListener;
        this.dialogUtils=dialogUtils;
    }

    public void cancelClicked() {
        dialogUtils.getDialog().cancel();
    }
}
