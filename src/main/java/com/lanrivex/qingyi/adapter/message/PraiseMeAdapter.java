/*
 * Binds one row of the list of praise notifications. It shows the praising user's avatar and name,
 * a relative time, a description chosen by the object type, and the praised content. Tapping the
 * avatar opens the praising user's profile. The content text depends on the type: a stripped title
 * for type 3, otherwise the content or a picture placeholder.
 */
package com.lanrivex.qingyi.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.message.PraiseMeModel;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * View Adapter Message Praise Me List.
 */
public class PraiseMeAdapter extends BaseListAdapter<PraiseMeModel.DataEntity> {
	public PraiseMeAdapter(List<PraiseMeModel.DataEntity> list, Context context) {
		super(list, context);
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_praise_me_list, parent, false);
		}
		// Avatar, profile click and name are set only when a launching user is present. With none,
		// these views keep whatever the recycled row last held.
		if (list.get(position).getLaunch_user() != null) {
			ImageLoader.getInstance().displayImage(list.get(position).getLaunch_user().getUserthumb(), (ImageView) ViewFinder.find(convertView, R.id.item_praise_me_userImg), BaseApp.mUserHeadOptions);
			((ImageView) ViewFinder.find(convertView, R.id.item_praise_me_userImg)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonalActivity.class);
					intent.putExtra("user_id", list.get(position).getLaunch_user().getUid());
					intent.putExtra("userName", list.get(position).getLaunch_user().getName());
					context.startActivity(intent);
				}
			});
			UserNameUtil.setUserName((TextView) ViewFinder.find(convertView, R.id.item_praise_me_userName), list.get(position).getLaunch_user().getName(), list.get(position).getLaunch_user().getIs_kol(), list.get(position).getLaunch_user().getIs_cert());
		}
		((TextView) ViewFinder.find(convertView, R.id.item_praise_me_time)).setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));
		// The description text is picked by object type: 8, 0, 1, 2 and 3 each have their own
		// text. Any other value leaves the description as it was.
		switch (list.get(position).getObject_type()) {
			case 8:
				((TextView) ViewFinder.find(convertView, R.id.item_praise_me_desc)).setText("觉得我的点评有用");
				break;

			case 0:
				((TextView) ViewFinder.find(convertView, R.id.item_praise_me_desc)).setText("点赞了我的文章");
				break;

			case 1:
				((TextView) ViewFinder.find(convertView, R.id.item_praise_me_desc)).setText("点赞了我的评论");
				break;

			case 2:
				((TextView) ViewFinder.find(convertView, R.id.item_praise_me_desc)).setText("点赞了我的回答");
				break;
			case 3:
				((TextView) ViewFinder.find(convertView, R.id.item_praise_me_desc)).setText("感谢了我的行程");
				break;
		}

		// Type 3 shows its HTML-stripped title. For other types, a null or whitespace-only content
		// falls back to the picture_note string. Otherwise the content goes through LinkCheckUtil
		// so links in it are rendered.
		if (list.get(position).getObject_type() == 3) {
			((TextView) ViewFinder.find(convertView, R.id.item_praise_me_content)).setText(AppUtil.stripHtml(list.get(position).getTitle()));
		} else if (TextUtils.isEmpty(list.get(position).getContent()) || TextUtils.isEmpty(list.get(position).getContent().trim())) {
			((TextView) ViewFinder.find(convertView, R.id.item_praise_me_content)).setText(R.string.picture_note);
		} else {
			LinkCheckUtil.setLinkText(list.get(position).getContent(), (TextView) ViewFinder.find(convertView, R.id.item_praise_me_content));
		}

		return convertView;
	}
}
