/*
 * Builds each row of a list of comments the user has received: commenter avatar, name and time,
 * the parent item being answered, and the comment text. When the parent's type is "2", the
 * parent's summary is shown and the comment text appears alone. For any other type, the parent's
 * content is shown and the comment is prefixed with a reply link to the parent's author. Tapping
 * the parent area fetches the post over HTTP and opens either the post page or the forward detail
 * page. The reply icon opens TranspondActivity, and the avatar opens the commenter's profile.
 * Every listener keeps the row position and reads the list again when it fires.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.constant.ProductConfig;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.ui.TranspondActivity;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.TimeChangeUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.lanrivex.qingyi.widget.FindUrlTouchListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 收到的评论适配器
 */
public class MessComListAdapter extends BaseListAdapter<PostCommentData.DataEntity> {

    private int newNum;

    public MessComListAdapter(List<PostCommentData.DataEntity> list, Context context, int newNum) {
        super(list, context);
        this.newNum = newNum;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as given; otherwise the row is inflated with attachToRoot
        // false, so the ListView attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mess_com_list, parent, false);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getUserthumb(), (ImageView) ViewHolder.get(convertView, R.id.item_mess_com_userImg), BaseApp.mUserHeadOptions);
        ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_time)).setText(TimeChangeUtils.changeTime(list.get(position).getTime()));
        // A new listener is made on each bind and attached only to the comment text, and only when
        // the comment is not deleted.
        FindUrlTouchListener myTouchListener = new FindUrlTouchListener();
        //评论项不显示标题
        ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_postTitle)).setVisibility(View.GONE);
        // Bound to this row's position; when tapped it asks the server for the post before
        // deciding which page to open.
        MyOnClickListener myOnClickListener = new MyOnClickListener(position);
        ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_userName)).setText(list.get(position).getUser_name());
        // Type "2" shows the parent's summary, or a fixed deletion notice when the parent's status
        // is "1". Any other type shows the parent's full content and never checks the parent's
        // status.
        if (list.get(position).getParent().getType().equals("2")) {
            if (list.get(position).getParent().getStatus().equals("1")) {
                ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_post_content)).setText("该内容已被删除");
            } else
                LinkCheckUtil.setLinkifiedText(list.get(position).getParent().getSummary(), (TextView) ViewHolder.get(convertView, R.id.item_mess_com_post_content));
        } else
            LinkCheckUtil.setLinkifiedText(list.get(position).getParent().getContent(), (TextView) ViewHolder.get(convertView, R.id.item_mess_com_post_content));

        ((LinearLayout) ViewHolder.get(convertView, R.id.item_mess_com_layout)).setOnClickListener(myOnClickListener);
        ((ImageView) ViewHolder.get(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.VISIBLE);
        // The reply icon was set visible just above, so a recycled row that last showed a deleted
        // comment gets it back. Status "1" hides it again and shows a deletion notice instead of
        // the text.
        if (list.get(position).getStatus().equals("1")) {
            ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_comment)).setText("该评论已被删除");
            ((ImageView) ViewHolder.get(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.GONE);
        } else {
            ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_comment)).setOnTouchListener(myTouchListener);
            // The same type check as above decides whether the comment text is shown plain or as a
            // reply to the parent's author.
            if (list.get(position).getParent().getType().equals("2")) {
                LinkCheckUtil.setLinkifiedText(list.get(position).getContent(), (TextView) ViewHolder.get(convertView, R.id.item_mess_com_comment));
            } else {
                // For parent user id 42 and name Ann, this builds an anchor whose href is HOST
                // followed by /user/42 and whose visible text is @Ann.
                String userHtml = "<a href=" + ProductConfig.HOST + "/user/" + list.get(position).getParent().getUser_id() + ">@" + list.get(position).getParent().getUser_name() + "</a>";
                // Continuing the example, with content "ok" this gives " 回复", then the @Ann link,
                // then ":ok", which goes through the same linkify helper as plain text.
                String replyHtml = " 回复" + userHtml + ":" + list.get(position).getContent();
                LinkCheckUtil.setLinkifiedText(replyHtml, (TextView) ViewHolder.get(convertView, R.id.item_mess_com_comment));
            }
        }
        ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_oldUserName)).setText(list.get(position).getParent().getUser_name());
        ((ImageView) ViewHolder.get(convertView, R.id.item_mess_com_commentImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the post id, the parent's obj_id as root_pid and this comment's id as
                // parent_comment_id, so the reply is attached under this comment.
                Intent intent = new Intent(context, TranspondActivity.class);
                intent.putExtra("postId", list.get(position).getPost_id());
                intent.putExtra("root_pid", list.get(position).getParent().getObj_id());
                intent.putExtra("parent_comment_id", list.get(position).getComment_id());
                intent.putExtra("userName", list.get(position).getUser_name());
                intent.putExtra("type", 2);       //对评论发布对话，type设为2
                context.startActivity(intent);
            }
        });
        ((CircleImageView) ViewHolder.get(convertView, R.id.item_mess_com_userImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the commenter's profile, passing both id and name, read from the list at
                // tap time.
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getUser_id());
                intent.putExtra("userName", list.get(position).getUser_name());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds only a position, so the entry is looked up again when the network reply arrives.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // GET on POST_DETAIL with the post id appended; the body is parsed into PostInfo by
            // fastjson.
            BaseApp.httpUtils.send(HttpRequest.HttpMethod.GET, HttpUrl.POST_DETAIL + list.get(position).getPost_id(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // An empty body, a status other than 1 and a network failure all end in the
                    // same link_error toast.
                    if (!TextUtils.isEmpty(result)) {
                        PostInfo temp = JSONObject.parseObject(result, PostInfo.class);
                        if (temp.getStatus() == 1) {
                            // A ref_pid of "-1" opens PostDetailActivity under the extra
                            // "post_id". Any other value opens TransDetailActivity with the same
                            // id under "pid".
                            if (temp.getData().getRef_pid().equals("-1")) {
                                Intent intent = new Intent(context, PostDetailActivity.class);
                                intent.putExtra("post_id", list.get(position).getPost_id());

                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, TransDetailActivity.class);
                                intent.putExtra("pid", list.get(position).getPost_id());
                                context.startActivity(intent);
                            }
                        } else ToastUtils.getInstances().show(context.getString(R.string.link_error));
                    } else ToastUtils.getInstances().show(context.getString(R.string.link_error));
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtils.getInstances().show(context.getString(R.string.link_error));
                }
            });
        }
    }
}
