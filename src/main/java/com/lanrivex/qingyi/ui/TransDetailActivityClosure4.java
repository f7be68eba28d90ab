/*
 * Loads the post that this detail screen references, parsing the JSON response body into a
 * PostInfo and filling the activity's reference-post views from it. The parsed object is stored in
 * activity.mRefInfo first, and every later step reads its data back through that field. When
 * rendering finishes, the code asks the activity for comments with mode 0. A status other than 1,
 * an exception while parsing or rendering, or a failure callback each end in activity.loadFail().
 */
package com.lanrivex.qingyi.ui;

import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.b.a_2;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.utils.LinkCheckUtils;
import com.lanrivex.qingyi.utils.bz;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.nostra13.universalimageloader.core.ImageLoader;

class TransDetailActivityClosure4 extends d {
	final TransDetailActivity activity;
	
	TransDetailActivityClosure4(TransDetailActivity transDetailActivity) {
		this.activity = transDetailActivity;
	}

	public void onSuccess(com.lidroid.xutils.http.d d) {
		String json = d.a.toString();
		try {
			PostInfo info = JSONObject.parseObject(json, PostInfo.class);
			// Only status 1 counts as success; any other value skips rendering and comment
			// loading.
			if(info.getStatus() == 1) {
				this.activity.mRefInfo = info;
				ImageLoader.getInstance().displayImage(this.activity.mRefInfo.getData().getUserthumb(), this.activity.mRefUserImg, BaseApp.mUserHeadOptions);
				this.activity.mRefName.setText(this.activity.mRefInfo.getData().getUser_name());
				if(!TextUtils.isEmpty(this.activity.mRefInfo.getData().getRemark())) {
					// The remark is wrapped in parentheses, so "x" shows as "(x)", and it is set
					// only when non-empty.
					this.activity.mRefMarkName.setText("(" + this.activity.mRefInfo.getData().getRemark() + ")");
				}
				this.activity.mRefTime.setText(bz.a(this.activity.mRefInfo.getData().getTime()));
				if(TextUtils.isEmpty(this.activity.mRefInfo.getData().getTitle())) {
					// 8 is View.GONE, so an empty title removes the title row from layout.
					this.activity.mRefTitle.setVisibility(8);
				} else {
					this.activity.mRefTitle.setText(Html.fromHtml(this.activity.mRefInfo.getData().getTitle()));
				}
				// A null summary makes replaceAll throw, which the catch turns into loadFail.
				String summary = this.activity.mRefInfo.getData().getSummary().replaceAll("\\n", "");
				// When data status is "1", only the fixed deleted-post text is shown and the image
				// is hidden, so the summary and images are not used.
				if(this.activity.mRefInfo.getData().getStatus().equals("1")) {// 转发内容已被删除
					this.activity.mRefContent.setText(this.activity.getString(R.string.post_have_delete2));
					this.activity.mRefImage.setVisibility(8);
				} else {
					// trim() means a whitespace-only summary also hides the content view.
					if(TextUtils.isEmpty(summary.trim())) {// 图文混合，没有文字部分。
						this.activity.mRefContent.setVisibility(8);
					} else {
						LinkCheckUtils.a(summary, this.activity.mRefContent);
						this.activity.mRefContent.setOnTouchListener(new a_2());
					}
					// The poststd image is preferred; postcover is used only when poststd is
					// empty.
					if(!TextUtils.isEmpty(this.activity.mRefInfo.getData().getPoststd())) {
						ImageLoader.getInstance().displayImage(this.activity.mRefInfo.getData().getPoststd(), this.activity.mRefImage, BaseApp.mOptions);
					} else {
						ImageLoader.getInstance().displayImage(this.activity.mRefInfo.getData().getPostcover(), this.activity.mRefImage, BaseApp.mOptions);
					}
				}
				// Comments are requested only after the referenced post has rendered without
				// error.
				this.activity.getCommentData(0);
			} else {
				this.activity.loadFail();
			}
		} catch(Exception e) {
			e.printStackTrace();
			this.activity.loadFail();
		}
	}

	public void onFailure(HttpException httpexception, String s) {
		this.activity.loadFail();
	}
}
