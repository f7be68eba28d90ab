/*
 * Holds a list reply whose entries each wrap one DetailBean, so reading a post id takes
 * getData().get(i).getDetail().getPid(). DetailBean is a sibling of DataBean rather than nested in
 * it, and it carries the post fields with the user fields flattened beside them.
 */
package com.lanrivex.qingyi.bean.post;

import java.util.List;

public class PostStoreBean {

    private int status;
    private String msg;
    /**
     * Null until set; both a null list and a null detail inside an entry must be handled before
     * any DetailBean field is reached.
     */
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

    /**
     * Adds one level of wrapping around DetailBean and nothing else; an entry with no detail
     * returns null from getDetail.
     */
    public static class DataBean {

        private DetailBean detail;

        public DetailBean getDetail() {
            return detail;
        }

        public void setDetail(DetailBean detail) {
            this.detail = detail;
        }
    }

    public static class DetailBean {

        /**
         * These share names with fields in PostRelatedModel and PostCommentData, but the classes
         * are separate types with no shared base class.
         */
        private String pid;
        private String user_id;
        private String user_name;
        private String userthumb;
        /**
         * Primitive ints, reading 0 when never set.
         */
        private int is_cert;
        private int is_kol;
        private String remark;
        /**
         * time is a String and is returned as set, with no parsing.
         */
        private String time;
        private String title;
        private String summary;
        private String postcover;
        /**
         * Counts are Strings here, unlike the int praise_cnt of PostCommentData.DataEntity.
         * Converting "7" to 7 needs Integer.parseInt, which throws NumberFormatException on null
         * or non-numeric text.
         */
        private String comment_cnt;
        private String praise_cnt;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }

        public int getIs_cert() {
            return is_cert;
        }

        public void setIs_cert(int is_cert) {
            this.is_cert = is_cert;
        }

        public int getIs_kol() {
            return is_kol;
        }

        public void setIs_kol(int is_kol) {
            this.is_kol = is_kol;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getPostcover() {
            return postcover;
        }

        public void setPostcover(String postcover) {
            this.postcover = postcover;
        }

        public String getComment_cnt() {
            return comment_cnt;
        }

        public void setComment_cnt(String comment_cnt) {
            this.comment_cnt = comment_cnt;
        }

        public String getPraise_cnt() {
            return praise_cnt;
        }

        public void setPraise_cnt(String praise_cnt) {
            this.praise_cnt = praise_cnt;
        }
    }
}
