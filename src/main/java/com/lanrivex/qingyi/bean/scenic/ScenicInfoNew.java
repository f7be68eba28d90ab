/*
 * Wraps a status, a message and a DataBean whose only field, scenic, holds a
 * ScenicInfo.DataEntity, so the scenic record sits one level below the data field.
 */
package com.lanrivex.qingyi.bean.scenic;

import java.io.Serializable;
import java.util.List;

public class ScenicInfoNew implements Serializable {
    private int status;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Readers go through getData().getScenic(); either step can yield null when unset.
         */
        private ScenicInfo.DataEntity scenic;

        public ScenicInfo.DataEntity getScenic() {
            return scenic;
        }

        public void setScenic(ScenicInfo.DataEntity scenic) {
            this.scenic = scenic;
        }
    }
}
