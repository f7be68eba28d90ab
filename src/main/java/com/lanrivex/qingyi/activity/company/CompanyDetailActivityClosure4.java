/*
 * Pages the company page's comment loading, driven by the end-of-scroll callback of
 * ScrollBottomListener.
 */
package com.lanrivex.qingyi.activity.company;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.listener.ScrollBottomListener;

class CompanyDetailActivityClosure4 extends ScrollBottomListener {
    final CompanyDetailActivity activity;

    CompanyDetailActivityClosure4(CompanyDetailActivity companyDetailActivity) {
        this.activity = companyDetailActivity;
    }

    // Loads the next page of comments once the list is scrolled to its end.
    @Override
    public void onBottom() {
        // All three must hold: the first load has succeeded (mGetDataSuccess, set in
        // CompanyDetailActivityClosure6), no comment request is in flight, and mHaveComFlag is
        // set.
        if (activity.mGetDataSuccess && !activity.mCommentGetting && activity.mHaveComFlag) {
            if (activity.mCommentData.getData().size() < activity.mCommentNum) {
                // Pages are 20 long. With 20 of 45 loaded, mStartIdx goes from 0 to 20, then at 40
                // of 45 from 20 to 40; at 45 of 45 the no-more text shows.
                activity.mStartIdx = activity.mStartIdx + 20;
                // Set before the request, so later scroll events skip this branch until the flag
                // is cleared.
                activity.mCommentGetting = true;
                activity.mCommentAddTv.setText(activity.getString(R.string.loading));
                activity.getCommentData(4);
            } else if (activity.mCommentData.getData().size() == 0) {
                activity.mCommentAddTv.setText("");
            } else {
                activity.mCommentAddTv.setText(activity.getString(R.string.no_more));
            }
        }
    }
}
