/*
 * Holds a status code, a message and a list of answer entries typed as
 * QuestionAnswerData.DataEntity, so any change to that nested type also changes what this list
 * carries.
 */
package com.lanrivex.qingyi.bean.question;

import java.util.List;

/**
 * 问答列表
 */
public class QuestionAnswerListData {

    private int status;
    private String msg;
    private List<QuestionAnswerData.DataEntity> data;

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

    public List<QuestionAnswerData.DataEntity> getData() {
        return data;
    }

    public void setData(List<QuestionAnswerData.DataEntity> data) {
        this.data = data;
    }
}
