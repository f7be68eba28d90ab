/*
 * Progress listener for an upload task. Its transferred callback does nothing with the transferred
 * and total counts.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.upyun.listener.ProgressListener;

class WritePostActivityUploadTaskClosure implements ProgressListener {
    final WritePostActivity.UploadTask task;

    WritePostActivityUploadTaskClosure(WritePostActivity.UploadTask task) {
        this.task = task;
    }

    public void transferred(long transferred, long total) {

    }
}
