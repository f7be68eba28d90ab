/*
 * Carries a status, a message and a list of RouteDetailModel.DataBean route records, the same type
 * a single route detail reply holds, so code written for one DataBean works on each list element.
 */
package com.lanrivex.qingyi.bean.route;

import java.util.List;

/**
 * 行程列表（route/get_list 等）
 */
public class RouteListBean {

    private int status;
    private String msg;
    private List<RouteDetailModel.DataBean> data;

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

    public List<RouteDetailModel.DataBean> getData() {
        return data;
    }

    public void setData(List<RouteDetailModel.DataBean> data) {
        this.data = data;
    }
}
