/*
 * Gesture callback that finishes the activity on a mostly horizontal left-to-right fling.
 */
package com.lanrivex.qingyi.ui;

import android.view.MotionEvent;

import com.lanrivex.qingyi.b.d;

class TransDetailActivityClosure2 extends d {
    final TransDetailActivity activity;

    TransDetailActivityClosure2(TransDetailActivity activity) {
        this.activity = activity;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling must move right by more than verticalMinDistance, with horizontal speed above
        // minVelocity and vertical drift under verticalMinDistance. For example, 200px right and
        // 30px down with verticalMinDistance 100 finishes.
        if (e2.getX() - e1.getX() <= ((float) this.activity.verticalMinDistance) || Math.abs(velocityX) <= ((float) this.activity.minVelocity) || Math.abs(e2.getY() - e1.getY()) >= ((float) this.activity.verticalMinDistance)) {
            return false;
        }
        this.activity.finish();
        // false is returned in every case, including after finish.
        return false;
    }
}
