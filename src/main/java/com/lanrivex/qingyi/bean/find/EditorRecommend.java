/*
 * Serializable data holder for an editor recommendation response: a status code, a message and a
 * list of entries. Each DataEntity holds display fields for one entry and an embedded
 * PostInfoEntity describing the post. The classes hold values only: each setter stores its
 * argument and each getter returns the field unchanged, with no checks or copying. All three
 * classes implement Serializable, so the whole tree can be serialized together.
 */
package com.lanrivex.qingyi.bean.find;

import java.io.Serializable;
import java.util.List;

public class EditorRecommend implements Serializable {

    /**
     * No serialVersionUID is declared in any of the three classes, so the default one is derived
     * from each class's structure; adding or removing fields makes instances serialized earlier
     * unreadable.
     */
    private int status;
    private String msg;

    /**
     * Stays null after the no-argument constructor until setData is called; for serialization to
     * succeed, the list object held at runtime must itself be serializable.
     */
    private List<DataEntity> data;

    public EditorRecommend() {
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getData;
     * status stays 0 and msg stays null.
     */
    public EditorRecommend(List<DataEntity> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    /**
     * Returns the internal list itself, so changes made through it change this object.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One recommended entry; all its plain fields are strings, so any numeric or structured value
     * in them has to be parsed by the reader.
     */
    public static class DataEntity implements Serializable {
        /**
         * Independent of post_info's own pid; nothing here keeps the two in step.
         */
        private String pid;
        private String post_time;
        private String slider_cover;
        private String editor_cover;
        private String editor_title;
        private String title_color;
        private String title_location;
        private String time;

        /**
         * Null until setPost_info is called; serialized together with the entry.
         */
        private PostInfoEntity post_info;

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setPost_time(String post_time) {
            this.post_time = post_time;
        }

        public void setSlider_cover(String slider_cover) {
            this.slider_cover = slider_cover;
        }

        public void setEditor_cover(String editor_cover) {
            this.editor_cover = editor_cover;
        }

        public void setEditor_title(String editor_title) {
            this.editor_title = editor_title;
        }

        public void setTitle_color(String title_color) {
            this.title_color = title_color;
        }

        public void setTitle_location(String title_location) {
            this.title_location = title_location;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setPost_info(PostInfoEntity post_info) {
            this.post_info = post_info;
        }

        public String getPid() {
            return pid;
        }

        public String getPost_time() {
            return post_time;
        }

        public String getSlider_cover() {
            return slider_cover;
        }

        public String getEditor_cover() {
            return editor_cover;
        }

        public String getEditor_title() {
            return editor_title;
        }

        public String getTitle_color() {
            return title_color;
        }

        public String getTitle_location() {
            return title_location;
        }

        public String getTime() {
            return time;
        }

        public PostInfoEntity getPost_info() {
            return post_info;
        }

        /**
         * Post details nested in an entry; being static, an instance needs no enclosing
         * DataEntity.
         */
        public static class PostInfoEntity implements Serializable {
            private String as_comment_id;
            /**
             * Declared as Object, so any value can be held: serialization fails at runtime if the
             * stored object is not serializable, and readers must check its type before casting.
             */
            private Object content;
            /**
             * Counts, like repost_cnt, are kept as strings, so arithmetic needs parsing, and a
             * null or non-numeric value has to be allowed for.
             */
            private String comment_cnt;
            private String praise_cnt;
            /**
             * Primitive, so it reads false when never set, while the String fields read null.
             */
            private boolean if_praise;
            private String pid;
            private String ref_pid;
            private String ref_uid;
            /**
             * A string here, whereas the top-level status is an int.
             */
            private String status;
            private String summary;
            private String repost_cnt;
            private String title;
            private String time;
            private String poststd;
            private String postthumb;
            private String postcover;
            private String user_id;
            private String user_name;
            private String usercover;
            private String usermini;
            private String userthumb;
            private String remark;

            public void setAs_comment_id(String as_comment_id) {
                this.as_comment_id = as_comment_id;
            }

            public void setContent(Object content) {
                this.content = content;
            }

            public void setComment_cnt(String comment_cnt) {
                this.comment_cnt = comment_cnt;
            }

            public void setPraise_cnt(String praise_cnt) {
                this.praise_cnt = praise_cnt;
            }

            public void setIf_praise(boolean if_praise) {
                this.if_praise = if_praise;
            }

            public void setPid(String pid) {
                this.pid = pid;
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

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setRepost_cnt(String repost_cnt) {
                this.repost_cnt = repost_cnt;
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

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
            }

            public void setUsermini(String usermini) {
                this.usermini = usermini;
            }

            public void setUserthumb(String userthumb) {
                this.userthumb = userthumb;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getAs_comment_id() {
                return as_comment_id;
            }

            /**
             * Returns the stored object itself, so changes to a mutable value show in this bean.
             */
            public Object getContent() {
                return content;
            }

            public String getComment_cnt() {
                return comment_cnt;
            }

            public String getPraise_cnt() {
                return praise_cnt;
            }

            /**
             * Named getIf_praise rather than with an "is" prefix, so it follows the same
             * get-plus-field-name pattern as the other accessors.
             */
            public boolean getIf_praise() {
                return if_praise;
            }

            public String getPid() {
                return pid;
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

            public String getSummary() {
                return summary;
            }

            public String getRepost_cnt() {
                return repost_cnt;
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

            public String getUser_id() {
                return user_id;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUsercover() {
                return usercover;
            }

            public String getUsermini() {
                return usermini;
            }

            public String getUserthumb() {
                return userthumb;
            }

            public String getRemark() {
                return remark;
            }
        }
    }
}
