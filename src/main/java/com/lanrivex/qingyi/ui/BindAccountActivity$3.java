/*
 * Fills the account-binding screen from a BindData reply parsed with fastjson. With status "1" the
 * data is stored in mBindData, and the email and phone rows show either the bound value or the
 * unbound text. The mQq, mWeChat and mSina rows are first reset to unbound and then overwritten
 * from third_party_info. Any other status, or any exception while parsing or walking the data,
 * hands mContext to ca.a().a.
 */
package com.lanrivex.qingyi.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.BindData;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class BindAccountActivity$3 extends d {
    final /* synthetic */ BindAccountActivity this$0;

    BindAccountActivity$3(BindAccountActivity activity) {
        this.this$0 = activity;
    }

    public void onFailure(HttpException error, String msg) {
        ca.a().a(this.this$0.mContext);
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String response = responseInfo.a.toString();
        try {
            BindData data = JSONObject.parseObject(response, BindData.class);
            // status is compared as the string "1". A null data or a null status raises
            // NullPointerException, which the catch (Exception) below also handles, as it does for
            // any other missing nested field.
            if(data.getStatus().equals("1")) {
                this.this$0.mBindData = data;
                // A non-empty email marks the row as bound: the address is shown, mModifyEmail
                // gets the modify label with the bg_have_attention style and contentColor text,
                // and mEMailFlag becomes true. A null or empty email gets the bind label on
                // bg_send_letter with white text.
                if(!TextUtils.isEmpty(data.getData().getBasic_info().getEmail())) {
                    this.this$0.mEmail.setText(data.getData().getBasic_info().getEmail());
                    this.this$0.mModifyEmail.setText("修改");
                    this.this$0.mModifyEmail.setBackgroundResource(R.drawable.bg_have_attention);
                    this.this$0.mModifyEmail.setTextColor(this.this$0.getResources().getColor(R.color.contentColor));
                    this.this$0.mEMailFlag = true;
                }
                else {
                    this.this$0.mEmail.setText("未绑定");
                    this.this$0.mModifyEmail.setText("绑定");
                    this.this$0.mModifyEmail.setBackgroundResource(R.drawable.bg_send_letter);
                    this.this$0.mModifyEmail.setTextColor(this.this$0.getResources().getColor(R.color.white));
                }

                // The phone row follows the same rule, and mPhoneFlag is set only when a phone is
                // present.
                if(!TextUtils.isEmpty(data.getData().getBasic_info().getPhone())) {
                    this.this$0.mPhone.setText(data.getData().getBasic_info().getPhone());
                    this.this$0.mModifyPhone.setText("修改");
                    this.this$0.mModifyPhone.setBackgroundResource(R.drawable.bg_have_attention);
                    this.this$0.mModifyPhone.setTextColor(this.this$0.getResources().getColor(R.color.contentColor));
                    this.this$0.mPhoneFlag = true;
                }
                else {
                    this.this$0.mPhone.setText("未绑定");
                    this.this$0.mModifyPhone.setText("绑定");
                    this.this$0.mModifyPhone.setBackgroundResource(R.drawable.bg_send_letter);
                    this.this$0.mModifyPhone.setTextColor(this.this$0.getResources().getColor(R.color.white));
                }

                // All three third-party rows start as unbound, so any type missing from the list
                // below is shown unbound even if an earlier reply had bound it.
                this.this$0.mQq.setText("未绑定");
                this.this$0.mModifyQq.setText("绑定");
                this.this$0.mModifyQq.setBackgroundResource(R.drawable.bg_send_letter);
                this.this$0.mModifyQq.setTextColor(this.this$0.getResources().getColor(R.color.white));
                this.this$0.mWeChat.setText("未绑定");
                this.this$0.mModifyWeChat.setText("绑定");
                this.this$0.mModifyWeChat.setBackgroundResource(R.drawable.bg_send_letter);
                this.this$0.mModifyWeChat.setTextColor(this.this$0.getResources().getColor(R.color.white));
                this.this$0.mSina.setText("未绑定");
                this.this$0.mModifySina.setText("绑定");
                this.this$0.mModifySina.setBackgroundResource(R.drawable.bg_send_letter);
                this.this$0.mModifySina.setTextColor(this.this$0.getResources().getColor(R.color.white));
                int i;
                // id_type "2" maps to the mQq row, "3" to mWeChat and "1" to mSina. Other values
                // are skipped, and a later entry of the same type overwrites the name from an
                // earlier one. For example, a list holding only {id_type "3", name "x"} leaves the
                // mQq and mSina rows unbound and sets mWeChat to x, with the unbind label and
                // mWeChatFlag true.
                for(i = 0; i < data.getData().getThird_party_info().size(); ++i) {
                    if(data.getData().getThird_party_info().get(i).getId_type().equals("2")) {
                        this.this$0.mQq.setText(data.getData().getThird_party_info().get(i).getName());
                        this.this$0.mModifyQq.setText("解绑");
                        this.this$0.mModifyQq.setBackgroundResource(R.drawable.bg_have_attention);
                        this.this$0.mModifyQq.setTextColor(this.this$0.getResources().getColor(R.color.contentColor));
                        this.this$0.mQqFlag = true;
                    }
                    else if(data.getData().getThird_party_info().get(i).getId_type().equals("3")) {
                        this.this$0.mWeChat.setText(data.getData().getThird_party_info().get(i).getName());
                        this.this$0.mModifyWeChat.setText("解绑");
                        this.this$0.mModifyWeChat.setBackgroundResource(R.drawable.bg_have_attention);
                        this.this$0.mModifyWeChat.setTextColor(this.this$0.getResources().getColor(R.color.contentColor));
                        this.this$0.mWeChatFlag = true;
                    }
                    else if(data.getData().getThird_party_info().get(i).getId_type().equals("1")) {
                        this.this$0.mSina.setText(data.getData().getThird_party_info().get(i).getName());
                        this.this$0.mModifySina.setText("解绑");
                        this.this$0.mModifySina.setBackgroundResource(R.drawable.bg_have_attention);
                        this.this$0.mModifySina.setTextColor(this.this$0.getResources().getColor(R.color.contentColor));
                        this.this$0.mSinaFlag = true;
                    }
                }
            }
            else {
                ca.a().a(this.this$0.mContext);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            ca.a().a(this.this$0.mContext);
        }
    }
}
