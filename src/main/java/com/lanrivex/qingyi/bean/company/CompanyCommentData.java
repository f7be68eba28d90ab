/*
 * Models a list of comments inside a status and message envelope, together with an OtherEntity
 * that carries total_num. Each DataEntity is one comment with its author, content and time
 * strings, a parent_type string and three separate parent slots. The slots are answerParent,
 * commentParent and companyParent, each with its own shape. Every class here only holds data:
 * setters store what they are given, and getters return those same references with no checks,
 * copies or derived values. All nested classes shown implement Serializable, so the whole tree can
 * go through Java serialization together.
 */
package com.lanrivex.qingyi.bean.company;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class's members. Adding,
 * removing or retyping a field changes that value, and copies serialized before the change then
 * fail to deserialize with InvalidClassException.
 */
public class CompanyCommentData implements Serializable{



    /**
     * This envelope status is an int and defaults to 0 when never set, so an unset status cannot
     * be told apart from a real 0.
     */
    private int status;
    private String msg;
    /**
     * Stays null until setOther is called, so calling getOther().getTotal_num() on a fresh object
     * throws NullPointerException.
     */
    private OtherEntity other;
    /**
     * Starts as null rather than an empty list. setData stores the caller's list and getData hands
     * that same object back, so edits to the returned list change this object.
     */
    private List<DataEntity> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOther(OtherEntity other) {
        this.other = other;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public OtherEntity getOther() {
        return other;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * total_num is stored apart from the data list, and nothing here ties it to getData().size().
     * As an int, a missing value reads as 0.
     */
    public static class OtherEntity implements Serializable{
        private int total_num;

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public int getTotal_num() {
            return total_num;
        }
    }

    /**
     * One comment entry. The is_cert and is_kol accessors sit above their fields, which has no
     * effect in Java because members are reached by name, not by position.
     */
    public static class DataEntity implements Serializable{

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

        /**
         * is_cert and is_kol are ints, not booleans, so any integer the setters receive is kept as
         * it is, and an entry never given one reads as 0.
         */
        private int is_cert;
        private int is_kol;
        private String parent_type;//parent link type
        /**
         * semantic_time and time are independent Strings with no conversion between them, so
         * setting one leaves the other untouched.
         */
        private String semantic_time;
        private String remark;
        /**
         * parent is a plain String kept beside the three typed parent objects below. Setting it
         * does not fill or clear any of them.
         */
        private String parent;
        private String product_type;
        private String content;
        /**
         * This status is a String, while the envelope's status is an int, so the two cannot be
         * compared directly.
         */
        private String status;
        /**
         * product_id and product_type are set separately, and nothing here checks that they agree
         * with each other.
         */
        private String product_id;
        private String comment_id;
        private String time;
        /**
         * usercover, userthumb and usermini are three separate author image strings. Each is set
         * on its own, and none is derived from another.
         */
        private String userthumb;
        private String user_name;
        private String user_id;
        private String usermini;
        private String usercover;
        /**
         * answerParent, companyParent and commentParent are independent slots. Nothing here
         * enforces that only one is set or that the set one matches parent_type, so callers must
         * null-check whichever slot they read.
         */
        private AnswerParent answerParent;
        /**
         * Reuses the DataEntity nested in CompanyDetailData instead of a type of its own, so edits
         * to that type also reshape this slot.
         */
        private CompanyDetailData.DataEntity companyParent;
        private CommentParent commentParent;

        public AnswerParent getAnswerParent() {
            return answerParent;
        }

        public void setAnswerParent(AnswerParent answerParent) {
            this.answerParent = answerParent;
        }

        public CompanyDetailData.DataEntity getCompanyParent() {
            return companyParent;
        }

        public void setCompanyParent(CompanyDetailData.DataEntity companyParent) {
            this.companyParent = companyParent;
        }

        public CommentParent getCommentParent() {
            return commentParent;
        }

        public void setCommentParent(CommentParent commentParent) {
            this.commentParent = commentParent;
        }
        /**
         * Returns the raw string with no mapping to a constant, so callers match its text
         * themselves, using equals because it is a String.
         */
        public String getParent_type() {
            return parent_type;
        }

        public void setParent_type(String parent_type) {
            this.parent_type = parent_type;
        }

        /**
         * Setters from here down store each argument directly with no checks, and passing null
         * returns a field to its unset state.
         */
        public void setUsercover(String usercover) {
            this.usercover = usercover;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }

        public void setUsermini(String usermini) {
            this.usermini = usermini;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        public void setSemantic_time(String semantic_time) {
            this.semantic_time = semantic_time;
        }

        public String getUsercover() {
            return usercover;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public String getUsermini() {
            return usermini;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getRemark() {
            return remark;
        }

        public String getTime() {
            return time;
        }

        public String getComment_id() {
            return comment_id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }

        public String getProduct_type() {
            return product_type;
        }

        public String getParent() {
            return parent;
        }

        public String getSemantic_time() {
            return semantic_time;
        }
    }

    /**
     * Shape of the commentParent slot. It repeats many of DataEntity's author and content fields
     * and adds a type string, but it has no parent fields of its own, so following parents from a
     * DataEntity stops after one level.
     */
    public static class CommentParent implements Serializable{

        private String semantic_time;
        private String status;
        private String content;
        private String comment_id;
        private String time;
        private String userthumb;
        private String user_name;
        private String user_id;
        private String usermini;
        private String usercover;
        private String product_id;
        private String remark;
        /**
         * type is a free String. DataEntity uses product_type and parent_type instead, so code
         * that matches on these must use the right name for each class.
         */
        private String type;

        public void setUsercover(String usercover) {
            this.usercover = usercover;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setSemantic_time(String semantic_time) {
            this.semantic_time = semantic_time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public void setUsermini(String usermini) {
            this.usermini = usermini;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUsercover() {
            return usercover;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getSemantic_time() {
            return semantic_time;
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public String getRemark() {
            return remark;
        }

        public String getComment_id() {
            return comment_id;
        }

        public String getUsermini() {
            return usermini;
        }

        public String getContent() {
            return content;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getType() {
            return type;
        }

        public String getUser_id() {
            return user_id;
        }
    }
    /**
     * Shape of the answerParent slot. Only reply_num is an int; every other field, pay_amount and
     * pay_times included, is a String, so a caller needing a number must parse it and handle null
     * or text that does not parse.
     */
    public static class AnswerParent implements Serializable{

        private String imagestd;
        private String invite_pay_amount;
        /**
         * Defaults to 0 when never set, so zero replies and a missing count look the same.
         */
        private int reply_num;
        private String parent_id;
        /**
         * invite_users is held as one String, not a list, so any splitting into separate users is
         * up to the caller.
         */
        private String invite_users;
        private String title;
        private String scenics;
        private String pay_times;
        private String pay_amount;
        private String summary;
        private String update_time;
        /**
         * This class uses uid where the comment classes use user_id, so code that moves author
         * data between them must map the names by hand.
         */
        private String uid;
        private String pay_beopen;
        private String pay_received;
        private String usercover;
        private String userthumb;
        private String usermini;
        private String status;
        private String qa_id;
        private String type;
        private String time;

        public void setQa_id(String qa_id) {
            this.qa_id = qa_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setReply_num(int reply_num) {
            this.reply_num = reply_num;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public void setImagestd(String imagestd) {
            this.imagestd = imagestd;
        }

        public void setPay_beopen(String pay_beopen) {
            this.pay_beopen = pay_beopen;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public void setPay_times(String pay_times) {
            this.pay_times = pay_times;
        }

        public void setScenics(String scenics) {
            this.scenics = scenics;
        }

        public void setInvite_users(String invite_users) {
            this.invite_users = invite_users;
        }

        public void setInvite_pay_amount(String invite_pay_amount) {
            this.invite_pay_amount = invite_pay_amount;
        }

        public void setPay_received(String pay_received) {
            this.pay_received = pay_received;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setUsercover(String usercover) {
            this.usercover = usercover;
        }

        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }

        public void setUsermini(String usermini) {
            this.usermini = usermini;
        }

        /**
         * Getters below return the stored values unchanged with no fallback, so any String field
         * never set reads as null.
         */
        public String getQa_id() {
            return qa_id;
        }

        public String getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public int getReply_num() {
            return reply_num;
        }

        public String getParent_id() {
            return parent_id;
        }

        public String getImagestd() {
            return imagestd;
        }

        public String getPay_beopen() {
            return pay_beopen;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public String getPay_times() {
            return pay_times;
        }

        public String getScenics() {
            return scenics;
        }

        public String getInvite_users() {
            return invite_users;
        }

        public String getInvite_pay_amount() {
            return invite_pay_amount;
        }

        public String getPay_received() {
            return pay_received;
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getUsercover() {
            return usercover;
        }

        public String getUserthumb() {
            return userthumb;
        }

        public String getUsermini() {
            return usermini;
        }
    }

}
