/*
 * Holds a nested response for recommended users: an outer record with an int status code, a
 * message and one DataEntity, which carries its own boolean status and a list of UsersEntity
 * entries. Each entry pairs a UserEntity profile with an optional ScenicEntity, an invited flag
 * and three int counters. Every class is a plain field holder with public setters and getters and
 * no declared constructor. Callers create each level with the implicit no-argument constructor and
 * link the levels through the setters before reading them back. Nothing is checked or copied, and
 * any field never set reads as null, 0 or false.
 */
package com.lanrivex.qingyi.bean.question;

import java.util.List;

/** 推荐关注的用户 */

public class QRecommendUserData {

    /**
     * Outer numeric status, separate from the boolean status inside DataEntity, so a caller
     * judging the outcome has two different values to consult.
     */
    private int status;
    /**
     * Stays null until setData is called, so a chained read such as getData().getUsers() on a
     * fresh instance throws NullPointerException.
     */
    private DataEntity data;
    private String msg;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Static nested class, so it can be created on its own without an enclosing QRecommendUserData
     * instance and attached afterwards through setData.
     */
    public static class DataEntity {

        /**
         * A boolean here, while the enclosing class keeps an int under the same name; getStatus
         * returns false when it was never set.
         */
        private boolean status;
        /**
         * Held by reference: setUsers keeps the caller's list and getUsers returns that same list,
         * so changes made through either side are seen by both; it is null until set.
         */
        private List<UsersEntity> users;

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setUsers(List<UsersEntity> users) {
            this.users = users;
        }

        public boolean getStatus() {
            return status;
        }

        public List<UsersEntity> getUsers() {
            return users;
        }



        /**
         * One recommendation entry; its user and scenic parts are separate objects that each stay
         * null until their setter is called.
         */
        public static class UsersEntity {

            private UserEntity user;
            /**
             * Read through isInvited rather than a get-style accessor, unlike the boolean getter
             * on DataEntity; it reads false when never set.
             */
            private boolean invited;
            /**
             * The three counters are ints that default to 0, so an entry whose counter was never
             * set cannot be told apart from one explicitly set to 0.
             */
            private int within_year;
            private int within_month;
            private int mention_num;
            /**
             * Scenic part of the entry; its counts are Strings, unlike the int counters above, so
             * arithmetic needs parsing first, e.g. Integer.parseInt("12") gives 12 while null or
             * non-digit text throws NumberFormatException.
             */
            private ScenicEntity scenic;

            public void setUser(UserEntity user) {
                this.user = user;
            }

            public boolean isInvited() {
                return invited;
            }

            public void setInvited(boolean invited) {    this.invited = invited;   }

            public int getWithin_year() {
                return within_year;
            }

            public void setWithin_year(int within_year) {
                this.within_year = within_year;
            }

            public int getWithin_month() {
                return within_month;
            }

            public void setWithin_month(int within_month) {
                this.within_month = within_month;
            }

            public int getMention_num() {
                return mention_num;
            }

            public void setMention_num(int mention_num) {
                this.mention_num = mention_num;
            }

            public ScenicEntity getScenic() {
                return scenic;
            }

            public void setScenic(ScenicEntity scenic) {
                this.scenic = scenic;
            }

            public UserEntity getUser() {
                return user;
            }

            /**
             * Profile of the recommended user; every field is a String stored exactly as set, with
             * no trimming or checks.
             */
            public static class UserEntity {

                private String uid;
                private String name;
                private String userthumb;
                private String usercover;
                private String description;

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setUserthumb(String userthumb) {
                    this.userthumb = userthumb;
                }

                public void setUsercover(String usercover) {
                    this.usercover = usercover;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public String getUid() {
                    return uid;
                }

                public String getName() {
                    return name;
                }

                public String getUserthumb() {
                    return userthumb;
                }

                public String getUsercover() {
                    return usercover;
                }

                public String getDescription() {
                    return description;
                }
            }

            /**
             * Scenic record attached to an entry; its uid and name fields are its own, and nothing
             * here ties them to the uid and name of UserEntity.
             */
            public static class ScenicEntity {

                private String uid;
                private String type;
                private String name;
                private String english_name;
                private String scenecover;
                private String scenestd;
                private String scenethumb;
                /**
                 * fans_num through discussion_num hold counts as text, so comparing them as
                 * Strings orders by character rather than by value: "9".compareTo("10") is
                 * positive, putting 9 after 10.
                 */
                private String fans_num;
                private String all_post_num;
                private String travellog_num;
                private String roadmap_num;
                private String discussion_num;

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setEnglish_name(String english_name) {
                    this.english_name = english_name;
                }

                public void setScenecover(String scenecover) {
                    this.scenecover = scenecover;
                }

                public void setScenestd(String scenestd) {
                    this.scenestd = scenestd;
                }

                public void setScenethumb(String scenethumb) {
                    this.scenethumb = scenethumb;
                }

                public void setFans_num(String fans_num) {
                    this.fans_num = fans_num;
                }

                public void setAll_post_num(String all_post_num) {
                    this.all_post_num = all_post_num;
                }

                public void setTravellog_num(String travellog_num) {
                    this.travellog_num = travellog_num;
                }

                public void setRoadmap_num(String roadmap_num) {
                    this.roadmap_num = roadmap_num;
                }

                public void setDiscussion_num(String discussion_num) {
                    this.discussion_num = discussion_num;
                }

                public String getUid() {
                    return uid;
                }

                public String getType() {
                    return type;
                }

                public String getName() {
                    return name;
                }

                public String getEnglish_name() {
                    return english_name;
                }

                public String getScenecover() {
                    return scenecover;
                }

                public String getScenestd() {
                    return scenestd;
                }

                public String getScenethumb() {
                    return scenethumb;
                }

                public String getFans_num() {
                    return fans_num;
                }

                public String getAll_post_num() {
                    return all_post_num;
                }

                public String getTravellog_num() {
                    return travellog_num;
                }

                public String getRoadmap_num() {
                    return roadmap_num;
                }

                public String getDiscussion_num() {
                    return discussion_num;
                }
            }
        }

    }
}
