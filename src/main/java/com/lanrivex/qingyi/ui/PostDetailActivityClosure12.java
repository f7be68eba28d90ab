/*
 * Handles the server reply to a collect toggle on the post. Status 1 flips mStoryFlag, swaps
 * mStoryImg between the pressed and normal collect icons and plays story_anim. Status -2 and every
 * other outcome only pass a text, prefixed with flag, to ca.a().a.
 */
package com.lanrivex.qingyi.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class PostDetailActivityClosure12 extends d {
    final PostDetailActivity activity;
    final String flag;

    PostDetailActivityClosure12(PostDetailActivity postDetailActivity, String flagText) {
        activity = postDetailActivity;
        flag = flagText;
    }

    public void onSuccess(com.lidroid.xutils.http.d response) {
        String result = response.a.toString();
        try {
            int status = (new JSONObject(result)).getInt("status");
            if (status == 1) {
                ca.a().a(flag + "收藏成功");
                // mStoryFlag holds the state from before the request, so success inverts it: true
                // becomes false with the normal icon, and false becomes true with the pressed
                // icon.
                if (activity.mStoryFlag) {
                    activity.mStoryImg.setImageResource(R.mipmap.btn_collect_nor);
                    activity.mStoryFlag = false;
                } else {
                    activity.mStoryImg.setImageResource(R.mipmap.btn_collect_press);
                    activity.mStoryFlag = true;
                }
                Animation animation = AnimationUtils.loadAnimation(activity.mContext, R.anim.story_anim);
                activity.mStoryImg.startAnimation(animation);
            } else if (status == -2) {
                ca.a().a(flag + "未登录");
            } else {
                ca.a().a(flag + "收藏失败");
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            ca.a().a(flag + "收藏失败");
        }
    }

    public void onFailure(HttpException httpexception, String msg) {
        ca.a().a(flag + "收藏失败");
    }
}
