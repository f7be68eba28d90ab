/*
 * Holds a user-profile reply as plain mutable state: an outer envelope with a numeric status, a
 * message and a nested DataEntity record of profile fields. Every method is a bare getter or
 * setter that reads or writes one field with no validation, copying or conversion, so callers see
 * exactly what was last stored, nulls included. Both classes implement Serializable, so a filled
 * instance can pass whole through Java serialization as long as every field value also serializes.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;

/**
 * The envelope. data stays null until setData is called, so readers of getData must handle null
 * before reaching any profile field.
 */
public class NewUserInfo implements Serializable
{

	/**
	 * A new instance holds 0, and the code gives no meaning to particular values, so callers
	 * decide how to read it.
	 */
	private int status;
	private String msg;

	private DataEntity data;

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public void setData(DataEntity data)
	{
		this.data = data;
	}

	public int getStatus()
	{
		return status;
	}

	public String getMsg()
	{
		return msg;
	}

	public DataEntity getData()
	{
		return data;
	}

	/**
	 * Static nested, so it can be created and serialized without an enclosing NewUserInfo. It must
	 * itself implement Serializable, otherwise serializing an envelope with non-null data would
	 * throw NotSerializableException.
	 */
	public static class DataEntity implements Serializable
	{
		private String wallpaper;

		public String getWallpaper()
		{
			return wallpaper;
		}

		public void setWallpaper(String wallpaper)
		{
			this.wallpaper = wallpaper;
		}

		/**
		 * Stored as int rather than boolean, so any integer is accepted and callers decide which
		 * values count as set; a new instance holds 0.
		 */
		private int is_kol;

		public int getIs_kol()
		{
			return is_kol;
		}

		public void setIs_kol(int is_kol)
		{
			this.is_kol = is_kol;
		}

		private int is_cert;

		public int getIs_cert()
		{
			return is_cert;
		}

		public void setIs_cert(int is_cert)
		{
			this.is_cert = is_cert;
		}

		/**
		 * Names with underscores, such as fans_num, sit beside camelCase ones. Java serialization
		 * and reflection-based mappers see these exact field names, so renaming a field changes
		 * its stored or mapped name.
		 */
		private String id;
		private String name;
		private String introduction;
		private String remark;
		private int sex;
		private String imgSrc;
		private String rawImg;
		private int followQty;
		private int repostQty;
		/**
		 * Unlike followQty, repostQty and fans_num, the fields strategyQty, travelNoteQty,
		 * discussion_num and comment_num are held as String. Arithmetic on them needs parsing, and
		 * the caller must handle a null or non-numeric value.
		 */
		private String strategyQty;
		private String travelNoteQty;
		private int fans_num;
		private String discussion_num;
		private String comment_num;
		private String cityName;
		/**
		 * This field is returned by both isFollowFlag and getFollowFlag, so either accessor gives
		 * the same result.
		 */
		private boolean followFlag;
		private boolean if_my_fans;
		/**
		 * The unread_* counters are independent ints that start at 0. Nothing here sums them or
		 * keeps them non-negative.
		 */
		private int unread_comment_num;
		private int unread_fans_num;
		private int unread_atme_num;
		private int unread_comment_atme_num;
		private int unread_inbox_num;
		private int unread_praise_num;
		private int unread_answerme_num;
		private int unread_inviteme_num;
		private String provice;
		// 是否公司认证
		private boolean company_auth = true;
		// 是否回答问题认证
		private boolean question_auth = true;
		/**
		 * Like company_auth and question_auth, post_auth, route_auth and scenic_review_auth start
		 * as true. A new instance therefore reports all five as granted until a setter stores
		 * false. Any filler that writes only the fields it has leaves the missing ones true, not
		 * false.
		 */
		private boolean post_auth = true;
		private boolean route_auth = true;
		private boolean scenic_review_auth = true;


		/**
		 * This is one more unread counter, declared apart from the others. It starts at 0 like
		 * them and has its own plain getter and setter.
		 */
		private int unread_product_cmt_num;



		/**
		 * The strings usercover, userthumb and usermini, like imgSrc and rawImg, are stored as
		 * given. Nothing checks that they are non-null or well formed.
		 */
		private String usercover;
		private String userthumb;
		private String usermini;


		public boolean isScenic_review_auth()
		{
			return scenic_review_auth;
		}

		public void setScenic_review_auth(boolean scenic_review_auth)
		{
			this.scenic_review_auth = scenic_review_auth;
		}

		public boolean isPost_auth()
		{
			return post_auth;
		}

		public boolean isRoute_auth()
		{
			return route_auth;
		}

		public void setRoute_auth(boolean route_auth)
		{
			this.route_auth = route_auth;
		}

		public void setPost_auth(boolean post_auth)
		{
			this.post_auth = post_auth;
		}

		public boolean isQuestion_auth()
		{
			return question_auth;
		}

		public void setQuestion_auth(boolean question_auth)
		{
			this.question_auth = question_auth;
		}

		public boolean isCompany_auth()
		{
			return company_auth;
		}

		public void setCompany_auth(boolean company_auth)
		{
			this.company_auth = company_auth;
		}

		public int getUnread_praise_num() {
			return unread_praise_num;
		}

		public void setUnread_praise_num(int unread_praise_num) {
			this.unread_praise_num = unread_praise_num;
		}

		public int getUnread_answerme_num() {
			return unread_answerme_num;
		}

		public void setUnread_answerme_num(int unread_answerme_num) {
			this.unread_answerme_num = unread_answerme_num;
		}

		public int getUnread_inviteme_num() {
			return unread_inviteme_num;
		}

		public void setUnread_inviteme_num(int unread_inviteme_num) {
			this.unread_inviteme_num = unread_inviteme_num;
		}

		public int getUnread_product_cmt_num()
		{
			return unread_product_cmt_num;
		}

		public void setUnread_product_cmt_num(int unread_product_cmt_num)
		{
			this.unread_product_cmt_num = unread_product_cmt_num;
		}

		public String getRawImg()
		{
			return rawImg;
		}

		public void setRawImg(String rawImg)
		{
			this.rawImg = rawImg;
		}

		/**
		 * This boolean getter uses the get prefix, not is. Tools that expect the isX form for
		 * booleans treat it differently from isPost_auth and the other flags.
		 */
		public boolean getIf_my_fans()
		{
			return if_my_fans;
		}

		public void setIf_my_fans(boolean if_my_fans)
		{
			this.if_my_fans = if_my_fans;
		}

		public String getProvice()
		{
			return provice;
		}

		public void setProvice(String provice)
		{
			this.provice = provice;
		}

		/**
		 * It returns the same field as getFollowFlag further down, so the two names always agree
		 * without extra code.
		 */
		public boolean isFollowFlag()
		{
			return followFlag;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public void setImgSrc(String imgSrc)
		{
			this.imgSrc = imgSrc;
		}

		public void setCityName(String cityName)
		{
			this.cityName = cityName;
		}

		public void setFollowFlag(boolean followFlag)
		{
			this.followFlag = followFlag;
		}

		public void setSex(int sex)
		{
			this.sex = sex;
		}

		public void setRepostQty(int repostQty)
		{
			this.repostQty = repostQty;
		}

		public void setStrategyQty(String strategyQty)
		{
			this.strategyQty = strategyQty;
		}

		public void setTravelNoteQty(String travelNoteQty)
		{
			this.travelNoteQty = travelNoteQty;
		}

		public void setDiscussion_num(String discussion_num)
		{
			this.discussion_num = discussion_num;
		}

		public void setFollowQty(int followQty)
		{
			this.followQty = followQty;
		}

		public void setComment_num(String comment_num)
		{
			this.comment_num = comment_num;
		}

		public void setFans_num(int fans_num)
		{
			this.fans_num = fans_num;
		}

		public void setRemark(String remark)
		{
			this.remark = remark;
		}

		public void setUnread_comment_num(int unread_comment_num)
		{
			this.unread_comment_num = unread_comment_num;
		}

		public void setUnread_fans_num(int unread_fans_num)
		{
			this.unread_fans_num = unread_fans_num;
		}

		public void setUnread_atme_num(int unread_atme_num)
		{
			this.unread_atme_num = unread_atme_num;
		}

		public void setUnread_comment_atme_num(int unread_comment_atme_num)
		{
			this.unread_comment_atme_num = unread_comment_atme_num;
		}

		public void setUnread_inbox_num(int unread_inbox_num)
		{
			this.unread_inbox_num = unread_inbox_num;
		}

		public void setIntroduction(String introduction)
		{
			this.introduction = introduction;
		}

		public void setUsercover(String usercover)
		{
			this.usercover = usercover;
		}

		public void setUserthumb(String userthumb)
		{
			this.userthumb = userthumb;
		}

		public void setUsermini(String usermini)
		{
			this.usermini = usermini;
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getImgSrc()
		{
			return imgSrc;
		}

		public String getCityName()
		{
			return cityName;
		}

		public boolean getFollowFlag()
		{
			return followFlag;
		}

		public int getSex()
		{
			return sex;
		}

		public int getRepostQty()
		{
			return repostQty;
		}

		public String getStrategyQty()
		{
			return strategyQty;
		}

		public String getTravelNoteQty()
		{
			return travelNoteQty;
		}

		public String getDiscussion_num()
		{
			return discussion_num;
		}

		public int getFollowQty()
		{
			return followQty;
		}

		public String getComment_num()
		{
			return comment_num;
		}

		public int getFans_num()
		{
			return fans_num;
		}

		public String getRemark()
		{
			return remark;
		}

		public int getUnread_comment_num()
		{
			return unread_comment_num;
		}

		public int getUnread_fans_num()
		{
			return unread_fans_num;
		}

		public int getUnread_atme_num()
		{
			return unread_atme_num;
		}

		public int getUnread_comment_atme_num()
		{
			return unread_comment_atme_num;
		}

		public int getUnread_inbox_num()
		{
			return unread_inbox_num;
		}

		public String getIntroduction()
		{
			return introduction;
		}

		public String getUsercover()
		{
			return usercover;
		}

		public String getUserthumb()
		{
			return userthumb;
		}

		public String getUsermini()
		{
			return usermini;
		}
	}
}
