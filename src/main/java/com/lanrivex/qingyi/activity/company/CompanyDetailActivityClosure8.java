/*
 * Handles the comment-list response and merges it into the activity's comment views and backing
 * list. Each entry's raw parent string is first parsed into a typed parent chosen by parent_type.
 * Then status picks the merge: 0 replaces everything, 1 replaces the entry at mCurrentPosition, 2
 * or 3 inserts at the top, and 4 appends a page. Afterwards the scroll position and the
 * total-count header are updated. mCommentGetting is cleared on success, on a parse error and on a
 * network failure alike.
 */
package com.lanrivex.qingyi.activity.company;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

//评论列表
class CompanyDetailActivityClosure8 extends RequestCallBack {
    final CompanyDetailActivity activity;
    /**
     * Merge mode: 0 full reload, 1 replace one item, 2 or 3 insert one item at the top, 4 append.
     * Any other value updates no items but still sets the flags below.
     */
    final int status;

    CompanyDetailActivityClosure8(CompanyDetailActivity activity, int i) {
        this.activity = activity;
        this.status = i;
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        String result = responseInfo.result.toString();
        try {
            CompanyCommentData data = JSONObject.parseObject(result, CompanyCommentData.class);
            // Parent parsing runs before the status check, so a null data list throws here and
            // ends up in the catch toast.
            for (int i = 0; i < data.getData().size(); i++) {
                // Type "1" becomes a comment parent and "2" a companion detail; any other type
                // leaves both parents unset.
                if ("1".equals(data.getData().get(i).getParent_type())) {
                    CompanyCommentData.CommentParent parent = JSONObject.parseObject(data.getData().get(i).getParent(), CompanyCommentData.CommentParent.class);
                    data.getData().get(i).setCommentParent(parent);
                } else if ("2".equals(data.getData().get(i).getParent_type())) {
                    CompanyDetailData.DataEntity entity = JSONObject.parseObject(data.getData().get(i).getParent(), CompanyDetailData.DataEntity.class);
                    data.getData().get(i).setCompanyParent(entity);
                }
            }

            if (data.getStatus() == 1) {
                if (data.getData().size() != 0) {
                    if (status == 0) {
                        // All existing child views are removed so the reloaded list is drawn from
                        // position 0 with no leftovers.
                        activity.mCommentLayout.removeViews(0, activity.mCommentLayout.getChildCount());
                        activity.mCommentData.getData().clear();
                        activity.mCommentData.getData().addAll(data.getData());
                        activity.addItem(activity.mCommentData.getData(), 0, status);

                    } else if (status == 1) {

                        // Only the first returned entry is used, and it is drawn at
                        // mCurrentPosition before it replaces that slot in the backing list.
                        List<CompanyCommentData.DataEntity> dataEntities = new ArrayList<>();
                        dataEntities.add(data.getData().get(0));
                        activity.addItem(dataEntities, activity.mCurrentPosition, status);
                        activity.mCommentData.getData().set(activity.mCurrentPosition, data.getData().get(0));
                    } else if (status == 2 || status == 3) {
                        List<CompanyCommentData.DataEntity> dataEntities = new ArrayList<>();
                        dataEntities.add(data.getData().get(0));
                        activity.addItem(dataEntities, 0, status);

                        // It is inserted at index 0 so the list order matches the view added at
                        // the top.
                        activity.mCommentData.getData().add(0, data.getData().get(0));
                    } else if (status == 4) {
                        // The start index is taken before addAll, so with 10 shown and 10 fetched
                        // the views go in at 10 and the list grows to 20.
                        activity.addItem(data.getData(), activity.mCommentData.getData().size(), status);
                        activity.mCommentData.getData().addAll(data.getData());
                    }
                    activity.mCommentAddTv.setText(R.string.push_to_more);
                    activity.mHaveComFlag = true;
                } else {
                    // An empty result clears the flag and lets the activity decide how to show the
                    // no-comment state.
                    activity.mHaveComFlag = false;
                    activity.checkIfHaveComment();
                }

                // 0 scrolls to the top, 2 or 3 to the top of the comment header, and 4 to the
                // measured height of the content layout; status 1 keeps the current scroll.
                if (status == 0) {
                    activity.mScrollView.scrollTo(0, 0);
                } else if (status == 2 || status == 3) {
                    activity.mScrollView.scrollTo(0, activity.findViewById(R.id.company_detail_comment_headLayout).getTop());
                } else if (status == 4) {
                    activity.mScrollView.scrollTo(0, activity.findViewById(R.id.company_detail_scrollView_layout).getMeasuredHeight());
                }
                // The count header changes only when the response carries the total.
                if (data.getOther() != null) {
                    activity.mCommentNum = data.getOther().getTotal_num();
                    activity.mCommentHeadTv.setText("全部留言(" + activity.mCommentNum + ")");
                }
            } else {
                ToastUtils.getInstance().showMessage("获取评论列表失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showMessage("获取评论列表失败");
        }
        // This runs after both the success path and the catch.
        activity.mCommentGetting = false;
    }

    @Override
    public void onFailure(HttpException e, String s) {
        activity.mCommentGetting = false;
        ToastUtils.getInstance().showMessage("获取评论列表失败");
    }
}
