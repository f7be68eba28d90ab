/*
 * Settings for image uploads to an Upyun bucket, plus site host prefixes used to build in-app
 * links. The brace tokens in SAVE_PATH are placeholders filled per upload, not by this class.
 */
package com.lanrivex.qingyi.constant;

/**
 * 产品相关配置：又拍云上传、站内链接的域名
 */
public class ProductConfig {

    //    又拍云空间名与表单 API 密钥
    public static final String BUCKET = "qingyi";
    public static final String FORM_API_SECRET = "YOUR_UPYUN_FORM_API_SECRET";
    //    帖子图片的保存路径
    public static final String SAVE_PATH = "/forpost/{year}{mon}{day}/{filemd5}{.suffix}";

    //    站内链接的域名（用户、帖子、景点页面）
    public static final String HOST = "http://www.trailhub.example";
    public static final String HOST2 = "http://www.travelnotes.example";
    public static final String HOST3 = "http://www.travel-app.example";
}
