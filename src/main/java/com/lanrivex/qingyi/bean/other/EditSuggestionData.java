/*
 * Holds the input-suggestion reply: an int status, a message and a list of DataEntity entries,
 * each an id with ch_name and an optional en_name. The entries implement Serializable and can be
 * built directly through their constructors as well as filled through setters.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;
import java.util.List;

/**
 * 输入联想（/search/suggestion）的结果：景点带英文名，用户没有
 */
public class EditSuggestionData implements Serializable {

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
        private String id;
        private String ch_name;
        private String en_name;

        /**
         * Leaves id, ch_name and en_name all null; the fields are then filled through the setters.
         */
        public DataEntity() {
        }

        /**
         * Leaves en_name null, so any reader of getEn_name must handle null for entries built this
         * way.
         */
        public DataEntity(String id, String ch_name) {
            this.id = id;
            this.ch_name = ch_name;
        }

        public DataEntity(String id, String ch_name, String en_name) {
            this.id = id;
            this.ch_name = ch_name;
            this.en_name = en_name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCh_name() {
            return ch_name;
        }

        public void setCh_name(String ch_name) {
            this.ch_name = ch_name;
        }

        public String getEn_name() {
            return en_name;
        }

        public void setEn_name(String en_name) {
            this.en_name = en_name;
        }
    }
}
