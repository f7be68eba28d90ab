/*
 * Handles the comment-list response for the activity. The status passed to the constructor chooses
 * how the returned comments merge into mPostCommentData and the rendered list. It also updates the
 * comment section's visibility, the load-more text and the activity's flags.
 */
package com.lanrivex.qingyi.ui;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import java.util.ArrayList;
import java.util.List;

class PostDetailActivityClosure7 extends d {
   final PostDetailActivity activity;
   final int status;

   PostDetailActivityClosure7(PostDetailActivity activity, int status) {
      this.activity = activity;
      this.status = status;
   }

   public void onFailure(HttpException error, String message) {
      ca.a().a(this.activity.mContext);
   }

   public void onSuccess(com.lidroid.xutils.http.d response) {
      String result = response.a.toString();

      try {
         PostCommentData data = (PostCommentData)JSONObject.parseObject(result, PostCommentData.class);
         // Only a response status of 1 counts as success; any other status, or any exception while
         // parsing or merging, goes to ca.a().a.
         if(data.getStatus() == 1) {
            if(data.getData().size() != 0) {
               // Mode 0 appends every returned comment and then re-renders the whole stored list
               // starting at index 0.
               if(this.status == 0) {
                  this.activity.mPostCommentData.getData().addAll(data.getData());

                  for(int i = 0; i < data.getData().size(); ++i) {
                     ;
                  }

                  this.activity.addItem(this.activity.mPostCommentData.getData(), 0, this.status);
               } else if(this.status == 1) {
                  List list = new ArrayList();
                  list.add(data.getData().get(0));
                  this.activity.addItem(list, this.activity.mCurrentPosition, this.status);
                  this.activity.mPostCommentData.getData().set(this.activity.mCurrentPosition, data.getData().get(0));
               } else if(this.status != 2 && this.status != 3) {
                  // Mode 4 appends at the end. addItem runs before addAll, so it receives the old
                  // size as the insert index.
                  if(this.status == 4) {
                     this.activity.addItem(data.getData(), this.activity.mPostCommentData.getData().size(), this.status);
                     this.activity.mPostCommentData.getData().addAll(data.getData());
                  }
               } else {
                  List list = new ArrayList();
                  list.add(data.getData().get(0));
                  this.activity.addItem(list, 0, this.status);
                  this.activity.mPostCommentData.getData().add(0, data.getData().get(0));
               }

               if(this.activity.mComLayout.getVisibility() == 8) {
                  this.activity.mComLayout.setVisibility(0);
               }

               // Fewer than 10 stored comments in total shows the no-more text. Otherwise the
               // footer invites pulling for more.
               if(this.activity.mPostCommentData.getData().size() < 10) {
                  this.activity.mAddMore.setText(R.string.no_more);
               } else {
                  this.activity.mAddMore.setText(R.string.push_to_more);
               }

               this.activity.mHaveComFlag = true;
            } else {
               // An empty result clears mHaveComFlag, and checkIfHaveComment then decides what to
               // show.
               this.activity.mHaveComFlag = false;
               this.activity.checkIfHaveComment();
            }

            this.activity.mGetDataSuccess = true;
         } else {
            ca.a().a(this.activity.mContext);
         }
      } catch (Exception e) {
         ca.a().a(this.activity.mContext);
      }

      // Runs after success, error status or exception alike, so another request can start.
      this.activity.mGetting = false;
   }
}
