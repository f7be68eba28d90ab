/*
 * A radio group for picking a payment amount from five preset buttons or an "other" button whose
 * amount is typed into a dialog. init builds the dialog first, then labels the presets from XML
 * attributes, adds two inflated rows and checks the second preset. Confirming a valid amount in
 * the dialog stores it as whole cents in payMoney and checks the other button. getPayMoney returns
 * cents as a string, recomputing them for presets, and getCheckBtn and checkBtn map the checked
 * button to and from the numbers 1 to 6.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;

import java.text.DecimalFormat;

public class ChooseMoneyLayout extends MyRadioGroup {
    /**
     * Amount in cents as a decimal string, e.g. "1234" for 12.34 元; it is set by changeMoney or
     * setPayMoney and overwritten by getPayMoney for presets.
     */
    private String payMoney;
    /**
     * Preset amounts in whole yuan, defaulting to 1, 6, 10, 66 and 100 when the attributes are
     * absent.
     */
    private int firstMoney, secondMoney, thirdMoney, fourthMoney, fifthMoneyMoney;
    private RadioButton mOtherRb;
    private EditText mDialogEt;
    private AlertDialog mChooseMoneyDialog;
    /**
     * Upper bound in yuan for a typed amount; the dialog's text check reads it on each edit.
     */
    private int maxMoney = 200;
    public ChooseMoneyLayout(Context context) {
        super(context);
        init(context,null);
    }

    public ChooseMoneyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        // The dialog is built before anything else so that mDialogEt and mChooseMoneyDialog exist
        // for the listeners set below.
        initEditMoneyDialog();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChooseMoneyLayout);
        firstMoney = typedArray.getInteger(R.styleable.ChooseMoneyLayout_firstMoney,1);
        secondMoney = typedArray.getInteger(R.styleable.ChooseMoneyLayout_secondMoney,6);
        thirdMoney = typedArray.getInteger(R.styleable.ChooseMoneyLayout_thirdMoney,10);
        fourthMoney = typedArray.getInteger(R.styleable.ChooseMoneyLayout_fourthMoney,66);
        fifthMoneyMoney = typedArray.getInteger(R.styleable.ChooseMoneyLayout_fifthMoneyMoney,100);
        typedArray.recycle();

        LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.choose_money_layout,null);
        RadioButton money1 = (RadioButton) inflate.findViewById(R.id.choose_money_one);
        money1.setText(firstMoney + " 元");
        RadioButton money2 = (RadioButton) inflate.findViewById(R.id.choose_money_six);
        money2.setText(secondMoney + " 元");
        RadioButton money3 = (RadioButton) inflate.findViewById(R.id.choose_money_ten);
        money3.setText(thirdMoney + " 元");
        addView(inflate,ViewGroup.LayoutParams.MATCH_PARENT,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout inflate2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.choose_money_layout2,null);
        RadioButton money4 = (RadioButton) inflate2.findViewById(R.id.choose_money_six_six);
        money4.setText(fourthMoney + " 元");
        RadioButton money5 = (RadioButton) inflate2.findViewById(R.id.choose_money_hundred);
        money5.setText(fifthMoneyMoney + " 元");
        mOtherRb = (RadioButton) inflate2.findViewById(R.id.choose_money_other);
        addView(inflate2,ViewGroup.LayoutParams.MATCH_PARENT,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Returning true consumes every touch on the other button, so touching it never checks it.
        // A finger lift only opens the dialog, and the button is checked later by the confirm
        // button.
        mOtherRb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (!mChooseMoneyDialog.isShowing()){
                        mChooseMoneyDialog.show();
                        Window window = mChooseMoneyDialog.getWindow();
                        if (window != null){
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            // The dialog width is 70% of the screen width, e.g. 756 px on a 1080
                            // px screen.
                            attributes.width = (int) (BaseApp.screenWidth * 0.7);
                            window.setAttributes(attributes);
                        }
                    }
                }
                return true;
            }
        });

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup radioGroup, int id) {
                // Picking a preset resets the other button's label, clearing any custom amount
                // shown there.
                if (id != R.id.choose_money_other){
                    mOtherRb.setText("其他金额");
                }
            }
        });
        // The second preset is checked by default.
        checkRadioButton((RadioButton) findViewById(R.id.choose_money_six));
    }

    private void initEditMoneyDialog() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.wechat_pay_choose_money_dialog, null);
        // The dialog is not cancelable, so back presses and outside touches don't close it; only
        // its cancel and confirm buttons do.
        mChooseMoneyDialog = new AlertDialog
                .Builder(getContext(),R.style.transparent_dialog)
                .setView(inflate)
                .setCancelable(false)
                .create();
        mDialogEt = (EditText) inflate.findViewById(R.id.choose_money_input);
        final TextView sureTv = (TextView) inflate.findViewById(R.id.choose_money_sure);
        mDialogEt.setHint(getContext().getString(R.string.choose_money_hint_part1) + maxMoney + getContext().getString(R.string.choose_money_hint_part2));
        mDialogEt.addTextChangedListener(new AfterTextWatcher(mDialogEt, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String string) {
                // The confirm button is enabled only when the text parses as a number from 1 to
                // maxMoney. With maxMoney 200, "0.5" and "250" disable it, and text that fails to
                // parse, such as ".", lands in the catch and disables it too.
                if (TextUtils.isEmpty(string)){
                    sureTv.setTextColor(getResources().getColor(R.color.timeColor));
                    sureTv.setClickable(false);
                }else{
                    try {
                        double d = Double.valueOf(string);
                        if (d >= 1 && d <= maxMoney){
                            sureTv.setTextColor(getResources().getColor(R.color.myGreen));
                            sureTv.setClickable(true);
                        }else{
                            sureTv.setTextColor(getResources().getColor(R.color.timeColor));
                            sureTv.setClickable(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sureTv.setTextColor(getResources().getColor(R.color.timeColor));
                        sureTv.setClickable(false);
                    }
                }
            }
        }));
        inflate.findViewById(R.id.choose_money_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mChooseMoneyDialog.cancel();
            }
        });

        sureTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // changeMoney runs before the edit text is cleared because it reads the typed
                // text. Clearing then fires the watcher, which disables the button again.
                changeMoney();
                // Checking the other button fires the checked listener with its own id, so the new
                // label set by changeMoney is kept.
                checkRadioButton(mOtherRb);
                mDialogEt.setText("");
                mChooseMoneyDialog.cancel();
            }
        });
        // This must follow setOnClickListener, which makes the view clickable, so the button
        // starts disabled until a valid amount is typed.
        sureTv.setClickable(false);
    }

    private void changeMoney(){
        String trim = mDialogEt.getText().toString().trim();
        // keep at most two decimal places
        if (trim.contains(".")){
            String substring = trim.substring(trim.indexOf(".") + 1, trim.length());
            if (substring.length() > 2){
                trim = trim.substring(0,trim.indexOf(".")+3);
            }
        }
        mOtherRb.setText(trim + " 元");
        // rint absorbs floating-point error when converting to cents. If 12.34 * 100 comes out as
        // 1233.9999..., rint yields 1234 where a plain int cast would give 1233.
        payMoney = String.valueOf((int) Math.rint(Double.valueOf(trim) * 100));
    }

    public String getPayMoney() {
        // A preset choice recomputes cents from the preset, e.g. 66 gives "6600". When the other
        // button is checked, or no button is checked, the code falls through and returns the
        // stored payMoney.
        switch (getCheckedRadioButtonId()){
            case R.id.choose_money_one:
                payMoney = String.valueOf(firstMoney * 100);
                break;
            case R.id.choose_money_six:
                payMoney = String.valueOf(secondMoney * 100);
                break;
            case R.id.choose_money_ten:
                payMoney = String.valueOf(thirdMoney * 100);
                break;
            case R.id.choose_money_six_six:
                payMoney = String.valueOf(fourthMoney * 100);
                break;
            case R.id.choose_money_hundred:
                payMoney = String.valueOf(fifthMoneyMoney * 100);
                break;
        }
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
        // Only the hint needs refreshing here, because the range check reads maxMoney each time
        // the text changes.
        mDialogEt.setHint(getContext().getString(R.string.choose_money_hint_part1) + maxMoney + getContext().getString(R.string.choose_money_hint_part2));
    }

    public int getCheckBtn(){
        // The method returns 2 when no listed id is checked, for example when nothing is checked.
        int selectBtn = 2;
        switch (getCheckedRadioButtonId()){
            case R.id.choose_money_other:
                selectBtn = 6;
                break;
            case R.id.choose_money_one:
                selectBtn = 1;
                break;
            case R.id.choose_money_six:
                selectBtn = 2;
                break;
            case R.id.choose_money_ten:
                selectBtn = 3;
                break;
            case R.id.choose_money_six_six:
                selectBtn = 4;
                break;
            case R.id.choose_money_hundred:
                selectBtn = 5;
                break;
        }
        return selectBtn;
    }

    public void checkBtn(int checkId){
        // Numbers other than 1 to 6 do nothing.
        switch (checkId){
            case 1:
                checkRadioButton((RadioButton) findViewById(R.id.choose_money_one));
                break;
            case 2:
                checkRadioButton((RadioButton) findViewById(R.id.choose_money_six));
                break;
            case 3:
                checkRadioButton((RadioButton) findViewById(R.id.choose_money_ten));
                break;
            case 4:
                checkRadioButton((RadioButton) findViewById(R.id.choose_money_six_six));
                break;
            case 5:
                checkRadioButton((RadioButton) findViewById(R.id.choose_money_hundred));
                break;
            case 6:
                checkRadioButton((RadioButton) findViewById(R.id.choose_money_other));
                // payMoney must already hold a whole-number cents string, e.g. set through
                // setPayMoney. "1234" gives v 12.34 and vInt 12, so the label is "12.34 元", while
                // "1200" gives equal values and the label "12 元".
                double v = Double.valueOf(payMoney) / 100;
                int vInt = Integer.valueOf(payMoney) / 100;
                if (v == vInt){
                    mOtherRb.setText(String.valueOf(vInt) + " 元");
                }else{
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    mOtherRb.setText(decimalFormat.format(Double.valueOf(payMoney) / 100) + " 元");
                }

                break;
        }
    }
}
