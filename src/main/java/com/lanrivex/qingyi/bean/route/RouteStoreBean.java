/*
 * Holds a status, a message and a list of DataBean entries, each of which wraps one
 * RouteDetailModel.DataBean under detail instead of holding route fields directly.
 */
package com.lanrivex.qingyi.bean.route;

import java.util.List;

/**
 * 收藏的行程列表（post/getEnshrine?content_type=3）
 */
public class RouteStoreBean {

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

    public static class DataBean {

        /**
         * Reaching a route takes getData().get(i).getDetail(), and detail stays null if the entry
         * never received one.
         */
        private RouteDetailModel.DataBean detail;

        public RouteDetailModel.DataBean getDetail() {
            return detail;
        }

        public void setDetail(RouteDetailModel.DataBean detail) {
            this.detail = detail;
        }
    }
}
