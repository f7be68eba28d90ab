/*
 * Holds a status, a message and a list of DataBean entries, each pairing a type String with a list
 * String.
 */
package com.lanrivex.qingyi.bean.scenic;

import java.io.Serializable;
import java.util.List;

public class ScenicSquareNearbyContentBean implements Serializable {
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
        private String type;
        /**
         * Despite its name, list is a single String, not a collection, so any entries it carries
         * have to be parsed out of the text by the caller.
         */
        private String list;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }
    }
}
