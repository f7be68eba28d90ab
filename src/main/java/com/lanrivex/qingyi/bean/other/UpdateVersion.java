/*
 * Holds the latest-version reply: a String status and message plus one DataEntity with the
 * version, a threshold, a download link and a list of feature strings.
 */
package com.lanrivex.qingyi.bean.other;

import java.util.List;

/**
 * 最新版本信息（app/getLatestVersion）
 */
public class UpdateVersion {

    private String status;
    private String msg;
    private DataEntity data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * A String while mvp is an int, so comparing them needs Integer.parseInt, which throws
         * NumberFormatException on non-numeric text. Example: with version "25" and mvp 20, an
         * installed code of 18 must update because 18 < 20; a code of 22 is older than 25 but not
         * below 20, so that update is optional.
         */
        private String version;     // 最新版本号（versionCode）
        private int mvp;            // 低于此版本号时必须更新
        private String link;        // 安装包下载地址
        private List<String> features;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getMvp() {
            return mvp;
        }

        public void setMvp(int mvp) {
            this.mvp = mvp;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public List<String> getFeatures() {
            return features;
        }

        public void setFeatures(List<String> features) {
            this.features = features;
        }
    }
}
