/*
 * Opens the image viewer when an item of the cover AdapterView is tapped. It passes every cover
 * path and the tapped index, so the viewer has the whole list and the chosen image. While
 * mMoveState is true, a tap starts nothing.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.ImageViewerActivity;

import java.util.ArrayList;

class CompanyDetailActivityClosure implements AdapterView.OnItemClickListener {
    final CompanyDetailActivity activity;

    CompanyDetailActivityClosure(CompanyDetailActivity companyDetailActivity) {
        this.activity = companyDetailActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.mMoveState) {
            Intent intent = new Intent(activity.mContext, ImageViewerActivity.class);
            // The raw cast needs mCoverList to be an ArrayList at runtime, because
            // putStringArrayListExtra accepts only that type.
            intent.putStringArrayListExtra("coverPath", (ArrayList) activity.mCoverList);
            intent.putExtra("position", position);
            activity.startActivity(intent);
            // Called right after startActivity so that the given open and close animations replace
            // the default transition.
            activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
        }
    }
}
