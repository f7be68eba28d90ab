/*
 * Fetches the logged-in user's info and caches it in BaseApp.mUserInfo and through UserInfoStore.
 * It then copies the nine unread counters into the shared BaseApp.mSocketMsg. hasUnreadMessages
 * reads those same counters to choose which EventBus string to post, so the counters must be
 * written before it runs. A failed request, a non-1 status or any exception in handling shows the
 * request-error toast instead of posting an event.
 */
package com.lanrivex.qingyi.action;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.WebSocket.SocketMsg;
import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.UserInfoStore;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 同步登录用户的信息和未读消息数：从服务器取用户信息，存起来，把未读数写进 BaseApp.mSocketMsg，
 * 再发出 haveMessage / noMessage（来自 web socket 的新消息另发 newMsgArrive）
 */
public class UserInfoSync {

    /** 当前是否有未读的消息 */
    public static boolean hasUnreadMessages() {
        SocketMsg msg = BaseApp.mSocketMsg;
        // A null message object counts as no unread messages. Otherwise any single non-zero
        // counter is enough: fans_num 2 with all the others 0 gives true.
        return msg != null && (msg.getComment_num() != 0 || msg.getAtMe_num() != 0
                || msg.getAtMe_cmt_num() != 0 || msg.getFans_num() != 0
                || msg.getInbox_num() != 0 || msg.getProduct_cmt_num() != 0
                || msg.getAnswer_num() != 0 || msg.getInvite_num() != 0
                || msg.getPraise_num() != 0);
    }

    /**
     * 判断我的私信等消息数
     * @param fromWebSocket 是否由 web socket 的新消息引起
     */
    public static void syncUserInfo(final boolean fromWebSocket) {
        RequestHelper.get2("http://www.travelnotes.example/user/getUserInfo", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    NewUserInfo info = JSONObject.parseObject(response, NewUserInfo.class);
                    // status is an int here, unlike LogInData, where it is a string.
                    if (info.getStatus() == 1) {
                        BaseApp.mUserInfo = info;
                        UserInfoStore.saveUserInfo(BaseApp.mContext, info);

                        NewUserInfo.DataEntity data = info.getData();
                        // The server's names differ from SocketMsg's: unread_comment_atme_num goes
                        // to AtMe_cmt_num, unread_answerme_num to Answer_num and
                        // unread_inviteme_num to Invite_num.
                        SocketMsg msg = BaseApp.mSocketMsg;
                        msg.setAtMe_cmt_num(data.getUnread_comment_atme_num());
                        msg.setAtMe_num(data.getUnread_atme_num());
                        msg.setComment_num(data.getUnread_comment_num());
                        msg.setFans_num(data.getUnread_fans_num());
                        msg.setProduct_cmt_num(data.getUnread_product_cmt_num());
                        msg.setInbox_num(data.getUnread_inbox_num());
                        msg.setPraise_num(data.getUnread_praise_num());
                        msg.setAnswer_num(data.getUnread_answerme_num());
                        msg.setInvite_num(data.getUnread_inviteme_num());
                        // newMsgArrive is posted only when the sync came from the web socket and
                        // at least one counter is non-zero, and always after HAVE_MSG.
                        if (!hasUnreadMessages()) {
                            EventBus.getDefault().post(BaseApp.NO_MSG);
                        } else {
                            EventBus.getDefault().post(BaseApp.HAVE_MSG);
                            if (fromWebSocket) {
                                EventBus.getDefault().post("newMsgArrive");
                            }
                        }
                    } else {
                        ToastUtil.getInstance().showRequestError(BaseApp.mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(BaseApp.mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(BaseApp.mContext);
            }
        });
    }
}
