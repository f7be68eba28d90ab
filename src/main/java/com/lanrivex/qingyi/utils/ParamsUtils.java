package com.lanrivex.qingyi.utils;

import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lidroid.xutils.http.RequestParams;

/**
 * Builders for xUtils RequestParams. Every value goes in as a form body parameter under the
 * server's field name, so keys must keep their exact spelling, case included. Numbers become
 * strings with String.valueOf.
 */
public class ParamsUtils {
	/**
	 * 首页已登录请求用户模块的参数
	 * @param type
	 * @param startidx
	 * @param num
	 * @return
	 */
	public static RequestParams getFirstPageLogedParams(int type,int startidx,int num){
		// Logged-in paging uses startidx; getFirstPageNotLogParams uses offset instead.
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", String.valueOf(type));
		params.addBodyParameter("startidx", String.valueOf(startidx));
		params.addBodyParameter("num", String.valueOf(num));
		return params;
	}
	
	/**
	 * 首页未登录请求用户模块的参数
	 * @param offset
	 * @param num
	 * @return
	 */
	public static RequestParams getFirstPageNotLogParams(int offset,int num){
		// Same paging as the logged-in variant but keyed offset, with no type.
		RequestParams params = new RequestParams();
		params.addBodyParameter("num", String.valueOf(num));
		params.addBodyParameter("offset", String.valueOf(offset));
		return params;
	}
	
	/**
	 * 用于登录接口的参数
	 * @param email
	 * @param password
	 * @return
	 */
	public static RequestParams getLogInParams(String email,String password){
		RequestParams params = new RequestParams();
		params.addBodyParameter("email",email);
		// The password goes through Md5Utils.md5 before sending; keepday is always "30".
		params.addBodyParameter("password",Md5Utils.md5(password));
		params.addBodyParameter("keepday","30");
		return params;
	}
	
	/**
	 * 用于注销接口的参数
	 * @param uid
	 * @param session_id
	 * @return
	 */
	public static RequestParams getLogOutParams(String uid,String session_id){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",uid);
		// session_id also goes through Md5Utils.md5, and keepday "30" is sent here too.
		params.addBodyParameter("session_id",Md5Utils.md5(session_id));
		params.addBodyParameter("keepday","30");
		return params;
	}
	
	/**
	 * 收藏动作 或者 取消收藏动作
	 * @param type
	 * @param pid
	 * @return
	 */
	public static RequestParams getPostStoreParams(String type,String pid){
		RequestParams params = new RequestParams();
		params.addBodyParameter("type",type);
		params.addBodyParameter("pid",pid);
		return params;
	}
	
	/** 
	 * 密码修改参数
	 * @param oldPwd
	 * @param newPwd
	 * @param newPwd2
	 * @return
	 */
	public static RequestParams getModifyPwdParams(String oldPwd,String newPwd,String newPwd2){
		// All three passwords are sent as given, without the Md5Utils.md5 step used by
		// getLogInParams.
		RequestParams params = new RequestParams();
		params.addBodyParameter("oldpwd",oldPwd);
		params.addBodyParameter("newpwd",newPwd);
		params.addBodyParameter("newpwd2",newPwd2);
		return params;
	}
	
	/**
	 * 设置关注与取消关注
	 * @param type
	 * @param followId
	 * @return
	 */
	public static RequestParams getSetFollowParams(String type,String followId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type",type);
		params.addBodyParameter("followId",followId);
		return params;
	}
	
	/**
	 * 转发接口的参数
	 * @param content
	 * @param pid
	 * @param as_post
	 * @param root_pId
	 * @param summary
	 * @return
	 */
	public static RequestParams getTranspondParams(String content,String pid,String as_post,String root_pId,String summary){
		RequestParams params = new RequestParams();
		params.addBodyParameter("content",content);			//转发说说的内容
		params.addBodyParameter("pid",pid);					//被转发的文章的ID
		params.addBodyParameter("as_post",as_post);			//是否同步转发成一篇文章
		params.addBodyParameter("root_pid",root_pId);		//被转发的说说的原创文章的ID
		params.addBodyParameter("summary", summary);		//摘要
		return params;
	}

	/**
	 * 直接转发（发一篇引用原文的文章）的参数
	 */
	public static RequestParams getRepostParams(String content,String ref_pid,String tags,String summary){
		RequestParams params = new RequestParams();
		params.addBodyParameter("content",content);
		params.addBodyParameter("ref_pid",ref_pid);
		params.addBodyParameter("tags",tags);
		params.addBodyParameter("summary",summary);
		return params;
	}
	
	/**
	 * 回复评论接口参数
	 * @param content
	 * @param parent_comment_id
	 * @param as_post
	 * @param pid
	 * @param root_pId
	 * @return
	 */
	public static RequestParams getReplyParams(String content,String parent_comment_id,String as_post,String pid,String root_pId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("content",content);
		params.addBodyParameter("parent_comment_id",parent_comment_id);
		params.addBodyParameter("as_post",as_post);
		params.addBodyParameter("pid",pid);
		// The key here is root_pId with a capital I, while getTranspondParams sends root_pid; keep
		// each spelling as it is.
		params.addBodyParameter("root_pId",root_pId);
		return params;
	}
	
	/**
	 * 修改评论接口参数
	 * @param content
	 * @param parent_comment_id
	 * @param as_post
	 * @param pid
	 * @param root_pId
	 * @param cid
	 * @return
	 */
	public static RequestParams getModifyParams(String content,String parent_comment_id,String as_post,String pid,String root_pId,String cid){
		RequestParams params = new RequestParams();
		params.addBodyParameter("content",content);
		params.addBodyParameter("parent_comment_id",parent_comment_id);
		params.addBodyParameter("as_post",as_post);
		params.addBodyParameter("pid",pid);
		params.addBodyParameter("root_pId",root_pId);
		// Same fields and key spelling as getReplyParams, plus cid.
		params.addBodyParameter("cid",cid);
		return params;
	}
	
	/**
	 * 获取编辑建议列表
	 * @param size
	 * @param keyword
	 * @param type
	 * @return
	 */
	public static RequestParams getEditSuggestionParams(int size,String keyword,int type ) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("size",String.valueOf(size));
		params.addBodyParameter("keyword",keyword);
		params.addBodyParameter("type",String.valueOf(type));
		return params;
	}
	
	/**
	 * 用于添加备注的参数
	 * @param to_uid
	 * @param mark_name
	 * @return
	 */
	public static RequestParams getAddRemarkParams(String to_uid,String mark_name){
		RequestParams params = new RequestParams();
		params.addBodyParameter("to_uid",to_uid);
		params.addBodyParameter("mark_name",mark_name);
		return params;
	}
	
	/**
	 * 发私信到多个用户或单个用户的参数
	 * @param to_user_id
	 * @param content
	 * @return
	 */
	public static RequestParams getSendLetterParams(String to_user_id,String content){
		RequestParams params = new RequestParams();
		params.addBodyParameter("to_user_id",to_user_id);
		params.addBodyParameter("content",content);
		return params;
	}
	
	/**
	 * 对私信的操作接口参数
	 * @param type
	 * @param letter_id
	 * @param msg_id
	 * @return
	 */
	public static RequestParams getDelLetterParams(String type,String letter_id,String msg_id){
		RequestParams params = new RequestParams();
		params.addBodyParameter("type",type);
		params.addBodyParameter("letter_id",letter_id);
		params.addBodyParameter("msg_id",msg_id);
		return params;
	}
	
	/**
	 * 修改用户信息
	 * @param nickname
	 * @param provinceid
	 * @param cityid
	 * @param signature
	 * @param sex
	 * @return
	 */
	public static RequestParams getModifyUserParams(String nickname,String provinceid,String cityid,String signature,String sex){
		RequestParams params = new RequestParams();
		params.addBodyParameter("nickname",nickname);
		params.addBodyParameter("provinceid",provinceid);
		params.addBodyParameter("cityid",cityid);
		params.addBodyParameter("signature",signature);
		params.addBodyParameter("sex",sex);
		return params;
	}
	
	/**
	 * 发布文章
	 * @param content
	 * @param tags
	 * @param title
	 * @param summary
	 * @return
	 */
	public static RequestParams getAddPostParams(String content,String tags,String title,String summary){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("tags", tags);
		params.addBodyParameter("title", title);
		params.addBodyParameter("summary", summary);
		return params;
	}
	
	/**
	 * 发布文章（带封面）
	 * @param content
	 * @param tags
	 * @param title
	 * @param summary
	 * @param postcover
	 * @param postthumb
	 * @return
	 */
	public static RequestParams getAddPostImgParams(String content,String tags,String title,String summary,String postcover,String postthumb){
		// Same as getAddPostParams plus postcover and postthumb.
		RequestParams params  = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("tags", tags);
		params.addBodyParameter("title", title);
		params.addBodyParameter("summary", summary);
		params.addBodyParameter("postcover", postcover);
		params.addBodyParameter("postthumb", postthumb);
		return params;
	}
	
	/**
	 * 修改文章
	 * @param content
	 * @param title
	 * @param summary
	 * @param pid
	 * @return
	 */
	public static RequestParams getModifyPostParams(String content,String title,String summary,String pid ){
		// The modify variants send pid and leave out tags.
		RequestParams params  = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("title", title);
		params.addBodyParameter("summary", summary);
		params.addBodyParameter("pid", pid);
		return params;
	}
	
	/**
	 * 修改文章（带封面）
	 * @param content
	 * @param title
	 * @param summary
	 * @param pid
	 * @param postcover
	 * @param postthumb
	 * @return
	 */
	public static RequestParams getModifyPostImgParams(String content,String title,String summary,String pid,String postcover,String postthumb){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("title", title);
		params.addBodyParameter("summary", summary);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("postcover", postcover);
		params.addBodyParameter("postthumb", postthumb);
		return params;
	}
	
	/**
	 * 请求验证码
	 * @param phone
	 * @return
	 */
	public static RequestParams getSendKeyParams(String phone){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("phone", phone);
		return params;
	}
	
	/**
	 * 注册界面请求验证码接口参数
	 * @param phone
	 * @return
	 */
	public static RequestParams getSignKeyParams(String phone){
		RequestParams params  = new RequestParams();
		// The number is sent under the key id, not phone as in getSendKeyParams.
		params.addBodyParameter("id", phone);
		return params;
	}
	
	/**
	 * 请求注册接口参数
	 * @param id
	 * @param code
	 * @param password
	 * @return
	 */
	public static RequestParams getRegistParams(String id,String code,String password){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("code", code);
		// The password is sent as given; there is no Md5Utils.md5 step here.
		params.addBodyParameter("password", password);
		return params;
	}
	
	/**
	 * 请求修改头像接口参数
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param image
	 * @return
	 */
	public static RequestParams getHeadImgParams(String x,String y,String w,String h,String image){
		RequestParams params  = new RequestParams();
		// x, y, w and h are forwarded as the given strings, with no parsing or range check.
		params.addBodyParameter("x", x);
		params.addBodyParameter("y", y);
		params.addBodyParameter("w", w);
		params.addBodyParameter("h", h);
		params.addBodyParameter("image", image);
		return params;
	}
	
	/**
	 * oauth2接口参数
	 * @param uid
	 * @param name
	 * @param icon_url
	 * @param type 
	 * 			1：代表新浪微博
	 * 			2：代表QQ
	 * 			3：代表微信
	 * @param access_token
	 * @param refresh_token
	 * @return
	 */
	public static RequestParams getOauth2Params(String uid,String name,String icon_url,String type,String access_token,String refresh_token){
		// os is always "android". For example, a QQ login sends uid=openid, type="2",
		// refresh_token="undefined_from_android", os="android".
		RequestParams params  = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("name", name);
		params.addBodyParameter("icon_url", icon_url);
		params.addBodyParameter("type", type);
		params.addBodyParameter("access_token", access_token);
		params.addBodyParameter("refresh_token", refresh_token);
		params.addBodyParameter("os", "android");
		return params;
	}
	
	/**
	 * findpass接口参数
	 * @param phone
	 * @param code 验证码
	 * @param password
	 * @return
	 */
	public static RequestParams getFindPassParams(String phone,String code,String password){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		// The new password is sent as given, as in getRegistParams.
		params.addBodyParameter("password", password);
		return params;
	}
	
	/**
	 * security接口参数
	 * @param code 验证码
	 * @return
	 */
	public static RequestParams getSecurityParams(String code){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("code", code);
		return params;
	}
	
	/**
	 * 判断邮箱是否可用
	 * @param email
	 * @return
	 */
	public static RequestParams getIsEmailUsedParams(String email){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("email", email);
		return params;
	}
	
	/**
	 * 判断手机是否可用
	 * @param phone
	 * @return
	 */
	public static RequestParams getIsPhoneUsedParams(String phone){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("phone", phone);
		return params;
	}
	
	/**
	 * 修改邮箱接口参数
	 * @param email
	 * @param code
	 * @return
	 */
	public static RequestParams getChangeEmailParams(String email,String code){
		RequestParams params  = new RequestParams();
		params.addBodyParameter("email", email);
		params.addBodyParameter("code", code);
		return params;
	}
	
	/**
	 * 修改手机接口参数
	 * @param email 新手机号
	 * @param code
	 * @return
	 */
	public static RequestParams getChangePhoneParams(String email,String code){
		RequestParams params  = new RequestParams();
		// The email argument carries the new phone number and is sent under the phone key.
		params.addBodyParameter("phone", email);
		params.addBodyParameter("code", code);
		return params;
	}
	
}
