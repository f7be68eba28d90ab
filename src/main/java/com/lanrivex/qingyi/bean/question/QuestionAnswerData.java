/*
 * Holds a reply with a single question-or-answer record: an int status, a message and one
 * DataEntity. DataEntity flattens ids, text, scene fields, payment fields, praise and reply counts
 * and three user references. It also nests two inner types: UserEntity, shared by the user,
 * who_invite_me and invite_users fields, and PayUsersEntity for the payer list. Unset strings read
 * null and unset primitives read 0 or false, so an absent count cannot be told from a zero one.
 */
package com.lanrivex.qingyi.bean.question;

import java.util.List;

/**
 * 一条问题或回答（type 0 提问，1 回答）：问题详情、回答详情、问答列表的条目
 */
public class QuestionAnswerData {

    private int status;
    private String msg;
    private DataEntity data;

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

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * The same field set is used whatever type holds; fields that are never set stay null, 0 or
     * false.
     */
    public static class DataEntity {

        private String qa_id;
        /**
         * A String, so the codes must be compared as "0" and "1" with equals, not as numbers.
         */
        private String type;
        /**
         * Null when never set; nothing here requires it to be present for any particular type
         * value.
         */
        private String parent_id;
        private String uid;
        private String title;
        private String content;
        private String summary;
        private String imagecover;
        private String status;
        /**
         * A String returned as set, with no parsing or format check.
         */
        private String time;
        private String tip_msg;
        /**
         * source_type, scene_id and the other scene fields are all Strings passed through as set;
         * no codes are defined in this class.
         */
        private String source_type;
        private String scene_id;
        private String scene_name;
        private String scenethumb;
        private String scenics;
        /**
         * invite_pay_amount, pay_amount and pay_received are Strings, so any sum or comparison
         * needs a parse first, for example new BigDecimal(pay_amount), which throws on non-numeric
         * text.
         */
        private String invite_pay_amount;
        private String pay_amount;
        private String pay_received;
        private String pay_beopen;
        /**
         * An int kept apart from pay_users; nothing ties it to pay_users.size(), so a count of 8
         * can sit beside a list of 3.
         */
        private int pay_times;
        /**
         * Uses PayUsersEntity, which has the same two fields as PostPayUsers.UsersEntity but is a
         * different type, so a list of one cannot be assigned to the other.
         */
        private List<PayUsersEntity> pay_users;
        /**
         * praise_cnt and if_praise are set independently; toggling if_praise from false to true
         * means raising praise_cnt by hand, for example from 4 to 5.
         */
        private int praise_cnt;
        private boolean if_praise;
        /**
         * An int that reads 0 when never set; it is not derived from any list in this class.
         */
        private int reply_num;
        /**
         * Read with is_follow() and written with setIs_follow; a primitive boolean, so it is false
         * when never set.
         */
        private boolean is_follow;
        /**
         * user and who_invite_me share the UserEntity type; either can be null, so each needs its
         * own check before use.
         */
        private UserEntity user;
        private UserEntity who_invite_me;
        /**
         * Null until set; entries use the same UserEntity type as user, so code written for
         * UserEntity handles the single fields and the list entries alike.
         */
        private List<UserEntity> invite_users;

        public String getQa_id() {
            return qa_id;
        }

        public void setQa_id(String qa_id) {
            this.qa_id = qa_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getImagecover() {
            return imagecover;
        }

        public void setImagecover(String imagecover) {
            this.imagecover = imagecover;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTip_msg() {
            return tip_msg;
        }

        public void setTip_msg(String tip_msg) {
            this.tip_msg = tip_msg;
        }

        public String getSource_type() {
            return source_type;
        }

        public void setSource_type(String source_type) {
            this.source_type = source_type;
        }

        public String getScene_id() {
            return scene_id;
        }

        public void setScene_id(String scene_id) {
            this.scene_id = scene_id;
        }

        public String getScene_name() {
            return scene_name;
        }

        public void setScene_name(String scene_name) {
            this.scene_name = scene_name;
        }

        public String getScenethumb() {
            return scenethumb;
        }

        public void setScenethumb(String scenethumb) {
            this.scenethumb = scenethumb;
        }

        public String getScenics() {
            return scenics;
        }

        public void setScenics(String scenics) {
            this.scenics = scenics;
        }

        public String getInvite_pay_amount() {
            return invite_pay_amount;
        }

        public void setInvite_pay_amount(String invite_pay_amount) {
            this.invite_pay_amount = invite_pay_amount;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getPay_received() {
            return pay_received;
        }

        public void setPay_received(String pay_received) {
            this.pay_received = pay_received;
        }

        public String getPay_beopen() {
            return pay_beopen;
        }

        public void setPay_beopen(String pay_beopen) {
            this.pay_beopen = pay_beopen;
        }

        public int getPay_times() {
            return pay_times;
        }

        public void setPay_times(int pay_times) {
            this.pay_times = pay_times;
        }

        public List<PayUsersEntity> getPay_users() {
            return pay_users;
        }

        public void setPay_users(List<PayUsersEntity> pay_users) {
            this.pay_users = pay_users;
        }

        public int getPraise_cnt() {
            return praise_cnt;
        }

        public void setPraise_cnt(int praise_cnt) {
            this.praise_cnt = praise_cnt;
        }

        public boolean getIf_praise() {
            return if_praise;
        }

        public void setIf_praise(boolean if_praise) {
            this.if_praise = if_praise;
        }

        public int getReply_num() {
            return reply_num;
        }

        public void setReply_num(int reply_num) {
            this.reply_num = reply_num;
        }

        public boolean is_follow() {
            return is_follow;
        }

        public void setIs_follow(boolean is_follow) {
            this.is_follow = is_follow;
        }

        public UserEntity getUser() {
            return user;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public UserEntity getWho_invite_me() {
            return who_invite_me;
        }

        public void setWho_invite_me(UserEntity who_invite_me) {
            this.who_invite_me = who_invite_me;
        }

        public List<UserEntity> getInvite_users() {
            return invite_users;
        }

        public void setInvite_users(List<UserEntity> invite_users) {
            this.invite_users = invite_users;
        }

        /**
         * Holds uid, name, two image strings, remark and two int flags. Compared with
         * SocialRecommendUserData's UserInfoEntity it adds remark, and its flags read 0 when never
         * set.
         */
        public static class UserEntity {

            private String uid;
            private String name;
            private String usercover;
            private String userthumb;
            private String remark;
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

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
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
         * Holds only uid and userthumb; its instances cannot be used where
         * PostPayUsers.UsersEntity is expected, since the types are unrelated.
         */
        public static class PayUsersEntity {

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
}
