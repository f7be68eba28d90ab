/*
 * Holds the blacklist reply: an int status, a message and a list of DataBean entries, each with a
 * uid, name, thumbnail string and two int flags. Unlike BindData, neither class here implements
 * Serializable.
 */
package com.lanrivex.qingyi.bean.other;

import java.util.List;

/**
 * 黑名单列表（user/defriend_list）
 */
public class DefriendModel {

    private int status;
    private String msg;
    /**
     * Null when never set, which is a different state from an empty list of zero entries.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String uid;
        private String name;
        private String userthumb;
        /**
         * Primitive int, so a value that is never set reads as 0 and cannot be told apart from an
         * explicit 0; the same holds for is_cert.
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
