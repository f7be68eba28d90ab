/*
 * Creates a payment order on the server and launches the WeChat app with the returned prepay data.
 * startWeChatPay first checks that the app is installed, then posts the product id, the pay type
 * value, the amount and the channel. On status 1 it fills the shared BaseApp.mWeChatPayReq and
 * sends it through BaseApp.mWeChatPay. An expired login, a non-1 status, a missing field or a
 * network failure each ends in the expired-login handling or a toast, and no payment request is
 * sent.
 */
package com.lanrivex.qingyi.action;

import android.content.Context;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.other.MyPayReq;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.KeyValue;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 微信支付：向服务器下单（打赏帖子/答案、悬赏提问），用返回的预支付信息调起微信；
 * 支付结果由 wxapi.WXPayEntryActivity 接收，它再按 BaseApp.mWeChatPayReq 查询订单状态。
 */
public class WeChatPay {

    /**
     * @param productId 打赏或悬赏的对象id
     * @param payType   支付对象类型
     * @param payMoney  金额（分）
     */
    public static void startWeChatPay(final Context context, final String productId, final MyPayReq.PayType payType, final String payMoney) {
        if (!BaseApp.mWeChatPay.isWXAppInstalled()) {
            // Returning here means no order is created on the server when the app is missing.
            ToastUtil.getInstance().showToast(context.getString(R.string.wechat_not_install), true);
            return;
        }
        List<KeyValue> params = HttpParams.buildPaymentParams(productId, String.valueOf(payType.getValue()), payMoney, "wxpay");
        RequestHelper.postWithParams("https://www.tripapp.example/trade/createTrade", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // When the response signals an expired login, LoginExpiredChecker handles it and
                // the order is abandoned.
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") != 1) {
                        ToastUtil.getInstance().showResponseError(json);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    // One MyPayReq is shared across orders: it is created once and each successful
                    // order overwrites all its fields, so only the latest order's trade_id remains
                    // for the result query.
                    if (BaseApp.mWeChatPayReq == null) {
                        BaseApp.mWeChatPayReq = new MyPayReq();
                    }
                    MyPayReq req = BaseApp.mWeChatPayReq;
                    // org.json's getString throws when a key is missing; that lands in the catch
                    // and shows the request-error toast, so a partially filled request is never
                    // sent.
                    req.appId = data.getString("appid");
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.packageValue = data.getString("package");
                    req.sign = data.getString("sign");
                    req.tradeId = data.getString("trade_id");
                    // productId, payType and the formatted amount are not part of the prepay data;
                    // they are stored on the same request object alongside it.
                    req.productId = productId;
                    req.objectType = payType;
                    req.payMoney = StringUtils.formatPercent(payMoney);
                    BaseApp.mWeChatPay.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(context);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(context);
            }
        });
    }
}
