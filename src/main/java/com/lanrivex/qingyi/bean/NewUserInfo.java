/*
 * Holds a user profile response as a status code, a message and a nested DataEntity of profile
 * fields, counters and permission flags, all kept as plain fields behind getters and setters.
 * createUserInfo builds one from the bean of the same name in the other package by copying each
 * value into a fresh DataEntity and converting types where the two beans differ. Both classes are
 * Serializable, so a built instance can be passed on as a whole object graph. The nested class is
 * static, so it holds no reference to an outer NewUserInfo.
 */
package com.lanrivex.qingyi.bean;

import java.io.Serializable;

public class NewUserInfo implements Serializable{
    private int status;
    private String msg;
    /**
     * Null until setData or createUserInfo assigns it, so on a default-constructed instance
     * getData().getName() throws NullPointerException.
     */
    private DataEntity data;
    public void setStatus(int status) {
        this.status = status;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setData(DataEntity data) {
        this.data = data;
    }
    public int getStatus() {
        return status;
    }
    public String getMsg() {
        return msg;
    }
    public DataEntity getData() {
        return data;
    }

    /**
     * Builds a new NewUserInfo and a new DataEntity rather than wrapping the source. info and
     * info.getData() must both be non-null, or a NullPointerException is thrown before anything is
     * returned. Fields this method never sets keep their defaults: unread_praise_num stays 0,
     * rawImg stays null and the three auth flags stay true.
     */
    public static NewUserInfo createUserInfo(com.lanrivex.qingyi.bean.other.NewUserInfo info){
        NewUserInfo newUserInfo=new NewUserInfo();
        newUserInfo.setMsg(info.getMsg());
        newUserInfo.setStatus(info.getStatus());

        DataEntity dataEntity=new DataEntity();

        // Each copy reads info.getData() afresh, so a null data object fails here on the first
        // field.
        dataEntity.setId(info.getData().getId());
        dataEntity.setName(info.getData().getName());
        dataEntity.setImgSrc(info.getData().getImgSrc());
        dataEntity.setCityName(info.getData().getCityName());
        dataEntity.setProvice(info.getData().getProvice());
        dataEntity.setFollowFlag(info.getData().getFollowFlag());
        dataEntity.setSex(info.getData().getSex());

        dataEntity.setRepostQty(info.getData().getRepostQty());
        dataEntity.setStrategyQty(info.getData().getStrategyQty());
        dataEntity.setTravelNoteQty(info.getData().getTravelNoteQty());
        dataEntity.setDiscussion_num(info.getData().getDiscussion_num());
        // followQty and fans_num are stored as text in this bean, so the source value is turned
        // into a string; a count of 12 becomes "12".
        dataEntity.setFollowQty(String.valueOf(info.getData().getFollowQty()));
        dataEntity.setComment_num(info.getData().getComment_num());
        dataEntity.setFans_num(String.valueOf(info.getData().getFans_num()));
        dataEntity.setRemark(info.getData().getRemark());

        // the old bean keeps the unread counters as strings
        dataEntity.setUnread_comment_num(Integer.valueOf(info.getData().getUnread_comment_num()));
        // Like the line above, Integer.valueOf parses base-10 text, so "3" gives 3, which the int
        // setter unboxes. An empty, null or non-numeric string throws NumberFormatException and
        // aborts the whole conversion, leaving no partial result.
        dataEntity.setUnread_fans_num(Integer.valueOf(info.getData().getUnread_fans_num()));
        dataEntity.setUnread_atme_num(Integer.valueOf(info.getData().getUnread_atme_num()));
        dataEntity.setUnread_comment_atme_num(Integer.valueOf(info.getData().getUnread_comment_atme_num()));
        dataEntity.setUnread_inbox_num(Integer.valueOf(info.getData().getUnread_inbox_num()));
        dataEntity.setUnread_product_cmt_num(Integer.valueOf(info.getData().getUnread_product_cmt_num()));
        // These two counters are not read from info; a converted bean always starts them at 0.
        dataEntity.setUnread_answerme_num(0);
        dataEntity.setUnread_inviteme_num(0);


        dataEntity.setIntroduction(info.getData().getIntroduction());
        dataEntity.setUsercover(info.getData().getUsercover());
        dataEntity.setUserthumb(info.getData().getUserthumb());
        dataEntity.setUsermini(info.getData().getUsermini());
        dataEntity.setIf_my_fans(info.getData().getIf_my_fans());

        newUserInfo.setData(dataEntity);
        return newUserInfo;
    }
    /**
     * Counts are kept in mixed forms: repostQty and the unread values are ints, while strategyQty,
     * travelNoteQty, discussion_num, followQty, comment_num and fans_num are Strings, so
     * arithmetic on the latter needs parsing first.
     */
    public static class DataEntity implements Serializable{
        private String id;
        private String name;
        private String imgSrc;
        private String cityName;
        private boolean followFlag;
        private int sex;
        private int repostQty;
        private String strategyQty;
        private String travelNoteQty;
        private String discussion_num;
        private String  followQty;
        private String  comment_num;
        private String  fans_num;
        private String remark;//备注
        private int unread_comment_num;//未读评论数量
        private int unread_fans_num;//未读新粉丝数量
        private int unread_atme_num;//未读at我的问题
        private int unread_comment_atme_num;//未读at我的评论
        private int unread_inbox_num;//未读的消息数量
        private int unread_product_cmt_num;//未读产品评论
        private String introduction;
        /**
         * Not filled by createUserInfo, so it is null in a converted bean unless set afterwards.
         */
        private String rawImg;
        private String usercover;
        private String userthumb;
        private String usermini;
        private boolean if_my_fans;
        private String provice;
        /**
         * Left at 0 by createUserInfo; only setUnread_praise_num changes it.
         */
        private int unread_praise_num;
        private int unread_answerme_num;
        private int unread_inviteme_num;

        /**
         * With these defaults a new DataEntity permits all three actions until a setter clears a
         * flag; createUserInfo never touches them.
         */
        private boolean post_auth=true;//当前帐号是否允许发表,默认true
        private boolean question_auth=true;//当前帐号是否允许提问
        private boolean company_auth=true;//当前帐号是否允许为商户信息

        public boolean isPost_auth() {
            return post_auth;
        }

        public void setPost_auth(boolean post_auth) {
            this.post_auth = post_auth;
        }

        public boolean isQuestion_auth() {
            return question_auth;
        }

        public void setQuestion_auth(boolean question_auth) {
            this.question_auth = question_auth;
        }

        public boolean isCompany_auth() {
            return company_auth;
        }

        public void setCompany_auth(boolean company_auth) {
            this.company_auth = company_auth;
        }

        public int getUnread_praise_num() {
            return unread_praise_num;
        }

        public void setUnread_praise_num(int unread_praise_num) {
            this.unread_praise_num = unread_praise_num;
        }

        public int getUnread_answerme_num() {
            return unread_answerme_num;
        }

        public void setUnread_answerme_num(int unread_answerme_num) {
            this.unread_answerme_num = unread_answerme_num;
        }

        public int getUnread_inviteme_num() {
            return unread_inviteme_num;
        }

        public void setUnread_inviteme_num(int unread_inviteme_num) {
            this.unread_inviteme_num = unread_inviteme_num;
        }

        public int getUnread_product_cmt_num() {
            return unread_product_cmt_num;
        }

        public void setUnread_product_cmt_num(int unread_product_cmt_num) {
            this.unread_product_cmt_num = unread_product_cmt_num;
        }

        public String getRawImg() {
            return rawImg;
        }

        public void setRawImg(String rawImg) {
            this.rawImg = rawImg;
        }

        /**
         * Boolean getter named with get rather than is, matching the accessor that createUserInfo
         * reads from the source bean.
         */
        public boolean getIf_my_fans() {
            return if_my_fans;
        }

        public void setIf_my_fans(boolean if_my_fans) {
            this.if_my_fans = if_my_fans;
        }

        public String getProvice() {
            return provice;
        }
        public void setProvice(String provice) {
            this.provice = provice;
        }
        /**
         * Returns the same field as getFollowFlag further down, so the two are interchangeable.
         */
        public boolean isFollowFlag() {
            return followFlag;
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
        public void setFollowFlag(boolean followFlag) {
            this.followFlag = followFlag;
        }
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
        public void setRemark(String remark) {
            this.remark = remark;
        }
        /**
         * Takes an int, so the Integer that createUserInfo passes in is unboxed on the way in; the
         * same holds for the other unread setters.
         */
        public void setUnread_comment_num(int unread_comment_num) {
            this.unread_comment_num = unread_comment_num;
        }
        public void setUnread_fans_num(int unread_fans_num) {
            this.unread_fans_num = unread_fans_num;
        }
        public void setUnread_atme_num(int unread_atme_num) {
            this.unread_atme_num = unread_atme_num;
        }
        public void setUnread_comment_atme_num(int unread_comment_atme_num) {
            this.unread_comment_atme_num = unread_comment_atme_num;
        }
        public void setUnread_inbox_num(int unread_inbox_num) {
            this.unread_inbox_num = unread_inbox_num;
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
        /**
         * Returns text such as "12", not a number, so parse it before comparing or adding;
         * getFans_num below behaves the same way.
         */
        public String getFollowQty() {
            return followQty;
        }
        public String getComment_num() {
            return comment_num;
        }
        public String getFans_num() {
            return fans_num;
        }
        public String getRemark() {
            return remark;
        }
        public int getUnread_comment_num() {
            return unread_comment_num;
        }
        public int getUnread_fans_num() {
            return unread_fans_num;
        }
        public int getUnread_atme_num() {
            return unread_atme_num;
        }
        public int getUnread_comment_atme_num() {
            return unread_comment_atme_num;
        }
        public int getUnread_inbox_num() {
            return unread_inbox_num;
        }
        public String getIntroduction() {
            return introduction;
        }
        /**
         * usercover, userthumb and usermini are copied one-to-one by createUserInfo, while rawImg
         * is not.
         */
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
}
