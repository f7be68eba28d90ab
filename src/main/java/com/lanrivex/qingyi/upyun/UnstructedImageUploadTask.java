/*
 * Forwards its completion callback, type string and progress listener unchanged to
 * WritePostUploadTask and adds no behaviour of its own.
 */
package com.lanrivex.qingyi.upyun;

import com.upyun.library.listener.UpProgressListener;

/**
 * 编辑器（帖子、回答）中插入图片的上传，即 WritePostUploadTask
 */
public class UnstructedImageUploadTask extends WritePostUploadTask {

    public UnstructedImageUploadTask(OnUploadComplete uploadComplete, String type, UpProgressListener mProgressListener) {
        super(uploadComplete, type, mProgressListener);
    }
}
