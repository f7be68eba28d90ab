/*
 * Forwards a tap on a search result row to the activity's searchResultClicked with the row's
 * position; the view and id are ignored.
 */
package com.lanrivex.qingyi.activity.company;

import android.view.View;
import android.widget.AdapterView;

class CreateCompanyActivityClosure9 implements AdapterView.OnItemClickListener {
    final CreateCompanyActivity activity;

    CreateCompanyActivityClosure9(CreateCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.searchResultClicked(position);
    }
}
