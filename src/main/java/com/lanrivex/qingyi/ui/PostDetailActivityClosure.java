package com.lanrivex.qingyi.ui;

import android.view.MotionEvent;

import com.lanrivex.qingyi.b.d;

class PostDetailActivityClosure extends d {
    final PostDetailActivity activity;

    PostDetailActivityClosure(PostDetailActivity postDetailActivity) {
        activity = postDetailActivity;
    }

    /**
     * Always returns false, so the fling is never marked as consumed. Visibility 8 is View.GONE.
     * The same verticalMinDistance limits both the rightward travel and the vertical drift.
     */
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        // A quick, mostly horizontal swipe to the right closes the post while no image viewer is shown
        if (moveEvent.getX() - downEvent.getX() > activity.verticalMinDistance && Math.abs(velocityX) > activity.minVelocity && activity.mImagesLayout.getVisibility() == 8 && Math.abs(moveEvent.getY() - downEvent.getY()) < activity.verticalMinDistance) {
            activity.openApp();
            activity.finish();
        }
        return false;
    }
}
