/*
 * Reacts to each edit of the goal search field: it sets the clear button and hint from how many
 * goals are already selected, marks the pending search as a goal search through ifEditGoal, and
 * searches only when the text actually changed.
 */
package com.lanrivex.qingyi.activity.company;

import android.text.TextUtils;
import android.view.View;

import com.lanrivex.qingyi.watcher.TextChangeWatcher;

class CreateCompanyActivityClosure5 implements TextChangeWatcher.TextChangeListener {
    final CreateCompanyActivity activity;

    CreateCompanyActivityClosure5(CreateCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterChanged(String text) {
        if (text.length() == 0) {
            activity.mGoalEvDelBtn.setVisibility(View.GONE);
            if (activity.mSelectGoal.size() == 0) {
                activity.mGoalEt.setHint("添加越多，匹配越精准");
            } else {
                // With 3 goals selected the hint offers 8 - 3 = 5 more; the count is always
                // measured against 8.
                activity.mGoalEt.setHint("还可以添加" + (8 - activity.mSelectGoal.size()) + "个");
            }
            // At 8 selected no slots remain, so the whole input row is hidden.
            if (8 - activity.mSelectGoal.size() == 0) {
                activity.mGoalEvLayout.setVisibility(View.GONE);
            }
            activity.mGoalSearchLayout.setVisibility(View.GONE);

        } else {
            activity.mGoalEvDelBtn.setVisibility(View.VISIBLE);
        }
        activity.ifEditGoal = true;
        if (!TextUtils.equals(activity.goalString, text)) {
            activity.goalString = text;
            activity.search(text);
        }
    }
}
