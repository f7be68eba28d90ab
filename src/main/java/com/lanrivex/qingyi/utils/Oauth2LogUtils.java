/*
 * Runs third-party sign-in for QQ (through the QZone platform), Sina Weibo and WeChat with the
 * Umeng social SDK, then signs the user in to the app's own server. Each platform method registers
 * its SSO handler, asks the SDK for authorization, fetches the platform profile, and posts the
 * platform user id, name, avatar, a type code and tokens to OAUTH2_URL. When the server answers
 * with status 1, getUserInfo loads the app user record and stores it in BaseApp, in local storage
 * and in the login state. Each stage shows and hides the shared ProgressUtils dialog with the same
 * activity, so the hide calls close only dialogs that activity opened.
 */
package com.lanrivex.qingyi.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lanrivex.qingyi.utils.date.UserInfoStore;
import com.lanrivex.qingyi.utils.other.LoginStateManager;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.utils.other.LoginStateManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2LogUtils {
	public static void tencentLog(UMSocialService mController, final Activity activity){
		// The QZone handler is added to the SDK before doOauthVerify so the QZONE authorization
		// can go through it.
		QZoneSsoHandler qZoneSsoHandler=new QZoneSsoHandler(activity,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		// The controller is copied into a final local so the nested profile listener can call
		// getPlatformInfo on it.
		final UMSocialService mcontroller=mController;
		mController.doOauthVerify(activity, SHARE_MEDIA.QZONE, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
				ProgressUtils.getInstances().showProgress(activity,"正在授权");
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtils.getInstances().show("授权错误");
				ProgressUtils.getInstances().hideProgress(activity);
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The authorization dialog closes before the profile request opens its own. The
				// access token and openid come from the auth Bundle, not the profile map, and are
				// captured for the server call.
				ProgressUtils.getInstances().hideProgress(activity);
				final String access_token = value.getString("access_token");
				final String openid = value.getString("openid");
				mcontroller.getPlatformInfo(activity, SHARE_MEDIA.QZONE, new SocializeListeners.UMDataListener() {
					
					@Override
					public void onStart() {
						ProgressUtils.getInstances().showProgress(activity, "获取平台数据中...");
					}
					
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only a 200 status with a profile map goes on to the server. Any other
						// status ends the flow with a failure toast and closes the dialog.
						if(status==200 && info!=null){
							// The QQ openid is sent as uid with type code 2. This flow takes no
							// refresh token, so the fixed text undefined_from_android is sent in
							// its place.
							BaseApp.httpUtils.send(
									HttpRequest.HttpMethod.POST,
									HttpUrl.OAUTH2_URL,
									ParamsUtils.getOauth2Params(openid, info.get("screen_name").toString(), info.get("profile_image_url").toString(), "2", access_token,"undefined_from_android"),
									new RequestCallBack() {

										@Override
										public void onSuccess(ResponseInfo responseInfo) {
											String result=responseInfo.result.toString();
											if(!TextUtils.isEmpty(result)){
												try {
													// The reply must be JSON with an integer status of
													// 1. A missing or non-numeric status throws
													// JSONException and is reported as a failed QQ
													// login.
													JSONObject job=new JSONObject(result);
													if(job.getInt("status")==1){
														ToastUtils.getInstances().show("登录成功");
														// The server login alone doesn't set the login
														// state. getUserInfo runs asynchronously and sets it
														// only once the profile loads.
														Oauth2LogUtils.getUserInfo(activity,"tencent");
													}else{
														ToastUtils.getInstances().show("QQ登录失败");
													}
												} catch (JSONException e) {
													e.printStackTrace();
													ToastUtils.getInstances().show("QQ登录失败");
												}
											}else{
												ToastUtils.getInstances().show("QQ登录失败");
											}
											// This runs after every success branch, so the dialog
											// closes whether or not the server accepted the login.
											ProgressUtils.getInstances().hideProgress(activity);
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {
											ToastUtils.getInstances().show("QQ登录失败");
											ProgressUtils.getInstances().hideProgress(activity);
										}
									});
						}else{
							ToastUtils.getInstances().show("QQ登录失败");
							ProgressUtils.getInstances().hideProgress(activity);
						}
					}
				});
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtils.getInstances().show("授权取消");
				ProgressUtils.getInstances().hideProgress(activity);
				// Cancelling authorization marks the user as logged out.
				LoginStateManager.setLoginStatus(false);
			}
		});
	}
	
	public static void sinaLog(UMSocialService mController,final Activity activity){
		// Sina's SSO handler is set on the controller's config rather than added with
		// addToSocialSDK.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		final UMSocialService mcontroller=mController;
		mController.doOauthVerify(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
				ProgressUtils.getInstances().showProgress(activity,"正在授权");
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtils.getInstances().show("授权错误");
				ProgressUtils.getInstances().hideProgress(activity);
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				ProgressUtils.getInstances().hideProgress(activity);
				// Only the refresh token comes from the auth Bundle here. The access token and uid
				// are read from the profile map below.
				final String refresh_token=value.getString("refresh_token");
				mcontroller.getPlatformInfo(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
					
					@Override
					public void onStart() {
						ProgressUtils.getInstances().showProgress(activity, "获取平台数据中...");
					}
					
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if(status==200 && info!=null){
							final String access_token = info.get("access_token").toString();
							final String uid=info.get("uid").toString();
							// Sends the Weibo uid with type code 1 and both tokens. The reply is
							// handled as in the QQ flow, with getUserInfo tagged sina.
							BaseApp.httpUtils.send(
									HttpRequest.HttpMethod.POST,
									HttpUrl.OAUTH2_URL,
									ParamsUtils.getOauth2Params(uid, info.get("screen_name").toString(), info.get("profile_image_url").toString(), "1", access_token,refresh_token),
									new RequestCallBack() {

										@Override
										public void onSuccess(ResponseInfo responseInfo) {
											String result=responseInfo.result.toString();
											if(!TextUtils.isEmpty(result)){
												try {
													JSONObject job=new JSONObject(result);
													if(job.getInt("status")==1){
														ToastUtils.getInstances().show("登录成功");
														Oauth2LogUtils.getUserInfo(activity,"sina");
													}else{
														ToastUtils.getInstances().show("微博登录失败");
													}
												} catch (JSONException e) {
													e.printStackTrace();
													ToastUtils.getInstances().show("微博登录失败");
												}
											}else{
												ToastUtils.getInstances().show("微博登录失败");
											}
											ProgressUtils.getInstances().hideProgress(activity);
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {
											ToastUtils.getInstances().show("微博登录失败");
											ProgressUtils.getInstances().hideProgress(activity);
										}
									});
						}else{
							ToastUtils.getInstances().show("微博登录失败");
							ProgressUtils.getInstances().hideProgress(activity);
						}
					}
				});
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtils.getInstances().show("授权取消");
				ProgressUtils.getInstances().hideProgress(activity);
				LoginStateManager.setLoginStatus(false);
			}
		});
	}
	
	public static void weChatLog(UMSocialService mController,final Activity activity){
		// The WeChat handler is added to the SDK before authorization, as in the QQ flow.
		UMWXHandler wxHandler = new UMWXHandler(activity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		final UMSocialService mcontroller=mController;
		mController.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
				ProgressUtils.getInstances().showProgress(activity,"正在授权");
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtils.getInstances().show("授权错误");
				ProgressUtils.getInstances().hideProgress(activity);
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				ProgressUtils.getInstances().hideProgress(activity);
				// Only the access token is taken from the auth Bundle. The user id sent to the
				// server is the profile's unionid.
				final String access_token = value.getString("access_token");
				
				mcontroller.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
					
					@Override
					public void onStart() {
						ProgressUtils.getInstances().showProgress(activity, "获取平台数据中...");
					}
					
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if(status==200 && info!=null){
							// WeChat profile keys differ from the other platforms: unionid,
							// nickname and headimgurl fill uid, name and icon_url. It sends type
							// code 3 and the same fixed refresh-token text as QQ.
							BaseApp.httpUtils.send(
									HttpRequest.HttpMethod.POST,
									HttpUrl.OAUTH2_URL,
									ParamsUtils.getOauth2Params(info.get("unionid").toString(), info.get("nickname").toString(), info.get("headimgurl").toString(), "3", access_token,"undefined_from_android"),
									new RequestCallBack() {

										@Override
										public void onSuccess(ResponseInfo responseInfo) {
											String result=responseInfo.result.toString();
											if(!TextUtils.isEmpty(result)){
												try {
													JSONObject job=new JSONObject(result);
													if(job.getInt("status")==1){
														ToastUtils.getInstances().show("登录成功");
														Oauth2LogUtils.getUserInfo(activity,"weChat");
														
													}else{
														ToastUtils.getInstances().show("微信登录失败");
													}
												} catch (JSONException e) {
													e.printStackTrace();
													ToastUtils.getInstances().show("微信登录失败");
												}
											}else{
												ToastUtils.getInstances().show("微信登录失败");
											}
											ProgressUtils.getInstances().hideProgress(activity);
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {
											ToastUtils.getInstances().show("微信登录失败");
											ProgressUtils.getInstances().hideProgress(activity);
										}
									});
						}else{
							ToastUtils.getInstances().show("微信登录失败");
							ProgressUtils.getInstances().hideProgress(activity);
						}
					}
				});
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtils.getInstances().show("授权取消");
				ProgressUtils.getInstances().hideProgress(activity);
				LoginStateManager.setLoginStatus(false);
			}
		});
	}
	/**
	 * 获取用户信息
	 * @param context
	 * @param platform
	 * */
	public static void getUserInfo(final Context context,final String platform){
		// Sends a GET with no parameters. The platform argument is used only as the provider label
		// reported to MobclickAgent on success.
		BaseApp.httpUtils.send(
				HttpRequest.HttpMethod.GET,
				HttpUrl.USERINFO_PATH,
				new RequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String json = responseInfo.result.toString();
						// An empty body shows no toast and leaves the login state as it was.
						if(!TextUtils.isEmpty(json)){
							try {
								// fastjson maps the body onto NewUserInfo. A parse error or a null
								// data object falls into the catch below and counts as a failed
								// login.
								NewUserInfo temp=com.alibaba.fastjson.JSONObject.parseObject(json, NewUserInfo.class);
								if(temp.getStatus()==1){
									BaseApp.mUserInfo = temp;			//保存用户信息
									// The profile is kept in memory and saved to storage before
									// setLoginStatus(true). The sign-in is then reported to
									// analytics with the platform label and the user id.
									UserInfoStore.saveUserInfo(context, temp);
									LoginStateManager.setLoginStatus(true);
									MobclickAgent.onProfileSignIn(platform, temp.getData().getId());
								}else{	
									ToastUtils.getInstances().show("登陆失败，请再次登陆");
									LoginStateManager.setLoginStatus(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.getInstances().show("登陆失败，请再次登陆");
								LoginStateManager.setLoginStatus(false);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure clears the login state, as a rejected status does.
						ToastUtils.getInstances().show("登陆失败，请再次登陆");
						LoginStateManager.setLoginStatus(false);
					}
		});
	}
}
