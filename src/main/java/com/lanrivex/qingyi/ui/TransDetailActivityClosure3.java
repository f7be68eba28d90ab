/*
 * Parses the post reply into PostInfo with fastjson. On status 1 it stores it as mPostInfo, fills
 * the header, text, counts and praise state, shows the scroll view and calls getRefPostData. It
 * also prepares share fields: a title, a URL from e.c and mPid, a summary flattened and cut to 100
 * characters, and a cover URL or a cb.a bitmap. mGetDataSuccess is set last; other statuses,
 * exceptions and onFailure call loadFail.
 */
package com.lanrivex.qingyi.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.b.a_2;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.constant.e;
import com.lanrivex.qingyi.utils.LinkCheckUtils;
import com.lanrivex.qingyi.utils.bx;
import com.lanrivex.qingyi.utils.bz;
import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.nostra13.universalimageloader.core.ImageLoader;

class TransDetailActivityClosure3 extends d {
    final TransDetailActivity activity;

    TransDetailActivityClosure3(TransDetailActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String str = responseInfo.a.toString();
        try {
            // The catch takes any Exception, so a null data object or a missing field also ends in
            // loadFail.
            PostInfo info = JSONObject.parseObject(str, PostInfo.class);
            if (info.getStatus() == 1) {
                this.activity.mPostInfo = info;
                ImageLoader.getInstance().displayImage(this.activity.mPostInfo.getData().getUserthumb(), this.activity.mUserImg, BaseApp.mUserHeadOptions);
                this.activity.mUserName.setText(this.activity.mPostInfo.getData().getUser_name());
                if (!TextUtils.isEmpty(this.activity.mPostInfo.getData().getRemark())) {
                    this.activity.mMarkName.setText("(" + this.activity.mPostInfo.getData().getRemark() + ")");
                }
                // The && stops BaseApp.mUserInfo from being read when BaseApp.state is false. A
                // matching user id switches mStoryImg to the delete icon.
                if (BaseApp.state && this.activity.mPostInfo.getData().getUser_id().equals(BaseApp.mUserInfo.getData().getId())) {
                    this.activity.mStoryImg.setImageResource(R.mipmap.btn_delete_nor);
                }
                this.activity.mPostTime.setText(bz.a(this.activity.mPostInfo.getData().getTime()));
                // A post status of "1" shows the post_have_delete2 string instead of the summary.
                if (this.activity.mPostInfo.getData().getStatus().equals("1")) {
                    this.activity.mComment.setText(this.activity.getString(R.string.post_have_delete2));
                } else {
                    LinkCheckUtils.a(this.activity.mPostInfo.getData().getSummary(), this.activity.mComment);
                }
                this.activity.mComment.setOnTouchListener(new a_2());
                // An empty repost_cnt shows (0): "" gives (0) and "7" gives (7).
                this.activity.mTranscendNum.setText("(" + (this.activity.mPostInfo.getData().getRepost_cnt().equals("") ? "0" : this.activity.mPostInfo.getData().getRepost_cnt()) + ")");
                // Only the praised branch sets mPraiseFlag and the pressed icon; otherwise
                // mPraiseFlag keeps its earlier value.
                if (this.activity.mPostInfo.getData().getIf_praise()) {
                    this.activity.mPraiseFlag = true;
                    this.activity.mPraiseImg.setImageResource(R.mipmap.btn_like_press);
                    this.activity.mLikerNum.setText("(" + this.activity.mPostInfo.getData().getPraise_cnt() + ")");
                } else {
                    this.activity.mLikerNum.setText("(" + this.activity.mPostInfo.getData().getPraise_cnt() + ")");
                }
                this.activity.mCommentNum.setText("全部评论(" + this.activity.mPostInfo.getData().getComment_cnt() + ")");
                // An mRefId set earlier is kept. Only an empty one is filled from ref_pid, before
                // getRefPostData runs below.
                if (TextUtils.isEmpty(this.activity.mRefId)) {
                    this.activity.mRefId = this.activity.mPostInfo.getData().getRef_pid();
                }
                // 8 and 0 are View.GONE and View.VISIBLE.
                this.activity.mLoadingLayout.setVisibility(8);
                this.activity.mScrollView.setVisibility(0);
                this.activity.getRefPostData();
                this.activity.mTitleStr = this.activity.mPostInfo.getData().getTitle();
                this.activity.mUrlStr = e.c + "/post/" + this.activity.mPid;
                this.activity.mContentStr = this.activity.mPostInfo.getData().getSummary();
                // Newlines become spaces, then the loop collapses runs of spaces. For example,
                // "a\n\n  b" becomes "a    b", then "a  b", then "a b".
                this.activity.mContentStr = this.activity.mContentStr.replaceAll("\\n", " ");
                // A loop is needed because each replaceAll pass only halves a run of spaces.
                while (this.activity.mContentStr.contains("  ")) {
                    this.activity.mContentStr = this.activity.mContentStr.replaceAll("  ", " ");
                }
                this.activity.mContentStr = bx.f(this.activity.mContentStr);
                // The 100-character cut applies to the output of bx.f, keeping its first 100
                // characters.
                if (this.activity.mContentStr.length() > 100) {
                    this.activity.mContentStr = this.activity.mContentStr.substring(0, 100);
                }
                // With no cover, only mShareBitmap is set, from R.mipmap.icon via cb.a. With a
                // cover, only mShareImage is set.
                if (TextUtils.isEmpty(this.activity.mPostInfo.getData().getPostcover())) {
                    this.activity.mShareBitmap = cb.a(this.activity.mContext, R.mipmap.icon);
                } else {
                    this.activity.mShareImage = this.activity.mPostInfo.getData().getPostcover();
                }
                // This is set only after every step above completes; an exception earlier leaves
                // it unchanged.
                this.activity.mGetDataSuccess = true;
            } else {
                this.activity.loadFail();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            this.activity.loadFail();
        }
    }

    public void onFailure(HttpException e1, String s) {
        this.activity.loadFail();
    }
}
