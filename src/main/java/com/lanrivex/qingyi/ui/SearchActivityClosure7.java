/*
 * Handles the reply to a follow-state request for one user row in the search results. On status 1
 * it passes a success message built from action to ca.a().a, posts "refreshAttentionNum" on the
 * default EventBus, flips that row's if_fans flag and redraws the user list. Any other status
 * hands the whole JSON object to ca.a().a. An unparseable body or a failed request both produce
 * the failure message built from action.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class SearchActivityClosure7 extends RequestCallBack<String> {
    final SearchActivity searchActivity;
    final String action;

    /**
     * Holds the state before the request: true sets if_fans to false on success, and false sets it
     * to true.
     */
    final boolean type;

    /**
     * Index into searchActivity.mUserInfo.getData(), which must still point at the same row when
     * the reply arrives.
     */
    final int position;

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
        String result = responseInfo.result;
        try {
            JSONObject json = new JSONObject(result);
            switch (json.getInt("status")) {
                case 1:
                    ca.a().a(action + "关注成功");
                    EventBus.getDefault().post("refreshAttentionNum");
                    if (type) {
                        ((DataEntity) searchActivity.mUserInfo.getData().get(position)).setIf_fans(false);
                    } else {
                        ((DataEntity) searchActivity.mUserInfo.getData().get(position)).setIf_fans(true);
                    }
                    // Needed because the flag is changed directly in the shared list that the
                    // adapter reads.
                    searchActivity.mUserAdapter.notifyDataSetChanged();
                    break;
                default:
                    ca.a().a(json);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ca.a().a(action + "关注失败");
        }
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        ca.a().a(action + "关注失败");
    }

    SearchActivityClosure7(SearchActivity searchActivity, String action, boolean type, int position) {
        this.searchActivity = searchActivity;
        this.action = action;
        this.type = type;
        this.position = position;
    }
}
