/*
 * Collects fixed settings: storage paths under one root directory, login type markers, markup
 * pieces for face images in comment content, image size limits and pull-to-refresh timings.
 */
package com.lanrivex.qingyi.constant;

import android.os.Environment;

import java.io.File;

/**
 * 存一些基本的不变的设置
 */
public class AppConfig {


    //    app的根目录
    public static final String ROOT_CACHE = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "qingyi";
    //    crash的存放目录
    public static final String CRASH_PATH = ROOT_CACHE + "/crash/";
    //    apk下载的存放目录
    public static final String APK_CACHE_OLD = ROOT_CACHE + "/qingYiApk";
    /**
     * ROOT_CACHE is computed once when the class loads. With external storage at
     * /storage/emulated/0 it becomes /storage/emulated/0/qingyi, and this constant becomes
     * /storage/emulated/0/qingyi/qingYiApk/qingyi.apk, a file inside the APK_CACHE_OLD directory.
     */
    public static final String APK_CACHE = ROOT_CACHE + "/qingYiApk/qingyi.apk";
    //    拍照的照片存储目录
    public static final String CAMERA_IMAGE = ROOT_CACHE + "/takePic";
    /**
     * CRASH_PATH ends with a slash, but APK_CACHE_OLD, CAMERA_IMAGE and this path do not, so
     * joining a file name onto them needs a separator.
     */
    public static final String SAVE_IMAGE_PATH = ROOT_CACHE + "/images";

    //    校验用的暗号
    public static final String CALCULATE_PASSWORD = "_adhoc";
    //    以下是登陆标识
    public static final String SINA = "1";
    /**
     * These markers are digit strings, so a match must compare exact text with equals, not an int.
     */
    public static final String TENCENT = "2";
    public static final String WE_CHAT = "3";
    //    这些是普通第三方登陆用的标记
    public static final String CALCULATE_SINA = "sina";
    public static final String CALCULATE_TENCENT = "tencent";
    public static final String CALCULATE_WE_CHAT = "weChat";
    //    logo
    public static final String LOGO = "http://images.example/foruser/20151114/ef56d07675b5ad36.png";

    //  评论内容中表情图片的标记
    public static final String FACE_FLAG = "<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi";
    /**
     * FACE_FLAG2 is FACE_FLAG without its leading img src prefix, so it still finds the path when
     * the tag is written differently.
     */
    public static final String FACE_FLAG2 = "/static/lib/ueditor/dialogs/emotion/images/qingyi";

    public static final String IMAGE_CACHE = "cache";

    public static final String IMAGE_FILE_NAME = "header.jpg";
    public static final String IMAGE_FILE_NAME_ORIGIN = "headerOrigin.jpg";
    /*又拍云图片大小上限*/
    public static final int IMAGE_MAX_SIZE_UPYUN = 3 * 1024;
    /*又拍云图片尺寸上限*/
    public static final int IMAGE_MAX_SIZE_UPYUN_PPI = 2000;
    public static final int MAX_NUM_SPINNER = 20;
    public static final int NUM_PRAISE_HOT = 5;
    //   这个是下拉刷新时，弹回的时间间隔
    public static final int TIME_CLOSE_PTR_HEADER = 500;
    //   这个是到直接到消失点的时间间隔
    public static final int TIME_TO_PTR_POSITION = 500;
    //    这个是时间间隔
    public static final int TIME_REQUEST_LEAST = 0;

    //内容里的表情图片标签
    public static final String IMG_STR = "<img alt=\"\" src=\"";
    /**
     * IMG_STR, then a url, then IMG_END builds one whole tag: for a.png it gives <img alt=""
     * src="a.png" title=""/>.
     */
    public static final String IMG_END = "\" title=\"\"/>";
}
