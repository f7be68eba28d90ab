/*
 * Models a route detail reply: a top-level status and message, an OtherBean with an error code and
 * description, and a DataBean holding the route itself. DataBean is the shared route record.
 * RouteListBean carries a list of it and RouteStoreBean wraps each one in a detail field, so
 * adding or renaming a field here changes all three shapes. The reply and DataBean each have their
 * own int status field, read through different getters.
 */
package com.lanrivex.qingyi.bean.route;

import java.util.List;

/**
 * 行程详情（route/get_detail），也是行程列表的条目；status 0 已发布，1 草稿，2 已删除
 */
public class RouteDetailModel {

    /**
     * Reply-level status, separate from DataBean.status; a new instance holds 0 until set.
     */
    private int status;
    private String msg;
    /**
     * Extra error information next to status and msg; null unless filled, so callers check it
     * before reading error_code.
     */
    private OtherBean other;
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

    public OtherBean getOther() {
        return other;
    }

    public void setOther(OtherBean other) {
        this.other = other;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Pairs an int error code with a text description; error_code defaults to 0 when never set.
     */
    public static class OtherBean {

        private int error_code;
        private String desc;

        public int getError_code() {
            return error_code;
        }

        public void setError_code(int error_code) {
            this.error_code = error_code;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * The route record itself, also used as the list element in RouteListBean and inside
     * RouteStoreBean.DataBean.
     */
    public static class DataBean {

        private String route_id;
        private String user_id;
        /**
         * Author data nested in the route; user_id above is kept as its own field, so this class
         * does not tie the two ids together.
         */
        private UserinfoBean userinfo;
        private String title;
        private String summary;
        private String image;
        private String image_std;
        private String image_cover;
        private String start_date;
        /**
         * days, people and cost are Strings, so arithmetic on them needs parsing first, while
         * currency beside them is an int.
         */
        private String days;
        private String people;
        private String cost;
        private int currency;
        private String time;
        /**
         * Route-level status as an int, read with getStatus on DataBean rather than on the outer
         * reply.
         */
        private int status;
        /**
         * if_praise is a boolean flag that starts false; praise_cnt is a separate String, and
         * setting one does not change the other.
         */
        private boolean if_praise;
        private String praise_cnt;
        private String comment_cnt;
        /**
         * dayline is one String rather than a list, so any per-day structure has to be parsed from
         * this text by the caller.
         */
        private String dayline;
        /**
         * related_posts is a list of Strings while related_posts_detail below is a single String;
         * the class does not relate their contents.
         */
        private List<String> related_posts;
        private String related_posts_detail;

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserinfoBean userinfo) {
            this.userinfo = userinfo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getImage_std() {
            return image_std;
        }

        public void setImage_std(String image_std) {
            this.image_std = image_std;
        }

        public String getImage_cover() {
            return image_cover;
        }

        public void setImage_cover(String image_cover) {
            this.image_cover = image_cover;
        }

        public String getStart_date() {
            return start_date;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getPeople() {
            return people;
        }

        public void setPeople(String people) {
            this.people = people;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public int getCurrency() {
            return currency;
        }

        public void setCurrency(int currency) {
            this.currency = currency;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean getIf_praise() {
            return if_praise;
        }

        public void setIf_praise(boolean if_praise) {
            this.if_praise = if_praise;
        }

        public String getPraise_cnt() {
            return praise_cnt;
        }

        public void setPraise_cnt(String praise_cnt) {
            this.praise_cnt = praise_cnt;
        }

        public String getComment_cnt() {
            return comment_cnt;
        }

        public void setComment_cnt(String comment_cnt) {
            this.comment_cnt = comment_cnt;
        }

        public String getDayline() {
            return dayline;
        }

        public void setDayline(String dayline) {
            this.dayline = dayline;
        }

        public List<String> getRelated_posts() {
            return related_posts;
        }

        public void setRelated_posts(List<String> related_posts) {
            this.related_posts = related_posts;
        }

        public String getRelated_posts_detail() {
            return related_posts_detail;
        }

        public void setRelated_posts_detail(String related_posts_detail) {
            this.related_posts_detail = related_posts_detail;
        }

        /**
         * Author summary with uid, name, two image references and two int flags. It is a separate
         * type from ScenicReviewData's UserinfoBean despite the shared name, so values cannot be
         * assigned between them.
         */
        public static class UserinfoBean {

            private String uid;
            private String name;
            private String userthumb;
            private String usercover;
            /**
             * is_kol and is_cert are ints rather than booleans, so callers compare them against a
             * number; both start at 0.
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

            public String getUsercover() {
                return usercover;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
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
    }
}
