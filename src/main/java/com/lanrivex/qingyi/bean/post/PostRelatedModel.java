/*
 * Describes one related post: its id, title, cover, two counts and a nested UserBean with uid,
 * name and thumbnail.
 */
package com.lanrivex.qingyi.bean.post;

public class PostRelatedModel {

    private String pid;
    private String title;
    private String postcover;
    /**
     * Both counts are Strings here, unlike the int praise_cnt in PostCommentData, so arithmetic
     * needs Integer.parseInt, which throws NumberFormatException on non-numeric or null text.
     */
    private String comment_cnt;
    private String praise_cnt;
    /**
     * Null unless set; calling user.getName() without a check throws NullPointerException when it
     * is absent.
     */
    private UserBean user;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostcover() {
        return postcover;
    }

    public void setPostcover(String postcover) {
        this.postcover = postcover;
    }

    public String getComment_cnt() {
        return comment_cnt;
    }

    public void setComment_cnt(String comment_cnt) {
        this.comment_cnt = comment_cnt;
    }

    public String getPraise_cnt() {
        return praise_cnt;
    }

    public void setPraise_cnt(String praise_cnt) {
        this.praise_cnt = praise_cnt;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * Holds three strings only, with no is_kol or is_cert flags, unlike DefriendModel.DataBean.
     */
    public static class UserBean {

        private String uid;
        private String name;
        private String userthumb;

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
    }
}
