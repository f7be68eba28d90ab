/*
 * Click handler that closes the full-screen image layer and returns to the post content, unless a
 * long-press dialog has flagged the view.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

import com.lanrivex.qingyi.R;

class PostDetailActivityClosure4 implements View.OnClickListener {
   final PostDetailActivity activity;

   PostDetailActivityClosure4(PostDetailActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      // A missing tag counts as false, and the tag is then stored explicitly.
      if(view.getTag(R.string.touch_imageView_tag2) == null || !((Boolean)view.getTag(R.string.touch_imageView_tag2)).booleanValue()) {
         view.setTag(R.string.touch_imageView_tag2, Boolean.valueOf(false));
         this.activity.initSystemBar(R.color.myGreen);
         // 8 is View.GONE and 0 is View.VISIBLE.
         this.activity.mImagesLayout.setVisibility(8);
         this.activity.mContentLayout.setVisibility(0);
      }

   }
}
