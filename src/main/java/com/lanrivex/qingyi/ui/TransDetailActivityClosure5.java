/*
 * Handles a comment-list response for the mode fixed at construction (0 to 4) and merges the
 * returned entries into activity.mPostCommentData. It tells the activity which rows to add through
 * addItem(list, position, mode). It then updates the header visibility, the "more" label, the
 * scroll position and the activity's flags. mGetting is cleared at the end of onSuccess on every
 * path, including errors.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import java.util.ArrayList;
import java.util.List;

class TransDetailActivityClosure5 extends d {
	final TransDetailActivity activity;
	/**
	 * Selects how results merge: 0 appends all of them, 1 replaces one entry, 2 and 3 insert one
	 * entry, and 4 appends a page.
	 */
	final int status;
	
	TransDetailActivityClosure5(TransDetailActivity transDetailActivity, int i) {
		this.activity = transDetailActivity;
		this.status = i;
	}
	
	public void onSuccess(com.lidroid.xutils.http.d d) {
		String json = d.a.toString();
		try {
			PostCommentData commentData = JSONObject.parseObject(json, PostCommentData.class);
			if(commentData.getStatus() == 1) {
				if(commentData.getData().size() != 0) {
					if(this.status == 0) {
						// The whole stored list, not just the new entries, is passed to addItem
						// starting at position 0.
						this.activity.mPostCommentData.getData().addAll(commentData.getData());
						this.activity.addItem(this.activity.mPostCommentData.getData(), 0, this.status);
					} else if(this.status == 1) {
						// Only the first returned entry is used; it replaces the stored entry at
						// mCurrentPosition.
						List<PostCommentData.DataEntity> offer = new ArrayList<PostCommentData.DataEntity>();
						offer.add(commentData.getData().get(0));
						this.activity.addItem(offer, this.activity.mCurrentPosition, this.status);
						this.activity.mPostCommentData.getData().set(this.activity.mCurrentPosition, commentData.getData().get(0));
					} else if(this.status == 2 || this.status == 3) {
						// The first entry goes to addItem at position 0 and is inserted into the
						// stored list at mCurrentPosition.
						List<PostCommentData.DataEntity> offer = new ArrayList<PostCommentData.DataEntity>();
						offer.add(commentData.getData().get(0));
						this.activity.addItem(offer, 0, this.status);
						this.activity.mPostCommentData.getData().add(this.activity.mCurrentPosition, commentData.getData().get(0));
					} else if(this.status == 4) {
						// addItem gets the old size before addAll, so with 10 stored and 5 new
						// rows it starts at 10 and the list becomes 15.
						this.activity.addItem(commentData.getData(), this.activity.mPostCommentData.getData().size(), this.status);
						this.activity.mPostCommentData.getData().addAll(commentData.getData());
					}
					if(this.activity.mCommentHeadLayout.getVisibility() == View.GONE) {
						this.activity.mCommentHeadLayout.setVisibility(View.VISIBLE);
					}
					// Fewer than 10 stored comments in total, for example 7, shows the no-more
					// label.
					if(this.activity.mPostCommentData.getData().size() < 10) {
						this.activity.mAddMore.setText(R.string.no_more);
					} else {
						this.activity.mAddMore.setText(R.string.push_to_more);
					}
					this.activity.mHaveComFlag = true;
				} else {
					// An empty result clears the flag and lets checkIfHaveComment decide what to
					// show.
					this.activity.mHaveComFlag = false;// 没有评论
					this.activity.checkIfHaveComment();
				}
				// Mode 0 scrolls to the top, mode 3 to the scroll view's measured height, and mode
				// 4 to the inner layout's height; modes 1 and 2 keep the current position.
				if(this.status == 0) {
					this.activity.mScrollView.scrollTo(0, 0);
				} else if(this.status == 3) {
					this.activity.mScrollView.scrollTo(0, this.activity.mScrollView.getMeasuredHeight());
				} else if(this.status == 4) {
					this.activity.mScrollView.scrollTo(0, this.activity.mScrollViewLayout.getMeasuredHeight());
				}
				this.activity.mGetDataSuccess = true;
			} else {
				ca.a().a(this.activity.mContext);
			}
		} catch(Exception e) {
			e.printStackTrace();
			ca.a().a(this.activity.mContext);
		}
		this.activity.mGetting = false;
	}
	
	public void onFailure(HttpException httpexception, String s) {
		ca.a().a(this.activity.mContext);
	}
}
