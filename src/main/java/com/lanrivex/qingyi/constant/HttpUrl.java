/*
 * Holds endpoint strings for posts, comments, discovery feeds, Q&A, following, search suggestions,
 * user info, third-party login and binding, version checks and the upload callback. Values ending
 * in "=" expect the caller to append one value. The others are used as they stand or with a query
 * the caller builds. One constant reuses another's value, so two names can reach the same
 * endpoint.
 */
package com.lanrivex.qingyi.constant;

/**
 * 接口地址
 */
public class HttpUrl {

    //    首页帖子列表，后接 type；用户 / 景点的帖子列表，后接 type 与 user_id
    public static final String FIRST_PAGE_POST = "http://www.travelapp.example/post/getPostList?type=";
    /**
     * Same string as FIRST_PAGE_POST, so editing one edits both. The user and scenic lists differ
     * only in the parameters the caller appends after type=.
     */
    public static final String USER_POST_LIST = FIRST_PAGE_POST;
    //    景点的帖子列表
    public static final String SCENIC_POST_LIST = "http://www.travelapp.example/scenic/getScenicPostList";
    //    帖子详情，后接 pid
    public static final String POST_DETAIL = "http://www.travelnotes.example/post/app_detail?pid=";
    //    发帖（转发）、删帖（后接 pid）、收藏、点赞
    public static final String POST_ADD = "http://www.travel-notes.example/post/add";
    /**
     * Ends in "pid=" and takes the post id appended. POST_STORE and POST_PRAISE end without a
     * query, so their parameters must be supplied separately.
     */
    public static final String POST_DELETE = "http://www.travelnotes.example/post/delete?pid=";
    public static final String POST_STORE = "http://www.travelnotes.example/post/enshrine";
    public static final String POST_PRAISE = "http://www.travelnotes.example/post/praise";
    //    评论 / 转发并评论、修改评论
    public static final String RE_POST = "http://www.app-server.example/comment/add";
    public static final String COMMENT_MODIFY = "http://www.app-server.example/comment/update";
    //    发现页：编辑推荐、今日话题（后接 startidx 与 offset）、游记攻略、编辑精选（后接 startidx 与 num）、热门话题
    public static final String EDITOR_RECOMMEND = "http://www.feeds.example/recommend/getEditorRecommend?startidx=";
    public static final String TODAY_TOPIC = "http://www.feeds.example/recommend/getTodayTopic?startidx=";
    public static final String BESTNOTE_AND_ROADMAP = "http://www.app.example/recommend/getBestNoteAndRoadmap?startidx=";
    public static final String EDITOR_HOT = "http://www.feeds.example/recommend/getTopicEditorPost?startidx=";
    public static final String HOT_TOPIC = "http://www.travelsite.example/topic/getHotTopic";
    //    问答广场、问题广场
    public static final String QA_SQUARE = "http://api.travelapp.example/qa/getQaSquare";
    public static final String QUESTION_SQUARE = "http://api.travelapp.example/qa/getQuestionSquare";
    //    结伴动态
    public static final String COMPANY_TIMELINE = "http://www.travelapp.example/user/getCompanyTimeline";
    //    景点的游友、关注 / 取消关注用户
    public static final String FAMILIAR_SCENIC_USER = "http://www.travel.example/scenic/getFamiliarScenicUser";
    public static final String FOLLOW = "http://www.travelnotes.example/user/follow";
    //    输入联想，后接关键字
    public static final String EDIT_SUGGESTION = "http://www.travelapp.example/search/suggestion?keyword=";
    //    用户信息
    public static final String USERINFO_PATH = "http://www.travelnotes.example/user/getUserInfo";
    //    第三方登录、绑定、解绑
    public static final String OAUTH2_URL = "http://www.travel-site.example/oauth2/loginV2";
    public static final String OAUTH_BIND = "http://www.tripshare.example/oauth2/bind";
    public static final String UNBIND_QQ = "http://www.tripshare.example/qq/unbind";
    public static final String UNBIND_SINA = "http://www.tripshare.example/weibo/unbind";
    public static final String UNBIND_WECHAT = "http://www.tripshare.example/wechat/unbind";
    //    版本更新
    public static final String UPDATE_VERSION = "http://www.app-update.example/app/getLatestVersion";
    //    又拍云上传完成后的回调地址
    public static final String UP_YUN_GET = "http://www.travel-app.example/upyun/get";
}
