/*
 * Holds a pay count and a list of UsersEntity entries, each a uid with a thumbnail string.
 */
package com.lanrivex.qingyi.bean.post;

import java.util.List;

public class PostPayUsers {

    /**
     * Stored separately from users; nothing here keeps it equal to users.size(), so the two can
     * differ, for example 12 alongside a 3-entry list.
     */
    private int pay_times;
    private List<UsersEntity> users;

    public int getPay_times() {
        return pay_times;
    }

    public void setPay_times(int pay_times) {
        this.pay_times = pay_times;
    }

    public List<UsersEntity> getUsers() {
        return users;
    }

    public void setUsers(List<UsersEntity> users) {
        this.users = users;
    }

    public static class UsersEntity {

        private String uid;
        private String userthumb;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }
    }
}
