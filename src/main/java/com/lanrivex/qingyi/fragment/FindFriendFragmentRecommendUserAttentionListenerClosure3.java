/*
 * Result callback of an attention request for the recommended user at a fixed list position: on
 * success it marks that user as followed and refreshes the adapter; on failure it changes nothing.
 */
package com.lanrivex.qingyi.fragment;

import com.lanrivex.qingyi.api.AttentionApi;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;

class FindFriendFragmentRecommendUserAttentionListenerClosure3 implements AttentionApi.AttentionCallback {
    final int position;
    final FindFriendFragment.RecommendUserAttentionListener listener;
    FindFriendFragmentRecommendUserAttentionListenerClosure3(FindFriendFragment.RecommendUserAttentionListener recommendUserAttentionListener, int position) {
        this.listener=recommendUserAttentionListener;
        this.position=position;
    }

    public void onRequest(boolean isSuccess) {
        if(isSuccess){
            ((DataEntity) listener.fragment.mRecommendUserData.getData().get(position)).setIf_fans(true);
            // Redraws the whole list so the row shows the new state.
            listener.fragment.mUserAdapter.notifyDataSetChanged();
        }
    }
}
