/*
 * Handles focus on the goal search field: gaining focus shows a prompt or the remaining-slot count
 * when the field is empty, or no hint when text is present; losing focus hides results, clears the
 * text and restores the resource hint.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;

import com.lanrivex.qingyi.R;

class CreateCompanyActivityClosure6 implements View.OnFocusChangeListener {

    final CreateCompanyActivity activity;

    CreateCompanyActivityClosure6(CreateCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (activity.mGoalEt.getText().toString().length() == 0) {
                if (activity.mSelectGoal.size() == 0) {
                    activity.mGoalEt.setHint("添加越多，匹配越精准");
                } else {
                    // For example, 5 goals selected gives 8 - 5 = 3 slots left in the hint.
                    activity.mGoalEt.setHint("还可以添加" + (8 - activity.mSelectGoal.size()) + "个");
                }
            } else {
                activity.mGoalEt.setHint("");
            }
        } else {
            activity.mGoalSearchLayout.setVisibility(View.GONE);
            activity.mGoalEt.setText("");
            activity.mGoalEt.setHint(activity.getString(R.string.company_search_goal));
        }
    }
}
