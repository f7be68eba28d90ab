/*
 * Login response with a status and a message.
 */
package com.lanrivex.qingyi.bean.login;

import java.io.Serializable;

/**
 * 登录接口返回的数据
 */
public class LogInData implements Serializable {

    /**
     * Kept as a string; AutoLogin treats "1" as success.
     */
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
