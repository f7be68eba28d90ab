/*
 * Handles the HTTP reply to a follow toggle on PersonalActivity. Status 1 posts a refresh event
 * and flips the page's follow state: the button's look, the cached flag and the fan count. Any
 * other status passes the JSON to ca.a().a, and both callbacks clear mSetting.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.drawable.Drawable;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class PersonalActivityClosure9 extends RequestCallBack {
    final PersonalActivity activity;
    final String flag;

    PersonalActivityClosure9(PersonalActivity activity, String flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String result = response.result.toString();

        try {
            JSONObject json = new JSONObject(result);
            // Only status 1 counts as success; any other value changes nothing on the page.
            if (json.getInt("status") != 1) {
                ca.a().a(json);
            } else {
                ca.a().a(this.flag + "关注成功");
                EventBus.getDefault().post("refreshAttentionNum");
                // Toggle the follow state shown on the page
                if (this.activity.mUserInfo.getData().getFollowFlag()) {
                    // The cached flag still holds the state from before the request, so true here
                    // means an unfollow has just succeeded.
                    this.activity.mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter);
                    this.activity.mAttentionBtn.setText("+关注");
                    this.activity.mUserInfo.getData().setFollowFlag(false);
                    // Fans_num is stored as a string, so it is parsed, decremented and stored
                    // back: "12" becomes "11".
                    this.activity.mUserInfo.getData().setFans_num(String.valueOf(Integer.valueOf(this.activity.mUserInfo.getData().getFans_num()).intValue() - 1));
                    this.activity.mFansNum.setText("\u7c89\u4e1d(" + this.activity.mUserInfo.getData().getFans_num() + ")");
                    this.activity.mAttentionBtn.setCompoundDrawables((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
                    // Visibility 8 is View.GONE, which hides both remark views.
                    this.activity.mRemarkName.setVisibility(8);
                    this.activity.mRemark.setVisibility(8);
                } else {
                    this.activity.mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter_nor);
                    // The if_my_fans flag picks the label: a mutual follow with the ic_each icon,
                    // or a plain follow with the tick icon.
                    if (this.activity.mUserInfo.getData().getIf_my_fans()) {
                        this.activity.mAttentionBtn.setText("互相关注");
                        Drawable eachIcon = this.activity.getResources().getDrawable(R.mipmap.ic_each);
                        // setCompoundDrawables uses these bounds as given, so a 40 px wide icon
                        // keeps its minimum size but is shifted right to span 15 to 55.
                        eachIcon.setBounds(15, 0, eachIcon.getMinimumWidth() + 15, eachIcon.getMinimumHeight());
                        this.activity.mAttentionBtn.setCompoundDrawables(eachIcon, (Drawable)null, (Drawable)null, (Drawable)null);
                    } else {
                        this.activity.mAttentionBtn.setText("已关注");
                        Drawable tickIcon = this.activity.getResources().getDrawable(R.mipmap.ic_tick);
                        tickIcon.setBounds(25, 0, tickIcon.getMinimumWidth() + 25, tickIcon.getMinimumHeight());
                        this.activity.mAttentionBtn.setCompoundDrawables(tickIcon, (Drawable)null, (Drawable)null, (Drawable)null);
                    }

                    this.activity.mUserInfo.getData().setFollowFlag(true);
                    // This is the same string round trip as the unfollow branch, but it adds one:
                    // "12" becomes "13".
                    this.activity.mUserInfo.getData().setFans_num(String.valueOf(Integer.valueOf(this.activity.mUserInfo.getData().getFans_num()).intValue() + 1));
                    this.activity.mFansNum.setText("\u7c89\u4e1d(" + this.activity.mUserInfo.getData().getFans_num() + ")");
                    this.activity.getRemarkName();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This line is reached after success, after another status or after a JSONException, so
        // mSetting is cleared whenever a response arrives.
        this.activity.mSetting = false;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        // A failure leaves the follow state and the counts untouched.
        ca.a().a(this.flag + "关注失败");
        this.activity.mSetting = false;
    }
}
