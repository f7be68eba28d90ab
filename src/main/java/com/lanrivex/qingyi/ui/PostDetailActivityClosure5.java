/*
 * Page-change listener for the image pager that keeps the "n/total" indicator in step and loads
 * the image for the page just selected.
 */
package com.lanrivex.qingyi.ui;

import androidx.viewpager.widget.ViewPager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

class PostDetailActivityClosure5 implements ViewPager.e {
   final PostDetailActivity activity;

   PostDetailActivityClosure5(PostDetailActivity activity) {
      this.activity = activity;
   }

   public void onPageScrollStateChanged(int state) {
   }

   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   public void onPageSelected(int position) {
      // Pages are zero-based, so position 2 of 5 images shows "3/5".
      this.activity.mIndicator.setText(position + 1 + "/" + this.activity.mImageList.size());
      // This assumes mImageList and mImageViewList are index-aligned with the pager's pages.
      ImageLoader.getInstance().displayImage((String)this.activity.mImageList.get(position), (ImageView)this.activity.mImageViewList.get(position), BaseApp.mOptions2);
   }
}
