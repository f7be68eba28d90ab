/*
 * Holds one response for a list of posts: a numeric status, a message, a list of DataEntity
 * entries and an OtherEntity that carries a total count as text. Every member is a plain field
 * with a getter and setter. Nothing is checked, copied or computed, so values read back exactly as
 * the setter received them. Unset object fields read back as null and primitive ones as zero. The
 * outer class implements Serializable without a declared serialVersionUID, so its default
 * identifier follows from the class shape.
 */
package com.lanrivex.qingyi.bean.find;

import java.io.Serializable;
import java.util.List;

public class EditorHotData implements Serializable {
    /**
     * A primitive int, so a response that never sets it reads as 0 rather than null, and callers
     * cannot tell a missing status from an explicit 0.
     */
    private int status;

    private List<DataEntity> data;

    private String msg;

    private OtherEntity other;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOther(OtherEntity other) {
        this.other = other;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getData; null is accepted and returned as is.
     */
    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public OtherEntity getOther() {
        return other;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One post entry. is_kol and is_cert are int flags and timestamp is a long, and all three read
     * as 0 when never set. post_time is a separate string, and no link is kept between it and
     * timestamp.
     */
    public static class DataEntity {
        private String pid;
        private String hybrid_title;
        private String post_time;
        private String post_summary;
        private String hybrid_cover;
        private String hybrid_cover_std;
        private String userthumb;
        private String usercover;
        private String user_id;
        private int is_kol;
        private int is_cert;
        private String user_name;
        private long timestamp;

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

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setHybrid_cover(String hybrid_cover) {
            this.hybrid_cover = hybrid_cover;
        }

        public void setHybrid_cover_std(String hybrid_cover_std) {
            this.hybrid_cover_std = hybrid_cover_std;
        }

        public void setHybrid_title(String hybrid_title) {
            this.hybrid_title = hybrid_title;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setPost_summary(String post_summary) {
            this.post_summary = post_summary;
        }

        public void setPost_time(String post_time) {
            this.post_time = post_time;
        }

        public void setUsercover(String usercover) {
            this.usercover = usercover;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getHybrid_cover() {
            return hybrid_cover;
        }

        public String getHybrid_cover_std() {
            return hybrid_cover_std;
        }

        public String getHybrid_title() {
            return hybrid_title;
        }

        public String getPid() {
            return pid;
        }

        public String getPost_summary() {
            return post_summary;
        }

        public String getPost_time() {
            return post_time;
        }

        public String getUsercover() {
            return usercover;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }
    }

    public static class OtherEntity {
        /**
         * The total is kept as a String, so callers must parse it themselves and handle null or
         * non-numeric text.
         */
        private String total_num;

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getTotal_num() {
            return total_num;
        }
    }
}
