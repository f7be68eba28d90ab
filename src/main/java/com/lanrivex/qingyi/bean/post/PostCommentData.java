/*
 * Holds a reply carrying a list of post comments: an int status, a message and DataEntity entries.
 * Each entry has the comment's own fields plus an optional ParentEntity that carries a second id,
 * user and text of its own. ParentEntity is a sibling of DataEntity, not nested in it, so it is
 * referenced as PostCommentData.ParentEntity.
 */
package com.lanrivex.qingyi.bean.post;

import java.util.List;

public class PostCommentData {

    private int status;
    private String msg;
    private List<DataEntity> data;

    /**
     * Leaves status 0, msg null and data null.
     */
    public PostCommentData() {
    }

    /**
     * Status stays 0 and msg stays null, and the list is stored by reference, so later changes to
     * it show through getData.
     */
    public PostCommentData(List<DataEntity> data) {
        this.data = data;
    }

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

    public static class DataEntity {

        private String comment_id;
        private String post_id;
        private String user_id;
        private String user_name;
        private String usercover;
        private String userthumb;
        private String content;
        /**
         * Kept as a String; no parsing or format check happens here.
         */
        private String time;
        /**
         * A String here, while the enclosing class uses an int status, so the two cannot be
         * compared directly.
         */
        private String status;
        /**
         * praise_cnt and if_praise are set independently, and no setter here keeps them in step. A
         * caller that toggles if_praise must adjust praise_cnt itself, for example from 4 with
         * if_praise false to 5 with if_praise true.
         */
        private int praise_cnt;
        private boolean if_praise;
        private String remark;
        private int is_kol;
        private int is_cert;
        /**
         * Null unless set, so getParent() must be checked before its fields are read.
         */
        private ParentEntity parent;

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getPraise_cnt() {
            return praise_cnt;
        }

        public void setPraise_cnt(int praise_cnt) {
            this.praise_cnt = praise_cnt;
        }

        /**
         * Exposed as getIf_praise; a primitive boolean, so it reads false when never set.
         */
        public boolean getIf_praise() {
            return if_praise;
        }

        public void setIf_praise(boolean if_praise) {
            this.if_praise = if_praise;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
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

        public ParentEntity getParent() {
            return parent;
        }

        public void setParent(ParentEntity parent) {
            this.parent = parent;
        }
    }

    /**
     * Used by each DataEntity through its parent field; it holds only strings, so absent values
     * read null rather than 0.
     */
    public static class ParentEntity {

        private String obj_id;
        /**
         * type is a String with no codes defined in this class; it is passed through as set.
         */
        private String type;
        private String user_id;
        private String user_name;
        private String content;
        /**
         * summary and content are separate strings; nothing here derives one from the other.
         */
        private String summary;
        private String status;

        public String getObj_id() {
            return obj_id;
        }

        public void setObj_id(String obj_id) {
            this.obj_id = obj_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
