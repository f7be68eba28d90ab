/*
 * Progress listener for an upload task that writes the transferred share as a whole percent to the
 * activity's mLoadingProgress.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.upyun.listener.ProgressListener;

class WritePostActivityUploadTaskClosure implements ProgressListener {
	WritePostActivityUploadTaskClosure(final WritePostActivity.UploadTask uploadTask) {
		task = uploadTask;
	}

	public void transferred(long transferredBytes, long totalBytes) {
		// The multiply comes before the divide in long math, so small shares are not lost; for
		// example, 512 of 2048 bytes gives 25.
		task.activity.mLoadingProgress.setProgress((int)(transferredBytes * 100L / totalBytes));
	}
	final WritePostActivity.UploadTask task;
}
