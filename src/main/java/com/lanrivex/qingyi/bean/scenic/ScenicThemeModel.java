/*
 * Holds a status, a message and a DataBean that groups scenic entries by theme. DataBean.scenics
 * is a list of ScenicsBeanX, and each ScenicsBeanX pairs a theme String with its own scenics list
 * of ScenicsBean. The innermost ScenicsBean is also the element type of ScenicThemeSquareBean's
 * lists, so changing it changes both replies.
 */
package com.lanrivex.qingyi.bean.scenic;

import java.io.Serializable;
import java.util.List;

public class ScenicThemeModel implements Serializable {
    private int status;
    private String msg;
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
         * Outer list of theme groups; reaching one entry takes
         * getData().getScenics().get(i).getScenics().get(j), and each level can be null.
         */
        private List<ScenicsBeanX> scenics;

        public List<ScenicsBeanX> getScenics() {
            return scenics;
        }

        public void setScenics(List<ScenicsBeanX> scenics) {
            this.scenics = scenics;
        }

        public static class ScenicsBeanX {
            private String theme;
            /**
             * Shares the name scenics with the outer field but holds ScenicsBean items, not
             * further groups.
             */
            private List<ScenicsBean> scenics;

            public String getTheme() {
                return theme;
            }

            public void setTheme(String theme) {
                this.theme = theme;
            }

            public List<ScenicsBean> getScenics() {
                return scenics;
            }

            public void setScenics(List<ScenicsBean> scenics) {
                this.scenics = scenics;
            }

            public static class ScenicsBean {
                private String sid;
                private String sname;
                private String scenecover;
                /**
                 * fans_num is text and distance is an int, matching the nearby bean's types, so
                 * the count needs parsing before arithmetic.
                 */
                private String fans_num;
                private int distance;
                /**
                 * if_fans starts false on a new instance, so callers cannot tell an unset flag
                 * from an explicit false.
                 */
                private boolean if_fans;

                public String getSid() {
                    return sid;
                }

                public void setSid(String sid) {
                    this.sid = sid;
                }

                public String getSname() {
                    return sname;
                }

                public void setSname(String sname) {
                    this.sname = sname;
                }

                public String getScenecover() {
                    return scenecover;
                }

                public void setScenecover(String scenecover) {
                    this.scenecover = scenecover;
                }

                public String getFans_num() {
                    return fans_num;
                }

                public void setFans_num(String fans_num) {
                    this.fans_num = fans_num;
                }

                public int getDistance() {
                    return distance;
                }

                public void setDistance(int distance) {
                    this.distance = distance;
                }

                public boolean getIf_fans() {
                    return if_fans;
                }

                public void setIf_fans(boolean if_fans) {
                    this.if_fans = if_fans;
                }
            }
        }
    }
}
