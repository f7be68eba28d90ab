/*
 * Response model for the list of praises the user received. Each DataEntity names the praised
 * object by object_type and object_id, and carries post_id, a title, content and a time. The
 * praising user is nested as a LaunchUser with an id, a name, a thumbnail and two int flags.
 */
package com.lanrivex.qingyi.bean.message;

import java.io.Serializable;
import java.util.List;

/**
 * 赞了我的（/praise/getPraiseMe）：object_type 0 文章 1 评论 2 回答 3 行程 8 景区点评
 */
public class PraiseMeModel implements Serializable {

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
        /**
         * Read together with object_id to find the praised item; the codes are the ones listed on
         * the class.
         */
        private int object_type;
        private String object_id;
        private String post_id;
        private String title;
        private String content;
        private String time;
        /**
         * Stays null if the response omits launch_user.
         */
        private LaunchUser launch_user;

        public int getObject_type() {
            return object_type;
        }

        public void setObject_type(int object_type) {
            this.object_type = object_type;
        }

        public String getObject_id() {
            return object_id;
        }

        public void setObject_id(String object_id) {
            this.object_id = object_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public LaunchUser getLaunch_user() {
            return launch_user;
        }

        public void setLaunch_user(LaunchUser launch_user) {
            this.launch_user = launch_user;
        }

    }

    /**
     * Declared at the outer level rather than inside DataEntity, so it is referenced as
     * PraiseMeModel.LaunchUser.
     */
    public static class LaunchUser implements Serializable {
        private String uid;
        private String name;
        private String userthumb;
        /**
         * is_kol and is_cert are ints rather than booleans, so callers compare them with a number.
         */
        private int is_kol;
        private int is_cert;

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

        public String getUserthumb() {
            return userthumb;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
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

    }
}
