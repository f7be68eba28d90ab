/*
 * Holds a status, a message and a list of DataBean entries, each with a month, a theme and a list
 * of scenic entries typed as ScenicThemeModel's innermost ScenicsBean.
 */
package com.lanrivex.qingyi.bean.scenic;

import java.io.Serializable;
import java.util.List;

public class ScenicThemeSquareBean implements Serializable {
    private int status;
    private String msg;
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * month and theme are both Strings, so sorting entries by month compares text, where "10"
         * comes before "9" unless the values are zero-padded.
         */
        private String month;
        private String theme;
        /**
         * Reuses ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean, so code that renders one
         * theme group can render these lists too.
         */
        private List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenics;

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> getScenics() {
            return scenics;
        }

        public void setScenics(List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenics) {
            this.scenics = scenics;
        }
    }
}
