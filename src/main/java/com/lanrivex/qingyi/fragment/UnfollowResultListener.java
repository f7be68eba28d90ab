/*
 * Result callback for the request sent by the recommended-user confirm dialog: on success it
 * clears the fans flag of the user at the dialog's stored position and refreshes the adapter; on
 * failure it leaves the list unchanged.
 */
package com.lanrivex.qingyi.fragment;

import com.lanrivex.qingyi.api.AttentionApi;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;

class UnfollowResultListener implements AttentionApi.AttentionCallback {
      final FindFriendFragmentRecommendUserAttentionListenerClosure confirmListener;
      UnfollowResultListener(FindFriendFragmentRecommendUserAttentionListenerClosure unfollowConfirmListener) {
           confirmListener=unfollowConfirmListener;
      }

      public void onRequest(boolean isSuccess) {
           if(isSuccess){
                ((DataEntity) confirmListener.listener.fragment.mRecommendUserData.getData().get(confirmListener.position)).setIf_fans(false);
                confirmListener.listener.fragment.mUserAdapter.notifyDataSetChanged();
           }
    }
}
