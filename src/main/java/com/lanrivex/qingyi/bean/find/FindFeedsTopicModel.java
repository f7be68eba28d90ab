/*
 * Response model for a list of topics, each with its id, name and posts.
 */
package com.lanrivex.qingyi.bean.find;

import com.lanrivex.qingyi.bean.post.PostInfo;

import java.util.List;

/**
 * status, msg and data mirror the response's top-level keys; data holds one entry per topic.
 */
public class FindFeedsTopicModel {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One topic: its id and name plus the posts listed under it. The posts reuse the post model's
     * DataEntity rather than a type of their own.
     */
    public static class DataBean {

        private String topic_id;
        private String name;
        /**
         * Stays null when the response has no posts key.
         */
        private List<PostInfo.DataEntity> posts;

        public String getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<PostInfo.DataEntity> getPosts() {
            return posts;
        }

        public void setPosts(List<PostInfo.DataEntity> posts) {
            this.posts = posts;
        }
    }
}
