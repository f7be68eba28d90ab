/*
 * Carries one user profile as a flat, serializable set of fields: identity and image strings,
 * counters kept as text, location, gender, a description, a boolean fan flag and two int flags.
 * Callers create it with the implicit no-argument constructor, fill it through the setters and
 * read it back through the getters. No method checks, converts or copies a value. Unset strings
 * read as null, the ints as 0 and the boolean as false.
 */
package com.lanrivex.qingyi.bean.recommenduser;

import java.io.Serializable;

/**
 * Implements Serializable with no serialVersionUID field, so Java computes one from the class
 * shape. Adding, removing or retyping a field changes it, and instances serialized before such a
 * change then fail to read back.
 */
public class DataEntity implements Serializable {

    private String uid;
    private String name;
    private String raw_img;
    private String usercover;
    private String userthumb;
    private String usermini;
    /**
     * The counters from here through unread_atme_num are Strings stored as given, so numeric use
     * needs parsing, e.g. Integer.parseInt("3") returns 3 while a null value throws
     * NumberFormatException.
     */
    private String fans_num;
    private String follow_num;
    private String all_post_num;
    private String travellog_num;
    private String roadmap_num;
    private String discussion_num;
    private String comment_num;
    private String unread_comment_num;
    private String unread_fans_num;
    private String unread_atme_num;
    private String province;
    private String city;
    private String gender;
    private String description;
    /**
     * Read back through getIf_fans, not an is-style accessor; it is false when never set.
     */
    private boolean if_fans;

    /**
     * is_cert and is_kol are ints, not booleans, so the setters keep any int they receive
     * unchanged, and an unset value reads 0.
     */
    private int is_cert;

    public int getIs_kol() {
        return is_kol;
    }

    public void setIs_kol(int is_kol) {
        this.is_kol = is_kol;
    }

    /**
     * Declared after its own getter and setter; Java allows field declarations anywhere in the
     * class body, so the accessors above still compile against it.
     */
    private int is_kol;
    public int getIs_cert() {
        return is_cert;
    }

    public void setIs_cert(int is_cert) {
        this.is_cert = is_cert;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRaw_img(String raw_img) {
        this.raw_img = raw_img;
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

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public void setAll_post_num(String all_post_num) {
        this.all_post_num = all_post_num;
    }

    public void setTravellog_num(String travellog_num) {
        this.travellog_num = travellog_num;
    }

    public void setRoadmap_num(String roadmap_num) {
        this.roadmap_num = roadmap_num;
    }

    public void setDiscussion_num(String discussion_num) {
        this.discussion_num = discussion_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setUnread_comment_num(String unread_comment_num) {
        this.unread_comment_num = unread_comment_num;
    }

    public void setUnread_fans_num(String unread_fans_num) {
        this.unread_fans_num = unread_fans_num;
    }

    public void setUnread_atme_num(String unread_atme_num) {
        this.unread_atme_num = unread_atme_num;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIf_fans(boolean if_fans) {
        this.if_fans = if_fans;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getRaw_img() {
        return raw_img;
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

    public String getFans_num() {
        return fans_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getAll_post_num() {
        return all_post_num;
    }

    public String getTravellog_num() {
        return travellog_num;
    }

    public String getRoadmap_num() {
        return roadmap_num;
    }

    public String getDiscussion_num() {
        return discussion_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getUnread_comment_num() {
        return unread_comment_num;
    }

    public String getUnread_fans_num() {
        return unread_fans_num;
    }

    public String getUnread_atme_num() {
        return unread_atme_num;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIf_fans() {
        return if_fans;
    }
}
