/*
 * Handles the string response of a hot-topic request for FindInnerFragment. A status of 1 with
 * non-null data is written to shared preferences, becomes the fragment's mHotTopicData and is
 * shown through a freshly built TopicAdapter. Anything else, a thrown exception or an HTTP failure
 * calls loadFail.
 */
package com.lanrivex.qingyi.fragment;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.adapter.post.TopicAdapter;
import com.lanrivex.qingyi.bean.topic.TopicDetailData;
import com.lanrivex.qingyi.bean.topic.TopicListModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class FindInnerFragmentClosure7 extends RequestCallBack<String> {
    final FindInnerFragment fragment;

    FindInnerFragmentClosure7(FindInnerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result.toString();
        try {
            TopicListModel topicData = JSONObject.parseObject(result, TopicListModel.class);
            if (topicData == null || topicData.getStatus() != 1 || topicData.getData() == null) {
                this.fragment.loadFail();
                return;
            }
            // commit() writes synchronously on the calling thread, storing the raw JSON under
            // saveFindPageTopic before the model replaces the old one.
            BaseApp.mStateSp.edit().putString("saveFindPageTopic", result).commit();
            this.fragment.mHotTopicData = topicData;
            // A new adapter is built on each success rather than notifying the old one.
            this.fragment.mHotTopicListAdapter = new TopicAdapter(this.fragment.mHotTopicData.getData(), this.fragment
                    .getActivity());
            this.fragment.mHotTopicListView.setAdapter(this.fragment.mHotTopicListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            this.fragment.loadFail();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        this.fragment.loadFail();
    }
}
