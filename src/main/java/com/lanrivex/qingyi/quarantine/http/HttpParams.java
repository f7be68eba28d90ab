/*
 * Builds the form parameter lists for the app's HTTP requests. Each builder returns a list created
 * for that call, filled with KeyValue pairs under fixed wire keys in a set order, so callers may
 * append to it. Optional fields are left out rather than sent empty: a string is dropped when
 * TextUtils.isEmpty is true for it, and an int hostType is dropped when it is 0. A few builders
 * add constants or read app-wide state from BaseApp and AppUtil. The signed builders call
 * SignUtils only after the entries their signature covers are already in the list.
 */
package com.lanrivex.qingyi.quarantine.http;

import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.utils.other.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数组装类
 */
public class HttpParams {

    //登录接口
    public static List<KeyValue> buildLoginParams(String email, String password) {
        // Returns three entries. keepday is always the constant "180" whatever the caller passes,
        // and email and password go in unchanged.
        List<KeyValue> params = new ArrayList<>();

        params.add(new KeyValue("email", email));

        params.add(new KeyValue("password", password));

        params.add(new KeyValue("keepday", "180"));
        return params;
    }

    /**
     * Sends type, pid and pid_type in that order. Values pass through as given, so a null argument
     * is not dropped here.
     */
    public static List<KeyValue> buildTypePidTypeParams(String type, String pid, String pid_type) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("pid", pid));
        params.add(new KeyValue("pid_type", pid_type));
        return params;
    }

    /**
     * Same as buildTypePidTypeParams without the pid_type entry.
     */
    public static List<KeyValue> buildTypePidParams(String type, String pid) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("pid", pid));
        return params;
    }

    /**
     * The answer id goes out under the key answer_id.
     */
    public static List<KeyValue> buildTypeAnswerParams(String type, String answerId) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("answer_id", answerId));
        return params;
    }

    /**
     * Two entries: type, then cid.
     */
    public static List<KeyValue> buildTypeCidParams(String type, String cid) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("cid", cid));
        return params;
    }

    //修改密码接口
    public static List<KeyValue> buildChangePasswordParams(String oldPwd, String newPwd, String newPwd2) {
        // Both new-password fields are sent as given; this method does not compare newPwd with
        // newPwd2.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("oldpwd", oldPwd));
        params.add(new KeyValue("newpwd", newPwd));
        params.add(new KeyValue("newpwd2", newPwd2));
        return params;
    }

    //关注
    public static List<KeyValue> buildFollowParams(String type, String uid) {
        // The uid argument is sent under followId.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("followId", uid));
        return params;
    }

    //评论帖子
    public static List<KeyValue> buildPostCommentParams(String content, String pid, String asPost, String rootPid, String summary, int hostType) {
        // The four base keys are always present, and summary and host_type are appended only under
        // their own conditions, so the list has four to six entries.
        List<KeyValue> params = new ArrayList<>();

        params.add(new KeyValue("content", content));
        params.add(new KeyValue("pid", pid));
        params.add(new KeyValue("as_post", asPost));
        params.add(new KeyValue("root_pid", rootPid));
        // TextUtils.equals is null-safe and case-sensitive. An asPost of "true" adds summary,
        // while "TRUE", "false" or null leave it out.
        if (TextUtils.equals(asPost, "true")) {
            params.add(new KeyValue("summary", summary));
        }
        // A hostType of 0 means no host_type key at all. Any other int, including a negative one,
        // is sent as its decimal string, so 2 becomes "2".
        if (hostType != 0) {
            params.add(new KeyValue("host_type", String.valueOf(hostType)));
        }

        return params;
    }

    /**
     * All four keys are always sent, even when a value is null or empty, unlike in
     * buildPostPublishParams.
     */
    public static List<KeyValue> buildPostParams(String content, String ref_pid, String tags, String summary) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("ref_pid", ref_pid));
        params.add(new KeyValue("tags", tags));
        params.add(new KeyValue("summary", summary));

        return params;
    }

    //回复
    public static List<KeyValue> buildReplyParams(String content, String parent_comment_id, String as_post, String pid, String root_pid, int hostType) {
        // Like buildPostCommentParams without the summary branch; the root id goes out under the
        // key root_pId.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("parent_comment_id", parent_comment_id));
        params.add(new KeyValue("as_post", as_post));
        params.add(new KeyValue("pid", pid));
        params.add(new KeyValue("root_pId", root_pid));
        // Same hostType rule as in buildPostCommentParams: 0 omits the key.
        if (hostType != 0)
            params.add(new KeyValue("host_type", String.valueOf(hostType)));

        return params;
    }

    /**
     * Identical to buildReplyParams, with a cid entry inserted before the optional host_type.
     */
    public static List<KeyValue> buildReplyWithCidParams(String content, String parent_comment_id, String as_post, String pid, String root_pid, String cid, int hostType) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("parent_comment_id", parent_comment_id));
        params.add(new KeyValue("as_post", as_post));
        params.add(new KeyValue("pid", pid));
        params.add(new KeyValue("root_pId", root_pid));
        params.add(new KeyValue("cid", cid));
        if (hostType != 0)
            params.add(new KeyValue("host_type", String.valueOf(hostType)));

        return params;
    }

    //备注接口参数
    public static List<KeyValue> buildRemarkParams(String toUid, String markName) {
        // Two entries: the target user under to_uid and the chosen name under mark_name.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("to_uid", toUid));
        params.add(new KeyValue("mark_name", markName));
        return params;
    }

    //发信
    public static List<KeyValue> buildMessageParams(String toUid, String letterId, String msgType) {
        // Three entries, always in the order to_user_id, content, msg_type.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("to_user_id", toUid));
        params.add(new KeyValue("content", letterId));
        params.add(new KeyValue("msg_type", msgType));
        return params;
    }

    //标记已读
    public static List<KeyValue> buildLetterReadParams(String type, String letterId, String msgId) {
        // Three entries; none is optional, so null ids are still passed through.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("letter_id", letterId));
        params.add(new KeyValue("msg_id", msgId));
        return params;
    }

    /**
     * Single pid entry.
     */
    public static List<KeyValue> buildPidParams(String pid) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("pid", pid));
        return params;
    }

    /**
     * cid is always sent; host_type only when hostType is not 0.
     */
    public static List<KeyValue> buildCidHostParams(String cid, int hostType) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("cid", cid));
        if (hostType != 0)
            params.add(new KeyValue("host_type", String.valueOf(hostType)));
        return params;
    }


    //用户信息
    public static List<KeyValue> buildProfileParams(String nickname, String provinceid, String cityid, String userDetail, String sex, String imagePath) {
        // Five keys are always sent, with userDetail going out as signature. photo is the only
        // optional one.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("nickname", nickname));
        params.add(new KeyValue("provinceid", provinceid));
        params.add(new KeyValue("cityid", cityid));
        params.add(new KeyValue("signature", userDetail));
        params.add(new KeyValue("sex", sex));
        //头像为空时不提交
        if (!TextUtils.isEmpty(imagePath))
            params.add(new KeyValue("photo", imagePath));
        return params;
    }

    //发表帖子
    public static List<KeyValue> buildPostPublishParams(String content, String tags, String title, String summary, String payFlag, String postCover, String postThum) {
        // postcover and postthumb are optional independently of each other. Either, both or
        // neither may appear, depending on which strings are non-empty.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("tags", tags));
        params.add(new KeyValue("title", title));
        params.add(new KeyValue("summary", summary));
        params.add(new KeyValue("pay_flag", payFlag));
        if (!TextUtils.isEmpty(postCover))
            params.add(new KeyValue("postcover", postCover));
        if (!TextUtils.isEmpty(postThum))
            params.add(new KeyValue("postthumb", postThum));
        return params;
    }

    //保存草稿
    public static List<KeyValue> buildDraftParams(String content, String title, String summary, String pid) {
        // All four draft fields are always sent, including pid even when it is null or empty.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("title", title));
        params.add(new KeyValue("summary", summary));
        params.add(new KeyValue("pid", pid));
        return params;
    }

    //已发表的帖子，再次编辑保存
    public static List<KeyValue> buildPostUpdateParams(String content, String title, String summary, String pid, String postCover, String postThum) {
        // Unlike buildPostPublishParams, postcover and postthumb are always included here, even
        // when null or empty.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("title", title));
        params.add(new KeyValue("summary", summary));
        params.add(new KeyValue("pid", pid));
        params.add(new KeyValue("postcover", postCover));
        params.add(new KeyValue("postthumb", postThum));
        return params;
    }


    //phone,_ts,_sign
    public static List<KeyValue> buildPhoneSignedParams(String phone) {
        // Order matters here. _ts must be added before the signing call, because the signature is
        // computed from the phone, id and _ts entries the list holds at that moment.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("phone", phone));
        // The timestamp is a seconds-level string taken when the list is built.
        params.add(new KeyValue("_ts", SignUtils.currentTimestamp()));
        // Worked example: with phone P and _ts T, the sorted keys are "_ts" then "phone" ('_'
        // sorts before lowercase letters), so the hashed text is salt + "_tsT" + "phoneP" + salt.
        params.add(new KeyValue("_sign", SignUtils.signPhoneIdParams(params)));
        return params;
    }

    //id,_ts,_sign
    public static List<KeyValue> buildIdSignedParams(String id) {
        // Same scheme as buildPhoneSignedParams with id in place of phone. "_ts" also sorts before
        // "id", giving salt + "_tsT" + "idI" + salt.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("id", id));
        params.add(new KeyValue("_ts", SignUtils.currentTimestamp()));
        params.add(new KeyValue("_sign", SignUtils.signPhoneIdParams(params)));
        return params;
    }

    //id,password,code
    public static List<KeyValue> buildRegisterParams(String id, String code, String password) {
        // personalRecUser is always the constant "1"; the other three values pass through
        // unchanged.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("id", id));
        params.add(new KeyValue("code", code));
        params.add(new KeyValue("password", password));
        params.add(new KeyValue("personalRecUser", "1"));
        return params;
    }

    //crop
    public static List<KeyValue> buildCropParams(String x, String y, String w, String h, String name) {
        // The crop box values are passed through as strings, and the file name goes under image.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("x", x));
        params.add(new KeyValue("y", y));
        params.add(new KeyValue("w", w));
        params.add(new KeyValue("h", h));
        params.add(new KeyValue("image", name));
        return params;
    }

    //第三方登录
    public static List<KeyValue> buildThirdPartyLoginParams(String user_id, String user_name, String iconUrl, String third_party_id, String expires_in, String refreshToken, String flagCode, boolean isContainRefreshFlag) {
        // Eight entries are added before signing, but signParamsWithFlag reads only uid and
        // access_token, plus refresh_token when isContainRefreshFlag is true. name, icon_url,
        // type, os and flag are sent but not signed.
        List<KeyValue> params = new ArrayList<>();

        params.add(new KeyValue("uid", user_id));
        params.add(new KeyValue("name", user_name));
        params.add(new KeyValue("icon_url", iconUrl));
        params.add(new KeyValue("type", third_party_id));
        params.add(new KeyValue("access_token", expires_in));
        params.add(new KeyValue("refresh_token", refreshToken));
        // os is always "android".
        params.add(new KeyValue("os", "android"));
        params.add(new KeyValue("flag", flagCode));
        // Worked example with the flag set: the sorted keys are access_token, refresh_token and
        // uid, giving salt + "access_token"A + "refresh_token"R + "uid"U + salt. personalRecUser
        // is added after this call, so the signature never covers it.
        params.add(new KeyValue("_sign", SignUtils.signParamsWithFlag(params, isContainRefreshFlag)));
        params.add(new KeyValue("personalRecUser", "1"));
        return params;
    }

    //password,code,phone
    public static List<KeyValue> buildPhoneCodePasswordParams(String phone, String code, String password) {
        // Three entries, always in the order phone, code, password.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("phone", phone));
        params.add(new KeyValue("code", code));
        params.add(new KeyValue("password", password));
        return params;
    }

    //封装验证码
    public static List<KeyValue> buildCodeParams(String idOrPhoneOrEmail) {
        // The single argument is sent under code, whatever kind of identifier it holds.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("code", idOrPhoneOrEmail));
        return params;
    }

    /**
     * Single email entry.
     */
    public static List<KeyValue> buildEmailParams(String email) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("email", email));
        return params;
    }

    /**
     * Single phone entry.
     */
    public static List<KeyValue> buildPhoneParams(String phone) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("phone", phone));
        return params;
    }

    /**
     * email then code, both always sent.
     */
    public static List<KeyValue> buildEmailCodeParams(String email, String code) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("email", email));
        params.add(new KeyValue("code", code));
        return params;
    }

    /**
     * phone then code, both always sent.
     */
    public static List<KeyValue> buildPhoneCodeParams(String phone, String code) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("phone", phone));
        params.add(new KeyValue("code", code));
        return params;
    }

    //contacts
    public static List<KeyValue> buildContactsParams(String contacts) {
        // contacts is sent as one string; any list encoding has to happen before this call.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("contacts", contacts));
        return params;
    }

    /**
     * Single option entry.
     */
    public static List<KeyValue> buildOptionParams(String option) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("option", option));
        return params;
    }

    /**
     * Six entries. The last two come from app-wide state rather than from arguments.
     */
    public static List<KeyValue> buildDeviceParams(String os, String deviceModel, String deviceId, String uniqueId) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("os_info", os));
        params.add(new KeyValue("device_model", deviceModel));
        params.add(new KeyValue("device_id", deviceId));
        params.add(new KeyValue("push_id", uniqueId));
        // push_type is "3" when BaseApp.xiaoMiSystem is true and "2" otherwise.
        params.add(new KeyValue("push_type", BaseApp.xiaoMiSystem ? "3" : "2")); //3: 小米推送
        // The version code is read through AppUtil with BaseApp.mContext at build time and sent as
        // a decimal string.
        params.add(new KeyValue("app_version", String.valueOf(AppUtil.getVersionCode(BaseApp.mContext))));
        return params;
    }

    /**
     * Single password entry.
     */
    public static List<KeyValue> buildPasswordParams(String password) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("password", password));
        return params;
    }

    /**
     * cid and pid are always sent; host_type follows the same 0-means-omit rule.
     */
    public static List<KeyValue> buildCidPidParams(String cid, String pid, int hostType) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("cid", cid));
        params.add(new KeyValue("pid", pid));
        if (hostType != 0)
            params.add(new KeyValue("host_type", String.valueOf(hostType)));
        return params;
    }

    /**
     * Single uid entry.
     */
    public static List<KeyValue> buildUidParams(String uid) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", uid));
        return params;
    }

    /**
     * topic_id is always sent, while img_cover and description each appear only when non-empty. A
     * call with both empty sends just the topic id.
     */
    public static List<KeyValue> buildTopicCoverParams(String topicId, String imgUrl, String desText) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("topic_id", topicId));
        if (!TextUtils.isEmpty(imgUrl))
            params.add(new KeyValue("img_cover", imgUrl));
        if (!TextUtils.isEmpty(desText))
            params.add(new KeyValue("description", desText));

        return params;
    }

    //话题类
    public static List<KeyValue> buildTopicPostParams(String topicId, String pid) {
        // The pid argument goes under post_id here, not under pid as in most other builders.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("topic_id", topicId));
        params.add(new KeyValue("post_id", pid));
        return params;
    }

    /**
     * The content argument goes under reason.
     */
    public static List<KeyValue> buildTopicReportParams(String topicId, String content) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("topic_id", topicId));
        params.add(new KeyValue("reason", content));

        return params;
    }


    //创建结伴游
    public static List<KeyValue> buildTravelPlanParams(String title, String scenics, String start_date, String end_date, String onboard, String detail, String contact, String cover_img, String attach_imgs, String people_num) {
        // All ten fields are always sent. Dates, image lists and the people count are strings
        // formatted by the caller; nothing is parsed here.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("title", title));
        params.add(new KeyValue("scenics", scenics));
        params.add(new KeyValue("start_date", start_date));
        params.add(new KeyValue("end_date", end_date));
        params.add(new KeyValue("onboard", onboard));
        params.add(new KeyValue("detail", detail));
        params.add(new KeyValue("contact", contact));
        params.add(new KeyValue("cover_img", cover_img));
        params.add(new KeyValue("attach_imgs", attach_imgs));
        params.add(new KeyValue("people_num", people_num));
        return params;
    }

    //company

    public static List<KeyValue> buildCompanyParams(String cid) {
        // The cid argument is sent as company_id.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("company_id", cid));
        return params;
    }

    //payment

    public static List<KeyValue> buildPaymentParams(String object_id, String object_type, String amount, String pay_type) {
        // amount is a string sent as given; no numeric formatting happens here.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("object_id", object_id));
        params.add(new KeyValue("object_type", object_type));
        params.add(new KeyValue("amount", amount));
        params.add(new KeyValue("pay_type", pay_type));

        return params;
    }

    //identity

    public static List<KeyValue> buildIdentityParams(String identity_id, String identity_name, String name_cert_img) {
        // Three identity fields, all always sent.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("identity_id", identity_id));
        params.add(new KeyValue("identity_name", identity_name));
        params.add(new KeyValue("name_cert_img", name_cert_img));

        return params;
    }


    //phone,code,pwd
    public static List<KeyValue> buildPhoneCodeOptionalPwdParams(String phone, String code, String pwd) {
        // pwd is dropped when null or empty, so the same builder serves requests with and without
        // a password.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("phone", phone));
        params.add(new KeyValue("code", code));
        if (!TextUtils.isEmpty(pwd))
            params.add(new KeyValue("pwd", pwd));
        return params;
    }


    //uid,openid,access_token,refresh_token,icon_url,name
    public static List<KeyValue> buildThirdPartyBindParams(String uid, String openId, String accessToken, String refreshToken, String iconUrl, String name) {
        // Six entries, none of them signed.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", uid));
        params.add(new KeyValue("openid", openId));
        params.add(new KeyValue("access_token", accessToken));
        params.add(new KeyValue("refresh_token", refreshToken));
        params.add(new KeyValue("icon_url", iconUrl));
        params.add(new KeyValue("name", name));
        return params;
    }

    public static List<KeyValue> buildWithdrawParams(String amount, String name) {
        // The name argument fills withdraw_type.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("amount", amount));
        params.add(new KeyValue("withdraw_type", name));
        return params;
    }

    public static List<KeyValue> buildDetachCompanyParams(String company_id, String changeTo) {
        // changeTo goes under detach_company_id.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("company_id", company_id));
        params.add(new KeyValue("detach_company_id", changeTo));
        return params;
    }

    public static List<KeyValue> buildInviteParams(String title, String content, String imagecover, String scenics, String invite_id, String amount) {
        // imagecover is optional and, when present, sits between content and scenics. invite_id
        // fills invite_users.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("title", title));
        params.add(new KeyValue("content", content));
        if (!TextUtils.isEmpty(imagecover))
            params.add(new KeyValue("imagecover", imagecover));
        params.add(new KeyValue("scenics", scenics));
        params.add(new KeyValue("invite_users", invite_id));
        params.add(new KeyValue("invite_pay_amount", amount));
        return params;
    }

    public static List<KeyValue> buildQuestionParams(String id, String content, String imagecover, String image) {
        // Four entries, always present, with question_id first.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("question_id", id));
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("summary", imagecover));
        params.add(new KeyValue("imagecover", image));
        return params;
    }

    public static List<KeyValue> buildQuestionIdParams(String id) {
        // Single question_id entry.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("question_id", id));
        return params;
    }

    public static List<KeyValue> buildAnswerIdParams(String answer_id) {
        // Single answer_id entry.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("answer_id", answer_id));
        return params;
    }

    public static List<KeyValue> buildInviteQuestionParams(String questionId, String invitedUid) {
        // The question and the invited user, both always sent.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("question_id", questionId));
        params.add(new KeyValue("invited_uid", invitedUid));
        return params;
    }

    public static List<KeyValue> buildNearbyParams(int radius, double longitude, double latitude) {
        // Numbers are converted with String.valueOf, so a radius of 500 becomes "500" and a
        // longitude of 120.5 becomes "120.5". Very small or very large doubles use Java's exponent
        // form, such as "1.0E-4".
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("radius", String.valueOf(radius)));
        params.add(new KeyValue("longitude", String.valueOf(longitude)));
        params.add(new KeyValue("latitude", String.valueOf(latitude)));
        return params;
    }

    public static List<KeyValue> buildLocationParams(double longitude, double latitude) {
        // Same conversion as buildNearbyParams, without the radius entry.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("longitude", String.valueOf(longitude)));
        params.add(new KeyValue("latitude", String.valueOf(latitude)));
        return params;
    }

    public static List<KeyValue> buildQuestionRefParams(String targetID) {
        // Produces the same single question_id entry as buildQuestionIdParams.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("question_id", targetID));
        return params;
    }

    public static List<KeyValue> buildReportParams(ReportModel reportModel) {
        // Copies eight ReportModel fields in a fixed order. reportModel must not be null, because
        // each field is read directly.
        List<KeyValue> params = new ArrayList<>();

        params.add(new KeyValue("object_id", reportModel.object_id));
        params.add(new KeyValue("object_type", reportModel.object_type));
        params.add(new KeyValue("object_vertical_type", reportModel.object_vertical_type));
        params.add(new KeyValue("rel_object_id", reportModel.rel_object_id));
        params.add(new KeyValue("from_uid", reportModel.from_uid));
        params.add(new KeyValue("to_uid", reportModel.to_uid));
        params.add(new KeyValue("reason_type", reportModel.reason_type));
        params.add(new KeyValue("comment", reportModel.comment));

        return params;
    }

    public static List<KeyValue> buildCompanyStatusParams(String companyId) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("company_id", companyId));
        // status is always the constant "2".
        params.add(new KeyValue("status", "2"));
        return params;
    }

    public static List<KeyValue> buildCompanyDetailParams(String companyId, String detail) {
        // Company id and detail text, both always sent.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("company_id", companyId));
        params.add(new KeyValue("detail", detail));
        return params;
    }

    public static List<KeyValue> buildWallpaperParams(String wallpaper) {
        // Single wallpaper entry.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("wallpaper", wallpaper));
        return params;
    }

    public static List<KeyValue> buildActionUidParams(String anUid) {
        // anUid is sent as action_uid.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("action_uid", anUid));
        return params;
    }

    public static List<KeyValue> buildTravelRouteParams(String title, String start_city, String time,
                                                        String people_require, String contact_info, String cost,
                                                        int cost_unit, String summary, String dayline) {
        // Nine entries, all always sent. Only cost_unit is converted, from an int to its decimal
        // string under currency.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("title", title));
        params.add(new KeyValue("image", start_city));
        params.add(new KeyValue("people", time));
        params.add(new KeyValue("days", people_require));
        params.add(new KeyValue("start_date", contact_info));
        params.add(new KeyValue("cost", cost));
        params.add(new KeyValue("currency", String.valueOf(cost_unit)));
        params.add(new KeyValue("summary", summary));
        params.add(new KeyValue("route_id", dayline));
        return params;
    }

    public static List<KeyValue> buildTravelRouteDayParams(String title, String start_city, String time,
                                                           String people_require, String contact_info, String cost,
                                                           int cost_unit, String summary, String dayline, String dayline_route) {
        // Reuses the fresh nine-entry list from buildTravelRouteParams, then appends dayline as
        // the tenth entry.
        List<KeyValue> params = buildTravelRouteParams(title, start_city, time, people_require, contact_info, cost, cost_unit, summary, dayline);
        params.add(new KeyValue("dayline", dayline_route));
        return params;
    }

    public static List<KeyValue> buildRouteIdParams(String id) {
        // Single route_id entry.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("route_id", id));
        return params;
    }

    public static List<KeyValue> buildRoutePostParams(String routeId, String postId) {
        // route_id then post_id.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("route_id", routeId));
        params.add(new KeyValue("post_id", postId));
        return params;
    }

    public static List<KeyValue> buildPostShareParams(String title, String summary, String post_img,String postId) {
        // Four entries; the post id goes out under pid.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("title", title));
        params.add(new KeyValue("summary", summary));
        params.add(new KeyValue("post_img", post_img));
        params.add(new KeyValue("pid", postId));
        return params;
    }

    //景点评论
    public static List<KeyValue> buildScenicReviewParams(String user_id, String scenic_id, String ugc, String pid,
                                                         String content, String images, int avg_rating,
                                                         int item_one_rating, int item_two_rating, int item_three_rating,
                                                         int anonymous ,String scenic_review_id) {
        // Twelve entries, all always sent. The int ratings and the anonymous flag go out as
        // decimal strings, so avg_rating 4 becomes "4" and anonymous 0 becomes "0"; zero values
        // are sent rather than omitted.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("user_id", user_id));
        params.add(new KeyValue("scenic_id", scenic_id));
        params.add(new KeyValue("ugc", ugc));
        params.add(new KeyValue("pid", pid));
        params.add(new KeyValue("content", content));
        params.add(new KeyValue("images", images));
        params.add(new KeyValue("avg_rating", String.valueOf(avg_rating)));
        params.add(new KeyValue("item_one_rating", String.valueOf(item_one_rating)));
        params.add(new KeyValue("item_two_rating", String.valueOf(item_two_rating)));
        params.add(new KeyValue("item_three_rating", String.valueOf(item_three_rating)));
        params.add(new KeyValue("anonymous", String.valueOf(anonymous)));
        params.add(new KeyValue("scenic_review_id", scenic_review_id));
        return params;
    }

    public static List<KeyValue> buildScenicReviewIdParams(String id) {
        // Single scenic_review_id entry.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("scenic_review_id", id));
        return params;
    }
}
