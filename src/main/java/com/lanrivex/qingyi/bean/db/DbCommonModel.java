/*
 * Maps the commonCache table through xUtils annotations: each row is keyed by a String id and
 * holds fifteen further String columns, each storing one block of cached data as text. Every
 * non-key column has a public constant whose value equals its column name, so a column can be
 * named without spelling the string; the field, its @Column name and its constant must be changed
 * together. The accessors only read and write fields, and nothing here writes to the database.
 */
package com.lanrivex.qingyi.bean.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 存储通用的数据
 */
@Table(name = "commonCache")
public class DbCommonModel {

    /**
     * isId = true makes this the table's primary key; it is the only column declared here with no
     * name constant.
     */
    @Column(name = "id", isId = true)
    private String id;

    /**
     * Column names equal field names throughout this class, and each matches one constant below,
     * for example currentThemeScenic and CTS.
     */
    @Column(name = "currentThemeScenic")
    private String currentThemeScenic;

    @Column(name = "nearbyScenic")
    private String nearbyScenic;

    @Column(name = "nearbyContent")
    private String nearbyContent;

    @Column(name = "scenicSquare")
    private String scenicSquare;

    @Column(name = "topicSquare")
    private String topicSquare;

    @Column(name = "companySquarePage")
    private String companySquarePage;

    @Column(name = "findPageRecommendHot")
    private String findPageRecommendHot;

    @Column(name = "findPageQuestionWait")
    private String findPageQuestionWait;

    @Column(name = "findPageQaSift")
    private String findPageQaSift;

    @Column(name = "findPageAround")
    private String findPageAround;

    @Column(name = "findPageTopic")
    private String findPageTopic;

    @Column(name = "findPageTodayTopic")
    private String findPageTodayTopic;

    @Column(name = "findPageEditorRecommend")
    private String findPageEditorRecommend;

    /**
     * Paired with FPF; like the other findPage* columns it is stored and cleared independently of
     * its neighbours.
     */
    @Column(name = "findPageFeeds")
    private String findPageFeeds;

    /**
     * companySquareFeeds and companySquarePage are separate columns, so writing one leaves the
     * other unchanged.
     */
    @Column(name = "companySquareFeeds")
    private String companySquareFeeds;

    /**
     * 拿到本地热门地点
     */
    public static final String CTS = "currentThemeScenic";

    /**
     * 拿到附近的地点标签
     */
    public static final String NS = "nearbyScenic";

    /**
     * 拿到附近的地点文章
     */
    public static final String NC = "nearbyContent";

    /**
     * 得到景点广场
     */
    public static final String SS = "scenicSquare";

    /**
     * 得到话题广场
     */
    public static final String TS = "topicSquare";
    /**
     * 拿到公司首页内容
     */
    public static final String CSP = "companySquarePage";
    /**
     * 发现轻旅Fragment热门推荐下内容
     */
    public static final String FPRH = "findPageRecommendHot";
    /**
     * 发现轻旅Fragment等你来答下内容
     */
    public static final String FPQW = "findPageQuestionWait";
    /**
     * 发现轻旅Fragment问答精选下内容
     */
    public static final String FPQS = "findPageQaSift";
    /**
     * 发现轻旅Fragment周边下内容
     */
    public static final String FPA = "findPageAround";
    /**
     * 发现轻旅Fragment主题下内容
     */
    public static final String FPT = "findPageTopic";
    /**
     * 发现轻旅Fragment今日话题下内容
     */
    public static final String FPTT = "findPageTodayTopic";
    /**
     * 发现轻旅Fragment编辑推荐下内容
     */
    public static final String FPER = "findPageEditorRecommend";

    /**
     * 发现轻旅首页其余内容
     */
    public static final String FPF = "findPageFeeds";
    /**
     * 公司列表
     */
    public static final String CSF = "companySquareFeeds";

    /**
     * Returns null on a fresh instance until setId is called.
     */
    public String getId() {
        return id;
    }

    /**
     * The id selects the row, so two instances with the same id describe the same stored row.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Every getter returns null for a column never set, so callers need a null check before using
     * the text.
     */
    public String getCurrentThemeScenic() {
        return currentThemeScenic;
    }

    public void setCurrentThemeScenic(String currentThemeScenic) {
        this.currentThemeScenic = currentThemeScenic;
    }

    public String getNearbyScenic() {
        return nearbyScenic;
    }

    public void setNearbyScenic(String nearbyScenic) {
        this.nearbyScenic = nearbyScenic;
    }

    public String getNearbyContent() {
        return nearbyContent;
    }

    public void setNearbyContent(String nearbyContent) {
        this.nearbyContent = nearbyContent;
    }

    public String getScenicSquare() {
        return scenicSquare;
    }

    public void setScenicSquare(String scenicSquare) {
        this.scenicSquare = scenicSquare;
    }

    public String getTopicSquare() {
        return topicSquare;
    }

    public void setTopicSquare(String topicSquare) {
        this.topicSquare = topicSquare;
    }

    public String getCompanySquarePage() {
        return companySquarePage;
    }

    public void setCompanySquarePage(String companySquarePage) {
        this.companySquarePage = companySquarePage;
    }

    public String getFindPageRecommendHot() {
        return findPageRecommendHot;
    }

    public void setFindPageRecommendHot(String findPageRecommendHot) {
        this.findPageRecommendHot = findPageRecommendHot;
    }

    public String getFindPageQuestionWait() {
        return findPageQuestionWait;
    }

    public void setFindPageQuestionWait(String findPageQuestionWait) {
        this.findPageQuestionWait = findPageQuestionWait;
    }

    public String getFindPageQaSift() {
        return findPageQaSift;
    }

    public void setFindPageQaSift(String findPageQaSift) {
        this.findPageQaSift = findPageQaSift;
    }

    public String getFindPageAround() {
        return findPageAround;
    }

    public void setFindPageAround(String findPageAround) {
        this.findPageAround = findPageAround;
    }

    public String getFindPageTopic() {
        return findPageTopic;
    }

    public void setFindPageTopic(String findPageTopic) {
        this.findPageTopic = findPageTopic;
    }

    public String getFindPageTodayTopic() {
        return findPageTodayTopic;
    }

    public void setFindPageTodayTopic(String findPageTodayTopic) {
        this.findPageTodayTopic = findPageTodayTopic;
    }

    public String getFindPageEditorRecommend() {
        return findPageEditorRecommend;
    }

    public void setFindPageEditorRecommend(String findPageEditorRecommend) {
        this.findPageEditorRecommend = findPageEditorRecommend;
    }

    public String getFindPageFeeds() {
        return findPageFeeds;
    }

    public void setFindPageFeeds(String findPageFeeds) {
        this.findPageFeeds = findPageFeeds;
    }

    public String getCompanySquareFeeds() {
        return companySquareFeeds;
    }

    /**
     * Setters only assign the field; persisting the change takes a separate database call.
     */
    public void setCompanySquareFeeds(String companySquareFeeds) {
        this.companySquareFeeds = companySquareFeeds;
    }

}
