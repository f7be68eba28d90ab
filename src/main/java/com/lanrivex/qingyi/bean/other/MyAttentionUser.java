/*
 * Holds one response listing users: an int status, a message, an OtherEntity with a total, and a
 * list of DataEntity users. Each user carries an id, name, images, city, sex, three boolean flags,
 * several counts and the two mark ints. All members only store or return fields, with no
 * validation or conversion, so each count keeps whatever type and value its setter received.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;
import java.util.List;

/**
 * 我关注
 * 全部用户
 * 收藏
 * 楼层景点游记用户数据bean
 */
public class MyAttentionUser implements Serializable{

    private int status;
    private String msg;
    /**
     * Left null until setOther is called. Its total_num is independent of data, so it need not
     * equal data.size().
     */
    private OtherEntity other;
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

    public static class DataEntity implements Serializable {
        private String id;
        private String name;
        private String imgSrc;
        private String cityName;
        /**
         * followFlag, if_fans and if_my_fans are three separate booleans: setting one never
         * changes the others, and each reads false until set.
         */
        private boolean followFlag;
        /**
         * An int with no mapping to meanings in this class. It reads 0 when never set, so a 0
         * cannot tell an unset value from one that was set to 0.
         */
        private int sex;
        /**
         * repostQty is an int while strategyQty, travelNoteQty, followQty and the other counts are
         * strings, so only repostQty can be used in arithmetic directly. For example, adding it to
         * followQty first needs Integer.parseInt on the string.
         */
        private int repostQty; //帖子数
        private String strategyQty; //攻略数
        private String travelNoteQty; //游记数
        /**
         * discussion_num, comment_num and fans_num use snake_case while the neighbouring counts
         * use camelCase. Each getter keeps its field's own spelling, so callers must use the exact
         * names below.
         */
        private String discussion_num;
        private String followQty; //关注数
        private String comment_num;
        private String fans_num;
        private boolean if_fans;
        private boolean if_my_fans;
        /**
         * remark and introduction are separate strings, and neither falls back to the other when
         * null.
         */
        private String remark;
        private String introduction;
        /**
         * Three image strings, each stored independently; a missing one stays null rather than
         * being filled from imgSrc or the others.
         */
        private String usercover;
        private String userthumb;
        private String usermini;

        private int is_kol; // 该昵称是否带V标志(0:未加V,1:加V)
        private int is_cert; // 该昵称是否企业认证(1:加，0:未加)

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

        /**
         * Reads false for a user whose if_my_fans was never set.
         */
        public boolean getIf_my_fans() { return if_my_fans; }

        public void setIf_my_fans(boolean if_my_fans) {
            this.if_my_fans = if_my_fans;
        }

        public void setId(String id) {
            this.id = id;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setImgSrc(String imgSrc) {
            this.imgSrc = imgSrc;
        }
        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
        public void setFollowFlag(boolean followFlag) { this.followFlag = followFlag; }
        public void setSex(int sex) {
            this.sex = sex;
        }
        public void setRepostQty(int repostQty) {
            this.repostQty = repostQty;
        }
        public void setStrategyQty(String strategyQty) {
            this.strategyQty = strategyQty;
        }
        public void setTravelNoteQty(String travelNoteQty) {
            this.travelNoteQty = travelNoteQty;
        }
        public void setDiscussion_num(String discussion_num) {
            this.discussion_num = discussion_num;
        }
        public void setFollowQty(String followQty) {
            this.followQty = followQty;
        }
        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }
        public void setFans_num(String fans_num) {
            this.fans_num = fans_num;
        }
        public void setIf_fans(boolean if_fans) {
            this.if_fans = if_fans;
        }
        public void setRemark(String remark) {
            this.remark = remark;
        }
        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
        public void setUsercover(String usercover) {
            this.usercover = usercover;
        }
        public void setUserthumb(String userthumb) {
            this.userthumb = userthumb;
        }
        public void setUsermini(String usermini) {
            this.usermini = usermini;
        }
        public String getId() {
            return id;
        }
        public String getName() {
            return name;
        }
        public String getImgSrc() {
            return imgSrc;
        }
        public String getCityName() {
            return cityName;
        }
        public boolean getFollowFlag() {
            return followFlag;
        }
        public int getSex() {
            return sex;
        }
        /**
         * Returns the int directly, 0 when never set, unlike the string counts that follow, which
         * return null when unset.
         */
        public int getRepostQty() {
            return repostQty;
        }
        public String getStrategyQty() {
            return strategyQty;
        }
        public String getTravelNoteQty() {
            return travelNoteQty;
        }
        public String getDiscussion_num() {
            return discussion_num;
        }
        public String getFollowQty() {
            return followQty;
        }
        public String getComment_num() {
            return comment_num;
        }
        public String getFans_num() {
            return fans_num;
        }
        public boolean getIf_fans() {
            return if_fans;
        }
        public String getRemark() {
            return remark;
        }
        public String getIntroduction() {
            return introduction;
        }
        public String getUsercover() {
            return usercover;
        }
        public String getUserthumb() {
            return userthumb;
        }
        public String getUsermini() {
            return usermini;
        }
    }

    public static class OtherEntity implements Serializable {
        private String total_num;
        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getTotal_num() {
            return total_num;
        }

    }
}
