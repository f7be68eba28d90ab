/*
 * Holds the reply for account-binding info: a string status and message plus one DataEntity, which
 * pairs a BasicInfoEntity with a list of ThirdPartyInfoEntity entries. Every class here implements
 * Serializable, so the whole graph can go through Java serialization, provided the List assigned
 * to third_party_info is itself a serializable implementation.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;
import java.util.List;

/**
 * 账号绑定信息（setting/getAccountInfo）
 */
public class BindData implements Serializable {

    /**
     * Kept as a String, unlike the int status of several sibling beans, so checks must compare
     * text rather than numbers.
     */
    private String status;
    private String msg;
    private DataEntity data;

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

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity implements Serializable {
        private BasicInfoEntity basic_info;
        /**
         * Null until set, and a null list is a different state from an empty one, so check both
         * before iterating.
         */
        private List<ThirdPartyInfoEntity> third_party_info;

        public BasicInfoEntity getBasic_info() {
            return basic_info;
        }

        public void setBasic_info(BasicInfoEntity basic_info) {
            this.basic_info = basic_info;
        }

        public List<ThirdPartyInfoEntity> getThird_party_info() {
            return third_party_info;
        }

        public void setThird_party_info(List<ThirdPartyInfoEntity> third_party_info) {
            this.third_party_info = third_party_info;
        }
    }

    public static class BasicInfoEntity implements Serializable {
        private String email;
        private String phone;
        /**
         * The marker is the string "0", so test it with equals on the String rather than with a
         * numeric comparison.
         */
        private String passwd;  // "0": 没有设置密码

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPasswd() {
            return passwd;
        }

        public void setPasswd(String passwd) {
            this.passwd = passwd;
        }
    }

    public static class ThirdPartyInfoEntity implements Serializable {
        /**
         * Also a String, so the listed codes must be matched as the strings "1", "2" and "3".
         */
        private String id_type;  // 1: 新浪微博 2: QQ 3: 微信
        private String name;

        public String getId_type() {
            return id_type;
        }

        public void setId_type(String id_type) {
            this.id_type = id_type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
