/*
 * Holds two separate sets of error codes as constants: int codes named ERROR_* and String codes
 * named RET_CODE_*, most of the form "ERR" plus a number. The two sets are not numbered in step,
 * so one cannot be derived from the other. A missing user is ERROR_USER_NOT_EXIST 25 but
 * RET_CODE_USER_NOT_EXIST "ERR7", while a bad parameter happens to be 2 and "ERR2". Within each
 * set every value is distinct.
 */
package com.lanrivex.qingyi.constant;

/**
 * All fields are public static final constants, so the compiler inlines their int and String
 * values into the code that reads them.
 */
public class Error_Code {

    public final static int ERROR_INVALID_PAREMETER = 2;            //参数错误
    public final static String RET_CODE_PARAM_INVALID = "ERR2";

    public final static int ERROR_INVALID_EMAIL = 3;                //邮箱错误

    public final static int ERROR_EMAIL_HAS_BEEN_USED = 4;          //邮箱已经被使用

    public final static int ERROR_PHONE_HAS_BEEN_USED = 5;          //手机已被使用
    /**
     * The comments mark the RET_CODE_ACTV_* codes, ERR4 to ERR6, as belonging to the email
     * activation page.
     */
    public final static String RET_CODE_ACTV_EXPIRED = "ERR4";//邮箱激活页

    public final static int ERROR_NO_PREVILEGES = 6;                //没有权限
    public final static String RET_CODE_ACTV_NOT_MATCHED = "ERR5";//邮箱激活页

    public final static int ERROR_CHECK_VERIFY_CODE_ERROR = 7;      //验证码错误

    public final static int ERROR_GET_SCURITY_STATUS_FAILED = 8;    //获取安全信息失败
    public final static String RET_CODE_ACTV_ACTIVED = "ERR6";//邮箱激活页

    public final static int ERROR_GET_OAUTH_STATUS_FAILED = 9;      //获取第三方登陆信息失败

    public final static String RET_CODE_USER_NOT_EXIST  = "ERR7"; //用户不存在

    public final static int ERROR_UPDATE_USER_INFO_ERROR = 16;      //更新用户信息错误

    public final static String RET_CODE_USER_LOCKED = "ERR8"; //用户被锁定

    public final static int ERROR_UPDATE_EMAIL_FAILED = 17;         //更新邮箱失败

    public final static int ERROR_UPDATE_PASSWORD_ERRPR = 18;       //更新密码错误

    public final static String RET_CODE_WRONG_PWD = "ERR9"; //密码错误

    public final static int ERROR_PHONE_UNSET = 33;                 //未设置手机

    public final static String RET_CODE_NO_PASSWD = "ERR30"; //未设置密码

    public final static int ERROR_NAME_HAS_BEEN_USED = 34;          //昵称已被使用
    /**
     * ERR19 here and ERR3 in RET_CODE_EMAIL_USED carry the same meaning, so a check for an
     * already-used email has two string codes to match.
     */
    public final static String RET_CODE_EMAIL_EXIST = "ERR19"; //邮箱已经被使用

    /**
     * Declarations are not sorted by value: this 19 sits after 34. The int codes run 1 to 9, 16 to
     * 25 and 32 to 34, skipping 10 to 15 and 26 to 31.
     */
    public final static int ERROR_UNLOGIN = 19;                     //未登陆错误
    public final static String RET_CODE_PRAISED = "ERR20";//已经点过赞

    public final static int ERROR_UNDEFINED = 1;        //未定义错误

    public final static String RET_CODE_UNPRAISED = "ERR21";//已经取消过赞
    public final static String RET_CODE_SYS_FAILED = "ERR1"; //系统错误

    public final static String RET_CODE_POST_NOT_EXIST = "ERR18";//文章不存在

    public final static String RET_CODE_NAME_USED = "ERR22";//ID被使用

    public final static String RET_CODE_EMAIL_USED = "ERR3";//邮箱被使用

    public final static String RET_CODE_NAME_INVALID = "ERR23";//ID非法

    public final static String RET_CODE_LETTER_NOT_EXIST = "ERR24";//私信不存在

    public final static String RET_CODE_OK = "";//成功

    public final static String RET_CODE_THIRD_ID_USED = "ERR25";//第三方ID绑定
    public final static String RET_CODE_UNLOGIN = "ERR17"; //未登录

    public final static String RET_CODE_VERIFY_CODE_INVALID = "ERR26";//验证码过期

    public final static String RET_CODE_REDIS_ERROR = "ERR27";//Redis错误
    public final static int ERROR_SEND_VERIFY_CODE_FAILED = 21;     //验证码发送失败

    public final static String RET_CODE_MYSQL_ERROR = "ERR28";//mysql错误

    public final static String RET_CODE_THIRD_ID_NOT_USED = "ERR29";//第三方ID未绑定

    public final static String RET_CODE_SEND_PHONE_MSG_FAILED = "ERR31";//验证码发送失败

    public final static int ERROR_SEND_VERIFY_CODE_TO_FAST = 22;    //验证码发送太快
    public final static String RET_CODE_PHONE_USED = "ERR32";//手机号已经被使用


    /**
     * An expired verification code has three codes: this int 23, and the strings ERR26
     * (RET_CODE_VERIFY_CODE_INVALID) and ERR34 (RET_CODE_VEFIFY_TIME_OUT).
     */
    public final static int ERROR_VERIFY_CODE_INVALID = 23;         //验证码过期
    public final static String RET_CODE_VEFIFY_TOO_MANY_TIMES = "ERR33";//验证次数过多

    public final static int ERROR_PHONE_REGISTER_FAILED = 24;       //手机注册失败
    public final static String RET_CODE_VEFIFY_TIME_OUT = "ERR34";//验证码过期

    public final static int ERROR_USER_NOT_EXIST = 25;              //用户不存在


    public final static int ERROR_OAUTH_LOGIN_FAILED = 20;          //第三方登陆失败

    public final static String RET_CODE_SEND_CODE_TOO_FAST = "ERR35";//验证码发送太快


    public final static int ERROR_USER_WRONG_PASSWORD = 32;         //用户名密码错误


}
