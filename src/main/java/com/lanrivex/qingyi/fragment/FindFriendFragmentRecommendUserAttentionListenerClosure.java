/*
 * Confirm handler for a recommended-user dialog: it closes the dialog and sends a change-attention
 * request for that user. UnfollowResultListener then applies the result back to the list.
 */
package com.lanrivex.qingyi.fragment;

import com.lanrivex.qingyi.api.AttentionApi;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.utils.DialogUtils;

class FindFriendFragmentRecommendUserAttentionListenerClosure implements DialogUtils.DialogSureListener {
      final int position;
      final FindFriendFragment.RecommendUserAttentionListener listener;
      final DialogUtils dialogUtils;

     FindFriendFragmentRecommendUserAttentionListenerClosure(FindFriendFragment.RecommendUserAttentionListener commendUserAttentionListener, DialogUtils dialogUtils, int position) {
          this.listener=commendUserAttentionListener;
          this.dialogUtils=dialogUtils;
          this.position=position;
     }

     public void sureClicked() {
          dialogUtils.getDialog().cancel();
          // The position was captured when the dialog was built, so the list must still hold the
          // same user at that index when the button is pressed.
          AttentionApi.changeAttention(((DataEntity) listener.fragment.mRecommendUserData.getData().get(position)).getUid(), true, new UnfollowResultListener(this));
     }
}
