/*
 * Describes one day of a route plan: a date, a note, three image lists and a list of actions kept
 * in order, each action an ActionsBean. An ActionsBean can carry a starting place and a second
 * place, each with its own id, name, coordinates and ScenicDetailBean, plus timing, cost and
 * traffic fields. Every field is a plain value behind a getter and setter. Nothing here checks
 * that fields fit together, so any consistency between them is left to the code that fills and
 * reads the object.
 */
package com.lanrivex.qingyi.bean.route;

import java.util.List;

/**
 * 行程中的一天：日期、安排（type 1 景点，2 其他活动，3 交通）、备注与图片
 */
public class RouteDayLineBean {

    private String date;
    private String note;
    /**
     * images, images_cover and images_std are independent lists; nothing here keeps their lengths
     * or order matched, so code that pairs them by index must check each size first.
     */
    private List<String> images;
    private List<String> images_cover;
    private List<String> images_std;
    /**
     * The day's actions in list order; null until set, so callers should guard before iterating.
     */
    private List<ActionsBean> actionline;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public List<ActionsBean> getActionline() {
        return actionline;
    }

    public void setActionline(List<ActionsBean> actionline) {
        this.actionline = actionline;
    }

    /**
     * One step of the day. type selects which groups of fields matter, and as an int it defaults
     * to 0 when never set, which is none of the type values listed for this class.
     */
    public static class ActionsBean {

        private int type;
        private String scenic_id;
        private String scenic_name;
        /**
         * longitude and latitude are Strings, so numeric use needs parsing, and Double.parseDouble
         * throws NumberFormatException on non-numeric text and NullPointerException on null.
         */
        private String longitude;
        private String latitude;
        /**
         * The four _dest fields mirror the four origin fields above one for one, giving a second
         * place with its own id, name and coordinates.
         */
        private String scenic_id_dest;
        private String scenic_name_dest;
        private String longitude_dest;
        private String latitude_dest;
        /**
         * start_time is held as text and action_minutes as an int, so combining them into an end
         * time needs the caller to parse start_time first.
         */
        private String start_time;
        private int action_minutes;
        /**
         * cost and currency are both ints here, while RouteDetailModel.DataBean keeps cost as a
         * String next to an int currency, so totals across the two need a conversion.
         */
        private int cost;
        private int currency;
        private String note;
        /**
         * traffic_type is an int code and traffic_routine is free text; they default to 0 and null
         * on steps that never set them.
         */
        private int traffic_type;
        private String traffic_routine;
        private String scenic_img;
        private String scenic_img_cover;
        /**
         * scenic_detail and scenic_dest_detail share the ScenicDetailBean type, one for each of
         * the two place groups above.
         */
        private ScenicDetailBean scenic_detail;
        private ScenicDetailBean scenic_dest_detail;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getScenic_id() {
            return scenic_id;
        }

        public void setScenic_id(String scenic_id) {
            this.scenic_id = scenic_id;
        }

        public String getScenic_name() {
            return scenic_name;
        }

        public void setScenic_name(String scenic_name) {
            this.scenic_name = scenic_name;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getScenic_id_dest() {
            return scenic_id_dest;
        }

        public void setScenic_id_dest(String scenic_id_dest) {
            this.scenic_id_dest = scenic_id_dest;
        }

        public String getScenic_name_dest() {
            return scenic_name_dest;
        }

        public void setScenic_name_dest(String scenic_name_dest) {
            this.scenic_name_dest = scenic_name_dest;
        }

        public String getLongitude_dest() {
            return longitude_dest;
        }

        public void setLongitude_dest(String longitude_dest) {
            this.longitude_dest = longitude_dest;
        }

        public String getLatitude_dest() {
            return latitude_dest;
        }

        public void setLatitude_dest(String latitude_dest) {
            this.latitude_dest = latitude_dest;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public int getAction_minutes() {
            return action_minutes;
        }

        public void setAction_minutes(int action_minutes) {
            this.action_minutes = action_minutes;
        }

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }

        public int getCurrency() {
            return currency;
        }

        public void setCurrency(int currency) {
            this.currency = currency;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public int getTraffic_type() {
            return traffic_type;
        }

        public void setTraffic_type(int traffic_type) {
            this.traffic_type = traffic_type;
        }

        public String getTraffic_routine() {
            return traffic_routine;
        }

        public void setTraffic_routine(String traffic_routine) {
            this.traffic_routine = traffic_routine;
        }

        public String getScenic_img() {
            return scenic_img;
        }

        public void setScenic_img(String scenic_img) {
            this.scenic_img = scenic_img;
        }

        public String getScenic_img_cover() {
            return scenic_img_cover;
        }

        public void setScenic_img_cover(String scenic_img_cover) {
            this.scenic_img_cover = scenic_img_cover;
        }

        public ScenicDetailBean getScenic_detail() {
            return scenic_detail;
        }

        public void setScenic_detail(ScenicDetailBean scenic_detail) {
            this.scenic_detail = scenic_detail;
        }

        public ScenicDetailBean getScenic_dest_detail() {
            return scenic_dest_detail;
        }

        public void setScenic_dest_detail(ScenicDetailBean scenic_dest_detail) {
            this.scenic_dest_detail = scenic_dest_detail;
        }

        /**
         * Small nested record with an id, a cover image reference and an English name, reused for
         * both the origin and the destination detail of an action.
         */
        public static class ScenicDetailBean {

            private String sid;
            private String scenecover;
            private String english_name;

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getScenecover() {
                return scenecover;
            }

            public void setScenecover(String scenecover) {
                this.scenecover = scenecover;
            }

            public String getEnglish_name() {
                return english_name;
            }

            public void setEnglish_name(String english_name) {
                this.english_name = english_name;
            }
        }
    }
}
