package com.lanrivex.qingyi.constant;

/**
 * 站点地址：正文里的用户/景点链接（HOST_URL + "/user/" + id）由 LinkTouchListener 按站点地址识别
 */
public class ServerConfig {
    public static final String HOST_URL = "http://www.trip.example";
}
