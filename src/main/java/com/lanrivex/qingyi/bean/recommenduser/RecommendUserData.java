/*
 * Carries a status code, a message and a list of DataEntity entries for recommended users; the
 * getter hands back the same list reference the setter stored, with no copy made.
 */
package com.lanrivex.qingyi.bean.recommenduser;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐用户（/recommend/getRecommendUser）
 */
public class RecommendUserData implements Serializable {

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
}
