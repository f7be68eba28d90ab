/*
 * Response model for the home page feed: a status, a message and a list of DataEntity entries.
 */
package com.lanrivex.qingyi.bean.firstPageAll;

import java.io.Serializable;
import java.util.List;

public class FirstPageAllData implements Serializable {

    private int status;
    private String msg;
    private List<DataEntity> data;

    /**
     * The empty constructor lets a JSON parser create the object and fill it through its setters.
     */
    public FirstPageAllData() {
    }

    /**
     * Wraps a list that is already built; status and msg stay at 0 and null.
     */
    public FirstPageAllData(List<DataEntity> data) {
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
}
