/*
 * Handles the server reply for an uploaded image. It reads "url" from the JSON, appends
 * "!poststd", and asks the ImageLoader singleton to load that address. The suffixed url and the
 * image size go to WritePostActivityClosure13Closure, which inserts the bitmap. An empty reply, a
 * missing url or a transport failure passes the context to ca.
 */
package com.lanrivex.qingyi.ui;

import android.text.TextUtils;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

class WritePostActivityClosure13 extends d {
    final WritePostActivity activity;
    /**
     * Width and height reported by the upload, kept so they can be forwarded to bx.a once the
     * bitmap arrives.
     */
    final int image_width;
    final int image_height;

    WritePostActivityClosure13(WritePostActivity activity, int image_width_, int image_height_) {
        this.activity = activity;
        this.image_width = image_width_;
        this.image_height = image_height_;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String result = responseInfo.a.toString();
        if(!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String url = json.getString("url");
                // The same suffixed url is both loaded and inserted.
                url = url + "!poststd";
                ImageLoader.getInstance().loadImage(url, new WritePostActivityClosure13Closure(this, url));
            } catch (JSONException e) {
                e.printStackTrace();
                ca.a().a(this.activity.mContext);
            }
        } else {
            ca.a().a(this.activity.mContext);
        }

    }

    public void onFailure(HttpException e, String s) {
        ca.a().a(this.activity.mContext);
    }
}
