/*
 * Collects endpoint strings for recommendations, suggestions, discovery feeds, messages and user
 * info. Several are aliases of HttpUrl constants, so changing a HttpUrl value changes the matching
 * one here. Callers append parameters to the strings that end in "=" or "?".
 */
package com.lanrivex.qingyi.constant;

/**
 * 接口地址
 */
public class ApiUrls {

    //    推荐用户
    public static final String recommendUserUrl = "https://www.tripsocial.example/recommend/getRecommendUser";
    //    输入联想，后接关键字
    public static final String SUGGESTION_URL = HttpUrl.EDIT_SUGGESTION;
    //    发现页：编辑推荐、今日话题（后接 startidx 与 offset）、随便看看、编辑精选（后接 startidx 与 num）、热门话题
    public static final String EDITOR_RECOMMEND_URL = HttpUrl.EDITOR_RECOMMEND;
    public static final String TODAY_TOPIC_URL = HttpUrl.TODAY_TOPIC;
    public static final String LOOK_AROUND_URL = HttpUrl.BESTNOTE_AND_ROADMAP;
    public static final String EDITOR_HOT_URL = HttpUrl.EDITOR_HOT;
    public static final String HOT_TOPIC_URL = HttpUrl.HOT_TOPIC;
    //    结伴广场
    public static final String COMPANY_SQUARE = "http://www.travelapp.example/company/getCompanySquare";
    //    通知消息
    public static final String NOTIFY_MSG = "https://www.trips.example/user/getNotifyMsg";
    //    私信（msgsearch）：与某用户的会话信息（后接对方 uid）、会话内容（后接 letter_id 等参数）、发送、删除
    public static final String GET_LETTER_ID = "https://www.letterapp.example/inbox/getLetterInfo?uid=";
    public static final String LETTER_DETAIL = "https://www.letterapp.example/inbox/getLetterDetail?";
    public static final String SEND_LETTER = "https://www.letterapp.example/inbox/send";
    public static final String DELETE_MSG = "https://www.letterapp.example/inbox/delete";
    //    用户信息（后接 ?user_id=）
    public static final String USER_INFO = HttpUrl.USERINFO_PATH;

}
