/*
 * Parses a letter-detail response with fastjson into LetterDetailData, merges its entries into the
 * activity's mLetterData, and draws them with addLetter. The kind value picks the merge: 0 and 1
 * append, while 2 replaces both the data and the row views. Each kind then finishes in its own
 * way: a delayed scroll to the bottom, closing the loading state, or showing the list. An empty
 * page ends pull-to-refresh with the no_more text, and an empty overall list shows the
 * placeholder. mGetting is cleared after both the success and the caught-error paths.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

class LetterDetailActivityClosure10 extends RequestCallBack {
    final LetterDetailActivity activity;
    /**
     * Only 0, 1 and 2 merge anything; any other value still goes through the status and empty-list
     * checks.
     */
    final int kind;

    LetterDetailActivityClosure10(LetterDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String strJson = response.result.toString();

        try {
            LetterDetailData e = JSONObject.parseObject(strJson, LetterDetailData.class);
            if(e.getStatus() == 1){
                if(e.getData().size() != 0) {
                    // Height before the new rows are added; Closure11 scrolls by the container
                    // height minus this value.
                    this.activity.mLastLocation = this.activity.mContainerView.getMeasuredHeight();
                    if(this.kind != 0 && this.kind != 1){
                        if(this.kind == 2){
                            // Kind 2 clears the data and the views first, so the reload does not
                            // duplicate entries.
                            this.activity.mLetterData.getData().clear();
                            this.activity.mContainerView.removeAllViews();
                            this.activity.mLetterData.getData().addAll(e.getData());
                            this.activity.addLetter(e.getData(), 0, this.kind, false);
                        }
                    }else{
                        this.activity.mLetterData.getData().addAll(e.getData());
                        this.activity.addLetter(e.getData(), 0, this.kind, false);
                        if(this.kind == 0) {
                            BaseApp.checkMessage();
                        }
                    }

                    if(this.kind == 0){
                        // The 500 ms delay gives the added rows time to lay out before goToBottom2
                        // scrolls and the list is shown.
                        this.activity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.goToBottom2();
                                activity.mScrollView.setVisibility(View.VISIBLE);
                            }
                        }, 500L);
                    }else if(this.kind == 1){
                        this.activity.closeLoading();
                    }else if(this.kind == 2){
                        this.activity.mScrollView.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A page with no entries stops the refresh animation and sets the header to
                    // no_more, which Closure6 checks to refuse further loads.
                    this.activity.mPtrFrame.refreshComplete();
                    this.activity.mScrollView.setVisibility(View.VISIBLE);
                    this.activity.mLetterListImg.setVisibility(View.GONE);
                    this.activity.mPtrFrame.setEnabled(true);
                    this.activity.mLoadingText.setText(this.activity.getString(R.string.no_more));
                    if(this.activity.mPtrAnimation != null) {
                        this.activity.mPtrAnimation.stop();
                    }

                    this.activity.mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                }

                // Checks the whole list rather than this page, so the placeholder appears only
                // when nothing at all is held. The text depends on whether mOpenType is null,
                // openForComment or openForOpinion.
                if(this.activity.mLetterData.getData().size() == 0) {
                    this.activity.mLoadingImg.setVisibility(View.VISIBLE);
                    this.activity.mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    if(this.activity.mOpenType == null) {
                        this.activity.mNothingText.setText("暂无聊天记录");
                    } else if(this.activity.mOpenType.equals("openForComment")) {
                        this.activity.mNothingText.setText("暂无评价记录");
                    } else if(this.activity.mOpenType.equals("openForOpinion")) {
                        this.activity.mNothingText.setText("暂无意见记录");
                    }
                } else {
                    this.activity.mLoadingLayout.setVisibility(View.GONE);
                }
            }else{
                // A status other than 1 also fails. A null data list throws inside the try block
                // and reaches loadFail through the catch.
                this.activity.loadFail();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            this.activity.loadFail();
        }

        this.activity.mGetting = false;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        this.activity.loadFail();
    }
}
