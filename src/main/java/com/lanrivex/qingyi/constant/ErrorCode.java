/*
 * Defines two separate error code sets: strings made of ERR and a number, and plain ints with
 * their own numbering. A value from one set is not matched against the other by anything shown.
 */
package com.lanrivex.qingyi.constant;

/**
 * 自定义的错误提示
 */
public class ErrorCode {

    public static final String RET_CODE_OK = "";

    /**
     * One string code can be a prefix of another, as ERR2 is of ERR20, so matching must use equals
     * on the full string rather than startsWith. == would also fail for a string built at runtime.
     */
    public static final String RET_CODE_SYS_FAILED = "ERR1";
    public static final String RET_CODE_PARAM_INVALID = "ERR2";

    public static final String RET_CODE_EMAIL_USED = "ERR3";

    public static final String RET_CODE_ACTV_EXPIRED = "ERR4";
    public static final String RET_CODE_ACTV_NOT_MATCHED = "ERR5";
    public static final String RET_CODE_ACTV_ACTIVED = "ERR6";

    public static final String RET_CODE_USER_NOT_EXIST = "ERR7";
    public static final String RET_CODE_USER_LOCKED = "ERR8";
    public static final String RET_CODE_WRONG_PWD = "ERR9";

    /**
     * String codes are not kept in numeric order (ERR17, ERR30, ERR16), so checking a new code for
     * clashes means searching every constant, not just its neighbours.
     */
    public static final String RET_CODE_UNLOGIN = "ERR17";
    public static final String RET_CODE_NO_PASSWD = "ERR30";
    public static final String RET_CODE_RESET_CODE_INVALID = "ERR16";

    public static final String RET_CODE_POST_NOT_EXIST = "ERR18";
    public static final String RET_CODE_EMAIL_EXIST = "ERR19";

    public static final String RET_CODE_PRAISED = "ERR20";
    public static final String RET_CODE_UNPRAISED = "ERR21";

    public static final String RET_CODE_NAME_USED = "ERR22";
    public static final String RET_CODE_NAME_INVALID = "ERR23";
    public static final String RET_CODE_MYSQL_ERROR = "ERR28";
    public static final String RET_CODE_REDIS_ERROR = "ERR27";

    public static final String RET_CODE_LETTER_NOT_EXIST = "ERR24";

    public static final String RET_CODE_THIRD_ID_USED = "ERR25";
    public static final String RET_CODE_VERIFY_CODE_INVALID = "ERR26";

    public static final String RET_CODE_THIRD_ID_NOT_USED = "ERR29";

    /**
     * ERR80 has the same number as the int ERROR_NO_PSW below, but the two sets are otherwise
     * numbered on their own. ERR3 and int 3 carry different names, so a shared number does not
     * mean a shared case.
     */
    public static final String RET_CODE_NO_PSW = "ERR80";
    public static final String RET_CODE_SEND_PHONE_MSG_FAILED = "ERR31";
    public static final String RET_CODE_VEFIFY_TOO_MANY_TIMES = "ERR33";
    public static final String RET_CODE_VEFIFY_TIME_OUT = "ERR34";
    public static final String RET_CODE_PHONE_USED = "ERR32";
    public static final String RET_CODE_SEND_CODE_TOO_FAST = "ERR35";


    //以下为数字类的错误码
    public static final int ERROR_UNDEFINED = 1;
    /**
     * Int codes jump from 9 to 16 and from 25 to 32, so they are not a dense range and cannot
     * index an array without leaving gaps.
     */
    public static final int ERROR_INVALID_PAREMETER = 2;
    public static final int ERROR_INVALID_EMAIL = 3;
    public static final int ERROR_EMAIL_HAS_BEEN_USED = 4;
    public static final int ERROR_PHONE_HAS_BEEN_USED = 5;
    public static final int ERROR_NO_PREVILEGES = 6;
    public static final int ERROR_CHECK_VERIFY_CODE_ERROR = 7;
    public static final int ERROR_GET_SCURITY_STATUS_FAILED =8;
    public static final int ERROR_GET_OAUTH_STATUS_FAILED =9;
    public static final int ERROR_UPDATE_USER_INFO_ERROR = 16;
    public static final int ERROR_UPDATE_EMAIL_FAILED = 17;
    public static final int ERROR_UPDATE_PASSWORD_ERRPR = 18;
    public static final int ERROR_UNLOGIN = 19;
    public static final int ERROR_OAUTH_LOGIN_FAILED = 20;
    public static final int ERROR_SEND_VERIFY_CODE_FAILED = 21;
    public static final int ERROR_SEND_VERIFY_CODE_TO_FAST = 22;
    public static final int ERROR_VERIFY_CODE_INVALID = 23;
    public static final int ERROR_PHONE_REGISTER_FAILED = 24;
    public static final int ERROR_USER_NOT_EXIST = 25;
    public static final int ERROR_USER_WRONG_PASSWORD = 32;

    /**
     * 33 and 34 continue after the jump to 32, and 80 stands well apart, so a new int code must be
     * checked against every existing value.
     */
    public static final int ERROR_PHONE_UNSET = 33;
    public static final int ERROR_NAME_HAS_BEEN_USED= 34;
    //没有设置密码
    public static final int ERROR_NO_PSW = 80;

}
