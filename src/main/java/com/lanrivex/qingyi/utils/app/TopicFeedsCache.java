/*
 * Supplies the first hot-topic posts, reusing the stored server response until it is an hour old.
 * fetchTopicFeeds chooses cache or network by the stored fetch time, and both paths end in
 * cacheTopicFeeds, which validates the data, drops empty posts, passes the model to the callback
 * and stores network replies with their time.
 */
package com.lanrivex.qingyi.utils.app;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.find.FindFeedsTopicModel;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;

public class TopicFeedsCache {
    private static final String KEY_LAST_GET_TOPIC_FEEDS_TIME = "lastGetTopicFeedsTime";
    private static final String KEY_LAST_GET_TOPIC_FEEDS = "lastGetTopicFeeds";

    public static void fetchTopicFeeds(RequestCanceller canceller, final TopicFeedsCallback callback) {
        long lastGetTime = BaseApp.mStateSp.getLong(KEY_LAST_GET_TOPIC_FEEDS_TIME, 0);
        // 一小时内使用缓存
        boolean gainFromServer = System.currentTimeMillis() - lastGetTime >= 3600000L;
        if (!gainFromServer) {
            String cacheValue = BaseApp.mStateSp.getString(KEY_LAST_GET_TOPIC_FEEDS, "");
            // An empty or unparsable cached string produces no callback.
            cacheTopicFeeds(cacheValue, false, callback);
        } else {
            RequestCanceller.wrap(RequestHelper.get2("http://www.travel-site.example/topic/getHotTopicPosts?startidx=0&num=3", new ResponseCallback() {
                @Override
                public void onSuccess(String success_data) {
                    cacheTopicFeeds(success_data, true, callback);
                }

                @Override
                public void onFailure() {
                }
            }));
        }
    }

    private static void cacheTopicFeeds(String feedsString, boolean needCache, TopicFeedsCallback callback) {
        try {
            FindFeedsTopicModel feedsModel = JSONObject.parseObject(feedsString, FindFeedsTopicModel.class);
            // Accepted only with status 1 and a non-empty data list; anything else gets no
            // callback and no cache write.
            if (feedsModel != null && feedsModel.getStatus() == 1
                    && feedsModel.getData() != null
                    && feedsModel.getData().size() != 0) {
                if (callback != null) {
                    // Only the parsed model is filtered, and only when there is a callback; the
                    // raw string saved below is unfiltered, so each cached read filters again.
                    FeedDataUtils.removeEmptyPosts(feedsModel);
                    callback.getTopicSuccess(feedsModel);
                }
                // Saved only after a valid network reply, so a failed reply keeps the old cache
                // and its time, and the next call requests again.
                if (needCache) {
                    BaseApp.mStateSp.edit().putLong(KEY_LAST_GET_TOPIC_FEEDS_TIME, System.currentTimeMillis()).apply();
                    BaseApp.mStateSp.edit().putString(KEY_LAST_GET_TOPIC_FEEDS, feedsString).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface TopicFeedsCallback {
        void getTopicSuccess(FindFeedsTopicModel feedsModel);
    }
}
