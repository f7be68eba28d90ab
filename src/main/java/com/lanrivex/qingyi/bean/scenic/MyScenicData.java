/*
 * Holds a list of scenic entries together with a status: an outer record with an int status, a
 * message, an OtherEntity carrying a total count as text, and a List of DataEntity items. Every
 * class here is Serializable and only stores and returns what its setters receive, with null, 0 or
 * false for fields never set.
 */
package com.lanrivex.qingyi.bean.scenic;

import java.io.Serializable;
import java.util.List;

public class MyScenicData implements Serializable {

    private int status;
    private String msg;

    private OtherEntity other;

    /**
     * Kept by reference. Java serialization of this object succeeds only if the list's runtime
     * class and each element are Serializable; DataEntity is, and so is java.util.ArrayList.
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

    public static class OtherEntity implements Serializable {
        /**
         * The total stays a String and is not derived from data.size(), so the two can differ, and
         * a caller needing a number must parse it.
         */
        private String total_num;

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getTotal_num() {
            return total_num;
        }
    }

    /**
     * Uses camelCase names such as sceneId and sceneCover, while ScenicInfo.DataEntity stores
     * similar data under snake_case names like scenecover, so the two types are not
     * interchangeable.
     */
    public static class DataEntity implements Serializable {
        private String sceneId;
        private String sceneName;
        private String englishName;
        private String sceneCover;
        private String sceneStd;
        private String sceneThumb;
        /**
         * Boolean read through getFlag; it is false when never set.
         */
        private boolean flag;
        private String fans_num;

        public void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public void setEnglishName(String englishName) {
            this.englishName = englishName;
        }

        public void setSceneCover(String sceneCover) {
            this.sceneCover = sceneCover;
        }

        public void setSceneStd(String sceneStd) {
            this.sceneStd = sceneStd;
        }

        public void setSceneThumb(String sceneThumb) {
            this.sceneThumb = sceneThumb;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setFans_num(String fans_num) {
            this.fans_num = fans_num;
        }

        public String getSceneId() {
            return sceneId;
        }

        public String getSceneName() {
            return sceneName;
        }

        public String getEnglishName() {
            return englishName;
        }

        public String getSceneCover() {
            return sceneCover;
        }

        public String getSceneStd() {
            return sceneStd;
        }

        public String getSceneThumb() {
            return sceneThumb;
        }

        public boolean getFlag() {
            return flag;
        }

        public String getFans_num() {
            return fans_num;
        }
    }
}
