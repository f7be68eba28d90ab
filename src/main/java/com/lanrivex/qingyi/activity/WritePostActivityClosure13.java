/*
 * Handles the reply for one uploaded image and drives the one-by-one upload queue. The reply's
 * url, with "!poststd" appended, is loaded through ImageLoader, and the bitmap is passed with that
 * url and the given size to by.a along with mContentEditText. After the image load completes or
 * fails, or after onFailure, advanceUpload counts the image, drops the head of mSelectPath and
 * starts an UploadTask for the next path. Once the count reaches mImgNum the progress views are
 * hidden and a File for tempFile under cc.b() is passed to cc.a.
 */
package com.lanrivex.qingyi.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.lanrivex.qingyi.utils.by;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.cc;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class WritePostActivityClosure13 extends d {
	WritePostActivityClosure13(WritePostActivity activity, int imageWidth, int imageHeight) {
		this.activity = activity;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public void onSuccess(com.lidroid.xutils.http.d response) {
		String result = response.a.toString();
		if(!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				final String url = object.getString("url") + "!poststd";
				ImageLoader.getInstance().loadImage(url, new com.lanrivex.qingyi.b.c() {

					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						if(bitmap != null) {
							try {
								by.a(activity.mContext, bitmap, activity.mContentEditText, url, imageWidth, imageHeight);
							} catch (Exception e) {
								cb.a().a("这张图片上传失败");
							}
						} else {
							cb.a().a("这张图片上传失败");
						}

						advanceUpload();
					}

					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed load reuses the completion path with a null bitmap, so the
						// failure text and advanceUpload run exactly once.
						onLoadingComplete(imageUri, view, null);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				cb.a().a(this.activity.mContext);
			}
		} else {
			cb.a().a(this.activity.mContext);
		}

	}

	public void onFailure(HttpException error, String message) {
		cb.a().a(this.activity.mContext);
		advanceUpload();
	}

	private void advanceUpload() {
		// mLoadImgNUm counts handled images, failures included; for example, with mImgNum 3 the
		// first call shows 1 uploaded and 2 pending.
		activity.mLoadImgNUm++;
		activity.mLoadingText.setText("已上传" + activity.mLoadImgNUm + "张，" + "待上传" + (activity.mImgNum - activity.mLoadImgNUm) + "张");
		activity.mLoadingProgress.setProgress(0);
		// The head of mSelectPath is the path just handled, and removing it makes index 0 the next
		// path.
		if(activity.mSelectPath != null && activity.mSelectPath.size() != 0) {
			activity.mSelectPath.remove(0);
		}

		// upload the next selected image, one at a time
		if(activity.mSelectPath != null && activity.mSelectPath.size() != 0) {
			activity.mUploadTask = activity.new UploadTask();
			activity.mUploadTask.execute(new String[]{(String) activity.mSelectPath.get(0)});
		}

		// Completion is judged by the count matching mImgNum, not by the list being empty.
		if(activity.mLoadImgNUm == activity.mImgNum) {
			activity.mLoadingText.setVisibility(View.GONE);
			activity.mLoadingProgress.setVisibility(View.GONE);
			// The final message is skipped once mDestoryed is set.
			if(!activity.mDestoryed) {
				cb.a().a("上传成功");
			}

			if(activity.mSelectPath != null) {
				activity.mSelectPath.clear();
			}

			cc.a(new File(cc.b().getPath() + File.separator + "tempFile"));
		}
	}

	final WritePostActivity activity;
	final int imageHeight;
	final int imageWidth;
}
