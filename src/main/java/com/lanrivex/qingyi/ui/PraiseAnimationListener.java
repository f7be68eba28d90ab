/*
 * Animation listener that PostDetailActivityClosure13 attaches to the first praise animation. When
 * that animation ends, praise_anim2 is loaded with a decelerate interpolator and started on
 * mPraiseImg, so the press effect plays in two stages.
 */
package com.lanrivex.qingyi.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.b.b;

class PraiseAnimationListener extends b {
    final PostDetailActivityClosure13 outer;

    PraiseAnimationListener(PostDetailActivityClosure13 praiseCallback) {
        outer = praiseCallback;
    }

    public void onAnimationEnd(Animation animation) {
        animation = AnimationUtils.loadAnimation(outer.activity.mContext, R.anim.praise_anim2);
        animation.setInterpolator(new DecelerateInterpolator());
        outer.activity.mPraiseImg.startAnimation(animation);
    }
}
