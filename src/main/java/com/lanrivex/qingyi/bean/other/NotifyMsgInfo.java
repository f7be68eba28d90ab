/*
 * Holds one notification response as plain serializable objects: a status string, a message string
 * and a DataEntity whose eight slots are each typed for one kind of record. No class here computes
 * or checks anything; each setter writes one field and the matching getter hands the same value
 * back. Every slot, field and nested object may be null, and nothing ties which slots are filled,
 * so readers must test each one before use. Among the types declared here, records reach one level
 * further down, through a ParentEntity on the two comment types and a RefPostEntity on the post
 * type.
 */
package com.lanrivex.qingyi.bean.other;

import com.lanrivex.qingyi.bean.question.QuestionAnswerData;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the class shape. Adding, removing or
 * renaming a field here, or in any nested class whose object sits in a stream, changes that value
 * and makes instances serialized before the change fail to read back.
 */
public class NotifyMsgInfo implements Serializable {

    /**
     * Kept as a String, so any success test must compare strings with equals rather than ==. It
     * stays null until setStatus runs.
     */
    private String status;
    /**
     * Stored exactly as given; no length, null or empty check is made.
     */
    private String msg;
    /**
     * Null until setData runs. Since getData then returns null, a caller must guard before
     * reaching any slot, or a call such as getData().getLetter() throws NullPointerException.
     */
    private DataEntity data;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Declares no constructor, so only the implicit no-argument one exists and every slot starts
     * null. Each setter writes only its own field, so any number of slots may be set at once and
     * none is required. Being a static nested class, it holds no hidden reference to a
     * NotifyMsgInfo, so it can be serialized or passed around on its own.
     */
    public static class DataEntity implements Serializable {

        /**
         * Holds a post record; null until setAtme_post runs.
         */
        private AtmePostEntity atme_post;

        /**
         * Uses CommentEntity, a different class from the AtmeCommentEntity in the next slot even
         * though their fields match, so a value of one type cannot be stored in the other slot.
         */
        private CommentEntity comment;

        private AtmeCommentEntity atme_comment;
        /**
         * A flat record with no nested objects, so a null check on the slot itself is the only
         * structural check its readers need.
         */
        private LetterEntity letter;

        /**
         * Its record stores parent as a plain String, unlike the two other comment slots, whose
         * records hold a parent object.
         */
        private ProductCmtEntity product_cmt;

        public PraiseMeEntity getPraise_me() {
            return praise_me;
        }

        public void setPraise_me(PraiseMeEntity praise_me) {
            this.praise_me = praise_me;
        }

        /**
         * Declared after its accessors; the order of members in the source has no effect on how
         * they are reached.
         */
        private PraiseMeEntity praise_me;

        public QuestionAnswerData.DataEntity getAnswer_me() {
            return answer_me;
        }

        public void setAnswer_me(QuestionAnswerData.DataEntity answer_me) {
            this.answer_me = answer_me;
        }

        /**
         * answer_me and invite_me share the QuestionAnswerData.DataEntity type, so only the slot a
         * value sits in tells the two kinds apart. Code that copies one into the other produces no
         * type error.
         */
        private QuestionAnswerData.DataEntity answer_me;
        private QuestionAnswerData.DataEntity invite_me;

        public QuestionAnswerData.DataEntity getInvite_me() {
            return invite_me;
        }

        public void setInvite_me(QuestionAnswerData.DataEntity invite_me) {
            this.invite_me = invite_me;
        }

        public void setAtme_post(AtmePostEntity atme_post) {
            this.atme_post = atme_post;
        }

        public void setComment(CommentEntity comment) {
            this.comment = comment;
        }

        public void setAtme_comment(AtmeCommentEntity atme_comment) {
            this.atme_comment = atme_comment;
        }

        public void setLetter(LetterEntity letter) {
            this.letter = letter;
        }

        public AtmePostEntity getAtme_post() {
            return atme_post;
        }

        public CommentEntity getComment() {
            return comment;
        }

        public AtmeCommentEntity getAtme_comment() {
            return atme_comment;
        }

        public LetterEntity getLetter() {
            return letter;
        }

        public void setProduct_cmt(ProductCmtEntity product_cmt) {
            this.product_cmt = product_cmt;
        }

        public ProductCmtEntity getProduct_cmt() {
            return product_cmt;
        }

        /**
         * Unlike every other record here, its fields are public, so code can write them directly
         * or through the setters. Both paths change the same field, and neither checks the value.
         */
        public static class PraiseMeEntity implements Serializable {

            /**
             * An int, so it reads 0 when never set. A real 0 and a missing value therefore look
             * the same to getObject_type.
             */
            public int object_type;
            /**
             * Null until set, either directly or through setLaunch_user_name.
             */
            public String launch_user_name;

            public int getObject_type() {
                return object_type;
            }

            public void setObject_type(int object_type) {
                this.object_type = object_type;
            }

            public String getLaunch_user_name() {
                return launch_user_name;
            }

            public void setLaunch_user_name(String launch_user_name) {
                this.launch_user_name = launch_user_name;
            }
        }

        /**
         * Keeps every value, ids and time included, as a String. Numeric or date handling is left
         * to the caller, which must be ready for null when a setter was never called.
         */
        public static class ProductCmtEntity implements Serializable {
            private String comment_id;
            private String product_id;
            private String content;
            private String status;
            /**
             * A String, not a date type. Nothing parses or validates it, so any ordering by time
             * must first convert it.
             */
            private String time;
            private String remark;
            private String user_name;
            private String user_id;
            private String usermini;
            private String userthumb;
            private String usercover;
            /**
             * parent is a plain String here, while CommentEntity and AtmeCommentEntity keep a
             * ParentEntity object under the same name. Code that serves both kinds cannot share
             * one parent accessor.
             */
            private String parent;
            /**
             * parent_type and product_type are independent strings; no setter checks one against
             * the other.
             */
            private String parent_type;
            private String product_type;

            public void setComment_id(String comment_id) {
                this.comment_id = comment_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setUsermini(String usermini) {
                this.usermini = usermini;
            }

            public void setUserthumb(String userthumb) {
                this.userthumb = userthumb;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
            }

            public void setParent(String parent) {
                this.parent = parent;
            }

            public void setParent_type(String parent_type) {
                this.parent_type = parent_type;
            }

            public void setProduct_type(String product_type) {
                this.product_type = product_type;
            }

            public String getComment_id() {
                return comment_id;
            }

            public String getProduct_id() {
                return product_id;
            }

            public String getContent() {
                return content;
            }

            public String getStatus() {
                return status;
            }

            public String getTime() {
                return time;
            }

            public String getRemark() {
                return remark;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUsermini() {
                return usermini;
            }

            public String getUserthumb() {
                return userthumb;
            }

            public String getUsercover() {
                return usercover;
            }

            public String getParent() {
                return parent;
            }

            public String getParent_type() {
                return parent_type;
            }

            public String getProduct_type() {
                return product_type;
            }
        }
        /**
         * Every field is a String, including the two counts and the ids. The record holds no
         * nested object, and all of it starts null under the implicit constructor.
         */
        public static class LetterEntity implements Serializable {

            /**
             * last_msg_type and type are two separate fields. Setting one does not change or check
             * the other.
             */
            private String last_msg_type;
            private String type;
            private String content;
            private String time;
            private String letter_id;
            private String last_msg_id;
            /**
             * unread_msg_num and msg_num are counts held as Strings. Converting them with
             * Integer.parseInt works for "3" but throws NumberFormatException for null, an empty
             * string or text such as "3a", so callers must guard the conversion.
             */
            private String unread_msg_num;
            private String msg_num;
            private String uid;
            private String user_name;
            private String userthumb;

            public void setLast_msg_type(String last_msg_type) {
                this.last_msg_type = last_msg_type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setLetter_id(String letter_id) {
                this.letter_id = letter_id;
            }

            public void setLast_msg_id(String last_msg_id) {
                this.last_msg_id = last_msg_id;
            }

            /**
             * Stores the given text unchanged; no check ties it to msg_num, so a value larger than
             * msg_num is kept as is.
             */
            public void setUnread_msg_num(String unread_msg_num) {
                this.unread_msg_num = unread_msg_num;
            }

            public void setMsg_num(String msg_num) {
                this.msg_num = msg_num;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public void setUserthumb(String userthumb) {
                this.userthumb = userthumb;
            }

            public String getLast_msg_type() {
                return last_msg_type;
            }

            public String getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public String getTime() {
                return time;
            }

            public String getLetter_id() {
                return letter_id;
            }

            public String getLast_msg_id() {
                return last_msg_id;
            }

            /**
             * Returns the stored String or null; turning it into a number is the caller's job.
             */
            public String getUnread_msg_num() {
                return unread_msg_num;
            }

            public String getMsg_num() {
                return msg_num;
            }

            public String getUid() {
                return uid;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUserthumb() {
                return userthumb;
            }
        }

        /**
         * Same fields and accessor order as CommentEntity, but it is a separate class with its own
         * nested ParentEntity. A method written for one cannot take the other without a
         * field-by-field copy.
         */
        public static class AtmeCommentEntity implements Serializable {
            private String comment_id;
            /**
             * as_post_id and post_id are independent strings. Neither setter fills in or checks
             * the other.
             */
            private String as_post_id;
            private String content;
            private String post_id;
            private String status;
            private String time;
            private String user_name;
            private String user_id;
            private String usermini;
            private String userthumb;
            private String usercover;

            /**
             * Null until setParent runs, and getParent returns whatever was set, including null,
             * so a caller reading parent fields must test it first.
             */
            private ParentEntity parent;

            public void setComment_id(String comment_id) {
                this.comment_id = comment_id;
            }

            public void setAs_post_id(String as_post_id) {
                this.as_post_id = as_post_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setPost_id(String post_id) {
                this.post_id = post_id;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setUsermini(String usermini) {
                this.usermini = usermini;
            }

            public void setUserthumb(String userthumb) {
                this.userthumb = userthumb;
            }

            /**
             * Stores the reference it is given. Later changes made through that same ParentEntity
             * object show up through getParent.
             */
            public void setParent(ParentEntity parent) {
                this.parent = parent;
            }

            public String getComment_id() {
                return comment_id;
            }

            public String getAs_post_id() {
                return as_post_id;
            }

            public String getContent() {
                return content;
            }

            public String getPost_id() {
                return post_id;
            }

            public String getStatus() {
                return status;
            }

            public String getTime() {
                return time;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUsermini() {
                return usermini;
            }

            public String getUserthumb() {
                return userthumb;
            }

            public ParentEntity getParent() {
                return parent;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
            }

            public String getUsercover() {
                return usercover;
            }

            /**
             * The object kept in an AtmeCommentEntity's parent slot: an obj_id string with a type
             * string beside it, plus author and text fields. Nothing checks the type against
             * obj_id.
             */
            public static class ParentEntity implements Serializable {
                private String obj_id;
                private String summary;
                private String user_id;
                private String usermini;
                private String userthumb;
                private String time;
                private String status;
                private String content;
                /**
                 * A String, so any branching on it must use equals. Comparing with == tests
                 * identity and can fail even when the text matches.
                 */
                private String type;
                private String user_name;
                private String usercover;

                public void setObj_id(String obj_id) {
                    this.obj_id = obj_id;
                }

                public void setSummary(String summary) {
                    this.summary = summary;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public void setUsermini(String usermini) {
                    this.usermini = usermini;
                }

                public void setUserthumb(String userthumb) {
                    this.userthumb = userthumb;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }

                public void setUsercover(String usercover) {
                    this.usercover = usercover;
                }

                public String getObj_id() {
                    return obj_id;
                }

                public String getSummary() {
                    return summary;
                }

                public String getUser_id() {
                    return user_id;
                }

                public String getUsermini() {
                    return usermini;
                }

                public String getUserthumb() {
                    return userthumb;
                }

                public String getTime() {
                    return time;
                }

                public String getStatus() {
                    return status;
                }

                public String getContent() {
                    return content;
                }

                public String getType() {
                    return type;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getUsercover() {
                    return usercover;
                }
            }
        }

        /**
         * Field-for-field twin of AtmeCommentEntity, kept as its own class. The two cannot be
         * assigned to each other.
         */
        public static class CommentEntity implements Serializable {
            private String comment_id;
            private String as_post_id;
            private String content;
            private String post_id;
            private String status;
            private String time;
            private String user_name;
            private String user_id;
            private String usermini;
            private String userthumb;
            private String usercover;

            /**
             * Typed as CommentEntity.ParentEntity, a distinct class from
             * AtmeCommentEntity.ParentEntity. Moving a parent between the two comment kinds means
             * copying its eleven fields one by one.
             */
            private ParentEntity parent;

            public void setComment_id(String comment_id) {
                this.comment_id = comment_id;
            }

            public void setAs_post_id(String as_post_id) {
                this.as_post_id = as_post_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setPost_id(String post_id) {
                this.post_id = post_id;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setUsermini(String usermini) {
                this.usermini = usermini;
            }

            public void setUserthumb(String userthumb) {
                this.userthumb = userthumb;
            }

            /**
             * Stores the given reference without copying, and null is accepted, so getParent can
             * return null afterwards.
             */
            public void setParent(ParentEntity parent) {
                this.parent = parent;
            }

            public String getComment_id() {
                return comment_id;
            }

            public String getAs_post_id() {
                return as_post_id;
            }

            public String getContent() {
                return content;
            }

            public String getPost_id() {
                return post_id;
            }

            public String getStatus() {
                return status;
            }

            public String getTime() {
                return time;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUsermini() {
                return usermini;
            }

            public String getUserthumb() {
                return userthumb;
            }

            public ParentEntity getParent() {
                return parent;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
            }

            public String getUsercover() {
                return usercover;
            }

            /**
             * Same fields as AtmeCommentEntity.ParentEntity, but not the same type. Static nesting
             * means it keeps no link back to the CommentEntity that holds it.
             */
            public static class ParentEntity implements Serializable {
                private String obj_id;
                private String summary;
                private String user_id;
                private String usermini;
                private String userthumb;
                private String time;
                private String status;
                private String content;
                /**
                 * Free-form String. Readers that branch on it compare with equals, and null must
                 * be handled when setType was never called.
                 */
                private String type;
                private String user_name;
                private String usercover;

                public void setObj_id(String obj_id) {
                    this.obj_id = obj_id;
                }

                public void setSummary(String summary) {
                    this.summary = summary;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public void setUsermini(String usermini) {
                    this.usermini = usermini;
                }

                public void setUserthumb(String userthumb) {
                    this.userthumb = userthumb;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }

                public void setUsercover(String usercover) {
                    this.usercover = usercover;
                }

                public String getObj_id() {
                    return obj_id;
                }

                public String getSummary() {
                    return summary;
                }

                public String getUser_id() {
                    return user_id;
                }

                public String getUsermini() {
                    return usermini;
                }

                public String getUserthumb() {
                    return userthumb;
                }

                public String getTime() {
                    return time;
                }

                public String getStatus() {
                    return status;
                }

                public String getContent() {
                    return content;
                }

                public String getType() {
                    return type;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getUsercover() {
                    return usercover;
                }
            }
        }

        /**
         * Post record with author, media and count fields, plus an optional referenced post.
         * ref_pid and ref_uid are stored beside ref_post, and nothing keeps the three in step.
         */
        public static class AtmePostEntity implements Serializable {
            private String pid;
            private String title;
            private String remark;
            private String summary;
            private String postthumb;
            private String postcover;
            private String poststd;
            private String user_name;
            private String user_id;
            private String usermini;
            private String userthumb;
            private String usercover;
            private String time;
            private String status;
            /**
             * repost_cnt, comment_cnt and praise_cnt are counts kept as Strings. Arithmetic on
             * them needs a parse that must handle null or non-digit text.
             */
            private String repost_cnt;
            private String comment_cnt;
            /**
             * Stored independently of every comment record above; nothing resolves it to a
             * CommentEntity.
             */
            private String as_comment_id;

            private String content;
            private String ref_pid;
            private String ref_uid;
            /**
             * Null when no referenced post was set, in which case ref_pid and ref_uid may still
             * hold values, since their setters are separate.
             */
            private RefPostEntity ref_post;
            /**
             * A primitive boolean, so it reads false when never set. A record that was never
             * marked cannot be told apart from one marked not praised.
             */
            private boolean if_praise;
            /**
             * A String count, unlike the boolean if_praise. Setting one does not update the other,
             * so the flag and the count can disagree.
             */
            private String praise_cnt;

            public void setPid(String pid) {
                this.pid = pid;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setPostthumb(String postthumb) {
                this.postthumb = postthumb;
            }

            public void setPostcover(String postcover) {
                this.postcover = postcover;
            }

            public void setPoststd(String poststd) {
                this.poststd = poststd;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setUsermini(String usermini) {
                this.usermini = usermini;
            }

            public void setUserthumb(String userthumb) {
                this.userthumb = userthumb;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setRepost_cnt(String repost_cnt) {
                this.repost_cnt = repost_cnt;
            }

            public void setComment_cnt(String comment_cnt) {
                this.comment_cnt = comment_cnt;
            }

            public void setAs_comment_id(String as_comment_id) {
                this.as_comment_id = as_comment_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setRef_pid(String ref_pid) {
                this.ref_pid = ref_pid;
            }

            public void setRef_uid(String ref_uid) {
                this.ref_uid = ref_uid;
            }

            /**
             * Stores the reference as given, without copying; later changes to that RefPostEntity
             * show through getRef_post.
             */
            public void setRef_post(RefPostEntity ref_post) {
                this.ref_post = ref_post;
            }

            /**
             * Only place the flag changes; nothing adjusts praise_cnt when it flips.
             */
            public void setIf_praise(boolean if_praise) {
                this.if_praise = if_praise;
            }

            public void setPraise_cnt(String praise_cnt) {
                this.praise_cnt = praise_cnt;
            }

            public String getPid() {
                return pid;
            }

            public String getTitle() {
                return title;
            }

            public String getRemark() {
                return remark;
            }

            public String getSummary() {
                return summary;
            }

            public String getPostthumb() {
                return postthumb;
            }

            public String getPostcover() {
                return postcover;
            }

            public String getPoststd() {
                return poststd;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUsermini() {
                return usermini;
            }

            public String getUserthumb() {
                return userthumb;
            }

            public String getUsercover() {
                return usercover;
            }

            public String getTime() {
                return time;
            }

            public String getStatus() {
                return status;
            }

            public String getRepost_cnt() {
                return repost_cnt;
            }

            public String getComment_cnt() {
                return comment_cnt;
            }

            public String getAs_comment_id() {
                return as_comment_id;
            }

            public String getContent() {
                return content;
            }

            public String getRef_pid() {
                return ref_pid;
            }

            public String getRef_uid() {
                return ref_uid;
            }

            public RefPostEntity getRef_post() {
                return ref_post;
            }

            /**
             * Uses the get prefix on a boolean and returns the primitive, so it never yields null.
             * An unset value reads false.
             */
            public boolean getIf_praise() {
                return if_praise;
            }

            /**
             * Returns the raw String or null. For example, "12" must be parsed by the caller
             * before adding one.
             */
            public String getPraise_cnt() {
                return praise_cnt;
            }

            /**
             * Same fields as AtmePostEntity, except it has no ref_post. Nesting therefore stops
             * one level down: a referenced post can point to its own reference only through the
             * ref_pid and ref_uid strings.
             */
            public static class RefPostEntity implements Serializable {
                private String pid;
                private String title;
                private String remark;
                private String summary;
                private String postthumb;
                private String postcover;
                private String poststd;
                private String user_name;
                private String user_id;
                private String usermini;
                private String userthumb;
                private String usercover;
                private String time;
                private String status;
                private String repost_cnt;
                private String comment_cnt;
                private String as_comment_id;
                private String content;
                /**
                 * Carried as plain strings; nothing here looks them up or checks them against any
                 * other post.
                 */
                private String ref_pid;
                private String ref_uid;
                /**
                 * Defaults to false like the outer post's flag, and the two flags are set
                 * independently.
                 */
                private boolean if_praise;
                private String praise_cnt;

                public void setPid(String pid) {
                    this.pid = pid;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public void setSummary(String summary) {
                    this.summary = summary;
                }

                public void setPostthumb(String postthumb) {
                    this.postthumb = postthumb;
                }

                public void setPostcover(String postcover) {
                    this.postcover = postcover;
                }

                public void setPoststd(String poststd) {
                    this.poststd = poststd;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public void setUsermini(String usermini) {
                    this.usermini = usermini;
                }

                public void setUserthumb(String userthumb) {
                    this.userthumb = userthumb;
                }

                public void setUsercover(String usercover) {
                    this.usercover = usercover;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public void setRepost_cnt(String repost_cnt) {
                    this.repost_cnt = repost_cnt;
                }

                public void setComment_cnt(String comment_cnt) {
                    this.comment_cnt = comment_cnt;
                }

                public void setAs_comment_id(String as_comment_id) {
                    this.as_comment_id = as_comment_id;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setRef_pid(String ref_pid) {
                    this.ref_pid = ref_pid;
                }

                public void setRef_uid(String ref_uid) {
                    this.ref_uid = ref_uid;
                }

                public void setIf_praise(boolean if_praise) {
                    this.if_praise = if_praise;
                }

                public void setPraise_cnt(String praise_cnt) {
                    this.praise_cnt = praise_cnt;
                }

                public String getPid() {
                    return pid;
                }

                public String getTitle() {
                    return title;
                }

                public String getRemark() {
                    return remark;
                }

                public String getSummary() {
                    return summary;
                }

                public String getPostthumb() {
                    return postthumb;
                }

                public String getPostcover() {
                    return postcover;
                }

                public String getPoststd() {
                    return poststd;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getUser_id() {
                    return user_id;
                }

                public String getUsermini() {
                    return usermini;
                }

                public String getUserthumb() {
                    return userthumb;
                }

                public String getUsercover() {
                    return usercover;
                }

                public String getTime() {
                    return time;
                }

                public String getStatus() {
                    return status;
                }

                public String getRepost_cnt() {
                    return repost_cnt;
                }

                public String getComment_cnt() {
                    return comment_cnt;
                }

                public String getAs_comment_id() {
                    return as_comment_id;
                }

                public String getContent() {
                    return content;
                }

                public String getRef_pid() {
                    return ref_pid;
                }

                public String getRef_uid() {
                    return ref_uid;
                }

                /**
                 * Returns the primitive flag, false when it was never set.
                 */
                public boolean getIf_praise() {
                    return if_praise;
                }

                /**
                 * Returns the stored count text unchanged, or null if setPraise_cnt was never
                 * called.
                 */
                public String getPraise_cnt() {
                    return praise_cnt;
                }
            }
        }
    }
}
