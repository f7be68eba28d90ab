/*
 * Holds one response listing posts: an int status, a message, an OtherEntity carrying a total, and
 * a list of DataEntity posts. Each DataEntity carries author images and names, post text and
 * images, counters and reference ids. It also holds a referenced post twice, once as the ref_post
 * string and once as a RefPostEntity object. RefPostEntity repeats the 22 post fields of
 * DataEntity without the mark flags or its own reference fields, so nesting stops after one level.
 * All members only store or return values; nothing validates, parses or copies them.
 */
package com.lanrivex.qingyi.bean.message;

import java.io.Serializable;
import java.util.List;

public class ReferMePostData implements Serializable{
    private int status;
    private String msg;
    /**
     * Kept separate from data, so total_num need not match data.size(). A freshly built object
     * leaves this null, so callers must check it before reading the total.
     */
    private OtherEntity other;
    private List<DataEntity> data;

    /**
     * Leaves every field at its default: status 0, and msg, other and data null.
     */
    public ReferMePostData(){}

    /**
     * Stores the given list reference itself, not a copy, so later changes to the caller's list
     * show here. status stays 0 and msg and other stay null.
     */
    public ReferMePostData(List<DataEntity> data){
        this.data = data;
    }

    /**
     * status is an int here and this class defines no constants for it, so any int is accepted,
     * including 0 on a new object.
     */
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
     * One post entry. Counters, ids and status are all strings, unlike the outer int status, so
     * any arithmetic on repost_cnt, comment_cnt or praise_cnt needs parsing first. Nothing here
     * checks that they hold digits or are non-null.
     */
    public static class DataEntity implements Serializable{
        private String usercover;
        private String userthumb;
        private String usermini;
        private String user_id;
        private String user_name;
        private String remark;
        /**
         * A primitive boolean, so an entry built without calling setIf_praise reads false rather
         * than null.
         */
        private boolean if_praise;
        private String content;
        private String summary;
        private String title;
        private String time;
        private String poststd;
        private String postthumb;
        private String postcover;
        private String repost_cnt;
        private String comment_cnt;
        private String pid;
        private String as_comment_id;
        private String ref_pid;
        private String ref_uid;
        /**
         * A string here, while the enclosing response uses an int status; the two are never
         * compared or converted in this class.
         */
        private String status;
        private String praise_cnt;
        /**
         * Both flags are primitive ints, so an entry built without setting them reads 0, the
         * unmarked value in each comment. Any other int is stored as given.
         */
        private int is_kol; //昵称是否带V标志(0:未加V,1:加V)
        private int is_cert; // 该昵称是否企业认证(1:加，0:未加)

        /**
         * ref_post and ref_postData are independent fields: setting one never fills or clears the
         * other, so either may be null while the other holds data.
         */
        private String ref_post;
        private RefPostEntity ref_postData; //可用ref_post，不要用ref_postData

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
         * Returns the reference exactly as stored by setRef_post, with no parsing into a
         * RefPostEntity.
         */
        public String getRef_post() {
            return ref_post;
        }

        public void setRef_post(String ref_post) {
            this.ref_post = ref_post;
        }

        public RefPostEntity getRef_postData() {
            return ref_postData;
        }

        /**
         * Stores the object as given and does not change ref_post, ref_pid or ref_uid, so those
         * can disagree with the object's own pid and user_id.
         */
        public void setRef_postData(RefPostEntity ref_postData) {
            this.ref_postData = ref_postData;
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
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }
        public void setRemark(String remark) {
            this.remark = remark;
        }
        public void setIf_praise(boolean if_praise) {
            this.if_praise = if_praise;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public void setSummary(String summary) {
            this.summary = summary;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public void setTime(String time) {
            this.time = time;
        }
        public void setPoststd(String poststd) {
            this.poststd = poststd;
        }
        public void setPostthumb(String postthumb) {
            this.postthumb = postthumb;
        }
        public void setPostcover(String postcover) {
            this.postcover = postcover;
        }
        public void setRepost_cnt(String repost_cnt) {
            this.repost_cnt = repost_cnt;
        }
        public void setComment_cnt(String comment_cnt) {
            this.comment_cnt = comment_cnt;
        }
        public void setPid(String pid) {
            this.pid = pid;
        }
        /**
         * Stored as given; this class never derives it from pid or ref_pid.
         */
        public void setAs_comment_id(String as_comment_id) {
            this.as_comment_id = as_comment_id;
        }
        /**
         * ref_pid and ref_uid are plain strings with no link to ref_postData, and both stay null
         * unless set.
         */
        public void setRef_pid(String ref_pid) {
            this.ref_pid = ref_pid;
        }
        public void setRef_uid(String ref_uid) {
            this.ref_uid = ref_uid;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public void setPraise_cnt(String praise_cnt) {
            this.praise_cnt = praise_cnt;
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
        /**
         * Returns false for an entry whose if_praise was never set.
         */
        public boolean getIf_praise() {
            return if_praise;
        }
        public String getContent() {
            return content;
        }
        public String getSummary() {
            return summary;
        }
        public String getTitle() {
            return title;
        }
        public String getTime() {
            return time;
        }
        public String getPoststd() {
            return poststd;
        }
        public String getPostthumb() {
            return postthumb;
        }
        public String getPostcover() {
            return postcover;
        }
        /**
         * Returns the raw string, so "12" stays "12", and null means the value was never set.
         */
        public String getRepost_cnt() {
            return repost_cnt;
        }
        public String getComment_cnt() {
            return comment_cnt;
        }
        public String getPid() {
            return pid;
        }
        public String getAs_comment_id() {
            return as_comment_id;
        }
        public String getRef_pid() {
            return ref_pid;
        }
        public String getRef_uid() {
            return ref_uid;
        }
        public String getStatus() {
            return status;
        }
        public String getPraise_cnt() {
            return praise_cnt;
        }

        /**
         * A referenced post. Its 22 fields and accessors match the first 22 of DataEntity name for
         * name, but it has no is_kol, is_cert, ref_post or ref_postData. Values copied across lose
         * those fields, and a reference cannot itself hold another one.
         */
        public static class RefPostEntity {
            private String usercover;
            private String userthumb;
            private String usermini;
            private String user_id;
            private String user_name;
            private String remark;
            /**
             * A primitive, so it reads false when never set, the same default as in DataEntity.
             */
            private boolean if_praise;
            private String content;
            private String summary;
            private String title;
            private String time;
            private String poststd;
            private String postthumb;
            private String postcover;
            private String repost_cnt;
            private String comment_cnt;
            private String pid;
            private String as_comment_id;
            private String ref_pid;
            private String ref_uid;
            /**
             * String status, as in DataEntity; nothing here maps it to the int status of
             * ReferMePostData.
             */
            private String status;
            private String praise_cnt;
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
            public void setIf_praise(boolean if_praise) {
                this.if_praise = if_praise;
            }
            public void setContent(String content) {
                this.content = content;
            }
            public void setSummary(String summary) {
                this.summary = summary;
            }
            public void setTitle(String title) {
                this.title = title;
            }
            public void setTime(String time) {
                this.time = time;
            }
            public void setPoststd(String poststd) {
                this.poststd = poststd;
            }
            public void setPostthumb(String postthumb) {
                this.postthumb = postthumb;
            }
            public void setPostcover(String postcover) {
                this.postcover = postcover;
            }
            public void setRepost_cnt(String repost_cnt) {
                this.repost_cnt = repost_cnt;
            }
            public void setComment_cnt(String comment_cnt) {
                this.comment_cnt = comment_cnt;
            }
            public void setPid(String pid) {
                this.pid = pid;
            }
            public void setAs_comment_id(String as_comment_id) {
                this.as_comment_id = as_comment_id;
            }
            public void setRef_pid(String ref_pid) {
                this.ref_pid = ref_pid;
            }
            public void setRef_uid(String ref_uid) {
                this.ref_uid = ref_uid;
            }
            public void setStatus(String status) {
                this.status = status;
            }
            public void setPraise_cnt(String praise_cnt) {
                this.praise_cnt = praise_cnt;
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
            public boolean getIf_praise() {
                return if_praise;
            }
            public String getContent() {
                return content;
            }
            public String getSummary() {
                return summary;
            }
            public String getTitle() {
                return title;
            }
            public String getTime() {
                return time;
            }
            public String getPoststd() {
                return poststd;
            }
            public String getPostthumb() {
                return postthumb;
            }
            public String getPostcover() {
                return postcover;
            }
            public String getRepost_cnt() {
                return repost_cnt;
            }
            public String getComment_cnt() {
                return comment_cnt;
            }
            public String getPid() {
                return pid;
            }
            public String getAs_comment_id() {
                return as_comment_id;
            }
            public String getRef_pid() {
                return ref_pid;
            }
            public String getRef_uid() {
                return ref_uid;
            }
            public String getStatus() {
                return status;
            }
            public String getPraise_cnt() {
                return praise_cnt;
            }
        }
    }

    /**
     * Holds only total_num as a string, so a value such as "35" must be parsed before use. This
     * type is separate from MyAttentionUser.OtherEntity even though both hold the same single
     * field.
     */
    public static class OtherEntity implements Serializable{
        private String total_num;
        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getTotal_num() {
            return total_num;
        }

    }
}
