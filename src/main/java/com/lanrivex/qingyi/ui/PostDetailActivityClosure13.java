/*
 * Handles the reply to a praise toggle on the post and keeps mPraiseFlag, mPraiseImg and the count
 * in mLikerNum in step with the server. On status 1 the new praise_cnt is read from the nested
 * data object. A status of -2 with ERR20 in the body marks the post as already praised, using the
 * count from mPostInfo. Every path, including parse errors and transport failure, clears
 * mPraising.
 */
package com.lanrivex.qingyi.ui;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class PostDetailActivityClosure13 extends d {
    final PostDetailActivity activity;
    final String flag;

    PostDetailActivityClosure13(PostDetailActivity postDetailActivity, String flagText) {
        activity = postDetailActivity;
        flag = flagText;
    }

    public void onSuccess(com.lidroid.xutils.http.d response) {
        String result = response.a.toString();
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            if (status == 1) {
                // data comes as a string that holds JSON, so it is parsed a second time before
                // praise_cnt is read.
                JSONObject data = new JSONObject(json.getString("data"));
                if (activity.mPraiseFlag) {
                    // An empty praise_cnt string shows as (0) instead of failing in getInt; a
                    // value of 4 shows as (4).
                    activity.mLikerNum.setText(data.getString("praise_cnt").isEmpty() ? "(0)" : "(" + data.getInt("praise_cnt") + ")");
                    activity.mPraiseFlag = false;
                    activity.mPraiseImg.setImageResource(R.mipmap.btn_like_nor);
                } else {
                    activity.mLikerNum.setText("(" + data.getInt("praise_cnt") + ")");
                    activity.mPraiseFlag = true;
                    activity.mPraiseImg.setImageResource(R.mipmap.btn_like_press);
                    Animation animation = AnimationUtils.loadAnimation(activity.mContext, R.anim.praise_anim);
                    animation.setInterpolator(new AccelerateInterpolator());
                    activity.mPraiseImg.startAnimation(animation);
                    // The listener starts a second animation stage once this one ends.
                    animation.setAnimationListener(new PraiseAnimationListener(this));
                }
                ca.a().a(flag + "点赞成功");
            } else if (status == -2) {
                // With -2 and no ERR20 in the body nothing is shown and the flag and icon stay as
                // they were; only mPraising is cleared.
                if (result.contains("ERR20")) {
                    ca.a().a("已经点赞");
                    activity.mLikerNum.setText("(" + activity.mPostInfo.getData().getPraise_cnt() + ")");
                    activity.mPraiseFlag = true;
                    activity.mPraiseImg.setImageResource(R.mipmap.btn_like_press);
                }
            } else {
                ca.a().a(flag + "点赞失败");
            }
            // mPraising is reset here, in the catch and in onFailure, so it never stays set after
            // a reply or error.
            activity.mPraising = false;
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            ca.a().a(flag + "点赞失败");
            activity.mPraising = false;
        }
    }

    public void onFailure(HttpException httpexception, String msg) {
        ca.a().a(flag + "点赞失败");
        activity.mPraising = false;
    }
}
