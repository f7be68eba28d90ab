/*
 * Image-loading callback that hands the finished bitmap to cb.a with a_2.g and a timestamped file
 * name.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.lanrivex.qingyi.b.c;
import com.lanrivex.qingyi.constant.a_2;
import com.lanrivex.qingyi.utils.cb;

class PostDetailActivityClosure6 extends c {
   final PostDetailActivity activity;

   PostDetailActivityClosure6(PostDetailActivity activity) {
      this.activity = activity;
   }

   public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
      // The name is the current millisecond count plus ".jpg", so two loads finishing within one
      // millisecond produce the same name.
      cb.a(this.activity.mContext, bitmap, a_2.g, System.currentTimeMillis() + ".jpg", true);
   }
}
