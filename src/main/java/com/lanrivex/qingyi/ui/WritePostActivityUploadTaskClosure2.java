/*
 * Completion listener for one image upload. On success it parses the UpYun reply into
 * UpYunBackData and builds a query URL on c.V from the reply's fields. That URL, the local path
 * and the image size go to the activity's getImgUrl. On failure it passes a network error message
 * to ca and hides the loading layout.
 */
package com.lanrivex.qingyi.ui;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.UpYunBackData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.upyun.listener.CompleteListener;
import com.lanrivex.qingyi.utils.ca;

class WritePostActivityUploadTaskClosure2 implements CompleteListener {
    final String path;
    final WritePostActivity.UploadTask task;

    WritePostActivityUploadTaskClosure2(WritePostActivity.UploadTask task, String ph) {
        this.task = task;
        this.path = ph;
    }

    public void result(boolean isComplete, String result, String error) {
        if(isComplete) {
            UpYunBackData backdata = JSONObject.parseObject(result, UpYunBackData.class);
            // Each field goes into its own query parameter in a fixed order, ending with
            // message=ok. For example, width 800 and height 600 give "image-height=600" and
            // "image-width=800".
            String image_url = c.V + "?image-type=" + backdata.getImage_type() + "&image-frames=" + backdata.getImage_frames() + "&image-height=" + backdata.getImage_height() + "&sign=" + backdata.getSignature() + "&code=" + backdata.getCode() + "&image-width=" + backdata.getImage_width() + "&url=" + backdata.getPath() + "&time=" + backdata.getLast_modified() + "&message=ok";
            int image_width = backdata.getImage_width();
            int image_height = backdata.getImage_height();
            this.task.getActivity().getImgUrl(image_url, this.path, image_width, image_height);
        } else {
            ca.a().a("上传失败，请检查网络状态");
            // On failure getImgUrl is not called for this path, so no image is inserted for it.
            this.task.getActivity().mLoadingLayout.setVisibility(8);
        }

    }
}
