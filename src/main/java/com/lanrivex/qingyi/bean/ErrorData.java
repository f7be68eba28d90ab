/*
 * Holds an API response's status and the error description found under other.desc.
 */
package com.lanrivex.qingyi.bean;

import java.io.Serializable;

/**
 * 接口返回的状态和错误说明（other.desc）
 */
public class ErrorData implements Serializable {

    /**
     * Kept as a string, unlike the int status of the list models.
     */
    private String status;
    private OtherEntity other;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public OtherEntity getOther() {
        return other;
    }

    public void setOther(OtherEntity other) {
        this.other = other;
    }

    /**
     * Matches the nested other object, whose single field is desc.
     */
    public static class OtherEntity implements Serializable {
        private String desc;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
