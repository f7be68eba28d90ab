/*
 * Relays a successful comment delete started by CompanyDetailActivityClosure13 to the activity,
 * calling deleteCommentSuccess through that listener's activity field.
 */
package com.lanrivex.qingyi.activity.company;

import com.lanrivex.qingyi.api.AttentionApi;

class DeleteCommentCallback implements AttentionApi.DeleteCallback {
    final CompanyDetailActivityClosure13 listener;

    DeleteCommentCallback(CompanyDetailActivityClosure13 listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        this.listener.activity.deleteCommentSuccess();
    }
}
