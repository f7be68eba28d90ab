/*
 * Tip page. onCreate reads the product id and the pay type from the intent, and initView fills the
 * author image, name, title and relative time from further extras. Tapping the confirm button
 * passes these, with the amount chosen in ChooseMoneyLayout, to WeChatPay.startWeChatPay. The
 * close button just finishes the page.
 */
package com.lanrivex.qingyi.activity.weChatPay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.WeChatPay;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.bean.other.MyPayReq;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.widget.ChooseMoneyLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 打赏：选择金额后向服务器下单并调起微信支付（帖子、答案）。
 * 支付结果由 wxapi.WXPayEntryActivity 显示，支付成功后它关闭本页面。
 */
public class WeChatPayActivity extends BaseActivity implements View.OnClickListener {

    private ChooseMoneyLayout mMoneyLayout;
    private String mProductId;
    private MyPayReq.PayType mPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_pay);
        mProductId = getIntent().getStringExtra("productId");
        // The caller must put payType as a Serializable MyPayReq.PayType extra.
        mPayType = (MyPayReq.PayType) getIntent().getSerializableExtra("payType");
        initView();
    }

    private void initView() {
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("userImage"),
                (ImageView) findViewById(R.id.weChat_pay_userImg), BaseApp.mUserHeadOptions);
        ((TextView) findViewById(R.id.weChat_pay_userName)).setText(getIntent().getStringExtra("userName"));
        ((TextView) findViewById(R.id.weChat_pay_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.weChat_pay_time)).setText(TimeFormatter.formatRelativeShort(getIntent().getStringExtra("time")));
        mMoneyLayout = (ChooseMoneyLayout) findViewById(R.id.weChat_pay_money);
        findViewById(R.id.weChat_pay_close).setOnClickListener(this);
        findViewById(R.id.weChat_pay_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weChat_pay_close:
                finish();
                break;
            case R.id.weChat_pay_sure:
                // The amount is read at tap time, so the value currently selected is sent. Each
                // tap starts a new order request.
                WeChatPay.startWeChatPay(mContext, mProductId, mPayType, mMoneyLayout.getPayMoney());
                break;
        }
    }
}
