/*
 * Wraps a review-list response: a numeric status, a message and a data object with the list of
 * reviews. Each review uses the nested review bean of ScenicReviewData, so both responses share
 * one review type.
 */
package com.lanrivex.qingyi.bean.scenicReview;

import java.io.Serializable;
import java.util.List;

public class ScenicReviewListDate implements Serializable {
    private int status;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Stays null until setReview_list is called, so callers must check before iterating.
         */
        private List<ScenicReviewData.DataBean.ScenicReviewBean> review_list;

        public List<ScenicReviewData.DataBean.ScenicReviewBean> getReview_list() {
            return review_list;
        }

        public void setReview_list(List<ScenicReviewData.DataBean.ScenicReviewBean> review_list) {
            this.review_list = review_list;
        }
    }
}
