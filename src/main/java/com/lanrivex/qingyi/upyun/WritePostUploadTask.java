package com.lanrivex.qingyi.upyun;

import android.os.AsyncTask;

import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.constant.ProductConfig;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.upyun.library.listener.UpProgressListener;
import com.upyun.library.common.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WritePostUploadTask extends AsyncTask<String, Void, String> {

    static final String SAVE_PATH_QA = "/qa/{year}{mon}/{filemd5}{.suffix}";
    private OnUploadComplete uploadComplete;
    private UpProgressListener mProgressListener;
    private String savePath;

    public WritePostUploadTask(OnUploadComplete uploadComplete, String type, UpProgressListener mProgressListener) {
        this.uploadComplete = uploadComplete;
        this.mProgressListener = mProgressListener;
        // Only the type "回答" selects the Q&A path; every other value uses the product's default
        // save path. type must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (type) {
            case "回答":
                this.savePath = SAVE_PATH_QA;
                break;
            default:
                this.savePath = ProductConfig.SAVE_PATH;
                break;
        }
    }

    /**
     * The name is the MD5 of the URL, so the same URL always maps to the same file in the image
     * cache directory that getCacheUri points at.
     */
    public static String getCacheName(String url) {
        return Md5Utils.md5(url);
    }

    public static String getCacheUri(String url) {
        return "file://" + ImageUtils.getCacheDir().getPath() + File.separator + getCacheName(url);
    }

    public static String getImageSpan(String imageUrl) {
        // Wraps the URL in an img tag with empty alt and title; for a.jpg it returns <img alt=""
        // src="a.jpg" title=""/>.
        return "<img alt=\"\" src=\"" + imageUrl + "\" title=\"\"/>";
    }

    @Override
    protected String doInBackground(String... params) {
        final String sourcePath = params[0];
        File file = null;
        try {
            if (ImageUtils.compressImage(sourcePath, new OnOutMemoryError() {
                @Override
                public void onOutMemory() {
                    // Reports out-of-memory as a failure with the third flag true, which separates
                    // it from exception, network and parse failures, all of which pass false.
                    uploadComplete.onComplete(false, "", true);
                }
            }))
                file = new File(ImageUtils.getCacheDir().getPath() + File.separator + "tempFile.jpg");
            else
                file = new File(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            uploadComplete.onComplete(false, "", false);
            return "result";
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bucket", ProductConfig.BUCKET);
        paramsMap.put("save-key", savePath);
        paramsMap.put("return-url", HttpUrl.UP_YUN_GET);

        com.upyun.library.listener.UpCompleteListener completeListener = new com.upyun.library.listener.UpCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result) {
                if (isSuccess) {
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        final String url = jsonObject.getString("url");
                        // Appends the "poststd" image style, so the caller receives the styled
                        // variant rather than the raw upload URL.
                        String thumbUrl = ImageUtils.appendImageStyle(url, "poststd");
                        uploadComplete.onComplete(true, thumbUrl, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadComplete.onComplete(false, "", false);
                    }
                } else {
                    uploadComplete.onComplete(false, "", false);
                }
            }
        };
        try {
            // An exception while starting the upload is reported as a plain failure; unlike
            // SignUploadTask, no toast or dialog handling happens here, so UI feedback is up to
            // the caller.
            UploadManager.getInstance().formUpload(file, paramsMap, ProductConfig.FORM_API_SECRET, completeListener,
                    mProgressListener);
        } catch (Exception e) {
            e.printStackTrace();
            uploadComplete.onComplete(false, "", false);
        }
        return "result";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    public interface OnUploadComplete {
        void onComplete(boolean success, String message, boolean outOfMemory);
    }

    public interface OnOutMemoryError {
        void onOutMemory();
    }
}
