/*
 * Maps the userCache table through xUtils annotations: each row, keyed by the String userid, holds
 * one long modifyTime and twenty String columns of cached content for personal pages and message
 * lists. Every column, the key included, has a public constant whose value is its column name.
 * Most column names equal field names, but userId is stored as userid and msgPrasieList as
 * msgPraiseList, so the constants, not the field names, give the stored names. Accessors only
 * assign and return fields.
 */
package com.lanrivex.qingyi.bean.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 跟userInfo有关的有上下文关系的，列表等
 */
@Table(name = "userCache")
public class DbUserModel {

    /**
     * The field is userId but the column is userid, the value of UI; anything that names the
     * column must use that lower-case form.
     */
    @Column(name = "userid", isId = true)
    private String userId;

    /**
     * 信息修改的时间
     */
    @Column(name = "modifyTime")
    private long modifyTime;

    /**
     * 个人页面的各个fragment信息
     */
    @Column(name = "firstPageAll", isId = false)
    private String firstPageAll;

    /**
     * firstPageStrategy through firstPageQa follow the pattern of firstPageAll: one String column
     * per section, named as its field.
     */
    @Column(name = "firstPageStrategy")
    private String firstPageStrategy;

    @Column(name = "firstPageTravels")
    private String firstPageTravels;

    @Column(name = "firstPageCompany")
    private String firstPageCompany;

    @Column(name = "firstPageQa")
    private String firstPageQa;

    /**
     *  拿到附近的人
     */
    @Column(name = "nearByUser")
    private String nearByUser;

    /**
     *  消息Fragment
     */
    @Column(name = "messageFragment")
    private String messageFragment;

    /**
     *  个人中心的动态
     */
    @Column(name = "selfPageAll")
    private String selfPageAll;

    /**
     * The selfPage* columns repeat the four suffixes of the firstPage* group but are separate
     * columns and share no data.
     */
    @Column(name = "selfPageStrategy")
    private String selfPageStrategy;

    @Column(name = "selfPageTravels")
    private String selfPageTravels;

    @Column(name = "selfPageCompany")
    private String selfPageCompany;

    @Column(name = "selfPageQa")
    private String selfPageQa;

    //消息

    /**
     * 评论我的草稿箱
     */
    @Column(name = "msgCommentMePost")
    private String msgCommentMePost;

    /**
     * Each msg* column caches one message list as text independently, so clearing one leaves the
     * others set.
     */
    @Column(name = "msgCommentMeOther")
    private String msgCommentMeOther;

    @Column(name = "msgAtMePost")
    private String msgAtMePost;

    @Column(name = "msgAtMeComment")
    private String msgAtMeComment;

    @Column(name = "msgQaInviteMe")
    private String msgQaInviteMe;

    @Column(name = "msgQaAnswerMe")
    private String msgQaAnswerMe;

    @Column(name = "msgLetterList")
    private String msgLetterList;

    /**
     * The field is spelled msgPrasieList but the column is msgPraiseList; the annotation, not the
     * field name, fixes what the table uses.
     */
    @Column(name = "msgPraiseList")
    private String msgPrasieList;

    /**
     * 表示用户的id
     */
    public static final String UI = "userid";

    /**
     * 信息修改的时间
     */
    public static final String MT = "modifyTime";

    /**
     * 个人首页的上下文
     */
    public static final String FPA = "firstPageAll";
    public static final String FPS = "firstPageStrategy";
    public static final String FPT = "firstPageTravels";
    public static final String FPC = "firstPageCompany";
    public static final String FPQ = "firstPageQa";
    /**
     *  拿到附近的人
     */
    public static final String NBU = "nearByUser";

    /**
     * 消息Fragment
     */
    public static final String MF = "messageFragment";

    /**
     *  个人中心的动态
     */
    public static final String SPA = "selfPageAll";

    /**
     * SPS through SPQ mirror the selfPage* columns in the same way.
     */
    public static final String SPS = "selfPageStrategy";

    public static final String SPT = "selfPageTravels";

    public static final String SPC = "selfPageCompany";

    public static final String SPQ = "selfPageQa";

    /**
     *  评论我的草稿箱
     */
    public static final String MCMP = "msgCommentMePost";

    /**
     * Each of these constants equals one msg* column name.
     */
    public static final String MCMO = "msgCommentMeOther";

    public static final String MAMP = "msgAtMePost";

    public static final String MAMC = "msgAtMeComment";

    public static final String MQIM = "msgQaInviteMe";

    public static final String MQAM = "msgQaAnswerMe";

    public static final String MLL = "msgLetterList";

    /**
     * Holds the column spelling msgPraiseList, which differs from the accessor spelling
     * getMsgPrasieList.
     */
    public static final String MPL = "msgPraiseList";

    /**
     * Returns null on a fresh instance until setUserId is called.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 when modifyTime was never set, since a long field defaults to 0; this class fixes
     * no unit for it.
     */
    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getFirstPageAll() {
        return firstPageAll;
    }

    public void setFirstPageAll(String firstPageAll) {
        this.firstPageAll = firstPageAll;
    }

    public String getFirstPageStrategy() {
        return firstPageStrategy;
    }

    public void setFirstPageStrategy(String firstPageStrategy) {
        this.firstPageStrategy = firstPageStrategy;
    }

    public String getFirstPageTravels() {
        return firstPageTravels;
    }

    public void setFirstPageTravels(String firstPageTravels) {
        this.firstPageTravels = firstPageTravels;
    }

    public String getFirstPageCompany() {
        return firstPageCompany;
    }

    public void setFirstPageCompany(String firstPageCompany) {
        this.firstPageCompany = firstPageCompany;
    }

    public String getFirstPageQa() {
        return firstPageQa;
    }

    public void setFirstPageQa(String firstPageQa) {
        this.firstPageQa = firstPageQa;
    }

    public String getNearByUser() {
        return nearByUser;
    }

    public void setNearByUser(String nearByUser) {
        this.nearByUser = nearByUser;
    }

    public String getMessageFragment() {
        return messageFragment;
    }

    public void setMessageFragment(String messageFragment) {
        this.messageFragment = messageFragment;
    }

    public String getSelfPageAll() {
        return selfPageAll;
    }

    public void setSelfPageAll(String selfPageAll) {
        this.selfPageAll = selfPageAll;
    }

    public String getSelfPageStrategy() {
        return selfPageStrategy;
    }

    public void setSelfPageStrategy(String selfPageStrategy) {
        this.selfPageStrategy = selfPageStrategy;
    }

    public String getSelfPageTravels() {
        return selfPageTravels;
    }

    public void setSelfPageTravels(String selfPageTravels) {
        this.selfPageTravels = selfPageTravels;
    }

    public String getSelfPageCompany() {
        return selfPageCompany;
    }

    public void setSelfPageCompany(String selfPageCompany) {
        this.selfPageCompany = selfPageCompany;
    }

    public String getSelfPageQa() {
        return selfPageQa;
    }

    public void setSelfPageQa(String selfPageQa) {
        this.selfPageQa = selfPageQa;
    }

    public String getMsgCommentMePost() {
        return msgCommentMePost;
    }

    public void setMsgCommentMePost(String msgCommentMePost) {
        this.msgCommentMePost = msgCommentMePost;
    }

    public String getMsgCommentMeOther() {
        return msgCommentMeOther;
    }

    public void setMsgCommentMeOther(String msgCommentMeOther) {
        this.msgCommentMeOther = msgCommentMeOther;
    }

    public String getMsgAtMePost() {
        return msgAtMePost;
    }

    public void setMsgAtMePost(String msgAtMePost) {
        this.msgAtMePost = msgAtMePost;
    }

    public String getMsgAtMeComment() {
        return msgAtMeComment;
    }

    public void setMsgAtMeComment(String msgAtMeComment) {
        this.msgAtMeComment = msgAtMeComment;
    }

    public String getMsgQaInviteMe() {
        return msgQaInviteMe;
    }

    public void setMsgQaInviteMe(String msgQaInviteMe) {
        this.msgQaInviteMe = msgQaInviteMe;
    }

    public String getMsgQaAnswerMe() {
        return msgQaAnswerMe;
    }

    public void setMsgQaAnswerMe(String msgQaAnswerMe) {
        this.msgQaAnswerMe = msgQaAnswerMe;
    }

    public String getMsgLetterList() {
        return msgLetterList;
    }

    public void setMsgLetterList(String msgLetterList) {
        this.msgLetterList = msgLetterList;
    }

    /**
     * The accessor pair keeps the field spelling Prasie; renaming it would not change the stored
     * column, which the annotation fixes.
     */
    public String getMsgPrasieList() {
        return msgPrasieList;
    }

    /**
     * Setters only assign the field; storing the row takes a separate database call.
     */
    public void setMsgPrasieList(String msgPrasieList) {
        this.msgPrasieList = msgPrasieList;
    }
}
