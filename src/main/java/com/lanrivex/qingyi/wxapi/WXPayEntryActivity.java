/*
 * Receives the WeChat payment result, confirms a reported success with the server, and shows a
 * success or failure screen whose button either shares the reward as a comment or retries payment.
 * All order data comes from BaseApp.mWeChatPayReq. The viewsReady, payChecked and paySucceeded
 * flags let a result arrive before the views are bound: the show methods record the outcome and
 * draw only when views exist, and initViews replays a recorded outcome. On a reward success it
 * posts an EventBus string and closes WeChatPayActivity.
 */
package com.lanrivex.qingyi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.weChatPay.WeChatPayActivity;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler {

    private boolean viewsReady;//UI初始化完成
    private boolean payChecked;//验证支付状态完成
    private boolean paySucceeded;//记录支付状态

    private IWXAPI api;
    private ImageView labelView;
    private TextView resultText;
    private TextView descText;
    private TextView actionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent runs before initViews, so onResp may fire while views are still unbound;
        // the flags cover that case.
        api.handleIntent(getIntent(), this);
        initViews();
    }

    private void initViews(){
        labelView = (ImageView) findViewById(R.id.weChat_payEntry_label);
        resultText = (TextView) findViewById(R.id.weChat_payEntry_result);
        descText = (TextView) findViewById(R.id.weChat_payEntry_desc);
        actionText = (TextView) findViewById(R.id.weChat_payEntry_action);
        findViewById(R.id.weChat_payEntry_close).setOnClickListener(this);
        actionText.setOnClickListener(this);

        viewsReady = true;
        if (payChecked) {
            if (paySucceeded)
                showPaySucceeded();
            else showPayFailed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest callback, and handleIntent sends the
        // new result to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and leave the screen as it is.
        if (resp.getType() == 5) {//微信支付的回调
            switch (resp.errCode) {
                case 0:
                    // A success code from the client only starts the server check, which decides
                    // which screen shows.
                    queryPayStatus();
                    break;
                case -1:
                    showPayFailed();
                    ToastUtil.getInstance().showToast(getString(R.string.pay_error));
                    break;
                case -2:
                    showPayFailed();
                    ToastUtil.getInstance().showToast(getString(R.string.pay_canceled));
                    break;
                default:
                    showPayFailed();
                    break;
            }
        }
    }

    //验证支付状态
    private void queryPayStatus(){
        final String url = "https://www.tripapp.example/trade/getTradeInfo";
        // GET with the stored trade id and flag=1; the returned canceller is kept in httpCanceler.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url + "?trade_id=" + BaseApp.mWeChatPayReq.tradeId + "&flag=1", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    org.json.JSONObject json = new org.json.JSONObject(response);
                    // The data field is read as a string and parsed again as its own JSON object
                    // holding pay_status.
                    String data = json.getString("data");
                    org.json.JSONObject dataJson = new org.json.JSONObject(data);
                    int status = dataJson.getInt("pay_status");
                    // Any pay_status other than 1 counts as failure.
                    if (status == 1) {//支付成功
                        showPaySucceeded();
                    }else {//支付失败
                        showPayFailed();
                    }
                }catch (Exception e){
                    // A malformed body or missing field ends here and is shown as a network error
                    // plus the failure screen.
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetError(BaseApp.mContext);
                    showPayFailed();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetError(BaseApp.mContext);
                showPayFailed();
            }

        }));
        // A null canceller is handled like a request that never started, with the same error and
        // failure screen.
        if (httpCanceler == null) {
            ToastUtil.getInstance().showNetError(BaseApp.mContext);
            showPayFailed();
        }
    }

    //显示失败页面
    private void showPayFailed(){
        // State is recorded even without views so initViews can draw it later.
        payChecked = true;
        paySucceeded = false;
        if (viewsReady) {
            labelView.setImageResource(R.mipmap.pay_fail);
            resultText.setText("支付失败");
            descText.setText("你可以重新支付");
            actionText.setBackgroundResource(R.drawable.bg_pay);
            // With paySucceeded false, this button later resends the payment request.
            actionText.setText("重新支付");
        }
    }

    //显示成功页面
    private void showPaySucceeded(){
        payChecked = true;
        paySucceeded = true;
        if (viewsReady) {
            labelView.setImageResource(R.mipmap.pay_success);
            // An objectType not matched here leaves only the success icon changed; the texts keep
            // whatever they held.
            switch (BaseApp.mWeChatPayReq.objectType) {
                case POST:
                    showPostRewardSuccess();
                    break;
                case PAY_QUESTION:
                    showQuestionRewardSuccess();
                    break;
                case ANSWER:
                    showAnswerRewardSuccess();

                    break;
            }
        }
    }

    //帖子打赏成功
    private void showPostRewardSuccess(){
        resultText.setText("感谢打赏");
        descText.setText("成功打赏该贴" + BaseApp.mWeChatPayReq.payMoney + "元");
        actionText.setBackgroundResource(R.drawable.bg_button_normal);
        actionText.setText("分享到我的首页");
        // Listeners on the default EventBus receive this plain string; the pay screen is then
        // closed through ActivityStack.
        EventBus.getDefault().post("rewardPostSuccess");
        //关闭打赏页面
        ActivityStack.getInstance().finishActivity(WeChatPayActivity.class);
    }

    //问题赏金支付成功
    private void showQuestionRewardSuccess(){
        // Unlike the two reward cases, this path posts paySuccess but leaves WeChatPayActivity
        // open.
        EventBus.getDefault().post("paySuccess");
        resultText.setText("支付成功");
        descText.setText("你为这个问题支付了" + BaseApp.mWeChatPayReq.payMoney + "元悬赏");
        actionText.setBackgroundResource(R.drawable.bg_button_normal);
        actionText.setText("完成");
    }

    //回答打赏成功
    private void showAnswerRewardSuccess(){
        resultText.setText("感谢打赏");
        descText.setText("成功打赏该答案" + BaseApp.mWeChatPayReq.payMoney + "元");
        actionText.setBackgroundResource(R.drawable.bg_button_normal);
        actionText.setText("打赏完了，留个言吧");
        // Same sequence as the post reward, with its own event string.
        EventBus.getDefault().post("rewardAnswerSuccess");
        //关闭打赏页面
        ActivityStack.getInstance().finishActivity(WeChatPayActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weChat_payEntry_close:
                this.finish();
                break;
            case R.id.weChat_payEntry_action:
                // paySucceeded is set true only in showPaySucceeded, so this branch runs only
                // after the server reported status 1.
                if (paySucceeded) {//支付成功
                    switch (BaseApp.mWeChatPayReq.objectType) {
                        case POST:
                            // hostType 0 marks a post and 2 an answer for the comment screen; a
                            // PAY_QUESTION result opens nothing and just closes.
                            openCommentShare("我刚打赏了这篇文章" + BaseApp.mWeChatPayReq.payMoney + "元，也推荐给你。", 0);
                            break;
                        case ANSWER:
                            // rewardMyQa picks the shorter message; otherwise the text says the
                            // reward is shared by asker and answerer.
                            if (BaseApp.mWeChatPayReq.rewardMyQa){
                                openCommentShare("我打赏了这篇答案" + BaseApp.mWeChatPayReq.payMoney + "元。", 2);
                            }else
                                openCommentShare("我打赏了这篇答案" + BaseApp.mWeChatPayReq.payMoney + "元，由提问者和回答者共享。", 2);

                            break;
                    }
                    this.finish();
                } else {//支付失败，重新支付
                    // Retries with the same request object, so the trade data in
                    // BaseApp.mWeChatPayReq stays as before.
                    BaseApp.mWeChatPay.sendReq(BaseApp.mWeChatPayReq);
                }
                break;
        }
    }

    //打开留言页面，分享打赏信息
    private void openCommentShare(String comment, int hostType){
        // Extras carry productId, a fixed type of 1, the objectType name as openPayShare,
        // hostType, and the prefilled comment.
        Intent commentIntent = new Intent(mContext, EditCommentActivity.class);
        commentIntent.putExtra("productId", BaseApp.mWeChatPayReq.productId);
        commentIntent.putExtra("type", 1);
        commentIntent.putExtra("openPayShare", BaseApp.mWeChatPayReq.objectType.getName());
        commentIntent.putExtra("hostType", hostType);
        commentIntent.putExtra("comment", comment);
        startActivity(commentIntent);
    }

}
