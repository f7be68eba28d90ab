/*
 * Binds one row of a comment-message list into the shared item_mess_com_list layout. It hides the
 * title and cover views and stacks the comment under the time and the quoted block under the
 * comment. The quoted block comes from the item's parent and is rendered either as a post or as a
 * comment. getItemView re-anchors, refills or resets every view it touches on each call, because a
 * recycled convertView still holds the previous row's state. Click listeners capture the row
 * position: the avatar opens the author's profile, the quoted block opens the post detail, and the
 * reply icon opens the comment editor.
 */
package com.lanrivex.qingyi.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Message Comment List Adapter.
 */
public class MessageCommentAdapter2 extends BaseListAdapter<PostCommentData.DataEntity> {
	private int type;

	public MessageCommentAdapter2(List<PostCommentData.DataEntity> list, Context context, int type) {
		super(list, context);
		this.type = type;
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list offers no recycled view; otherwise the old
		// views are reused and overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mess_com_list, parent, false);
		}
		// With the title hidden, the comment is anchored below the time. addRule replaces any
		// earlier BELOW anchor, so binding the same recycled row again gives the same layout.
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ((TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment)).getLayoutParams();
		((TextView) ViewFinder.find(convertView, R.id.item_mess_com_title)).setVisibility(View.GONE);//隐藏title

		layoutParams1.addRule(RelativeLayout.BELOW, R.id.item_mess_com_time);
		((TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment)).setLayoutParams(layoutParams1);

		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).getLayoutParams();

		// The quoted block sits directly under the comment text, since both cover images are
		// hidden in this list.
		layoutParams2.addRule(RelativeLayout.BELOW, R.id.item_mess_com_comment);
		((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).setLayoutParams(layoutParams2);

		((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_postCover)).setVisibility(View.GONE);
		((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_refPostCover)).setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(list.get(position).getUserthumb(), (ImageView) ViewFinder.find(convertView, R.id.item_mess_com_userImg), BaseApp.mUserHeadOptions);
		((TextView) ViewFinder.find(convertView, R.id.item_mess_com_time)).setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));
		// One link-touch listener is shared by the quoted text and the comment text of this row.
		LinkTouchListener linkTouchListener = new LinkTouchListener();
		((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refTitle)).setVisibility(View.GONE);

		// Holds the current position, so a tap on the quoted block opens the post of the row now
		// shown, not of an earlier occupant of the recycled view.
		PostOpenClickListener postOpenClickListener = new PostOpenClickListener(position);
		UserNameUtil.setUserName((TextView) ViewFinder.find(convertView, R.id.item_mess_com_userName), list.get(position).getUser_name(), list.get(position).getIs_kol(), list.get(position).getIs_cert());
		// A non-empty remark is HTML-stripped and wrapped in full-width parentheses. An empty or
		// null remark clears the field so the text of a recycled row does not linger.
		if (!TextUtils.isEmpty(list.get(position).getRemark())) {
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_remark)).setText("（" + AppUtil.stripHtml(list.get(position).getRemark()) + "）");
		} else {
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_remark)).setText("");
		}

		if (list.get(position).getParent() != null) {
			// A parent type of "2" is rendered as a post (summary text). Any other type is
			// rendered as a comment (content text). In both cases a status of "1" shows a deleted
			// placeholder instead.
			if (TextUtils.equals(list.get(position).getParent().getType(), String.valueOf(2))) {
				//这里放Post
				if (TextUtils.equals(list.get(position).getParent().getStatus(), String.valueOf(1))) {
					((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setText(R.string.post_have_delete);
				} else {
					// A null, empty or whitespace-only summary is replaced inside the model itself
					// with the picture_note string. For example, a summary of "  " trims to empty
					// and is overwritten, so later binds of this item already see the placeholder.
					if (TextUtils.isEmpty(list.get(position).getParent().getSummary()) || TextUtils.isEmpty(list.get(position).getParent().getSummary().trim())) {
						list.get(position).getParent().setSummary(context.getString(R.string.picture_note));
					}
					LinkCheckUtil.setLinkText(list.get(position).getParent().getSummary(), (TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent));
				}
			} else {
				//这里放comment
				if (TextUtils.equals(list.get(position).getParent().getStatus(), String.valueOf(1))) {
					((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setText(R.string.comment_have_delete);
				} else {
					// Same in-place replacement for a parent comment whose content is blank.
					if (TextUtils.isEmpty(list.get(position).getParent().getContent()) || TextUtils.isEmpty(list.get(position).getParent().getContent().trim())) {
						list.get(position).getParent().setContent(context.getString(R.string.picture_note));
					}
					LinkCheckUtil.setLinkText(list.get(position).getParent().getContent(), (TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent));
				}
			}
		} else {
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setText("");
		}
		((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refContent)).setOnTouchListener(linkTouchListener);
		((LinearLayout) ViewFinder.find(convertView, R.id.item_mess_com_ref)).setOnClickListener(postOpenClickListener);

		((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.VISIBLE);
		// A comment with status "1" shows the deleted placeholder and hides the reply icon. The
		// icon was made visible just above, so a recycled row does not stay hidden.
		if (TextUtils.equals(list.get(position).getStatus(), String.valueOf(1))) {
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment)).setText(R.string.comment_have_delete);
			((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.GONE);
		} else {

			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment)).setOnTouchListener(linkTouchListener);

			if (list.get(position).getParent() != null) {
				if (TextUtils.equals(list.get(position).getParent().getType(), String.valueOf(2))) {
					//这里放Post
					LinkCheckUtil.setLinkText(list.get(position).getContent(), (TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment));
				} else {
					//这里放comment
					String userTag = "<a href=" + "http://www.community.example/user/" + list.get(position).getParent().getUser_id() + ">@" + list.get(position).getParent().getUser_name() + "</a>";
					// For a reply to a comment, the text is built as " 回复", then an anchor tag
					// linking to the parent user's profile with "@" and their name, then "：" and
					// the content. LinkCheckUtil then renders the @name as a link.
					LinkCheckUtil.setLinkText(" 回复" + userTag + "：" + list.get(position).getContent(), (TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment));
				}
			} else {
				LinkCheckUtil.setLinkText(list.get(position).getContent(), (TextView) ViewFinder.find(convertView, R.id.item_mess_com_comment));
			}

		}

		// The reply icon gets a listener only when a parent exists, because the editor needs the
		// parent's obj_id. Otherwise the listener is cleared so a recycled row does not keep
		// another row's action.
		if (list.get(position).getParent() != null) {
			((TextView) ViewFinder.find(convertView, R.id.item_mess_com_refUserName)).setText(list.get(position).getParent().getUser_name());

			((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_commentImg)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The editor receives the post id, the parent's obj_id as root id, this
					// comment's id as parent comment id, the author name, and type 2.
					Intent intent = new Intent(context, EditCommentActivity.class);
					intent.putExtra("productId", list.get(position).getPost_id());
					intent.putExtra("rootPid", list.get(position).getParent().getObj_id());
					intent.putExtra("parentCommentId", list.get(position).getComment_id());
					intent.putExtra("userName", list.get(position).getUser_name());
					intent.putExtra("type", 2);
					context.startActivity(intent);
				}
			});
		} else {
			((ImageView) ViewFinder.find(convertView, R.id.item_mess_com_commentImg)).setOnClickListener(null);
		}

		((CircleImageView) ViewFinder.find(convertView, R.id.item_mess_com_userImg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the profile of this comment's author, by user id and
				// name.
				Intent intent = new Intent(context, PersonalActivity.class);
				intent.putExtra("user_id", list.get(position).getUser_id());
				intent.putExtra("userName", list.get(position).getUser_name());
				context.startActivity(intent);
			}
		});

		return convertView;
	}


	/**
	 * Opens the post detail for the row position captured at bind time, through UserActions with
	 * the item's post id.
	 */
	private class PostOpenClickListener implements View.OnClickListener {

		private int position;

		public PostOpenClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			//打开动态详情
			UserActions.openPostDetail(context, list.get(position).getPost_id());
		}
	}
}
