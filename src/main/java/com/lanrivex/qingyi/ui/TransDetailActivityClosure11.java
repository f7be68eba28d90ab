/*
 * Handles the reply to a praise change for the post shown in TransDetailActivity. On status 1 it
 * flips mPraiseFlag, updates mLikerNum and the icon, and on a new praise plays two animations one
 * after the other. Status -2 with ERR20 in the body sets the UI to the praised state. Other
 * statuses, JSON errors and onFailure all pass mContext to ca.a().a.
 */
package com.lanrivex.qingyi.ui;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.b.b;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class TransDetailActivityClosure11 extends d {
    final TransDetailActivity activity;
    /**
     * flag is put in front of the fixed text passed to ca.a().a after a status 1 reply.
     */
    final String flag;

    TransDetailActivityClosure11(TransDetailActivity activity, String str) {
        this.activity = activity;
        this.flag = str;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String resultStr = responseInfo.a.toString();
        try {
            JSONObject result = new JSONObject(resultStr);
            // data arrives as a JSON string nested inside result, so the next line parses it a
            // second time.
            if (result.getInt("status") == 1) {
                JSONObject data = new JSONObject(result.getString("data"));
                // mPraiseFlag true means the post was already praised, so this branch undoes the
                // praise and restores the unpressed icon.
                if (this.activity.mPraiseFlag) {
                    // An empty praise_cnt string shows (0). Otherwise getInt parses it, and a
                    // non-numeric value throws JSONException, which the catch below handles.
                    this.activity.mLikerNum.setText(data.getString("praise_cnt").isEmpty() ? "(0)" : "(" + data.getInt("praise_cnt") + ")");
                    this.activity.mPraiseFlag = false;
                    this.activity.mPraiseImg.setImageResource(R.mipmap.btn_like_nor);
                } else {
                    // There is no empty check on this path: getInt on an empty praise_cnt throws
                    // before mPraiseFlag changes.
                    this.activity.mLikerNum.setText("(" + data.getInt("praise_cnt") + ")");
                    this.activity.mPraiseFlag = true;
                    this.activity.mPraiseImg.setImageResource(R.mipmap.btn_like_press);
                    Animation anim1 = AnimationUtils.loadAnimation(this.activity.mContext, R.anim.praise_anim);
                    anim1.setInterpolator(new AccelerateInterpolator());
                    this.activity.mPraiseImg.startAnimation(anim1);
                    // Once the first praise animation ends, play the second one
                    anim1.setAnimationListener(new b() {
                        public void onAnimationEnd(Animation animation) {
                            Animation anim2 = AnimationUtils.loadAnimation(activity.mContext, R.anim.praise_anim2);
                            anim2.setInterpolator(new DecelerateInterpolator());
                            activity.mPraiseImg.startAnimation(anim2);
                        }
                    });
                }
                ca.a().a(this.flag + "点赞成功");
            } else if (result.getInt("status") == -2) {
                // Status -2 is acted on only when the raw body contains ERR20. Any other -2 reply
                // changes nothing and calls nothing.
                if (resultStr.contains("ERR20")) {
                    ca.a().a("已经点赞");
                    // The count comes from the earlier loaded mPostInfo, because no data object is
                    // read from this reply.
                    this.activity.mLikerNum.setText("(" + this.activity.mPostInfo.getData().getPraise_cnt() + ")");
                    this.activity.mPraiseFlag = true;
                    this.activity.mPraiseImg.setImageResource(R.mipmap.btn_like_press);
                }
            } else {
                // Reached for any status other than 1 or -2.
                ca.a().a(this.activity.mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ca.a().a(this.activity.mContext);
        }
    }

    public void onFailure(HttpException e, String s) {
        ca.a().a(this.activity.mContext);
    }
}
