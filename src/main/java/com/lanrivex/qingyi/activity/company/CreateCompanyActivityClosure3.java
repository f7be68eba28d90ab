/*
 * Reacts to each edit of the origin search field on the create screen: it shows the clear button
 * only for non-empty text, marks the pending search as an origin search through ifEditGoal, and
 * starts a search only when the text differs from the last one seen.
 */
package com.lanrivex.qingyi.activity.company;

import android.text.TextUtils;
import android.view.View;

import com.lanrivex.qingyi.watcher.TextChangeWatcher;

class CreateCompanyActivityClosure3 implements TextChangeWatcher.TextChangeListener {

    final CreateCompanyActivity activity;

    CreateCompanyActivityClosure3(CreateCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterChanged(String text) {
        if (text.length() == 0) {
            activity.mOriginEvDelBtn.setVisibility(View.GONE);
            // Empty text also hides the result list, since there is nothing left to match.
            activity.mOriginSearchLayout.setVisibility(View.GONE);
        } else {
            activity.mOriginEvDelBtn.setVisibility(View.VISIBLE);
        }
        activity.ifEditGoal = false;
        if (!TextUtils.equals(activity.originString, text)) {
            activity.originString = text;
            activity.search(text);
        }
    }
}
