/*
 * Called when the image loader finishes one uploaded image. It inserts the bitmap into the content
 * field through bx.a, bumps the activity's mLoadImgNUm counter and updates the progress text. When
 * every image is in, it closes the loading layout.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.lanrivex.qingyi.b.c;
import com.lanrivex.qingyi.utils.bx;
import com.lanrivex.qingyi.utils.ca;

class WritePostActivityClosure13Closure extends c {
    final WritePostActivityClosure13 parent;
    final String url_;

    WritePostActivityClosure13Closure(WritePostActivityClosure13 parent, String url_) {
        this.parent = parent;
        this.url_ = url_;
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap leaves the counter untouched, so the loading layout stays up.
        if(loadedImage != null) {
            bx.a(this.parent.activity.mContext, loadedImage, this.parent.activity.mContentEditText, this.url_, this.parent.image_width, this.parent.image_height);
            this.parent.activity.mLoadImgNUm++;
            // For example, with mImgNum 5 after the third load, the text reports 3 uploaded and 5
            // − 3 = 2 pending.
            this.parent.activity.mNothingText.setText("上传中，已上传" + this.parent.activity.mLoadImgNUm + "张，待上传" + (this.parent.activity.mImgNum - this.parent.activity.mLoadImgNUm) + "张。");
            // Only exact equality closes the layout, passes the done message to ca and clears
            // taskList.
            if(this.parent.activity.mLoadImgNUm == this.parent.activity.mImgNum) {
                this.parent.activity.mLoadingLayout.setVisibility(8);
                ca.a().a("上传成功");
                this.parent.activity.taskList.clear();
            }
        }
    }
}
