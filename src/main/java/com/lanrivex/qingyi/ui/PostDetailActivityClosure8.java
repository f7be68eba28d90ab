/*
 * Click handler for one comment item that forwards its position to comItemClicked unless the
 * activity reports mMoveState.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

class PostDetailActivityClosure8 implements View.OnClickListener {
   final PostDetailActivity activity;
   final int position;

   PostDetailActivityClosure8(PostDetailActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   public void onClick(View view) {
      if(!this.activity.mMoveState) {
         this.activity.comItemClicked(this.position);
      }

   }
}
