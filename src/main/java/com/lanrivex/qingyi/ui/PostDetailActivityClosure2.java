/*
 * Handles the post-detail load by parsing the body with fastjson into PostInfo. On status 1 the
 * activity stores it, swaps the loading layout for the content list, fills the content and image
 * views and requests the first comments. It also prepares the share title, URL, summary text and
 * cover. Any other status, a parse exception or a transport failure goes to loadFail, whose
 * argument is true only when the message is ERR18.
 */
package com.lanrivex.qingyi.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.constant.e;
import com.lanrivex.qingyi.utils.bx;
import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class PostDetailActivityClosure2 extends d {
    final PostDetailActivity activity;

    PostDetailActivityClosure2(PostDetailActivity postDetailActivity) {
        activity = postDetailActivity;
    }

    public void onSuccess(com.lidroid.xutils.http.d response) {
        String result = response.a.toString();
        try {
            PostInfo postinfo = JSONObject.parseObject(result, PostInfo.class);
            boolean flag;
            if (postinfo.getStatus() == 1) {
                activity.mPostInfo = postinfo;
                activity.mLoadingLayout.setVisibility(8);
                activity.mContentListView.setVisibility(0);
                activity.setContent();
                // mImageList is checked after setContent, and setImagesLayout is skipped for a
                // null or empty list.
                if (activity.mImageList != null && activity.mImageList.size() != 0) {
                    activity.setImagesLayout();
                }
                if (activity.mLoadingAnimation != null) {
                    activity.mLoadingAnimation.stop();
                }
                activity.getCommentData(0);
                activity.mTitleStr = activity.mPostInfo.getData().getTitle();
                activity.mUrlStr = e.c + "/post/" + activity.mPid;
                activity.mContentStr = activity.mPostInfo.getData().getSummary();
                activity.mContentStr = activity.mContentStr.replaceAll("\\n", " ");
                // Repeats until no double space remains; a run of five spaces becomes three, then
                // two, then one.
                while (activity.mContentStr.contains("  ")) {
                    activity.mContentStr = activity.mContentStr.replaceAll("  ", " ");
                }
                activity.mContentStr = bx.f(activity.mContentStr);
                // The summary is cut only after cleanup, so a 250-character summary keeps indices
                // 0 to 99.
                if (activity.mContentStr.length() > 100) {
                    activity.mContentStr = activity.mContentStr.substring(0, 100);
                }
                // Without a cover URL, R.mipmap.icon is passed to cb.a and the result is stored in
                // mShareBitmap; otherwise only mShareImage is set.
                if (TextUtils.isEmpty(activity.mPostInfo.getData().getPostcover())) {
                    activity.mShareBitmap = cb.a(activity.mContext, R.mipmap.icon);
                } else {
                    activity.mShareImage = activity.mPostInfo.getData().getPostcover();
                }
                flag = true;
                activity.mGetDataSuccess = flag;
            } else {
                flag = postinfo.getMsg().equals("ERR18");
                activity.loadFail(flag);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            activity.loadFail(false);
        }
    }

    public void onFailure(HttpException httpexception, String msg) {
        activity.loadFail(false);
    }
}
