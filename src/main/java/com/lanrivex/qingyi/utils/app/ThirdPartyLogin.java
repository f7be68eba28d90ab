/*
 * Links the signed-in user's QQ, WeChat or Sina Weibo account to the app, and unlinks it. Binding
 * asks the Umeng social SDK for OAuth authorization and then for the platform's user info. It
 * merges both result maps and posts the id, tokens, avatar and name, with the current user's id,
 * to the platform's bind URL. A loading dialog covers the span from the info request to the
 * server's answer. Unbinding is one GET to a URL the caller gives. Success in either direction
 * calls the caller's BindSuccess; failures only show a toast.
 */
package com.lanrivex.qingyi.utils.app;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.sliding.BindAccountActivity;
import com.lanrivex.qingyi.bean.ErrorData;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 已登录用户绑定、解绑第三方账号（QQ、微信、新浪微博）
 */
public class ThirdPartyLogin {

    /** 绑定QQ */
    public static void bind(Activity activity, BindAccountActivity.BindSuccess bindSuccess) {
        // The third argument is the key in the merged SDK maps that holds the platform user id
        // (openid for QQ, unionid for WeChat, uid for Weibo); the fourth is the name shown in
        // toasts.
        bindPlatform(activity, SHARE_MEDIA.QQ, "openid", "QQ", "http://www.tripshare.example/qq/bind", bindSuccess);
    }

    /** 绑定微信 */
    public static void bind(Activity activity, BindAccountActivity.BindSuccess bindSuccess, boolean forWallet) {
        // This overload differs from the QQ one only by its extra boolean, and it binds WeChat,
        // not QQ.
        bindWeChat(activity, bindSuccess, forWallet);
    }

    /** 绑定微信（forWallet: 为微信钱包提现而关联） */
    public static void bindWeChat(Activity activity, BindAccountActivity.BindSuccess bindSuccess, boolean forWallet) {
        bindPlatform(activity, SHARE_MEDIA.WEIXIN, "unionid", "微信", "http://www.tripshare.example/wechat/bind", bindSuccess);
    }

    /** 绑定新浪微博 */
    public static void bindWeibo(Activity activity, BindAccountActivity.BindSuccess bindSuccess) {
        bindPlatform(activity, SHARE_MEDIA.SINA, "uid", "新浪微博", "http://www.tripshare.example/weibo/bind", bindSuccess);
    }

    /** 解绑 */
    public static void unbind(String url, final String platformName, final BindAccountActivity.BindSuccess bindSuccess) {
        // A reply whose integer status is 1 counts as success; any other status, a parse error or
        // a request failure shows the same failure toast and skips bindSuccess.
        RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // When handleLoginExpired returns true for the reply, this callback stops with no
                // toast and no callback.
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    // getInt throws if status is missing or cannot be read as a number, and that
                    // ends in the failure toast below.
                    if (new org.json.JSONObject(response).getInt("status") == 1) {
                        ToastUtil.getInstance().show(platformName + "解绑成功");
                        bindSuccess.onSuccess();
                    } else {
                        ToastUtil.getInstance().show(platformName + "解绑失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(platformName + "解绑失败");
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().show(platformName + "解绑失败");
            }
        });
    }

    private static void bindPlatform(final Activity activity, SHARE_MEDIA platform, final String uidKey,
                                     final String platformName, final String bindUrl,
                                     final BindAccountActivity.BindSuccess bindSuccess) {
        // With no activity the call returns at once and no toast or callback follows.
        if (activity == null) {
            return;
        }
        final UMShareAPI shareAPI = UMShareAPI.get(activity);
        // The two SDK steps run in order: doOauthVerify yields the auth map, and only its success
        // starts getPlatformInfo for the profile map. An error or cancel in the first step shows a
        // toast and nothing else.
        shareAPI.doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> authMap) {
                LoadingDialog.getInstance().show(activity, "获取平台数据中...");
                shareAPI.getPlatformInfo(activity, share_media, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> infoMap) {
                        // authMap is copied first and infoMap is put over it, so a key present in
                        // both takes the profile value; for example, a shared access_token is sent
                        // from the info map. A key missing from both maps is sent as null.
                        Map<String, String> map = new HashMap<>(authMap);
                        map.putAll(infoMap);
                        submitBind(activity, bindUrl, platformName, map.get(uidKey), map.get("access_token"),
                                map.get("refresh_token"), map.get("profile_image_url"), map.get("screen_name"), bindSuccess);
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
                ToastUtil.getInstance().show("授权错误");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.getInstance().show("授权取消");
            }
        });
    }

    private static void submitBind(final Activity activity, String bindUrl, final String platformName, String openId,
                                   String accessToken, String refreshToken, String iconUrl, String name,
                                   final BindAccountActivity.BindSuccess bindSuccess) {
        // Reads the user id from BaseApp.mUserInfo, so this must run only after login has filled
        // it.
        RequestHelper.postWithParams(bindUrl, HttpParams.buildThirdPartyBindParams(BaseApp.mUserInfo.getData().getId(),
                openId, accessToken, refreshToken, iconUrl, name), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissing before the expiry check closes the dialog even when the login has
                // expired.
                LoadingDialog.getInstance().dismiss(activity);
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    // status is compared as the string "1"; any other status toasts the server's
                    // own other.desc. Malformed JSON or a missing other object throws and ends in
                    // the generic failure toast.
                    ErrorData result = JSONObject.parseObject(response, ErrorData.class);
                    if ("1".equals(result.getStatus())) {
                        ToastUtil.getInstance().show(platformName + "绑定成功");
                        bindSuccess.onSuccess();
                    } else {
                        ToastUtil.getInstance().show(result.getOther().getDesc());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(platformName + "绑定失败");
                }
            }

            @Override
            public void onFailure() {
                LoadingDialog.getInstance().dismiss(activity);
                ToastUtil.getInstance().show(platformName + "绑定失败");
            }
        });
    }
}
