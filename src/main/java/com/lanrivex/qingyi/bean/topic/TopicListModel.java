/*
 * Holds a topic-list response: status, msg and a list whose elements are the same DataEntity type
 * as TopicDetailData, so one topic's fields read alike in list and detail.
 */
package com.lanrivex.qingyi.bean.topic;

import java.util.List;

public class TopicListModel {

    private int status;
    private String msg;
    private List<TopicDetailData.DataEntity> data;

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

    public List<TopicDetailData.DataEntity> getData() {
        return data;
    }

    public void setData(List<TopicDetailData.DataEntity> data) {
        this.data = data;
    }
}
