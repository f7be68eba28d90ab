/*
 * Holds one response: an int status, a message string and a list of DataEntity entries, each with
 * msg_id, from_uid, to_uid, time, msg_type and content, plus two fields no other member fills in:
 * a showTime flag and a msgStatus code. Every method only stores or returns a field, with no
 * checks, so a null list or any int status passes through unchanged.
 */
package com.lanrivex.qingyi.bean.message;

import java.io.Serializable;
import java.util.List;

public class LetterDetailData implements Serializable{
    /**
     * These three codes are the values listed in the comment on msgStatus, but nothing here ties
     * them to that field. setMsgStatus accepts any int, so code reading msgStatus should compare
     * it against these constants.
     */
    public static final int LETTER_SEND = 0;
    public static final int LETTER_SENDING = 1;
    public static final int LETTER_SEND_FAIL = 2;
    private int status;
    private String msg;
    private List<DataEntity> data;
    public void setStatus(int status) {
        this.status = status;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setData(List<DataEntity> data) {
        this.data = data;
    }
    public int getStatus() {
        return status;
    }
    public String getMsg() {
        return msg;
    }
    public List<DataEntity> getData() {
        return data;
    }
    public static class DataEntity implements Serializable {
        private String msg_id;
        private String from_uid;
        private String to_uid;
        private String time;
        private int msg_type;
        private String content;
        /**
         * Reads false until setShowTime is called, and it is kept apart from time, so switching it
         * never changes the stored time string.
         */
        private boolean showTime;
        private int msgStatus; //0:发布成功，1：发布中，2：发布失败
        public int getMsgStatus() {
            return msgStatus;
        }

        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }

        public boolean isShowTime() {
            return showTime;
        }

        public void setShowTime(boolean showTime) {
            this.showTime = showTime;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }
        public void setFrom_uid(String from_uid) {
            this.from_uid = from_uid;
        }
        public void setTo_uid(String to_uid) {
            this.to_uid = to_uid;
        }
        public void setTime(String time) {
            this.time = time;
        }
        public void setMsg_type(int msg_type) {
            this.msg_type = msg_type;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public String getMsg_id() {
            return msg_id;
        }
        public String getFrom_uid() {
            return from_uid;
        }
        public String getTo_uid() {
            return to_uid;
        }
        public String getTime() {
            return time;
        }
        public int getMsg_type() {
            return msg_type;
        }
        public String getContent() {
            return content;
        }
    }
}
