/*
 * Binds one row of the list of posts that mention the user. It reuses the item_mess_com_list
 * layout, and the vertical stacking is decided per row from which parts exist. The comment text
 * sits under the title when a title exists, otherwise under the time. The quoted block sits under
 * the post cover when one exists, otherwise under the comment. The quoted block shows the
 * referenced post and is hidden when that post is missing. Every visibility, text and anchor is
 * set again on each call, because recycled views keep the previous row's state. Listeners open the
 * referenced post, the comment editor and the author's profile.
 */
package com.lanrivex.qingyi.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.message.ReferMePostData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Message Refer Me List Adapter
 */
public class ReferMeAdapter extends BaseListAdapter<ReferMePostData.DataEntity> {
	private int type;

	public ReferMeAdapter(List<ReferMePostData.DataEntity> list, Context context, int type) {
		super(list, context);
		this.type = type;
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when no recycled view is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mess_com_list, parent, false);
		}
		ImageLoader.getInstance().displayImage(list.get(position).getUserthumb(), (ImageView) ViewFinder.find(convertView, R.id.item_mess_com_userImg), BaseApp.mUserHeadOptions);
		((TextView) ViewFinder.find(convertView, R.id.item_mess_com_time)).setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));
		UserNameUtil.setUserName((TextView) ViewFinder.find(convertView, R.id.item_mess_com_userName), list.get(position).getUser_name(), list.get(position).getIs_kol(), list.get(position).getIs_cert());

		// A non-empty remark is HTML-stripped and shown in full-width parentheses; otherwise it is
		// cleared.
		if (!TextUtils.isEmpty(list.get(position).getRemark())) {
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_remark)).setText("（" + AppUtil.stripHtml(list.get(position).getRemark()) + "）");
		} else {
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_remark)).setText("");
		}

		LinkTouchListener linkTouchListener = new LinkTouchListener();
		TextView tvComment = (TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment);
		// The layout params object is changed in place and set back on the view after the status
		// branch.
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tvComment.getLayoutParams();

		// The default anchor is below the time. The title branch further down may replace it,
		// since addRule keeps only the last BELOW anchor.
		layoutParams1.addRule(RelativeLayout.BELOW, R.id.item_mess_com_time);

		// A post with status "1" shows the post-deleted placeholder in the comment view and hides
		// both the title and the reply icon.
		if (TextUtils.equals(list.get(position).getStatus(), String.valueOf(1))) {
			tvComment.setText(context.getString(R.string.post_have_delete));
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_title)).setVisibility(View.GONE);
			((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.GONE);
		} else {
			((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.VISIBLE);
			// A non-empty title is shown as parsed HTML and the comment moves below it. For
			// example, a row with title "Trip" ends anchored below the title, and a row without
			// one stays below the time.
			if (!TextUtils.isEmpty(list.get(position).getTitle())) {
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_title)).setVisibility(View.VISIBLE);
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_title)).setText(Html.fromHtml(list.get(position).getTitle()));
				layoutParams1.addRule(RelativeLayout.BELOW, R.id.item_mess_com_title);
			} else {
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_title)).setVisibility(View.GONE);
			}
			// The post's summary, not its content, is rendered with links in the comment view.
			tvComment.setOnTouchListener(linkTouchListener);
			LinkCheckUtil.setLinkText(list.get(position).getSummary(), (TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment));
		}
		((TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment)).setLayoutParams(layoutParams1);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).getLayoutParams();
		// With a post cover, the quoted block is anchored below the cover and the cover is loaded
		// with the adapter's options. Without one, the block goes below the comment and the cover
		// is hidden.
		if (!TextUtils.isEmpty(list.get(position).getPostcover())) {
			layoutParams2.addRule(RelativeLayout.BELOW, R.id.item_mess_com_postCover);
			ImageLoader.getInstance().displayImage(list.get(position).getPostcover(), (ImageView) ViewFinder.find(convertView, R.id.item_mess_com_postCover), options);
			((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_postCover)).setVisibility(View.VISIBLE);
		} else {
			layoutParams2.addRule(RelativeLayout.BELOW, R.id.item_mess_com_comment);
			((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_postCover)).setVisibility(View.GONE);
		}
		((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).setLayoutParams(layoutParams2);

		// The quoted block is hidden when the referenced post id is judged invalid by
		// FeedDataUtils or the referenced post data is null. Both checks are needed before any ref
		// field is read below.
		if (FeedDataUtils.isInvalid(list.get(position).getRef_pid()) || list.get(position).getRef_postData() == null) {
			((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).setVisibility(View.GONE);
		} else {
			((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).setVisibility(View.VISIBLE);
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refUserName)).setText(list.get(position).getRef_postData().getUser_name());

			// Unlike the top-level remark, the referenced remark is shown without HTML stripping.
			if (!TextUtils.isEmpty(list.get(position).getRef_postData().getRemark())) {
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refRemark)).setText("（" + list.get(position).getRef_postData().getRemark() + "）");
			} else {
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refRemark)).setText("");
			}

			// The referenced title is shown as parsed HTML when present and hidden otherwise.
			if (TextUtils.isEmpty(list.get(position).getRef_postData().getTitle()))
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refTitle)).setVisibility(View.GONE);
			else {
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refTitle)).setVisibility(View.VISIBLE);

				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refTitle)).setText(Html.fromHtml(list.get(position).getRef_postData().getTitle()));
			}

			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setVisibility(View.VISIBLE);
			// A referenced post with status "1" shows the deleted placeholder and hides its cover.
			// refContent was made visible just above, so the placeholder is seen.
			if (TextUtils.equals(list.get(position).getRef_postData().getStatus(), String.valueOf(1))) {
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setText(context.getString(R.string.post_have_delete));
				((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_refPostCover)).setVisibility(View.GONE);
			} else {
				((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_refPostCover)).setVisibility(View.VISIBLE);
				// The ref cover is first made visible, then hidden again if its URL is empty, so
				// the final state always matches the current row.
				if (!TextUtils.isEmpty(list.get(position).getRef_postData().getPostcover())) {
					ImageLoader.getInstance().displayImage(list.get(position).getRef_postData().getPostcover(), (ImageView) ViewFinder.find(convertView, R.id.item_mess_com_refPostCover), options);
				} else {
					((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_refPostCover)).setVisibility(View.GONE);
				}
				// A blank referenced summary hides the content view instead of showing a
				// placeholder.
				if (TextUtils.isEmpty(list.get(position).getRef_postData().getSummary()) || TextUtils.isEmpty(list.get(position).getRef_postData().getSummary().trim())) {
					((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setVisibility(View.GONE);
				} else {
					LinkCheckUtil.setLinkText(list.get(position).getRef_postData().getSummary(), (TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent));
				}
				((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setOnTouchListener(linkTouchListener);
			}

			// Tapping the quoted block opens the post detail screen with the referenced post's pid
			// as post_id.
			if (list.get(position).getRef_postData() != null) {
				((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PostDetailActivity.class);
						intent.putExtra("post_id", list.get(position).getRef_postData().getPid());
						context.startActivity(intent);
					}
				});
			}
		}

		((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_commentImg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply icon opens the comment editor with this post's pid, the author name
				// and type 2. The listener is set in every case; for a deleted post the icon is
				// already hidden.
				Intent intent = new Intent(context, EditCommentActivity.class);
				intent.putExtra("productId", list.get(position).getPid());
				intent.putExtra("userName", list.get(position).getUser_name());
				intent.putExtra("type", 2);
				context.startActivity(intent);
			}
		});

		((CircleImageView) ViewFinder.find(convertView, R.id.item_mess_com_userImg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the author's profile, by user id and name.
				Intent intent = new Intent(context, PersonalActivity.class);
				intent.putExtra("user_id", list.get(position).getUser_id());
				intent.putExtra("userName", list.get(position).getUser_name());
				context.startActivity(intent);
			}
		});

		return convertView;
	}
}
