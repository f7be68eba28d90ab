/*
 * Wraps one scenic review reply: a status and message plus a DataBean whose single field,
 * scenic_review, holds the review record. The record carries ids, text, four rating Strings,
 * counters, a praise flag, three image lists and three nested beans for the author, the scenic
 * spot and a linked post. Each nested bean is its own static class, separate from same-named beans
 * in the route models, so values can't be assigned across them. Like the other beans, it only
 * stores and returns values; no getter validates, copies or converts anything.
 */
package com.lanrivex.qingyi.bean.scenicReview;

import java.io.Serializable;
import java.util.List;

public class ScenicReviewData implements Serializable {
    private int status;
    private String msg;
    /**
     * Null until set; reading the review goes through getData().getScenic_review(), and both steps
     * need a null guard.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Single-field wrapper, so the review sits one level below data.
         */
        private ScenicReviewBean scenic_review;

        public ScenicReviewBean getScenic_review() {
            return scenic_review;
        }

        public void setScenic_review(ScenicReviewBean scenic_review) {
            this.scenic_review = scenic_review;
        }

        /**
         * The review record itself; user_id here and userinfo.uid below are separate fields that
         * this class never keeps in step.
         */
        public static class ScenicReviewBean {
            private String scenic_review_id;
            private String user_id;
            private String scenic_id;
            /**
             * ugc and anonymous are ints rather than booleans; both start at 0, so an unset value
             * cannot be told from an explicit 0.
             */
            private int ugc;
            /**
             * pid is stored here and again inside postinfo; the two copies are independent fields
             * and can differ or be null separately.
             */
            private String pid;
            private int anonymous;
            private String content;
            /**
             * avg_rating and the three item ratings are Strings, so computing with them needs
             * parsing first, for example Double.parseDouble("4.5") gives 4.5; nothing here derives
             * avg_rating from the item ratings.
             */
            private String avg_rating;
            private String item_one_rating;
            private String item_two_rating;
            private String item_three_rating;
            /**
             * comment_cnt and praise_cnt are text counts; changing if_praise does not update
             * praise_cnt.
             */
            private String comment_cnt;
            private String praise_cnt;
            private boolean if_praise;
            /**
             * status is a String here, unlike the int status fields elsewhere in these replies, so
             * comparisons must use equals on text rather than ==.
             */
            private String status;
            /**
             * time is free text; any date handling needs parsing by the caller.
             */
            private String time;
            /**
             * images, images_cover and images_std are three independent lists; code that pairs
             * them by index must check each size, since nothing keeps them the same length.
             */
            private List<String> images;
            private List<String> images_cover;
            private List<String> images_std;
            /**
             * Author details, using the UserinfoBean nested here, which lacks the usercover field
             * of RouteDetailModel's version.
             */
            private UserinfoBean userinfo;
            /**
             * Spot details as a ScenicInfoBean; scenic_id above is separate from scenic_info.sid.
             */
            private ScenicInfoBean scenic_info;
            /**
             * Linked post as a PostinfoBean; null when never set.
             */
            private PostinfoBean postinfo;

            public String getScenic_review_id() {
                return scenic_review_id;
            }

            public void setScenic_review_id(String scenic_review_id) {
                this.scenic_review_id = scenic_review_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getScenic_id() {
                return scenic_id;
            }

            public void setScenic_id(String scenic_id) {
                this.scenic_id = scenic_id;
            }

            public int getUgc() {
                return ugc;
            }

            public void setUgc(int ugc) {
                this.ugc = ugc;
            }

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public int getAnonymous() {
                return anonymous;
            }

            public void setAnonymous(int anonymous) {
                this.anonymous = anonymous;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getAvg_rating() {
                return avg_rating;
            }

            public void setAvg_rating(String avg_rating) {
                this.avg_rating = avg_rating;
            }

            public String getItem_one_rating() {
                return item_one_rating;
            }

            public void setItem_one_rating(String item_one_rating) {
                this.item_one_rating = item_one_rating;
            }

            public String getItem_two_rating() {
                return item_two_rating;
            }

            public void setItem_two_rating(String item_two_rating) {
                this.item_two_rating = item_two_rating;
            }

            public String getItem_three_rating() {
                return item_three_rating;
            }

            public void setItem_three_rating(String item_three_rating) {
                this.item_three_rating = item_three_rating;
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

            public boolean getIf_praise() {
                return if_praise;
            }

            public void setIf_praise(boolean if_praise) {
                this.if_praise = if_praise;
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

            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                this.images = images;
            }

            public List<String> getImages_cover() {
                return images_cover;
            }

            public void setImages_cover(List<String> images_cover) {
                this.images_cover = images_cover;
            }

            public List<String> getImages_std() {
                return images_std;
            }

            public void setImages_std(List<String> images_std) {
                this.images_std = images_std;
            }

            public UserinfoBean getUserinfo() {
                return userinfo;
            }

            public void setUserinfo(UserinfoBean userinfo) {
                this.userinfo = userinfo;
            }

            public ScenicInfoBean getScenic_info() {
                return scenic_info;
            }

            public void setScenic_info(ScenicInfoBean scenic_info) {
                this.scenic_info = scenic_info;
            }

            public PostinfoBean getPostinfo() {
                return postinfo;
            }

            public void setPostinfo(PostinfoBean postinfo) {
                this.postinfo = postinfo;
            }

            /**
             * Author summary with uid, name, an image reference and two int flags.
             */
            public static class UserinfoBean {
                private String uid;
                private String name;
                private String userthumb;
                /**
                 * is_kol and is_cert are ints, so callers test them against numbers; both are 0 on
                 * a new instance.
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

            /**
             * Spot summary with an id, three name Strings and a cover image reference.
             */
            public static class ScenicInfoBean {
                private String sid;
                private String name;
                /**
                 * name, sname and english_name are kept apart; none is filled from another, so any
                 * fallback between them has to be chosen by the caller.
                 */
                private String sname;
                private String english_name;
                private String scenecover;

                public String getSid() {
                    return sid;
                }

                public void setSid(String sid) {
                    this.sid = sid;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getSname() {
                    return sname;
                }

                public void setSname(String sname) {
                    this.sname = sname;
                }

                public String getEnglish_name() {
                    return english_name;
                }

                public void setEnglish_name(String english_name) {
                    this.english_name = english_name;
                }

                public String getScenecover() {
                    return scenecover;
                }

                public void setScenecover(String scenecover) {
                    this.scenecover = scenecover;
                }
            }

            /**
             * Post summary holding only an id and a title.
             */
            public static class PostinfoBean {
                private String pid;
                private String title;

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
            }
        }
    }
}
