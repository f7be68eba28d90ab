/*
 * Holds a recommended-users reply: a String status, a message and a list of DataEntity entries,
 * each pairing a UserInfoEntity with a ReasonEntity. Both inner types are nested inside
 * DataEntity, so code refers to them as SocialRecommendUserData.DataEntity.UserInfoEntity and
 * SocialRecommendUserData.DataEntity.ReasonEntity.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;
import java.util.List;

public class SocialRecommendUserData implements Serializable {
    private String status;
    private String msg;
    /**
     * Null until set; each element carries a user object and a reason object, either of which may
     * itself be null when not filled.
     */
    private List<DataEntity> data;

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

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * Pairs one user with one reason; the two parts are set independently, so one can be present
     * without the other.
     */
    public static class DataEntity {
        private UserInfoEntity user_info;
        private ReasonEntity reason;

        public UserInfoEntity getUser_info() {
            return user_info;
        }

        public void setUser_info(UserInfoEntity user_info) {
            this.user_info = user_info;
        }

        public ReasonEntity getReason() {
            return reason;
        }

        public void setReason(ReasonEntity reason) {
            this.reason = reason;
        }

        /**
         * Has the same fields as DefriendModel.DataBean plus usercover, but it is a separate type,
         * so instances of the two are not interchangeable.
         */
        public static class UserInfoEntity {
            private String uid;
            private String name;
            private String usercover;
            private String userthumb;
            /**
             * Primitive ints, so both flags read 0 when never set.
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

            public String getUsercover() {
                return usercover;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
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

        /**
         * Holds an int type, a name and an int num; both ints default to 0 when never set, so a
         * type of 0 cannot be told apart from a missing value.
         */
        public static class ReasonEntity {
            private int type;
            private String name;
            private int num;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }
        }
    }
}
