/*
 * Relays a successful comment delete started by CompanyDetailActivityClosure18 to the activity by
 * calling deleteCommentSuccess through that listener's activity field.
 */
package com.lanrivex.qingyi.activity.company;

import com.lanrivex.qingyi.api.AttentionApi;

class DeleteCommentSimpleCallback implements AttentionApi.DeleteCallback {
    final CompanyDetailActivityClosure18 listener;

    DeleteCommentSimpleCallback(CompanyDetailActivityClosure18 listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        this.listener.activity.deleteCommentSuccess();
    }
}
