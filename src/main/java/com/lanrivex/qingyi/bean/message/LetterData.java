/*
 * Response model for the private-message conversation list. The top level carries status, msg and
 * data. Each DataEntity describes one conversation: the other user's id, name and thumbnail, the
 * last message's content, time and type, and the unread count.
 */
package com.lanrivex.qingyi.bean.message;

import java.io.Serializable;
import java.util.List;

/**
 * 私信会话列表（/inbox/getLetterList）
 */
public class LetterData implements Serializable {

    /**
     * An int here, so a status sent as a number compares directly with 1.
     */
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

    /**
     * One conversation row. The field names keep the server's underscore keys, so the getters and
     * setters line up with the JSON.
     */
    public static class DataEntity implements Serializable {
        private String letter_id;
        private String uid;
        private String user_name;
        private String userthumb;
        private String content;
        private String time;
        /**
         * An int code whose values are not defined in this class.
         */
        private int last_msg_type;
        /**
         * Kept as a string, so callers must parse it before doing arithmetic or comparing it with
         * zero.
         */
        private String unread_msg_num;

        public String getLetter_id() {
            return letter_id;
        }

        public void setLetter_id(String letter_id) {
            this.letter_id = letter_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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

        public int getLast_msg_type() {
            return last_msg_type;
        }

        public void setLast_msg_type(int last_msg_type) {
            this.last_msg_type = last_msg_type;
        }

        public String getUnread_msg_num() {
            return unread_msg_num;
        }

        public void setUnread_msg_num(String unread_msg_num) {
            this.unread_msg_num = unread_msg_num;
        }

    }
}
