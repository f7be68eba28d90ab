/*
 * Callback for a page of letters, parsed with fastjson into LetterDetailData. Kinds 0 and 1 append
 * the entries to mLetterData and pass them to addLetter, while kind 2 first clears the stored list
 * and the container's views. Afterwards kind 0 scrolls to the bottom after 500 ms, kind 1 calls
 * closeLoading and kind 2 shows the scroll view. An empty page instead ends the refresh and marks
 * no_more. Then the placeholder or loading layout is set from the total held.
 */
package com.lanrivex.qingyi.ui;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

class LetterDetailActivityClosure9 extends RequestCallBack {
    final LetterDetailActivity activity;
    final int kind;

    LetterDetailActivityClosure9(LetterDetailActivity letterDetailActivity, int i) {
        this.activity = letterDetailActivity;
        this.kind = i;
    }

    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        try {
            LetterDetailData letterDetailData = (LetterDetailData) JSONObject.parseObject(responseInfo.result.toString(), LetterDetailData.class);
            if (letterDetailData.getStatus() == 1) {
                // An empty page sets the header to no_more, which the refresh handler checks to
                // refuse further loads, and re-enables pulling.
                if (letterDetailData.getData().size() == 0) {
                    this.activity.mPtrFrame.refreshComplete();
                    this.activity.mScrollView.setVisibility(0);
                    this.activity.mLetterListImg.setVisibility(8);
                    this.activity.mPtrFrame.setEnabled(true);
                    this.activity.mLoadingText.setText(this.activity.getString(R.string.no_more));
                    if (this.activity.mPtrAnimation != null) {
                        this.activity.mPtrAnimation.stop();
                    }
                    this.activity.mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                } else {
                    // Saved before rows are added so a later scroll can subtract it and keep the
                    // same letter in view.
                    this.activity.mLastLocation = this.activity.mContainerView.getMeasuredHeight();
                    if (this.kind == 0 || this.kind == 1) {
                        this.activity.mLetterData.getData().addAll(letterDetailData.getData());
                        this.activity.addLetter(letterDetailData.getData(), 0, this.kind, false);
                        // Only the kind 0 load calls BaseApp.checkMessage.
                        if (this.kind == 0) {
                            BaseApp.checkMessage();
                        }
                    } else if (this.kind == 2) {
                        // Kind 2 replaces everything: the stored entries and the rendered views
                        // are both cleared, so the new page becomes the whole list.
                        this.activity.mLetterData.getData().clear();
                        this.activity.mContainerView.removeAllViews();
                        this.activity.mLetterData.getData().addAll(letterDetailData.getData());
                        this.activity.addLetter(letterDetailData.getData(), 0, this.kind, false);
                    }
                    if (this.kind == 0) {
                        // Runs 500 ms later rather than at once, so the new rows are in place
                        // before goToBottom2 and the scroll view is shown.
                        this.activity.handler.postDelayed(new Runnable() {
                            public void run() {
                                activity.goToBottom2();
                                activity.mScrollView.setVisibility(0);
                            }
                        }, 500);
                    } else if (this.kind == 1) {
                        this.activity.closeLoading();
                    } else if (this.kind == 2) {
                        this.activity.mScrollView.setVisibility(0);
                    }
                }
                // Checked against the total held, not this page, so an empty page after earlier
                // loads still hides the loading layout.
                if (this.activity.mLetterData.getData().size() == 0) {
                    this.activity.mLoadingImg.setVisibility(0);
                    this.activity.mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    // Same text choice as the info callback; an unrecognised non-null mOpenType
                    // leaves the text unchanged.
                    if (this.activity.mOpenType == null) {
                        this.activity.mNothingText.setText("暂无聊天记录");
                    } else if (this.activity.mOpenType.equals("openForComment")) {
                        this.activity.mNothingText.setText("暂无评价记录");
                    } else if (this.activity.mOpenType.equals("openForOpinion")) {
                        this.activity.mNothingText.setText("暂无意见记录");
                    }
                } else {
                    this.activity.mLoadingLayout.setVisibility(8);
                }
            } else {
                this.activity.loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches every Exception, so a null data list also ends in loadFail.
            this.activity.loadFail();
        }
        // Placed after the try so it runs on every path through onSuccess.
        this.activity.mGetting = false;
    }

    public void onFailure(HttpException httpException, String str) {
        this.activity.loadFail();
    }
}
