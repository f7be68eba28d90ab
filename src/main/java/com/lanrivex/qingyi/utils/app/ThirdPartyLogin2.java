/*
 * Signs a user in through QQ, Sina or WeChat and then with the app's own server. Each login method
 * checks its preconditions, records BaseApp.mLoginType, asks UMShareAPI for authorization, fetches
 * the platform profile and hands the collected identifiers to submitOauthLogin. That posts them to
 * the login endpoint: an account the server reports as new goes to IfCreateNewCountActivity, while
 * an existing one has its cookies synced and finishes in completeLogin, which loads user info and
 * closes LoginActivity. checkOauthNewUser is a second entry that completes login for new and
 * existing accounts alike.
 */
package com.lanrivex.qingyi.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.AccountCallback;
import com.lanrivex.qingyi.action.AutoLogin;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.loginAndSign.BindPhoneActivity;
import com.lanrivex.qingyi.activity.loginAndSign.IfCreateNewCountActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.other.CreateNewCountData;
import com.lanrivex.qingyi.quarantine.http.CookieHelper;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.KeyValue;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.SignatureUtils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin2 {

	/**
	 * Sent as the revision_code argument by the QQ flow, which reads no refresh token from its
	 * authorization result.
	 */
	public static final String UNDEFINED_FROM_ANDROID = "undefined_from_android";

	public static void loginWithQq(final Activity activity) {
		if (activity == null){
			return;
		}
		final UMShareAPI shareAPI = UMShareAPI.get(activity);
		// If QQ is not installed, a toast is shown and mLoginType is left unchanged.
		if (!shareAPI.isInstall(activity, SHARE_MEDIA.QQ)){
			ToastUtil.getInstance().show(activity.getString(R.string.qq_not_install), true);
			return;
		}
		BaseApp.mLoginType = "tencent";
		shareAPI.doOauthVerify(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				// Every authorization outcome, whether complete, error or cancel, clears this flag
				// in all three flows.
				AutoLogin.autoLoginRunning = false;
				// The authorization map's access_token is kept as openid and its openid as
				// access_token; submitOauthLogin then receives access_token as user_id and openid
				// as open_id.
				final String openid = map.get("access_token");
				final String access_token = map.get("openid");

				// This loading dialog is dismissed in each of the three profile callbacks below.
				LoadingDialog.getInstance().show(activity, "获取平台数据中...");
				shareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
						LoadingDialog.getInstance().dismiss(activity);
						String nick_name = map.get("screen_name");
						String head_address = map.get("profile_image_url");
						// QQ sends third_type "2", with the profile's name and avatar.
						submitOauthLogin(activity, access_token, nick_name, head_address, openid, UNDEFINED_FROM_ANDROID, "2");
					}

					@Override
					public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
						LoadingDialog.getInstance().dismiss(activity);
						ToastUtil.getInstance().show("获取用户信息错误");
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media, int i) {
						LoadingDialog.getInstance().dismiss(activity);
						ToastUtil.getInstance().show("获取用户信息被取消");
					}
				});
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				AutoLogin.autoLoginRunning = false;
				ToastUtil.getInstance().show("授权错误");
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				AutoLogin.autoLoginRunning = false;
				ToastUtil.getInstance().show("授权取消");
			}
		});
	}

	public static void loginWithSina(final Activity activity) {
		// Unlike the QQ and WeChat flows, no install check is made here.
		if (!SignatureUtils.verifySignature(activity, true)){
			return;
		}
		if (activity == null){
			return;
		}
		BaseApp.mLoginType = "sina";
		final UMShareAPI shareAPI = UMShareAPI.get(activity);
		shareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				AutoLogin.autoLoginRunning = false;
				// Captured from the authorization result so the nested profile callback can send
				// it; all other identifiers come from the profile map.
				final String refresh_token = map.get("refresh_token");
				LoadingDialog.getInstance().show(activity, "获取平台数据中...");
				shareAPI.getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
						LoadingDialog.getInstance().dismiss(activity);
						final String openid = map.get("access_token");
						// The profile's uid becomes user_id and its access_token becomes open_id;
						// Sina sends third_type "1".
						final String access_token = map.get("uid");
						String nick_name = map.get("screen_name");
						String head_address = map.get("profile_image_url");
						submitOauthLogin(activity, access_token, nick_name, head_address, openid, refresh_token, "1");
					}

					@Override
					public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
						LoadingDialog.getInstance().dismiss(activity);
						ToastUtil.getInstance().show("获取用户信息错误");
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media, int i) {
						LoadingDialog.getInstance().dismiss(activity);
						ToastUtil.getInstance().show("获取用户信息被取消");
					}
				});
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				AutoLogin.autoLoginRunning = false;
				ToastUtil.getInstance().show("授权错误");
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				AutoLogin.autoLoginRunning = false;
				ToastUtil.getInstance().show("授权取消");
			}
		});
	}

	public static void loginWithWeChat(final Activity activity) {
		if (!SignatureUtils.verifySignature(activity, true)){
			return;
		}
		if (activity == null){
			return;
		}
		// The WeChat install check goes through BaseApp.mWeChatPay rather than through shareAPI.
		if (!BaseApp.mWeChatPay.isWXAppInstalled()){
			ToastUtil.getInstance().show(activity.getString(R.string.wechat_not_install), true);
			return;
		}
		BaseApp.mLoginType = "weChat";
		final UMShareAPI shareAPI = UMShareAPI.get(activity);
		shareAPI.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				AutoLogin.autoLoginRunning = false;
				LoadingDialog.getInstance().show(activity, "获取平台数据中...");
				shareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
						LoadingDialog.getInstance().dismiss(activity);
						// Only the profile map is used: unionid becomes user_id, access_token
						// becomes open_id and refresh_token becomes revision_code, with third_type
						// "3".
						final String openid = map.get("access_token");
						final String access_token = map.get("refresh_token");
						final String union_id = map.get("unionid");
						String nick_name = map.get("screen_name");
						String head_address = map.get("profile_image_url");
						submitOauthLogin(activity, union_id, nick_name, head_address, openid, access_token, "3");
					}

					@Override
					public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
						LoadingDialog.getInstance().dismiss(activity);
						ToastUtil.getInstance().show("获取用户信息错误");
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media, int i) {
						LoadingDialog.getInstance().dismiss(activity);
						ToastUtil.getInstance().show("获取用户信息被取消");
					}
				});
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				AutoLogin.autoLoginRunning = false;
				ToastUtil.getInstance().show("授权错误");
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				AutoLogin.autoLoginRunning = false;
				ToastUtil.getInstance().show("授权取消");
			}
		});
	}

	/**
	 * Posts the identifiers with flag "0", where checkOauthNewUser uses "1", and routes on the
	 * server's is_new answer.
	 */
	private static void submitOauthLogin(final Activity activity, final String user_id, final String nick_name, final String head_address,
	                              final String open_id, final String revision_code, final String third_type) {
		List<KeyValue> params = HttpParams.buildThirdPartyLoginParams(user_id,nick_name,head_address,third_type,open_id,revision_code,"0",true);
		final String loginUrl = "http://www.travel-site.example/oauth2/loginV2";
		RequestHelper.postWithParams(loginUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(String success_data) {
				try {
					JSONObject jsonObject = new JSONObject(success_data);
					// Any status other than 1, or a missing status, data or is_new key, which
					// makes org.json throw, ends in the login-failure toast.
					if (jsonObject.getInt("status") == 1){
						String data = jsonObject.getString("data");
						JSONObject dataJson = new JSONObject(data);
						boolean isNew = dataJson.getBoolean("is_new");
						// A new account does not finish logging in here; its six values go to
						// IfCreateNewCountActivity in a CreateNewCountData extra, and no cookies
						// are synced.
						if (isNew) {
							CreateNewCountData createNewCountData = new CreateNewCountData(user_id, nick_name, head_address, open_id, revision_code, third_type);
							Intent i_newCount = new Intent(activity, IfCreateNewCountActivity.class);
							i_newCount.putExtra("createNewCountData", createNewCountData);
							activity.startActivity(i_newCount);
							activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
						}else {
							//登录终点站
							CookieHelper.syncCookies(loginUrl);
							// Reached only for an existing account, after the login URL's cookies
							// have been synced.
							completeLogin(activity,false);
						}
					}else {
						ToastUtil.getInstance().show(activity.getString(R.string.log_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.getInstance().show(activity.getString(R.string.log_fail));
				}
				// Runs after every branch of the success handler, including the parse-failure
				// path.
				LoadingDialog.getInstance().dismiss(activity);
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().show(activity.getString(R.string.log_fail));
				LoadingDialog.getInstance().dismiss(activity);
			}
		});
	}

	/**
	 * 第三方登录后直接完成登录，新用户随后进入绑定手机号页面
	 */
	public static void checkOauthNewUser(final Context context, String open_id, String nick_name, String head_address,
	                              String access_token, String refresh_token, String login_type) {
		// Its open_id fills the slot that submitOauthLogin fills with user_id, access_token fills
		// open_id and refresh_token fills revision_code.
		List<KeyValue> params = HttpParams.buildThirdPartyLoginParams(open_id,nick_name,head_address,login_type,access_token,refresh_token,"1",true);
		RequestHelper.postWithParams("http://www.travel-site.example/oauth2/loginV2", params, new ResponseCallback() {
			@Override
			public void onSuccess(String success_data) {
				try {
					JSONObject jsonObject = new JSONObject(success_data);
					if (jsonObject.getInt("status") == 1){
						String data = jsonObject.getString("data");
						JSONObject dataJson = new JSONObject(data);
						// Both new and existing accounts sync cookies and complete login; is_new
						// only decides whether the phone-binding page opens afterwards.
						boolean isNew = dataJson.getBoolean("is_new");
						CookieHelper.syncCookies("http://www.travel-site.example/oauth2/loginV2");
						completeLogin(context, isNew);
					}else {
						ToastUtil.getInstance().show(context.getString(R.string.log_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.getInstance().show(context.getString(R.string.log_fail));
				}
				// Dismissed after every branch, as in submitOauthLogin.
				LoadingDialog.getInstance().dismiss(context);
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().show(context.getString(R.string.log_fail));
				LoadingDialog.getInstance().dismiss(context);
			}
		});
	}

	/**
	 * @param bindAfterComplete 登录成功后是否进入绑定手机号页面
	 */
	private static void completeLogin(final Context context, final boolean bindAfterComplete) {
		// Loads user info; only on success is the login finished, and onHaveRequest and onFailure
		// both ask the user to retry, while onWebNotConnect shows nothing.
		UserActions.loadUserInfo(new AccountCallback() {
			@Override
			public void onSuccess() {
				ToastUtil.getInstance().show(context.getString(R.string.log_success));
				// LoginActivity is finished before BindPhoneActivity is started for new accounts.
				ActivityStack.getInstance().finishActivity(LoginActivity.class);
				if (bindAfterComplete){
					Intent i_bind = new Intent(context, BindPhoneActivity.class);
					context.startActivity(i_bind);
				}
			}

			@Override
			public void onHaveRequest() {
				ToastUtil.getInstance().show(context.getString(R.string.log_fail_try_again));
			}

			@Override
			public void onWebNotConnect() {

			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().show(context.getString(R.string.log_fail_try_again));
			}
		});
	}
}
