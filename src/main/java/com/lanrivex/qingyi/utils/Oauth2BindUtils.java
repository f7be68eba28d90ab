/*
 * Links and unlinks the user's QQ, Sina Weibo and WeChat accounts with the app's server. Each bind
 * method runs an OAuth login through the supplied UMSocialService, then fetches that platform's
 * profile. It then POSTs an id, nickname, avatar URL, a platform code and tokens to
 * HttpUrl.OAUTH_BIND through the shared BaseApp.httpUtils. Each unbind method sends a GET with no
 * parameters to a URL for its platform. Every outcome is reported with a ToastUtils message, and
 * bindSuccess.onSuccess() runs only when the server answers with status 1.
 */
package com.lanrivex.qingyi.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.ErrorData;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.sliding.BindAccountActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONException;

/**
 * Holds no fields, so its static methods share no state of their own. The anonymous callbacks use
 * the final method parameters (controller, activity, bindSuccess) after the method has returned.
 */
public class Oauth2BindUtils {

    /**
     * Runs three asynchronous steps, each started from the previous one's onComplete: QQ OAuth via
     * doOauthVerify, then getPlatformInfo for the profile, then the bind POST. The openid and
     * tokens come from the OAuth result Bundle; only the nickname and avatar come from the profile
     * map.
     */
    public static void bindQQ(final UMSocialService mController, final Activity activity,
            final BindAccountActivity.BindSuccess bindSuccess){
        // The handler is created and registered with addToSocialSDK before doOauthVerify, so the
        // QZONE login can run. A new handler is built on every call.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        mController.doOauthVerify(activity, SHARE_MEDIA.QZONE, new SocializeListeners.UMAuthListener(){

            @Override
            public void onStart(SHARE_MEDIA platform) {
                // Shows a "binding" progress dialog while the QQ authorization runs. The error and
                // cancel callbacks below hide it again.
                ProgressUtils.getInstances().showProgress(activity,"正在绑定");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                ToastUtils.getInstances().show("绑定错误");
                ProgressUtils.getInstances().hideProgress(activity);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {

                // Hides the authorization dialog before getPlatformInfo starts, because that
                // call's onStart shows a new "fetching platform data" dialog.
                ProgressUtils.getInstances().hideProgress(activity);
                // These three values are read into final locals so the nested profile and HTTP
                // callbacks can still use them. Bundle.getString gives null for a key that is
                // absent.
                final String access_token = value.getString("access_token");
                final String refresh_token = value.getString("refresh_token");
                final String openid = value.getString("openid");
                mController.getPlatformInfo(activity, SHARE_MEDIA.QZONE, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        ProgressUtils.getInstances().showProgress(activity,"获取平台数据中...");
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only status 200 with a non-null map moves on to the server call. Any
                        // other status, such as a 500 with data, ends the flow with a failure
                        // toast and hides the dialog.
                        if(status == 200 && info != null){
                            // The code "2" tells the server that this is a QQ binding; Sina sends
                            // "1" and WeChat "3". The callback is a raw RequestCallBack, so
                            // responseInfo.result is typed Object below and is turned into a
                            // String with toString().
                            BaseApp.httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.OAUTH_BIND, ParamsUtils.getOauth2Params(openid, info.get("screen_name").toString(), info.get("profile_image_url").toString(),"2",access_token,refresh_token), new RequestCallBack() {
                                @Override
                                public void onSuccess(ResponseInfo responseInfo) {
                                    String result = responseInfo.result.toString();
                                    if(!TextUtils.isEmpty(result)){
                                        try {
                                            // Parses the reply with fastjson into ErrorData and
                                            // compares its status as the string "1". A parse
                                            // failure, a null status or a null "other" object
                                            // throws inside the try. The catch then shows the
                                            // generic failure toast instead of ending the
                                            // callback.
                                            ErrorData temp = JSONObject.parseObject(result, ErrorData.class);
                                            if(temp.getStatus().equals("1")){
                                                ToastUtils.getInstances().show("绑定QQ成功");
                                                bindSuccess.onSuccess();
                                            }else{
                                                // On a status other than "1", the toast shows the
                                                // server's own description from the "other" object.
                                                ToastUtils.getInstances().show(temp.getOther().getDesc());
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            ToastUtils.getInstances().show("绑定QQ失败");
                                        }
                                    }else{
                                        ToastUtils.getInstances().show("绑定QQ失败");
                                    }
                                    // Runs after the success, server-error, exception and
                                    // empty-body branches alike, so the progress dialog never
                                    // stays open once a response has arrived.
                                    ProgressUtils.getInstances().hideProgress(activity);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ToastUtils.getInstances().show("绑定QQ失败");
                                    ProgressUtils.getInstances().hideProgress(activity);
                                }
                            });
                        }else{
                            ToastUtils.getInstances().show("QQ登陆失败");
                            ProgressUtils.getInstances().hideProgress(activity);
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ToastUtils.getInstances().show("绑定取消");
                ProgressUtils.getInstances().hideProgress(activity);
            }
        });
    }

    /**
     * Sends a GET to HttpUrl.UNBIND_QQ with no parameters and shows no progress dialog.
     * bindSuccess.onSuccess() is the caller's cue to refresh, and it runs only for status 1.
     */
    public static void unBindQQ(final BindAccountActivity.BindSuccess bindSuccess){
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.GET, HttpUrl.UNBIND_QQ, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if(!TextUtils.isEmpty(result)){
                    try {
                        // Uses org.json here rather than fastjson. getInt throws JSONException
                        // when "status" is missing or not numeric, and the catch below turns that
                        // into the failure toast.
                        org.json.JSONObject object = new org.json.JSONObject(result);
                        // The status is compared as the integer 1. A reply of "1" in quotes also
                        // passes, because org.json converts a numeric string in getInt.
                        if(object.getInt("status") == 1 ){
                            ToastUtils.getInstances().show("QQ解绑成功");
                            bindSuccess.onSuccess();
                        }else{
                            ToastUtils.getInstances().show("QQ解绑失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.getInstances().show("QQ解绑失败");
                    }
                }else{
                    ToastUtils.getInstances().show("QQ解绑失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstances().show("QQ解绑失败");
            }
        });
    }

    /**
     * Follows the same three steps as bindQQ, but the Sina SSO handler is set on the controller's
     * config rather than added with credentials. Here the access token and id are read from the
     * profile map, not from the OAuth Bundle.
     */
    public static void bindSina(final UMSocialService mController, final Activity activity,final BindAccountActivity.BindSuccess bindSuccess){
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.doOauthVerify(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                // Shows an "authorizing" dialog. The profile step replaces it with its own dialog
                // after authorization completes.
                ProgressUtils.getInstances().showProgress(activity,"正在授权");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                ToastUtils.getInstances().show("授权错误");
                ProgressUtils.getInstances().hideProgress(activity);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Hides the authorization dialog before the profile request opens the next one, as
                // in the QQ flow.
                ProgressUtils.getInstances().hideProgress(activity);
                mController.getPlatformInfo(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        ProgressUtils.getInstances().showProgress(activity,"获取平台数据中...");
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if (status == 200 && info != null) {
                            // For Sina the map's "uid" is sent as the openid. No refresh token is
                            // read, so an empty string is sent in its place, with platform code
                            // "1".
                            final String access_token = info.get("access_token").toString();
                            final String openid = info.get("uid").toString();
                            BaseApp.httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.OAUTH_BIND, ParamsUtils.getOauth2Params(openid, info.get("screen_name").toString(), info.get("profile_image_url").toString(),"1",access_token,""), new RequestCallBack() {
                                @Override
                                public void onSuccess(ResponseInfo responseInfo) {
                                    String result = responseInfo.result.toString();
                                    if(!TextUtils.isEmpty(result)){
                                        try {
                                            ErrorData temp = JSONObject.parseObject(result, ErrorData.class);
                                            // Same reply rule as the QQ bind: only the string
                                            // status "1" counts as bound. Any exception while
                                            // reading the reply falls to the generic Sina failure
                                            // toast.
                                            if(temp.getStatus().equals("1")){
                                                ToastUtils.getInstances().show("绑定新浪微博成功");
                                                bindSuccess.onSuccess();
                                            }else{
                                                ToastUtils.getInstances().show(temp.getOther().getDesc());
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            ToastUtils.getInstances().show("绑定新浪微博失败");
                                        }
                                    }else{
                                        ToastUtils.getInstances().show("绑定新浪微博失败");
                                    }
                                    // Closes the "fetching platform data" dialog however the
                                    // server reply was handled.
                                    ProgressUtils.getInstances().hideProgress(activity);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ToastUtils.getInstances().show("绑定新浪微博失败");
                                    ProgressUtils.getInstances().hideProgress(activity);
                                }
                            });
                        }else{
                            // Covers a profile fetch that returned a non-200 status or a null map.
                            ToastUtils.getInstances().show("绑定新浪微博失败");
                            ProgressUtils.getInstances().hideProgress(activity);
                        }
                    }
                });

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                // When the user backs out of the Sina login, a toast is shown, the dialog is
                // hidden and no request is sent.
                ToastUtils.getInstances().show("授权取消");
                ProgressUtils.getInstances().hideProgress(activity);
            }
        });
    }

    /**
     * Unbinds Sina with a GET to HttpUrl.UNBIND_SINA. The result is read exactly as in unBindQQ:
     * an empty body, a JSON error or a status other than 1 all show the same failure toast.
     */
    public static void unBindSina(final BindAccountActivity.BindSuccess bindSuccess){
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.GET, HttpUrl.UNBIND_SINA, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if(!TextUtils.isEmpty(result)){
                    try {
                        org.json.JSONObject object = new org.json.JSONObject(result);
                        if(object.getInt("status") == 1 ){
                            ToastUtils.getInstances().show("新浪微博解绑成功");
                            bindSuccess.onSuccess();
                        }else{
                            ToastUtils.getInstances().show("新浪微博解绑失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.getInstances().show("新浪微博解绑失败");
                    }
                }else{
                    ToastUtils.getInstances().show("新浪微博解绑失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstances().show("新浪微博解绑失败");
            }
        });
    }

    /**
     * Follows the same three steps for WeChat. The handler is registered just before the OAuth
     * call, which needs it.
     */
    public static void bindWeChat(final UMSocialService mController, final Activity activity,final BindAccountActivity.BindSuccess bindSuccess){
        UMWXHandler wxHandler = new UMWXHandler(activity,"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK();

        mController.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // The "authorizing" dialog stays up until the profile callbacks or the error or
                // cancel paths hide it.
                ProgressUtils.getInstances().showProgress(activity,"正在授权");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                ToastUtils.getInstances().show("授权错误");
                ProgressUtils.getInstances().hideProgress(activity);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Only the two tokens are taken from the OAuth Bundle. The user id sent to the
                // server comes from the profile map instead.
                final String access_token = value.getString("access_token");
                final String refresh_token = value.getString("refresh_token");

                mController.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        ProgressUtils.getInstances().showProgress(activity,"获取平台数据中...");
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if(status == 200 && info != null){
                            // WeChat sends the profile's "unionid" as the id, with "nickname" and
                            // "headimgurl" as name and avatar. The platform code is "3", and both
                            // tokens come from the OAuth step.
                            BaseApp.httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.OAUTH_BIND, ParamsUtils.getOauth2Params(info.get("unionid").toString(), info.get("nickname").toString(), info.get("headimgurl").toString(),"3",access_token,refresh_token), new RequestCallBack() {
                                @Override
                                public void onSuccess(ResponseInfo responseInfo) {
                                    String result = responseInfo.result.toString();
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            ErrorData temp = JSONObject.parseObject(result, ErrorData.class);
                                            // A string status "1" means the binding was saved.
                                            // Otherwise the server's description from the "other"
                                            // object is shown.
                                            if(temp.getStatus().equals("1")){
                                                ToastUtils.getInstances().show("微信绑定成功");
                                                bindSuccess.onSuccess();
                                            }else{
                                                ToastUtils.getInstances().show(temp.getOther().getDesc());
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            ToastUtils.getInstances().show("微信绑定失败");
                                        }

                                    } else {
                                        ToastUtils.getInstances().show("微信绑定失败");
                                    }
                                    // Hides the last dialog for every reply branch above.
                                    ProgressUtils.getInstances().hideProgress(activity);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ToastUtils.getInstances().show("微信绑定失败");
                                    ProgressUtils.getInstances().hideProgress(activity);
                                }
                            });
                        }else{
                            // A non-200 profile status or a null map ends the WeChat flow here,
                            // before any server request is made.
                            ToastUtils.getInstances().show("微信绑定失败");
                            ProgressUtils.getInstances().hideProgress(activity);
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                // Cancelling the WeChat login hides the authorization dialog and skips the profile
                // and server steps.
                ToastUtils.getInstances().show("授权取消");
                ProgressUtils.getInstances().hideProgress(activity);
            }
        });
    }

    /**
     * Unbinds WeChat with a parameterless GET to HttpUrl.UNBIND_WECHAT and shows no progress
     * dialog. Only an integer status of 1 calls bindSuccess.onSuccess().
     */
    public static void unBindWeChat(final BindAccountActivity.BindSuccess bindSuccess){
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.GET, HttpUrl.UNBIND_WECHAT, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if(!TextUtils.isEmpty(result)){
                    try {
                        org.json.JSONObject object = new org.json.JSONObject(result);
                        if(object.getInt("status") == 1 ){
                            ToastUtils.getInstances().show("微信解绑成功");
                            bindSuccess.onSuccess();
                        }else{
                            ToastUtils.getInstances().show("微信解绑失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.getInstances().show("微信解绑失败");
                    }
                }else{
                    ToastUtils.getInstances().show("微信解绑失败");
                }
            }

            // A transport failure gives the same toast as a rejected or unreadable reply, so the
            // user cannot tell these cases apart.
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstances().show("微信解绑失败");
            }
        });
    }
}
