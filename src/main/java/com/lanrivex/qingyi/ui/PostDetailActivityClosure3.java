/*
 * Long-press handler for one image in the activity's image list that offers to save that image. It
 * marks the view with touch_imageView_tag2 while its dialog is open, and
 * PostDetailActivityClosure4 reads that flag.
 */
package com.lanrivex.qingyi.ui;

import android.content.DialogInterface;
import android.support.v7.app.j;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.constant.a_2;

class PostDetailActivityClosure3 implements View.OnLongClickListener {
   final PostDetailActivity activity;
   final int position;

   PostDetailActivityClosure3(PostDetailActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   public boolean onLongClick(final View view) {
      // Acts only on views whose touch_imageView_tag is true, and not while the activity reports
      // mMoveState.
      if(((Boolean)view.getTag(R.string.touch_imageView_tag)).booleanValue() && !this.activity.mMoveState) {
         View dialogView = this.activity.getLayoutInflater().inflate(R.layout.save_image_dialog, null);
         final j dialog = (new j.a_2(this.activity.mContext, R.style.transparent_dialog)).b(dialogView).b();
         // This flag stays true until the dialog is cancelled, so a click arriving during the long
         // press does not also close the image layer.
         view.setTag(R.string.touch_imageView_tag2, Boolean.valueOf(true));
         Window window = dialog.getWindow();
         WindowManager.LayoutParams attributes = window.getAttributes();
         // The dialog width is 80% of a_2.k, so a value of 1080 gives 864.
         attributes.width = (int)((double)a_2.k * 0.8D);
         window.setAttributes(attributes);
         dialogView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
               dialog.cancel();
               // The save uses the list entry up to its first "!", so "a.jpg!small" gives "a.jpg".
               // The entry must contain "!", or indexOf returns -1 and substring throws.
               activity.saveOriginalBitmap(((String)activity.mImageList.get(position)).substring(0, ((String)activity.mImageList.get(position)).indexOf("!")));
            }
         });
         dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
               view.setTag(R.string.touch_imageView_tag2, Boolean.valueOf(false));
            }
         });
         dialog.show();
      }

      // Returning true consumes the long press in every case.
      return true;
   }
}
