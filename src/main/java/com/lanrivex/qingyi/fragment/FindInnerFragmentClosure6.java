/*
 * Handles the string response of an editor-hot request for FindInnerFragment, following the same
 * steps as the other list callbacks but on mEditorHotData and mFindEditorHotAdapter. With status
 * 1, the raw JSON is passed to saveData before the list changes, so it is stored even when the
 * page turns out empty. A replacing load (flag true) moves the first entry into mEditorHotFirst
 * and shows its cover and title in the header; an appending load adds every entry as rows.
 */
package com.lanrivex.qingyi.fragment;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.find.EditorHotData;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

class FindInnerFragmentClosure6 extends RequestCallBack<String> {
    final FindInnerFragment fragment;
    final boolean flag;

    FindInnerFragmentClosure6(FindInnerFragment fragment, boolean z) {
        this.fragment = fragment;
        this.flag = z;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result.toString();
        try {
            EditorHotData hotData = JSONObject.parseObject(result, EditorHotData.class);
            // A null parse result or any status other than 1 stops here via loadFail, leaving the
            // list, header and saved data unchanged.
            if (hotData == null || hotData.getStatus() != 1) {
                this.fragment.loadFail();
                return;
            }
            this.fragment.saveData(result);
            if (hotData.getData().size() != 0) {
                if (this.flag) {
                    this.fragment.mEditorHotData.getData().clear();
                    this.fragment.mEditorHotData.getData().addAll(hotData.getData());
                    // The list is refilled before get(0), so the header takes the newest page's
                    // first entry; with 3 entries, 2 rows stay.
                    this.fragment.mEditorHotFirst = (EditorHotData.DataEntity) this.fragment.mEditorHotData.getData().get(0);
                    this.fragment.mEditorHotData.getData().remove(0);
                    ImageLoader.getInstance().displayImage(this.fragment.mEditorHotFirst.getHybrid_cover_std(), this.fragment.mHeaderImg, BaseApp.mGrayOptions);
                    this.fragment.mHeaderText.setText(this.fragment.mEditorHotFirst.getHybrid_title());
                } else {
                    this.fragment.mEditorHotData.getData().addAll(hotData.getData());
                }
                this.fragment.mFindEditorHotAdapter.notifyDataSetChanged();
            } else {
                this.fragment.mFooterText.setText(R.string.no_more);
                // The adapter is not notified on this path, since no rows changed.
                this.fragment.mNoMore = true;
            }
            if (this.fragment.mEditorHotFirst == null && this.fragment.mEditorHotData.getData().size() == 0) {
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
