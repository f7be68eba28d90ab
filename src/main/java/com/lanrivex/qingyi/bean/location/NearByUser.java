/*
 * Models a nearby-users response: a status, a message and a list of DataEntity rows, each with a
 * user id, name, two image fields, gender, two integer flags and text for distance, time and
 * description. All members are plain getters and setters, and both the outer and nested classes
 * implement Serializable.
 */
package com.lanrivex.qingyi.bean.location;

import java.io.Serializable;
import java.util.List;

public class NearByUser implements Serializable {
    private int status;
    private String msg;
    private List<DataEntity> data;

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

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity implements Serializable {
        private String uid;
        private String name;
        private String usercover;
        private String userthumb;
        private String gender;
        /**
         * These are integers, not booleans; UserNameUtil.setUserName takes ints of the same
         * meaning and draws a badge only when the value equals 1, so 0 (the default) or any other
         * value shows no badge.
         */
        private int is_kol;
        private int is_cert;
        /**
         * Distance and time are kept as server text, so they can be shown as received but need
         * parsing before any sorting or arithmetic.
         */
        private String distance;
        private String time_desc;
        private String description;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUsercover() {
            return usercover;
        }

        public void setUsercover(String usercover) {
            this.usercover = usercover;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public int getIs_kol() {
            return is_kol;
        }

        public void setIs_kol(int is_kol) {
            this.is_kol = is_kol;
        }

        public int getIs_cert() {
            return is_cert;
        }

        public void setIs_cert(int is_cert) {
            this.is_cert = is_cert;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime_desc() {
            return time_desc;
        }

        public void setTime_desc(String time_desc) {
            this.time_desc = time_desc;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
