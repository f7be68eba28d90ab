/*
 * Holds one parsed company square list response: a numeric status, a message, a total count inside
 * the nested other object, and the list of entries. Getters and setters read and write fields
 * directly; the outer class and OtherEntity both implement Serializable.
 */
package com.lanrivex.qingyi.bean.company;

import java.io.Serializable;
import java.util.List;

public class CompanySquareData implements Serializable {
    private int status;
    private String msg;
    private OtherEntity other;
    /**
     * Entries use the same entity type as CompanyDetailData, so the square list and the detail
     * response share one item model.
     */
    private List<CompanyDetailData.DataEntity> data;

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

    public OtherEntity getOther() {
        return other;
    }

    public void setOther(OtherEntity other) {
        this.other = other;
    }

    public List<CompanyDetailData.DataEntity> getData() {
        return data;
    }

    public void setData(List<CompanyDetailData.DataEntity> data) {
        this.data = data;
    }

    public static class OtherEntity implements Serializable {
        private int total_num;

        public int getTotal_num() {
            return total_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }
    }
}
