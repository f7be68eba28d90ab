/*
 * Runnable posted 100 ms after ChooseEditTypeActivity is created: it makes the three write buttons
 * and the close button visible (0 is View.VISIBLE), then starts their slide-in animations and the
 * close button's rotation.
 */
package com.lanrivex.qingyi.ui;

class ChooseEditTypeActivity$1 implements Runnable {
    final ChooseEditTypeActivity activity;

    ChooseEditTypeActivity$1(ChooseEditTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mWriteDiscuss.setVisibility(0);
        activity.mWriteStrategy.setVisibility(0);
        activity.mWriteTravel.setVisibility(0);
        activity.mCloseBtn.setVisibility(0);
        activity.mWriteDiscuss.startAnimation(activity.mAniIn1);
        activity.mWriteStrategy.startAnimation(activity.mAniIn2);
        activity.mWriteTravel.startAnimation(activity.mAniIn3);
        activity.mCloseBtn.startAnimation(activity.mRotate);
    }
}
