/*
 * Holds a search response with an int status, a message and a list of scenic entries, each a
 * Serializable bean of names, image strings, String counts and a flag. Values move only through
 * setters and getters, with no parsing or checks. No serialVersionUID is declared, so the JVM
 * derives one and most member changes stop older serialized instances from being read.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;
import java.util.List;

public class SearchScenicInfo implements Serializable{

    /**
     * A plain int reads 0 until set, so an unset status looks the same as an explicit 0.
     */
    private int status;
    private String msg;

    /**
     * getData returns this list itself, not a copy, and the list is null until setData runs, so
     * check for null before iterating.
     */
    private List<DataEntity> data;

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

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * This class has the same twelve fields and types as SearchClickInfo.DataEntity.ScenicsEntity
     * but is kept separate, so moving data between them takes a field-by-field copy.
     */
    public static class DataEntity implements Serializable {
        private String uid;
        private String name;
        private String english_name;
        private String scenecover;
        private String scenestd;
        private String scenethumb;
        /**
         * Counts are Strings, so "12" must pass through Integer.parseInt to become 12, and a null
         * or non-numeric value makes that call throw NumberFormatException.
         */
        private String fans_num;
        private String all_post_num;
        private String travellog_num;
        private String roadmap_num;
        private String discussion_num;
        /**
         * Defaults to false, so an entry whose flag was never set reads the same as one explicitly
         * set false.
         */
        private boolean if_fans;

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
