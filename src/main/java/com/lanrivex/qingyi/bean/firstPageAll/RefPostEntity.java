/*
 * Models a referenced post attached to a DataEntity. It has the same author, content, image,
 * counter and flag fields as that class, but no tags, time, remark, scene fields or further
 * referenced post, so nesting stops at one level. It only stores and returns values: a
 * fifteen-argument constructor fills the core fields by position, and the rest are set through
 * setters. As a Serializable class with no declared serialVersionUID, its default identifier
 * changes whenever its fields change.
 */
package com.lanrivex.qingyi.bean.firstPageAll;

import java.io.Serializable;

public class RefPostEntity implements Serializable {
    private String pId;
    private String pUserName;
    private String pUserImgSrc;
    private String pUserId;
    private String pContent;
    private String pTitle;
    private String repost_cnt;
    private String postthumb;
    private String pDate;
    private String repostQty;
    private String ref_pid;
    private String addFavFlag;
    /**
     * donateQty is not a constructor argument here, unlike in DataEntity, so it stays null unless
     * setDonateQty is called.
     */
    private String donateQty;
    private String status;

    /**
     * Also left out of the constructor, so it stays false unless setDonateFlag is called.
     */
    private boolean donateFlag;

    private String commentQty;
    private String postcover;
    private String summary;

    /**
     * Set only through setHasDetailsFlag; it is a String, not a boolean, so callers must compare
     * its text.
     */
    private String hasDetailsFlag;

    /**
     * Both default to 0 and are assigned only by their setters.
     */
    private int is_cert;
    private int is_kol;

    /**
     * Leaves all fields at their defaults, for code that fills the entity through setters.
     */
    public RefPostEntity() {
    }

    /**
     * Arguments are matched by position and are all Strings. pDate is eighth, and postthumb and
     * postcover come last, after summary, so mixing up two strings still compiles but fills the
     * wrong fields. The first fifteen arguments of DataEntity's constructors follow this same
     * order.
     */
    public RefPostEntity(String pId, String pUserName, String pUserImgSrc, String pUserId, String pContent,
                         String pTitle, String repost_cnt, String pDate, String repostQty, String ref_pid,
                         String status, String commentQty, String summary, String postthumb, String postcover) {
        this.pId = pId;
        this.pUserName = pUserName;
        this.pUserImgSrc = pUserImgSrc;
        this.pUserId = pUserId;
        this.pContent = pContent;
        this.pTitle = pTitle;
        this.repost_cnt = repost_cnt;
        this.pDate = pDate;
        this.repostQty = repostQty;
        // Kept as a plain id string; this class has no field that holds the post it names.
        this.ref_pid = ref_pid;
        this.status = status;
        this.commentQty = commentQty;
        this.summary = summary;
        this.postthumb = postthumb;
        this.postcover = postcover;
    }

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

    public String getPostcover() {
        return postcover;
    }

    public void setPostcover(String postcover) {
        this.postcover = postcover;
    }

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

    public void setRepost_cnt(String repost_cnt) {
        this.repost_cnt = repost_cnt;
    }

    public void setPostthumb(String postthumb) {
        this.postthumb = postthumb;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCommentQty(String commentQty) {
        this.commentQty = commentQty;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public String getRepost_cnt() {
        return repost_cnt;
    }

    public String getPostthumb() {
        return postthumb;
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

    /**
     * Returns false both for an explicit false and for a flag that was never set.
     */
    public boolean getDonateFlag() {
        return donateFlag;
    }

    public String getStatus() {
        return status;
    }

    public String getCommentQty() {
        return commentQty;
    }

    public String getSummary() {
        return summary;
    }

    public String getHasDetailsFlag() {
        return hasDetailsFlag;
    }
}
