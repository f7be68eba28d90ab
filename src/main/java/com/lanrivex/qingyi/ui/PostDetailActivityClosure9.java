/*
 * Callback that, when clickNoUrl fires, forwards its comment position to comItemClicked unless
 * mMoveState is set.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.b.a_2;

class PostDetailActivityClosure9 implements a_2.a_3 {
   final PostDetailActivity activity;
   final int position;

   PostDetailActivityClosure9(PostDetailActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   public void clickNoUrl() {
      if(!this.activity.mMoveState) {
         this.activity.comItemClicked(this.position);
      }

   }
}
