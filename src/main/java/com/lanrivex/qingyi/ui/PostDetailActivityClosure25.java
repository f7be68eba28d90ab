/*
 * Callback whose cancelClicked cancels the j dialog passed to its constructor, so the creator
 * decides which dialog gets dismissed.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;

import com.lanrivex.qingyi.utils.s;

class PostDetailActivityClosure25 implements s.a_2 {
   final PostDetailActivity activity;
   final j dialog;

   PostDetailActivityClosure25(PostDetailActivity activity, j dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   public void cancelClicked() {
      this.dialog.cancel();
   }
}
