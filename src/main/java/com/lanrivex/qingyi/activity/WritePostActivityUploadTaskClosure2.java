/*
 * Completion listener for one image upload. On success the reply is parsed into UpYunBackData and
 * turned into a query on c.V carrying type, frames, size, signature, code, path and modification
 * time, which is passed to getImgUrl. On failure it shows a network message and hides the progress
 * views.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.UpYunBackData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.upyun.listener.CompleteListener;
import com.lanrivex.qingyi.utils.cb;

class WritePostActivityUploadTaskClosure2 implements CompleteListener {
	WritePostActivityUploadTaskClosure2(final WritePostActivity.UploadTask uploadTask, String path) {
		task = uploadTask;
		this.path = path;
	}

	public void result(boolean success, String response, String error) {
		if(success) {
			UpYunBackData data = JSONObject.parseObject(response, UpYunBackData.class);
			String imgUrl = c.V + "?image-type=" + data.getImage_type() + "&image-frames=" + data.getImage_frames() + "&image-height=" + data.getImage_height() + "&sign=" + data.getSignature() + "&code=" + data.getCode() + "&image-width=" + data.getImage_width() + "&url=" + data.getPath() + "&time=" + data.getLast_modified() + "&message=ok";
			int imageWidth = data.getImage_width();
			int imageHeight = data.getImage_height();
			// path is the local path this listener was built with, passed on together with the
			// width and height read from the reply.
			task.activity.getImgUrl(imgUrl, path, imageWidth, imageHeight);
		} else {
			cb.a().a("上传失败，请检查网络状态");
			task.activity.mLoadingText.setVisibility(View.GONE);
			task.activity.mLoadingProgress.setVisibility(View.GONE);
		}

	}

	final WritePostActivity.UploadTask task;
	final String path;
}
