/*
 * Forwards its arguments unchanged to SignUploadTask and adds nothing, so it behaves as that
 * class; one form also takes a progress listener.
 */
package com.lanrivex.qingyi.upyun;

/**
 * 单张图片上传（头像、封面、证件等），即 SignUploadTask
 */
public class SingleImageUploadTask extends SignUploadTask {

    public SingleImageUploadTask(OnUploadComplete uploadComplete, int from) {
        super(uploadComplete, from);
    }

    public SingleImageUploadTask(OnUploadComplete uploadComplete, OnProgress onProgress, int from) {
        super(uploadComplete, onProgress, from);
    }
}
