/*
 * Uploads one local image to UpYun by form upload on an AsyncTask worker, and picks the remote
 * save-key pattern from the caller's source constant. doInBackground first tries to compress the
 * image and falls back to the original file. It then builds the form parameters and hands the file
 * to UploadManager together with a progress listener and a completion listener. Success reports
 * the "url" field of the JSON result through OnUploadComplete. Every failure path goes through
 * uploadFail, which reports false and then shows a toast and closes the loading dialog on the main
 * handler.
 */
package com.lanrivex.qingyi.upyun;

import android.os.AsyncTask;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.constant.ProductConfig;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.upyun.library.listener.UpProgressListener;
import com.upyun.library.common.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUploadTask extends AsyncTask<String, Void, String> {
    /**
     * Source constants passed as from; givePath maps each one to a save-key directory, and any
     * other value yields an empty save-key.
     */
    public static final int FROM_USER = 1;
    public static final int FROM_TOPIC = 2;
    public static final int FROM_COMPANY = 3;
    public static final int FROM_CERTIFICATE = 4;
    public static final int FROM_INBOX = 5;
    public static final int FROM_QUESTION = 6;
    public static final int FROM_USER_BG = 7;
    public static final int FROM_ROUTE = 8;
    public static final int FROM_SCENIC_REVIEW = 9;

    private OnUploadComplete uploadComplete;
    /**
     * Optional; it stays null with the two-argument constructor, and progress updates are then
     * dropped.
     */
    private OnProgress onProgress = null;
    private int from;

    public SignUploadTask(OnUploadComplete uploadComplete, int from) {
        this.uploadComplete = uploadComplete;
        this.from = from;
    }

    public SignUploadTask(OnUploadComplete uploadComplete, OnProgress onProgress, int from) {
        this(uploadComplete, from);
        this.onProgress = onProgress;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is read, so execute must receive the image path first.
        final String sourcePath = params[0];
        File file = null;
        try {
            // When compression reports true, the compressed copy is read from the fixed
            // tempFile.jpg in the cache directory; otherwise the untouched source file is
            // uploaded. Passing null registers no out-of-memory callback.
            if (ImageUtils.compressImage(sourcePath, (WritePostUploadTask.OnOutMemoryError) null))
                file = new File(ImageUtils.getCacheDir().getPath() + File.separator + "tempFile.jpg");
            else
                file = new File(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            uploadFail();
            return "result";
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bucket", ProductConfig.BUCKET);
        // The save-key carries UpYun path placeholders such as {year}{mon} and {filemd5}, so the
        // stored name comes from the upload date and the file hash rather than the local file
        // name.
        paramsMap.put("save-key", givePath());
        paramsMap.put("return-url", HttpUrl.UP_YUN_GET);

        UpProgressListener listener = new UpProgressListener() {
            @Override
            public void onRequestProgress(long bytesWrite, long contentLength) {
                if (onProgress != null) {
                    // Multiplies before dividing in long arithmetic so the percentage keeps its
                    // precision: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    onProgress.onProgress((int) (100 * bytesWrite / contentLength));
                }
            }
        };
        com.upyun.library.listener.UpCompleteListener completeListener = new com.upyun.library.listener.UpCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result) {
                if (isSuccess) {
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // getString throws if the response has no "url" field, which lands in the
                        // catch and is reported as a failure.
                        final String url = jsonObject.getString("url");
                        uploadComplete.onComplete(true, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadFail();
                    }
                } else {
                    uploadFail();
                }
            }
        };
        try {
            UploadManager.getInstance().formUpload(file, paramsMap, ProductConfig.FORM_API_SECRET, completeListener,
                    listener);
        } catch (Exception e) {
            e.printStackTrace();
            uploadFail();
        }
        return "result";
    }

    /**
     * Calls the completion callback on the current thread first. It then posts the toast, which
     * says the image upload failed, and the dialog dismissal to the main handler because both
     * touch the UI.
     */
    private void uploadFail() {
        uploadComplete.onComplete(false, "");
        BaseApp.handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance().show("上传图片失败");
                LoadingDialog.getInstance().dismiss(null);
            }
        });
    }

    private String givePath() {
        String reString = "";
        // Example: from = FROM_TOPIC yields "/topic/{year}{mon}/{filemd5}{.suffix}"; certificates
        // use only {year}, and user images add {day}.
        switch (from) {
            case FROM_USER:
                reString = "/foruser/{year}{mon}{day}/{filemd5}{.suffix}";
                break;
            case FROM_TOPIC:
                reString = "/topic/{year}{mon}/{filemd5}{.suffix}";
                break;
            case FROM_COMPANY:
                reString = "/company/{year}{mon}/{filemd5}{.suffix}";
                break;
            case FROM_CERTIFICATE:
                reString = "/certificate/{year}/{filemd5}{.suffix}";
                break;
            case FROM_INBOX:
                reString = "/inbox/{year}{mon}/{filemd5}{.suffix}";
                break;
            case FROM_QUESTION:
                reString = "/qa/{year}{mon}/{filemd5}{.suffix}";
                break;
            case FROM_USER_BG:
                reString = "/wallpaper/{year}{mon}/{filemd5}{.suffix}";
                break;
            case FROM_ROUTE:
                reString = "/route/{year}{mon}/{filemd5}{.suffix}";
                break;
            case FROM_SCENIC_REVIEW:
                reString = "/review/{year}{mon}/{filemd5}{.suffix}";
                break;
        }
        return reString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    public interface OnUploadComplete {
        void onComplete(boolean success, String message);
    }

    public interface OnProgress {
        void onProgress(int progress);
    }
}
