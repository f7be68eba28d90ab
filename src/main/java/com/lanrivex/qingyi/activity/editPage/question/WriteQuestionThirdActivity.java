/*
 * Runs the last step of publishing a question: the user picks free or paid mode, invitees and a
 * price, and the question is posted with the title, content, cover and scenic values taken from
 * the launching Intent. onCreate reads those extras, binds the views, wires the pay-type radio
 * group and restores a draft from private SharedPreferences. Pressing back saves that draft. The
 * publish button runs checkInput: a free question goes through a confirm dialog, while a paid one
 * first starts a payment and waits for a PAY_SUCCESS event, which sets havePay and reruns
 * checkInput so that it reaches publish. On success the draft is cleared, and a dialog offers
 * sharing or opening the question before myFinish closes this step and the two earlier ones.
 */
package com.lanrivex.qingyi.activity.editPage.question;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.WeChatPay;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.logAndSign.AgreementActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.other.MyPayReq;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lanrivex.qingyi.widget.ChooseMoneyLayout;
import com.lanrivex.qingyi.widget.ChooseUserOrScenicLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑问题第三步。
 */

public class WriteQuestionThirdActivity extends BaseWithAbActivity implements View.OnClickListener{
    /**
     * The value 0 means no mode is chosen yet, and checkInput refuses to publish in that state. It
     * is also the default read for PAY_MODE_DRAFT.
     */
    public static final int PAY_MODE_UNDEFINED = 0;//对应payMode来说，没选中。对应其他来说，默认状态
    public static final int PAY_MODE_FREE = 1;
    public static final int PAY_MODE_NEED = 2;
    public static final String COVER = "cover";
    /**
     * Written only by the radio group listener and by nothing else. getDraft restores it
     * indirectly, by checking a radio button so that the listener fires.
     */
    private int payMode = PAY_MODE_UNDEFINED;//0-undefined,1-free,2-needPay

    /**
     * Passed to mChooseUserLayout.setNumLimit whenever the pay type changes. Paid mode is further
     * checked in checkInput to need exactly one invitee.
     */
    public static final int INVITER_NUM_FREE = 5;//免费模式最多可选用户数量
    public static final int INVITER_NUM_CHARGE = 1;//收费模式最多可选用户数量

    /**
     * Keys of the Intent extras read by getData, together with COVER above.
     */
    public static final String QUESTION_TITLE = "questionTitle";
    public static final String QUESTION_CONTENT = "questionContent";
    public static final String RELATE_SCENIC = "relateScenic";

    private String questionTitle;
    private String questionContent;
    private String questionRelateScenic;
    private String questionCoverPath;
    /**
     * Parsed from the publish response in showSuccessDialog. It is used both for the share URL and
     * by openQuestion.
     */
    private String questionId;//发布成功后返回的question_id

    private LinearLayout mChooseMoneyLayout;
    private TextView mNoteTv;

    private ChooseUserOrScenicLayout mChooseUserLayout;
    private ChooseMoneyLayout mMoneyLayout;
    private BaseScrollView mScrollView;

    /**
     * String event that onEventMainThread matches to mark the payment as done.
     */
    public static final String PAY_SUCCESS = "paySuccess";

    /**
     * Set true only by the PAY_SUCCESS event. Every publish outcome (success, error status,
     * exception, failure, or no request built) resets it, so each further paid publish needs a new
     * payment.
     */
    private boolean havePay = false;//收费模式下，是否已付款

    /**
     * Set only when the user picks sharing in the success dialog. onPause then closes the screens
     * shortly after the app leaves for the share.
     */
    private boolean mPublished = false;//是否发布成功，如果成功了就关闭此界面。


    /**
     * Draft keys. The price-button draft uses 2 as its default both in getDraft and in clearDraft.
     */
    public static final String PAY_MODE_DRAFT = "payModeDraft"; // 保存草稿，选择收费模式
    public static final String INVITER_DRAFT = "inviterDraft"; // 保存草稿，选择邀请用户
    public static final String PAY_MONEY_DRAFT = "payMoneyDraft"; // 保存草稿，选择收费价格
    public static final String PAY_BUTTON_DRAFT = "payButtonDraft"; // 保存草稿，选中的价格按钮
    /**
     * Opened in onCreate with this class's name as the preferences file. getDraft, saveDraft and
     * clearDraft all read or write through it.
     */
    private SharedPreferences storeSp = null; // 存储问题编辑草稿

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_question_third);
        storeSp = getSharedPreferences(
                WriteQuestionThirdActivity.class.getName(), Context.MODE_PRIVATE);
        // This two-argument initView is the inherited overload and is separate from the private
        // no-argument initView below.
        initView(this,"发布问题（3/3）");
        getData();
        // Must run before setView and setListener, because both dereference the view fields it
        // assigns.
        initView();
        setView();
        setListener();
        // Kept after setListener: a restored pay mode is applied only by checking a radio button,
        // and the listener is what sets payMode, the price panel's visibility and the invitee
        // limit.
        getDraft();
    }


    /**
     * A missing extra leaves its field null, and that null is passed unchanged into
     * buildInviteParams at publish time.
     */
    private void getData() {
        questionTitle = getIntent().getStringExtra(QUESTION_TITLE);
        questionContent = getIntent().getStringExtra(QUESTION_CONTENT);
        questionRelateScenic = getIntent().getStringExtra(RELATE_SCENIC);
        questionCoverPath = getIntent().getStringExtra(COVER);

    }

    private void initView(){
        mScrollView = (BaseScrollView) findViewById(R.id.write_question_scrollView);
        mChooseUserLayout = (ChooseUserOrScenicLayout) findViewById(R.id.write_question_choose_user);
        mChooseMoneyLayout = (LinearLayout) findViewById(R.id.write_question_choose_money_layout);
        mMoneyLayout = (ChooseMoneyLayout) findViewById(R.id.write_question_money_layout);
        mNoteTv = (TextView) findViewById(R.id.write_question_pay_note);
    }

    private void setView(){
        // The free-mode limit of 5 applies until a pay type is chosen. The price is capped at
        // 1000.
        mChooseUserLayout.setNumLimit(INVITER_NUM_FREE);
        mChooseUserLayout.setHttpCanceler(httpCanceler);
        mMoneyLayout.setMaxMoney(1000);

        setClickableNote();
    }

    /**
     * Turns the last six characters of the agreement text into a blue link without underline that
     * opens AgreementActivity with OPEN_FOR set to "forQuestion". For a 20-character string the
     * span covers indexes 14 to 20. The code relies on the string having at least six characters.
     */
    private void setClickableNote(){
        String text = getString(R.string.agreement_question);
        String format = text;
        // 末尾6个字符为可点击的协议链接
        int start = text.length()-6;
        SpannableString style = new SpannableString(format);
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the ClickableSpan's default link styling but drops its underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra(AgreementActivity.OPEN_FOR, "forQuestion");
                startActivity(intent);
            }
        }, start, format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.linkBlue)),
                start, format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoteTv.setText(style);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        mNoteTv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void setListener(){
        findViewById(R.id.write_question_third_next).setOnClickListener(this);
        RadioGroup typeLayout = (RadioGroup) findViewById(R.id.write_question_pay_type_layout);
        typeLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves payMode and the layouts unchanged.
                switch (checkedId){
                    case R.id.write_question_pay_type_free:
                        payMode = PAY_MODE_FREE;
                        mChooseMoneyLayout.setVisibility(View.GONE);
                        mChooseUserLayout.setNumLimit(INVITER_NUM_FREE);
                        break;
                    case R.id.write_question_pay_type_need:
                        payMode = PAY_MODE_NEED;
                        mChooseMoneyLayout.setVisibility(View.VISIBLE);
                        mChooseUserLayout.setNumLimit(INVITER_NUM_CHARGE);
                        break;
                }
            }
        });
    }

    private void getDraft() {
        // Only the stored mode decides which radio button to check. PAY_MODE_UNDEFINED checks
        // nothing, so payMode stays unset.
        switch (storeSp.getInt(PAY_MODE_DRAFT, PAY_MODE_UNDEFINED)) {
            case PAY_MODE_FREE:
                RadioButton radioButton = (RadioButton) findViewById(R.id.write_question_pay_type_free);
                radioButton.setChecked(true);
                break;
            case PAY_MODE_NEED:
                RadioButton button = (RadioButton) findViewById(R.id.write_question_pay_type_need);
                button.setChecked(true);
                break;
            case PAY_MODE_UNDEFINED:
                break;
        }

        String inviterStr = storeSp.getString(INVITER_DRAFT,"");
        // The empty-string guard skips parsing when no inviters were saved or the draft was
        // cleared.
        if (!TextUtils.isEmpty(inviterStr)){
            // Parses the JSON array that saveDraft wrote from mChooseUserLayout.getSelected() back
            // into entity objects.
            List<EditSuggestionData.DataEntity> inviters = JSONArray.parseArray(inviterStr,EditSuggestionData.DataEntity.class);
            if (inviters.size() != 0)
                mChooseUserLayout.setSelected(inviters);
        }

        String payMoney = storeSp.getString(PAY_MONEY_DRAFT,"");
        if (!TextUtils.isEmpty(payMoney))
            mMoneyLayout.setPayMoney(payMoney);
        // When no draft exists, button 2 is checked, which matches the value clearDraft writes.
        int buttonId = storeSp.getInt(PAY_BUTTON_DRAFT, 2);
        mMoneyLayout.checkBtn(buttonId);
    }

    /**
     * 点击事件分发，安卓中父元素拦截子元素，自上而下。
     * 所以，这里让选择搜索结果的表格布局显示时屏蔽Scrollview的滑动，使得可以滚动选择结果列表
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN made while the search result list is visible can set the intercept
        // flag to true. Every other event, moves included, resets the flag to false. The event is
        // always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (mChooseUserLayout.getSearchResultLayout().getVisibility()==View.VISIBLE) {
                    int[] location = new int[2];
                    mChooseUserLayout.getSearchResultLv().getLocationOnScreen(location);
                    int left = location[0];
                    int top = location[1];
                    int right = left + mChooseUserLayout.getSearchResultLv().getMeasuredWidth();
                    int bottom = top + mChooseUserLayout.getSearchResultLv().getMeasuredHeight();
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // Compares raw screen coordinates against the list's on-screen box, with edges
                    // excluded. For example, with the list at (100,400) and measured size 500x300,
                    // a touch at (300,600) lies inside and sets the flag to true, while a touch at
                    // (100,600) does not.
                    if (x > left && x < right && y > top && y < bottom) {
                        mScrollView.setIfIntercept(true);
                    }else{
                        mScrollView.setIfIntercept(false);
                    }
            }else{
                mScrollView.setIfIntercept(false);
            }
        }else{
            mScrollView.setIfIntercept(false);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The draft is saved before finishing so that getDraft can restore this step on the
            // next visit.
            case R.id.common_ab_back:
                saveDraft();
                finish();
                break;
            case R.id.write_question_third_next:
                checkInput();
                break;
        }
    }

    @Override
    public void onEventMainThread(String event) {
        if (event.equals(PAY_SUCCESS)){
            havePay = true;
            checkInput();
        }
    }

    // 保存草稿
    private void saveDraft() {
        // Each value is committed in its own apply() call. The inviters are stored as a JSON array
        // of the selected entities, which is the form getDraft parses back.
        storeSp.edit().putInt(PAY_MODE_DRAFT, payMode).apply();
        storeSp.edit().putString(INVITER_DRAFT, JSONArray.toJSONString(mChooseUserLayout.getSelected())).apply();
        storeSp.edit().putString(PAY_MONEY_DRAFT, mMoneyLayout.getPayMoney()).apply();
        storeSp.edit().putInt(PAY_BUTTON_DRAFT, mMoneyLayout.getCheckBtn()).apply();
    }

    /**
     * The checks run in this order: a mode is chosen, the logged-in user is not among the
     * invitees, paid mode has exactly one invitee, and then the user pays or publishes. The first
     * failing check shows a toast and returns.
     */
    private void checkInput(){
        if (payMode==PAY_MODE_UNDEFINED){
            ToastUtil.getInstance().showToast(getString(R.string.note_choose_pay_mode),true);
            return;
        }
        for (int i = 0;i<mChooseUserLayout.getSelected().size();i++){
            // Compares each selected invitee's id with the logged-in user's id from
            // BaseApp.mUserInfo.
            if (mChooseUserLayout.getSelected().get(i).getId().equals(BaseApp.mUserInfo.getData().getId())){
                ToastUtil.getInstance().showToast("不能邀请自己回答问题！",true);
                return;
            }
        }

        if (payMode==PAY_MODE_NEED){
            if (mChooseUserLayout.getSelected().size() == 0){
                ToastUtil.getInstance().showToast("付费模式下，必须邀请一位用户。",true);
                return;
            }
            if (mChooseUserLayout.getSelected().size() > 1){
                ToastUtil.getInstance().showToast("付费模式下，只能邀请一位用户。",true);
                return;
            }

            if (!havePay){      // 收费问题已写好，直接点击发布
                // 每次都重新新建一个，摆脱上一次的影响。
                BaseApp.mWeChatPayReq = new MyPayReq();
                WeChatPay.startWeChatPay(mContext, BaseApp.mUserInfo.getData().getId(), MyPayReq.PayType.PAY_QUESTION, mMoneyLayout.getPayMoney());
                // Returns without publishing. Publishing resumes only when PAY_SUCCESS arrives
                // through onEventMainThread.
                return;
            } else {
                publish();
                return;
            }
        }
        // Only a free question reaches this point, and it is published only if the user confirms
        // the dialog.
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonTexts("发布",getString(R.string.cancel));
        dialog.showWithCallbacks("确定发布吗？", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
                publish();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog alertDialog) {
                alertDialog.cancel();
            }
        });


    }

    private void publish(){
        // Collects the selected invitee ids. With invitees "a" and "b" the request carries
        // ["a","b"], while an empty selection is sent as "" rather than "[]".
        List<String> inviterIds = new ArrayList<>();
        for (int i = 0;i<mChooseUserLayout.getSelected().size();i++){
            inviterIds.add(mChooseUserLayout.getSelected().get(i).getId());
        }
        String invites = inviterIds.size() == 0?"":JSONArray.toJSONString(inviterIds);

        // Free mode always sends a price of "0", whatever amount the price layout currently holds.
        String payMoney = payMode==PAY_MODE_FREE?"0":mMoneyLayout.getPayMoney();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // 判断登录信息是否过期
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    // When the response marks the login as expired, handleLoginExpired deals with
                    // it and publishing stops here. havePay is still reset.
                    havePay = false;
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A status of 1 means success: the success dialog is shown and the draft is
                    // cleared. Any other status is shown through showError.
                    if (jsonObject.getInt("status") == 1) {
                        showSuccessDialog(jsonObject);
                        clearDraft();

                    } else {
                        ToastUtil.getInstance().showError(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetworkError(mContext);
                } finally {
                    havePay = false;
                }

            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(mContext);
                havePay = false;
            }
        };

        // The wrapped request is stored in httpCanceler, the same field that setView gave to the
        // user picker.
        httpCanceler = RequestCanceller.wrap(RequestHelper.buildPostParams("http://www.travelqa.example/qa/questionAdd", HttpParams.buildInviteParams(questionTitle,questionContent,questionCoverPath,questionRelateScenic,invites,payMoney),callback));
        // A null result means no request went out, so the payment flag is cleared right away.
        if (httpCanceler == null)
            havePay = false;

    }

    private void showSuccessDialog(JSONObject result) throws Exception{
        // The "data" field holds a JSON string, which is parsed a second time to get question_id.
        // Parse errors propagate to the catch in publish.
        questionId = new JSONObject(result.getString("data")).getString("question_id");
        final String mShareUrl = "http://www.travelqa.example/question/"+questionId;
        AttentionDialog dialog = new AttentionDialog(mContext,false);
        dialog.showImage();
        dialog.setButtonTexts(getString(R.string.zeal_share),getString(R.string.cruel_refuse));
        dialog.showWithTitle(getString(R.string.publish_success),getString(R.string.question_publish_success_note), new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
                mPublished = true;
                // When the share target app is missing, the user gets a toast and the screens
                // close without sharing.
                if (!BaseApp.mWeChatPay.isWXAppInstalled()) {
                    ToastUtil.getInstance().showToast(getString(R.string.wechat_not_install), true);
                    myFinish();
                } else {
                    // The share title and cover are changed in the fields themselves, so these
                    // changed values stay on the activity after sharing.
                    questionTitle = questionTitle+"-旅友问题，等你来答";
                    questionCoverPath = ImageUtils.appendImageStyle(questionCoverPath,"postcover");
                    ShareUtils.shareToWeChatCircle(WriteQuestionThirdActivity.this, questionTitle, mShareUrl, questionCoverPath, new ShareUtils.ShareCallback() {
                        @Override
                        public void openAndActioned() {
                            openQuestion();
                        }
                    });
                }
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog alertDialog) {
                alertDialog.cancel();
                // Refusing to share still opens the new question before closing the publish
                // screens.
                openQuestion();
                myFinish();
            }
        });
    }

    private void openQuestion() {
        // Returns silently when MainActivity.sContext is null. Otherwise the detail screen is
        // started from this activity using the stored questionId.
        if (MainActivity.sContext == null)
            return;

        Intent intent = new Intent(MainActivity.sContext, QuestionDetailActivity.class);
        intent.putExtra("mQuestionId",questionId);
        startActivity(intent);
    }

    // 从微信回来以后，发布成功了，就关闭此界面。
    @Override
    protected void onPause() {
        super.onPause();
        // After the user picks sharing, leaving for the share app pauses this activity. The
        // screens are then closed after a delay of 1000 ms.
        if (mPublished){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myFinish();
                }
            },1000L);
        }
    }

    private void myFinish(){
        // Closes the first and second edit steps through ActivityStack, finishes this step with a
        // fade, and then posts "publishQuestion" on EventBus.
        ActivityStack.getInstance().finishActivity(WriteQuestionActivity.class);
        ActivityStack.getInstance().finishActivity(WriteQuestionSecondActivity.class);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();

        EventBus.getDefault().post("publishQuestion");
    }

    private void clearDraft() {
        // Writes the same defaults that getDraft falls back on, and then posts "clearDraft" on
        // EventBus.
        storeSp.edit().putInt(PAY_MODE_DRAFT, PAY_MODE_UNDEFINED).apply();
        storeSp.edit().putString(INVITER_DRAFT, "").apply();
        storeSp.edit().putString(PAY_MONEY_DRAFT, "").apply();
        storeSp.edit().putInt(PAY_BUTTON_DRAFT, 2).apply();

        EventBus.getDefault().post("clearDraft");
    }

}
