/*
 * Holds int codes numbered in order from 101 to 128, each named for an action such as picking an
 * image, taking a photo, choosing a location or handling a comment.
 */
package com.lanrivex.qingyi.constant;

/**
 * Each value is a compile-time constant, so it is inlined into every class that uses it, and
 * changing a number needs those classes recompiled. Two equal values would also be rejected as
 * duplicate case labels in one switch.
 */
public class ActivityCode {
    public static final int CODE_INVITER = 101;
    public static final int CODE_AUTH_IMAGE_REQUEST = 102;
    public static final int CODE_MODIFY_COMMENT = 103;
    public static final int CODE_SEND_COMMENT = 104;
    public static final int CODE_REPLY_COMMENT = 105;
    public static final int CODE_TRANSCEND = 106;
    public static final int CODE_COMPANY_IMAGE_REQUEST = 107;
    public static final int CODE_LETTER_IMAGE_REQUEST = 108;
    public static final int CODE_LETTER_INSERT_SCENIC = 109;
    public static final int CODE_LETTER_INSERT_USER = 110;
    public static final int CODE_WRITE_LETTER = 111;
    public static final int CODE_LETTER_DETAIL = 112;
    public static final int CODE_LOG_SIGN = 113;
    public static final int CODE_LOG_FIND_PSW = 114;
    public static final int CODE_ADD_ATTENTION = 115;
    public static final int CODE_ADD_SCENIC = 116;
    public static final int CODE_CHOOSE_LOCATION = 117;
    public static final int CODE_SIGN_IMAGE_REQUEST = 118;
    public static final int CODE_SIGN_CAMERA_REQUEST = 119;
    public static final int CODE_SIGN_RESIZE_REQUEST = 120;
    public static final int CODE_SIGN_LOCATION_REQUEST = 121;

    /**
     * Numbering carries on without a break past the blank lines, so a new code would take 129 to
     * stay distinct from every existing one.
     */
    public static final int CODE_TOPIC_IMAGE_REQUEST = 122;
    public static final int CODE_TOPIC_CAMERA_REQUEST = 123;
    public static final int CODE_POST_IMAGE_REQUEST = 124;
    public static final int CODE_POST_CAMERA_REQUEST = 125;
    public static final int CODE_QUESTION_IMAGE_REQUEST = 126;

    public static final int CODE_CHOOSE_POST_COVER = 127;
    public static final int CODE_CHOOSE_PERSONAL_BG = 128;

}
