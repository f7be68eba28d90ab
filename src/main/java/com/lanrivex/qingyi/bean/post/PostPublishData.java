/*
 * Holds one post as a flat set of fields: post and author identifiers, author image, title,
 * content, date, media, counts, flags and an attached scene. Every method is a plain getter or
 * setter with no checks. Unlike the post types in the other beans, this class does not implement
 * Serializable.
 */
package com.lanrivex.qingyi.bean.post;

public class PostPublishData {

    /**
     * Fields with a p prefix have accessors spelled with a capital P. For example, pId is read by
     * getPId and set by setPId.
     */
    private String pId;
    private String pUserName;
    private String pUserImgSrc;
    private String pUserId;
    private String pContent;
    private String pTitle;

    public String getRepost_cnt() {
        return repost_cnt;
    }

    public void setRepost_cnt(String repost_cnt) {
        this.repost_cnt = repost_cnt;
    }

    /**
     * repost_cnt and repostQty are two separate fields, and setting one leaves the other as it
     * was. Code reading a repost count must read the same field that was filled.
     */
    private String repost_cnt;
    private String postthumb;
    private String postcover;
    private String pDate;
    private String repostQty;
    private String ref_pid;

    /**
     * addFavFlag and hasDetailsFlag are Strings that read null until set, while donateFlag is a
     * boolean that reads false.
     */
    private String addFavFlag;
    private String donateQty;
    private boolean donateFlag;
    /**
     * commentQty is an int that reads 0 until set, whereas repostQty and donateQty are Strings
     * that read null.
     */
    private int commentQty;
    private String status;
    private String summary;

    /**
     * The four scene fields are independent, so changing one never clears or updates the others.
     */
    private String source_type;
    private String scene_id;
    private String scenethumb;
    private String scene_name;


    private String hasDetailsFlag;

    public void setPId(String pId) {
        this.pId = pId;
    }

    public void setPUserName(String pUserName) {
        this.pUserName = pUserName;
    }

    public void setPUserImgSrc(String pUserImgSrc) {
        this.pUserImgSrc = pUserImgSrc;
    }

    public void setPUserId(String pUserId) {
        this.pUserId = pUserId;
    }

    public void setPContent(String pContent) {
        this.pContent = pContent;
    }

    public void setPTitle(String pTitle) {
        this.pTitle = pTitle;
    }

    public void setPostthumb(String postthumb) {
        this.postthumb = postthumb;
    }

    public void setPostcover(String postcover) {
        this.postcover = postcover;
    }

    public void setPDate(String pDate) {
        this.pDate = pDate;
    }

    public void setRepostQty(String repostQty) {
        this.repostQty = repostQty;
    }

    public void setRef_pid(String ref_pid) {
        this.ref_pid = ref_pid;
    }

    public void setAddFavFlag(String addFavFlag) {
        this.addFavFlag = addFavFlag;
    }

    public void setDonateQty(String donateQty) {
        this.donateQty = donateQty;
    }

    public void setDonateFlag(boolean donateFlag) {
        this.donateFlag = donateFlag;
    }

    public void setCommentQty(int commentQty) {
        this.commentQty = commentQty;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public void setScenethumb(String scenethumb) {
        this.scenethumb = scenethumb;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public void setHasDetailsFlag(String hasDetailsFlag) {
        this.hasDetailsFlag = hasDetailsFlag;
    }

    public String getPId() {
        return pId;
    }

    public String getPUserName() {
        return pUserName;
    }

    public String getPUserImgSrc() {
        return pUserImgSrc;
    }

    public String getPUserId() {
        return pUserId;
    }

    public String getPContent() {
        return pContent;
    }

    public String getPTitle() {
        return pTitle;
    }

    public String getPostthumb() {
        return postthumb;
    }

    public String getPostcover() {
        return postcover;
    }

    public String getPDate() {
        return pDate;
    }

    public String getRepostQty() {
        return repostQty;
    }

    public String getRef_pid() {
        return ref_pid;
    }

    public String getAddFavFlag() {
        return addFavFlag;
    }

    public String getDonateQty() {
        return donateQty;
    }

    public boolean getDonateFlag() {
        return donateFlag;
    }

    public int getCommentQty() {
        return commentQty;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getSource_type() {
        return source_type;
    }

    public String getScene_id() {
        return scene_id;
    }

    public String getScenethumb() {
        return scenethumb;
    }

    public String getScene_name() {
        return scene_name;
    }

    /**
     * Returns null until setHasDetailsFlag is called.
     */
    public String getHasDetailsFlag() {
        return hasDetailsFlag;
    }
}
