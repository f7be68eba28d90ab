/*
 * Holds the detail record of one scenic place: an outer object with an int status, a message and a
 * DataEntity. That DataEntity stores text fields, six double coordinates, an int homeabroad value,
 * counters as text and a boolean fan flag. Both classes are Serializable field holders, filled
 * through setters after the implicit no-argument constructor. No method computes, checks or copies
 * anything.
 */
package com.lanrivex.qingyi.bean.scenic;

import java.io.Serializable;

public class ScenicInfo implements Serializable {


    private int status;
    /**
     * Null until setData is called, so getData().getName() on a fresh instance throws
     * NullPointerException.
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

    public static class DataEntity implements Serializable {

        private String uid;
        private String name;
        private String english_name;
        private String scenecover;
        private String scenestd;
        private String scenethumb;
        /**
         * Coordinates are primitive doubles that read 0.0 when never set, so an unset position
         * cannot be told apart from one at 0.0, 0.0. The setters accept any double, NaN included,
         * with no range check.
         */
        private double longitude;
        private double latitude;
        /**
         * ne_long/ne_lat and sw_long/sw_lat are stored independently; nothing here keeps one pair
         * larger than the other.
         */
        private double ne_long;
        private double ne_lat;
        private double sw_long;
        private double sw_lat;
        /**
         * Plain int stored as given; it reads 0 when never set.
         */
        private int homeabroad;
        /**
         * These counts are Strings, so sorting them as text misorders values, e.g. "9" sorts after
         * "10"; parse them before comparing.
         */
        private String fans_num;
        private String all_post_num;
        private String travellog_num;
        private String roadmap_num;
        private String discussion_num;

        /**
         * Two accessors read this flag, isIf_fans and getIf_fans, and both return the same field,
         * so either one gives the same result.
         */
        private boolean if_fans;

        public boolean isIf_fans() {
            return if_fans;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getNe_lat() {
            return ne_lat;
        }

        public void setNe_lat(double ne_lat) {
            this.ne_lat = ne_lat;
        }

        public double getNe_long() {
            return ne_long;
        }

        public void setNe_long(double ne_long) {
            this.ne_long = ne_long;
        }

        public double getSw_lat() {
            return sw_lat;
        }

        public void setSw_lat(double sw_lat) {
            this.sw_lat = sw_lat;
        }

        public double getSw_long() {
            return sw_long;
        }

        public void setSw_long(double sw_long) {
            this.sw_long = sw_long;
        }

        public int getHomeabroad() {
            return homeabroad;
        }

        public void setHomeabroad(int homeabroad) {
            this.homeabroad = homeabroad;
        }

        public void setUid(String uid) {
            this.uid = uid;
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

        public void setIf_fans(boolean if_fans) {
            this.if_fans = if_fans;
        }

        public String getUid() {
            return uid;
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

        public boolean getIf_fans() {
            return if_fans;
        }
    }
}
