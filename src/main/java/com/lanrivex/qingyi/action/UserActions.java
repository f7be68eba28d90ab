/*
 * Static helpers that turn user gestures into server calls: following users or scenic spots,
 * storing posts, blacklisting, deleting comments, logging out, opening a post, refreshing the
 * cached account and uploading device info. Undo and delete actions first show an AttentionDialog
 * confirmation, then a send method posts through RequestHelper. Most requests are wrapped by
 * RequestCanceller, and a null from the wrap is reported to the caller as a failure. Responses
 * usually pass LoginExpiredChecker first and are then judged by a status field equal to 1, with
 * results going back through ResultCallback, SuccessCallback or AccountCallback. The device-info
 * upload keeps two static fields shared across Timer tasks so that one upload cycle runs at a
 * time.
 */
package com.lanrivex.qingyi.action;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.date.UserInfoStore;
import com.lanrivex.qingyi.utils.other.LoginStateManager;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用的用户操作
 * 1.用户/景点关注，取消关注，传入对应id调用
 * 2.帖子收藏，取消收藏，传入帖子id调用
 */
public class UserActions {


    //关注前调用的弹窗
    public static void followWithPrompt(final String id, final boolean isCancel, final boolean isUser, final Context
            context, final ResultCallback resultCallback) {
        // Same as promptFollowChange with the success toast turned on.
        promptFollowChange(id, isCancel, isUser, context, resultCallback, true);
    }

    /**
     * Only an unfollow (isCancel true) asks for confirmation; a follow is sent at once. Choosing
     * to keep the follow only closes the dialog, and resultCallback is not called, so the caller
     * gets no result in that case.
     */
    public static void promptFollowChange(final String id, final boolean isCancel, final boolean isUser, final Context
            context, final ResultCallback resultCallback, final boolean needActionToast) {
        if (isCancel) {
            AttentionDialog dialog = new AttentionDialog(context);
            dialog.setButtonTexts("保留关注", "取消关注");
            dialog.showWithCallbacks(context.getString(R.string.if_cancel_attention_note),
                    new AttentionDialog.RightClickListener() {
                        @Override
                        public void rightClicked(AlertDialog dialog) {
                            dialog.cancel();
                        }
                    }, new AttentionDialog.LeftClickListener() {
                        @Override
                        public void leftClicked(AlertDialog dialog) {
                            dialog.cancel();
                            sendFollowRequest(id, true, isUser, resultCallback, needActionToast);
                        }
                    });
        } else {
            sendFollowRequest(id, false, isUser, resultCallback, needActionToast);
        }
    }

    /**
     * Sends without any confirmation dialog and with the toast on. Unlike promptFollowChange, an
     * unfollow here goes straight to the request.
     */
    public static void requestFollow(String id, boolean isCancel,boolean isUser,ResultCallback resultCallback){
        sendFollowRequest(id,isCancel,isUser,resultCallback,true);
    }

    /**
     * isUser selects the user or scenic-spot follow endpoint, and isCancel maps to the action
     * "unset" or "set". resultCallback is called on every path without a null check, so it must be
     * non-null.
     */
    public static void sendFollowRequest(String id, final boolean isCancel, final boolean isUser, final ResultCallback
            resultCallback, final boolean needActionToast) {
        String url;
        final String prefixName;
        if (isUser)
            url = "http://www.travelnotes.example/user/follow";
        else
            url = "http://www.travelnotes.example/scenic/follow";
        // For an unfollow the prefix turns the toast into the cancel form. For a follow it is
        // empty, so the toast is the plain success or failure text.
        prefixName = isCancel ? "取消" : "";
        String action = isCancel ? "unset" : "set";
        // When RequestCanceller.wrap returns null, the caller gets false right away instead of
        // waiting for a response.
        if (RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams
                .buildFollowParams(action, id), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // An expired-login response is reported as false before the body is parsed.
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    resultCallback.onRequest(false);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        if (needActionToast)
                            ToastUtil.getInstance().show(prefixName + "关注成功");
                        // Only user follows refresh the account, through refreshUserInfo(false).
                        // That call posts the "refreshAFNum" event rather than a full user-info
                        // refresh.
                        if (isUser) {
                            refreshUserInfo(false);
                        }
                        resultCallback.onRequest(true);
                    } else {
                        // A status other than 1 shows the server's own message through
                        // showMessage, not the local failure text.
                        ToastUtil.getInstance().showMessage(object);
                        resultCallback.onRequest(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON or lacks an integer status falls back to the
                    // local failure toast.
                    ToastUtil.getInstance().show(prefixName + "关注失败");
                    resultCallback.onRequest(false);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().show(prefixName + "关注失败");
                resultCallback.onRequest(false);
            }
        })) == null)
            resultCallback.onRequest(false);
    }

    //收藏前调用的弹窗
    public static void toggleStoreWithPrompt(boolean isCancel, final String id, final String type, final
    ResultCallback resultCallback, final Context context) {
        // Unstoring needs confirmation. Unlike the follow prompt, choosing to keep the post here
        // reports false to resultCallback, so the caller also gets a result when the user
        // declines.
        if (isCancel) {
            AttentionDialog dialog = new AttentionDialog(context);
            dialog.setButtonTexts("保留收藏", "取消收藏");
            dialog.showWithCallbacks(context.getString(R.string.attention_not_story),
                    new AttentionDialog.RightClickListener() {
                        @Override
                        public void rightClicked(AlertDialog dialog) {
                            dialog.cancel();
                            resultCallback.onRequest(false);
                        }
                    }, new AttentionDialog.LeftClickListener() {
                        @Override
                        public void leftClicked(AlertDialog dialog) {
                            dialog.cancel();
                            sendStoreRequest(true, id, type, resultCallback);
                        }
                    });
        } else {
            sendStoreRequest(false, id, type, resultCallback);
        }
    }

    /**
     * Same flow as sendFollowRequest, against the post-store endpoint, with type passed through to
     * buildTypePidTypeParams. All toasts, including the server-refusal case, come from
     * showStoreResultToast instead of the server message.
     */
    private static void sendStoreRequest(final boolean isCancel, final String id, final String type, final
    ResultCallback resultCallback) {
        String url = "http://www.travelnotes.example/post/enshrine";
        String action = isCancel ? "unset" : "set";  //unset 为取消收藏
        if (RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams
                .buildTypePidTypeParams(action, id, type), new ResponseCallback() {
            @Override
            public void onSuccess(String
                                          response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    resultCallback.onRequest(false);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        showStoreResultToast(true, isCancel);
                        resultCallback.onRequest(true);

                    } else {
                        showStoreResultToast(false, isCancel);
                        resultCallback.onRequest(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showStoreResultToast(false, isCancel);
                    resultCallback.onRequest(false);
                }
            }

            @Override
            public void onFailure() {
                showStoreResultToast(false, isCancel);
                resultCallback.onRequest(false);
            }
        })) == null)
            resultCallback.onRequest(false);
    }

    /**
     * Picks one of four string resources from the two flags. For example, requestOk false with
     * isCancel true shows cancel_store_fail. It reads strings from BaseApp.mContext, so no caller
     * context is needed.
     */
    private static void showStoreResultToast(boolean requestOk, boolean isCancel) {
        if (requestOk) {
            if (isCancel) {
                ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.cancel_store_success));
            } else {
                ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.store_success_long));
            }
        } else {
            if (isCancel) {
                ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.cancel_store_fail));
            } else {
                ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.store_fail));
            }
        }
    }

    /**
     * Fire-and-forget: the status is read but its value is ignored, and failures are silent.
     * Nothing local is cleared by this method.
     */
    public static void logout() {
        String url = "http://www.travelnotes.example/logout/app_logout?os=android";
        RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    object.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }));
    }

    /** 点击的帖子放到对应的详情页当中 */
    public static void openPostDetail(final Context context,final String postId){
        // postId is appended to the query string as is.
        String url = "http://www.travelnotes.example/post/app_detail?pid=" + postId;
        // Not wrapped by RequestCanceller, so there is no unsent-request branch here.
        RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        // The same response is parsed a second time, with fastjson into PostInfo,
                        // to reach the data fields.
                        PostInfo info = com.alibaba.fastjson.JSONObject.parseObject(response, PostInfo.class);
                        // An invalid ref_pid opens PostDetailActivity with the id under the extra
                        // key "post_id". A valid one opens TransDetailActivity with the id under
                        // "pid".
                        if (FeedDataUtils.isInvalid(info.getData().getRef_pid())) { //是否是转发帖
                            Intent intent = new Intent(context, PostDetailActivity.class);
                            intent.putExtra("post_id", postId);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, TransDetailActivity.class);
                            intent.putExtra("pid", postId);
                            context.startActivity(intent);
                        }
                    } else {
                        ToastUtil.getInstance().showMessage(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(context);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(context);
            }
        });
    }

    /**
     * 上传设备的一些信息，包括sdk版本、手机型号信息'、BDpushId
     */
    private static boolean uploadInProgress = false;
    /**
     * uploadInProgress blocks a new upload cycle while one is waiting or sending. It is cleared
     * when a cycle ends: on logout, on a response, on failure, or when the request was not issued.
     * uploadRetryCount counts scheduled attempts and is reset on each start. Both are static and
     * are written from Timer threads.
     */
    private static int uploadRetryCount = 0;

    /**
     * 开启上传设备信息 保证同时只有一个正在上传
     */
    public static void startDeviceInfoUpload() {
        // A second call during a cycle returns at once and does not reset the retry count.
        if (uploadInProgress)
            return;
        uploadInProgress = true;
        uploadRetryCount = 0;
        scheduleDeviceInfoUpload();
    }

    /**
     * 设定一个上传事件 2s后执行 如果baiduID没有拿到那么重复10次 如果用户登出将不上传
     */
    private static void scheduleDeviceInfoUpload() {
        // The count rises before each schedule. Runs that see counts 1 to 9 may reschedule; the
        // run that sees 10, about 20 seconds after start, goes ahead even with an empty channel
        // id.
        uploadRetryCount++;
        // A new Timer is created for each attempt, and its task runs on that Timer's background
        // thread rather than the UI thread.
        Timer timer = new Timer();
        TimerTask uploadTask = new TimerTask() {
            @Override
            public void run() {
                String channelId;
                if (BaseApp.xiaoMiSystem) {
                    channelId = com.xiaomi.mipush.sdk.MiPushClient.getRegId(BaseApp.mContext); //小米系统上不用baiduid
                } else {
                    channelId = BaseApp.baiduChannelId;
                }
                // Retry only while the channel id is empty, fewer than ten attempts have been
                // scheduled, and BaseApp.status still reports a login. Every other case falls to
                // the else branch.
                if (TextUtils.isEmpty(channelId) && uploadRetryCount < 10 && BaseApp.status) {
                    scheduleDeviceInfoUpload();
                } else {
                    // A logout during the wait ends the cycle without uploading and frees the
                    // guard, so a later start can run.
                    if (!BaseApp.status) {
                        uploadInProgress = false; //用户已经未登录
                        return;
                    }
                    String sdk = "Android SDK:" + Build.VERSION.SDK_INT + " RELEASE:" + Build
                            .VERSION
                            .RELEASE;
                    String model = Build.MODEL;
                    // The timestamp is stored before the request is sent. uploadDeviceInfoIfDue
                    // therefore counts three hours from this attempt even if the request fails.
                    BaseApp.mStateSp.edit().putLong("lastUploadDeviceInfoTime", System.currentTimeMillis()).apply();
                    String url = "http://www.travelnotes.example/setting/uploadDeviceInfo";
                    if (RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams
                            .buildDeviceParams(sdk, model, BaseApp.mImei, channelId), new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            uploadInProgress = false;
                            // On success the only other work is letting the checker handle an
                            // expired login; the body is otherwise unused.
                            LoginExpiredChecker.handleLoginExpired(response);
                        }

                        @Override
                        public void onFailure() {
                            uploadInProgress = false;
                        }
                    })) == null) {
                        uploadInProgress = false;
                    }
                }
            }
        };
        timer.schedule(uploadTask, 2 * 1000);
    }

    /**
     * Runs only when logged in. A missing timestamp defaults to now, which gives a difference of
     * 0, so with no stored time this method never starts an upload by itself.
     */
    public static void uploadDeviceInfoIfDue() {
        if (BaseApp.status) {
            long now = System.currentTimeMillis();
            long lastUploadTime = BaseApp.mStateSp.getLong("lastUploadDeviceInfoTime", now);
            // 3 * 60 * 60 * 1000 is 10,800,000 ms. Exactly three hours does not qualify, because
            // the test is strictly greater.
            if (now - lastUploadTime > 3 * 60 * 60 * 1000) { //大于3小时了
                // The time is written here as well as in the upload task. So even when
                // startDeviceInfoUpload returns early because a cycle is running, the next check
                // waits another three hours.
                BaseApp.mStateSp.edit().putLong("lastUploadDeviceInfoTime", System.currentTimeMillis()).apply();
                startDeviceInfoUpload();
            }
        }
    }

    /**
     * 刷新用户个人信息，就是获取用户个人信息之后，直接放到Baseapp中去然后发一个event，并参考是否关注显示关注数量
     */
    public static void refreshUserInfo(final boolean needRefreshUI) {
        // Not wrapped by RequestCanceller. On status 1 the parsed NewUserInfo replaces
        // BaseApp.mUserInfo and is persisted through UserInfoStore before any event is posted.
        String url = "http://www.travelnotes.example/user/getUserInfo";
        RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    @SuppressWarnings("ConstantConditions") final NewUserInfo info = com.alibaba.fastjson.JSONObject.parseObject(response,
                            NewUserInfo.class);
                    if (info.getStatus() == 1) {
                        BaseApp.mUserInfo = info;
                        UserInfoStore.saveUserInfo(BaseApp.mContext, BaseApp.mUserInfo);
                        // needRefreshUI chooses the EventBus string event: "refreshUserInfo" when
                        // true, "refreshAFNum" otherwise.
                        if (needRefreshUI)
                            EventBus.getDefault().post("refreshUserInfo");
                        else EventBus.getDefault().post("refreshAFNum");
                    } else {
                        // A status other than 1, any exception while parsing, and a network
                        // failure all end in the same refresh_show_fail toast.
                        ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.refresh_show_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.refresh_show_fail));
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.refresh_show_fail));
            }
        });
    }

    /** 加载用户信息 */
    public static void loadUserInfo(final AccountCallback callback) {
        // Reports through four separate callbacks. onSuccess fires when status is 1 and data is
        // present, and onHaveRequest when a response arrived but was unusable. onFailure fires on
        // a network failure, and onWebNotConnect when RequestCanceller.wrap returns null. callback
        // must be non-null.
        String url = "http://www.travelnotes.example/user/getUserInfo";
        if (RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    final NewUserInfo info = com.alibaba.fastjson.JSONObject.parseObject(response, NewUserInfo.class);
                    if (info.getStatus() == 1 && info.getData() != null) {
                        BaseApp.mUserInfo = info;
                        // The steps run in order: store the info, refresh cached page data, mark
                        // the login state, then call back, so the callback sees the updated state.
                        PageCacheManager.refreshUserData();
                        LoginStateManager.setLoginStatus(true);
                        callback.onSuccess();
                    } else callback.onHaveRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onHaveRequest();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        })) == null) {
            callback.onWebNotConnect();
        }
    }

    /**
     * 拉黑对应的用户
     */
    public static void blacklistUser(final String uid, final Context context, final ResultCallback resultCallback) {
        // With no context no dialog can be shown, so a non-null resultCallback gets false at once.
        if (context == null) {
            if (resultCallback != null)
                resultCallback.onRequest(false);
            return;
        }
        AttentionDialog dialog = new AttentionDialog(context);
        dialog.setButtonTexts("不拉黑", "拉黑");
        // The right listener only closes the dialog, with no result reported; the left listener
        // sends the blacklist request.
        dialog.showWithCallbacks("确定拉黑吗？", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                dialog.cancel();
                sendBlacklist(uid, context, resultCallback);
            }
        });

    }

    /**
     * Unlike the follow and store senders, every resultCallback call here is null-checked, and the
     * login check sits inside the try block.
     */
    private static void sendBlacklist(String uid, final Context context, final ResultCallback resultCallback) {
        String url = "http://www.travelnotes.example/user/defriend";
        if (RequestCanceller.wrap(RequestHelper.postWithParams(url
                , HttpParams.buildActionUidParams(uid), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (LoginExpiredChecker.handleLoginExpired(response)) {
                        if (resultCallback != null)
                            resultCallback.onRequest(false);
                        return;
                    }
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().show("拉黑成功，可到 个人设置->黑名单 中取消拉黑。", true);
                        if (resultCallback != null) {
                            resultCallback.onRequest(true);
                        }
                    } else {
                        // A refusal shows the server's own message, while network and parse
                        // failures use showError with the caller's context.
                        ToastUtil.getInstance().showMessage(object);
                        if (resultCallback != null)
                            resultCallback.onRequest(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(context);
                    if (resultCallback != null)
                        resultCallback.onRequest(false);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(context);
                if (resultCallback != null) {
                    resultCallback.onRequest(false);
                }
            }
        })) == null) {
            if (resultCallback != null)
                resultCallback.onRequest(false);
        }

    }

    /** 请求结果回调 */
    public interface ResultCallback {
        /**
         * In these helpers true comes only from a status of 1. Login expiry, server refusal, parse
         * errors, network failure, an unsent request and a declined store prompt all give false.
         */
        void onRequest(boolean result);
    }

    /** 只回调请求成功的回调 */
    public interface SuccessCallback {
        /**
         * Called only after a confirmed delete returns status 1; there is no failure counterpart.
         */
        void onSuccess();
    }

    /* 删除评论，确保将删除后的评论回调，以便回到页面做一些处理 */
    public static void deleteCommentByPost(final Context context, final String aid, final String cid,final
    int state, final SuccessCallback successCallback) {
        // Here the right listener performs the delete and the left listener only closes the
        // dialog, the reverse of the follow, store and blacklist prompts. successCallback is not
        // null-checked and runs only after status 1. An expired login returns with no toast and no
        // callback.
        new AttentionDialog(context).showWithCallbacks("确定删除此评论吗？", new AttentionDialog
                .RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
                RequestHelper.postWithParams("http://www.travelnotes.example/comment/deleteByPost",
                        HttpParams.buildCidPidParams(aid, cid, state), new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                if (LoginExpiredChecker.handleLoginExpired(response)) {
                                    return;
                                }
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("status") == 1) {
                                        ToastUtil.getInstance().show(context.getString(R.string.delete_com_success)); //删除评论
                                        successCallback.onSuccess();
                                    } else {
                                        ToastUtil.getInstance().show(context.getString(R.string.delete_com_fail));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.getInstance().show(context.getString(R.string.delete_com_fail));
                                }

                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.getInstance().show(context.getString(R.string.delete_com_fail));
                            }
                        });
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        });
    }

    /**
     * Same confirm-then-delete flow as deleteCommentByPost, but it posts to the plain delete
     * endpoint with aid and position through buildCidHostParams. The toasts and callback rules are
     * the same.
     */
    public static void deleteComment(final Context context, final String aid, final int position, final
    SuccessCallback successCallback) {
        new AttentionDialog(context).showWithCallbacks("确定删除此评论吗？", new AttentionDialog
                .RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
                RequestHelper.postWithParams("http://www.travelnotes.example/comment/delete",
                        HttpParams.buildCidHostParams(aid,position), new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                if (LoginExpiredChecker.handleLoginExpired(response)) {
                                    return;
                                }
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("status") == 1) {
                                        ToastUtil.getInstance().show(context.getString(R.string.delete_com_success)); //删除评论
                                        successCallback.onSuccess();
                                    } else {
                                        ToastUtil.getInstance().show(context.getString(R.string.delete_com_fail));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.getInstance().show(context.getString(R.string.delete_com_fail));
                                }

                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.getInstance().show(context.getString(R.string.delete_com_fail));
                            }
                        });
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        });
    }
}
