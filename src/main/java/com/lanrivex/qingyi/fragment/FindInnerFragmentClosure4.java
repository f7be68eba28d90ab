/*
 * Handles the string response of an editor-recommendation request for FindInnerFragment, writing
 * straight into the fragment's fields. A status of 1 leads to saveData with the raw JSON. The page
 * then either replaces the list (flag true), with its first entry lifted into the header, or is
 * appended (flag false). An empty page sets the footer to no-more and sets mNoMore. Parse errors,
 * any other status and HTTP failures all end in loadFail.
 */
package com.lanrivex.qingyi.fragment;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.find.EditorRecommend;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

class FindInnerFragmentClosure4 extends RequestCallBack<String> {
    final FindInnerFragment fragment;
    /**
     * True replaces the list and rebuilds the header; false appends the page below the existing
     * rows.
     */
    final boolean flag;

    FindInnerFragmentClosure4(FindInnerFragment fragment, boolean z) {
        this.fragment = fragment;
        this.flag = z;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result.toString();
        try {
            EditorRecommend recommend = JSONObject.parseObject(result, EditorRecommend.class);
            if (recommend == null || recommend.getStatus() != 1) {
                this.fragment.loadFail();
                return;
            }
            this.fragment.saveData(result);
            if (recommend.getData().size() != 0) {
                if (this.flag) {
                    this.fragment.mEditorListData.getData().clear();
                    this.fragment.mEditorListData.getData().addAll(recommend.getData());
                    // The first entry leaves the list for the header, so a 5-item page gives one
                    // header item and 4 rows.
                    this.fragment.mEditorFirst = (EditorRecommend.DataEntity) this.fragment.mEditorListData.getData().get(0);
                    this.fragment.mEditorListData.getData().remove(0);
                    ImageLoader.getInstance().displayImage(this.fragment.mEditorFirst.getSlider_cover(), this.fragment.mHeaderImg, BaseApp.mGrayOptions);
                    this.fragment.mHeaderText.setText(this.fragment.mEditorFirst.getEditor_title());
                } else {
                    this.fragment.mEditorListData.getData().addAll(recommend.getData());
                }
                this.fragment.mFindEditorListAdapter.notifyDataSetChanged();
            } else {
                this.fragment.mFooterText.setText(R.string.no_more);
                this.fragment.mNoMore = true;
            }
            // Runs after either branch, so an empty later page still shows the list when a header
            // item or earlier rows exist.
            if (this.fragment.mEditorFirst == null && this.fragment.mEditorListData.getData().size() == 0) {
                this.fragment.mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                this.fragment.mNothingText.setText(R.string.no_one);
            } else {
                this.fragment.mLoadingLayout.setVisibility(8);
                this.fragment.mListView.setVisibility(0);
            }
            this.fragment.loadDone(true);
        } catch (Exception e) {
            e.printStackTrace();
            this.fragment.loadFail();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        this.fragment.loadFail();
    }
}
