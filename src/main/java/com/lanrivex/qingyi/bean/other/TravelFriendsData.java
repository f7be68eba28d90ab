/*
 * Models a list of user entries inside a status and message envelope. Each DataEntity holds a uid,
 * a name, image strings, a description, two boolean relation flags, is_cert and is_kol as ints,
 * and three more Strings. Setters store values as given and getters return the same references,
 * with no checks or derived fields, and both classes implement Serializable.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;
import java.util.List;

public class TravelFriendsData implements Serializable{


    /**
     * status is a String here, unlike the int status of CompanyCommentData, so code that checks
     * status cannot be shared between the two without converting.
     */
    private String status;
    private String msg;
    /**
     * Null until setData is called, and getData returns the stored list itself rather than a copy.
     */
    private List<DataEntity> data;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * No serialVersionUID is declared, so changing these fields changes the derived one and breaks
     * reading copies serialized before the change.
     */
    public static class DataEntity implements Serializable {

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

        /**
         * As ints, an entry never given these values reads 0, and any other integer is kept as
         * received.
         */
        private int is_cert;
        private int is_kol;
        private String uid;
        private String name;
        private String userthumb;
        private String usercover;
        private String description;
        /**
         * These are primitive booleans, so an entry never given a value reads as false, the same
         * as an explicit false.
         */
        private boolean if_fans;
        private boolean if_my_fans;
        /**
         * mention_num, within_year and within_month are Strings, so any numeric use needs parsing
         * and a null check by the caller.
         */
        private String mention_num;
        private String within_year;
        private String within_month;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }

        public void setUsercover(String usercover) {
            this.usercover = usercover;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIf_fans(boolean if_fans) {
            this.if_fans = if_fans;
        }

        public void setIf_my_fans(boolean if_my_fans) {
            this.if_my_fans = if_my_fans;
        }

        public void setMention_num(String mention_num) {
            this.mention_num = mention_num;
        }

        public void setWithin_year(String within_year) {
            this.within_year = within_year;
        }

        public void setWithin_month(String within_month) {
            this.within_month = within_month;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public String getUsercover() {
            return usercover;
        }

        public String getDescription() {
            return description;
        }

        public boolean getIf_fans() {
            return if_fans;
        }

        public boolean getIf_my_fans() {
            return if_my_fans;
        }

        public String getMention_num() {
            return mention_num;
        }

        public String getWithin_year() {
            return within_year;
        }

        public String getWithin_month() {
            return within_month;
        }
    }
}
