/*
 * Holds a status, a message and a list of nearby scenic entries, each a DataBean with an id, two
 * names, a cover image reference, a fan count and a distance.
 */
package com.lanrivex.qingyi.bean.scenic;

import java.io.Serializable;
import java.util.List;

public class ScenicNearbyScenicBean implements Serializable {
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
        private String sid;
        /**
         * name and sname are two separate Strings; nothing here fills one from the other, so
         * either can be null on its own.
         */
        private String name;
        private String sname;
        private String scenecover;
        /**
         * fans_num is a String while distance is an int, so the count needs parsing before
         * arithmetic or a numeric sort, whereas distance can be compared directly.
         */
        private String fans_num;
        /**
         * distance is 0 on a new instance, so an entry never given one sorts first in ascending
         * order.
         */
        private int distance;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getScenecover() {
            return scenecover;
        }

        public void setScenecover(String scenecover) {
            this.scenecover = scenecover;
        }

        public String getFans_num() {
            return fans_num;
        }

        public void setFans_num(String fans_num) {
            this.fans_num = fans_num;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }
}
