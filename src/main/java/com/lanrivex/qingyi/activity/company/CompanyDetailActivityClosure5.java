/*
 * Closes the company page on a fast rightward swipe.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.MotionEvent;

import com.lanrivex.qingyi.listener.SwipeGestureListener;

class CompanyDetailActivityClosure5 extends SwipeGestureListener {
    final CompanyDetailActivity activity;

    CompanyDetailActivityClosure5(CompanyDetailActivity companyDetailActivity) {
        this.activity = companyDetailActivity;
    }

    // A fast, mostly horizontal swipe to the right closes the page.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // verticalMinDistance limits both the rightward travel and the vertical drift. With it at
        // 200, a move from x=100 to x=400 with 50 of vertical drift finishes the page if velocityX
        // exceeds minVelocity.
        if (e2.getX() - e1.getX() > activity.verticalMinDistance && Math.abs(velocityX) > activity.minVelocity && Math.abs(e2.getY() - e1.getY()) < activity.verticalMinDistance) {
            activity.finish();
        }
        // Returns false even after finish(), so the fling is never reported as consumed.
        return false;
    }
}
