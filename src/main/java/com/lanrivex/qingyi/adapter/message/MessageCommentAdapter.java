/*
 * Builds rows for a list of comment messages. Each row shows the commenter's avatar, name,
 * relative time, an optional remark and the comment text, plus a quoted block about what was
 * commented on. The quoted content depends on parent type: "1" quotes a parent comment, and "2"
 * quotes a company, answer, route or scenic review picked by the product type ("1", "2", "3" or
 * "8"). Click handlers on the quoted block, the reply icon and the avatar each open another
 * activity, with extras read from the same list entry. Layout rules, texts and visibilities are
 * rewritten on every bind because rows are recycled.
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
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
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
 * The entries, the inflater and the context used below come from BaseListAdapter rather than being
 * declared here.
 */
public class MessageCommentAdapter extends BaseListAdapter<ProductCommentData.DataEntity> {

    private int listType;
    public MessageCommentAdapter(List<ProductCommentData.DataEntity> list, Context context, int listType) {
        super(list, context);
        this.listType=listType;
    }

    /**
     * The position is final so the anonymous listeners made during this bind can read their entry
     * when clicked; since they read list.get(position) at click time, a change to the list between
     * bind and click makes them use whatever entry is then at that index.
     */
    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mess_com_list, parent, false);
        }

        // The comment is placed below the time label and the quoted block below the comment;
        // RelativeLayout keeps one slot per rule verb, so adding BELOW again on a recycled row
        // replaces the anchor instead of stacking rules.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)((TextView)ViewFinder.get(convertView, R.id.item_mess_com_comment)).getLayoutParams();
        params.addRule(RelativeLayout.BELOW,R.id.item_mess_com_time);

        ((TextView)ViewFinder.get(convertView, R.id.item_mess_com_comment)).setLayoutParams(params);

        ((TextView)ViewFinder.get(convertView, R.id.item_mess_com_title)).setVisibility(View.GONE);

        RelativeLayout.LayoutParams refParams=(RelativeLayout.LayoutParams)((LinearLayout)ViewFinder.get(convertView,R.id.item_mess_com_ref)).getLayoutParams();
        refParams.addRule(RelativeLayout.BELOW,R.id.item_mess_com_comment);

        ((LinearLayout)ViewFinder.get(convertView,R.id.item_mess_com_ref)).setLayoutParams(refParams);

        ((ImageView)ViewFinder.get(convertView,R.id.item_mess_com_postCover)).setVisibility(View.GONE);
        ((ImageView)ViewFinder.get(convertView,R.id.item_mess_com_refPostCover)).setVisibility(View.GONE);
        // The avatar goes through the shared ImageLoader with BaseApp's head options, and the time
        // label uses TimeFormatter's short relative form of the entry time.
        ImageLoader.getInstance().displayImage(list.get(position).getUserthumb(),
                (ImageView) ViewFinder.get(convertView, R.id.item_mess_com_userImg), BaseApp.mUserHeadOptions);

        ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_time)).setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));

        ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refTitle)).setVisibility(View.GONE);


        // UserNameUtil receives the name together with the is_kol and is_cert values and sets the
        // name label from them.
        UserNameUtil.setUserName((TextView)ViewFinder.get(convertView,R.id.item_mess_com_userName),list.get(position).getUser_name(),list.get(position).getIs_kol(),list.get(position).getIs_cert());


        // A non-empty remark is run through AppUtil.stripHtml and wrapped in parentheses; an empty
        // or null remark sets an empty string so a recycled row does not keep an earlier remark.
        if(!TextUtils.isEmpty(list.get(position).getRemark())){
            ((TextView)ViewFinder.get(convertView,R.id.item_mess_com_remark)).setText("("+AppUtil.stripHtml(list.get(position).getRemark())+")");
        }else{
            ((TextView)ViewFinder.get(convertView,R.id.item_mess_com_remark)).setText("");
        }

        // Parent type "1" quotes another comment: its author's name, then its content with links
        // set up by LinkCheckUtil when that comment's status is "0", otherwise a fixed deleted
        // notice.
        if("1".equals(list.get(position).getParent_type())){
            if((list.get(position).getCommentParent()!=null)){
                ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refUserName)).setText(list.get(position).getCommentParent().getUser_name());

                // String.valueOf(0) is "0", compared as a string because the parent comment's
                // status is a string.
                if(String.valueOf(0).equals(list.get(position).getCommentParent().getStatus())){
                    LinkCheckUtil.setLinkifiedText(list.get(position).getCommentParent().getContent(), (TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent));
                }else{
                    ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent)).setText("该评论已被删除");
                }
            }


        }else if("2".equals(list.get(position).getParent_type())){
            // Parent type "2" quotes a product, and the product type picks which parent object is
            // read; because a switch on a String calls hashCode on it, the product type must not
            // be null here.
            switch (list.get(position).getProduct_type()){
                case "1":
                    // For a company parent, the title is shown unless the status is "2", which
                    // shows a deleted notice; this is the reverse test of the answer case, where
                    // only "0" shows the title.
                    if(list.get(position).getCompanyParent()!=null){
                        if(list.get(position).getCompanyParent().getUser()!=null){
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refUserName))
                                    .setText(list.get(position).getCompanyParent().getUser().getName());
                        }

                        if(TextUtils.equals(list.get(position).getCompanyParent().getStatus(),"2")){
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent))
                                    .setText("该结伴已被删除");

                        }else{
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent))
                                    .setText(AppUtil.stripHtml(list.get(position).getCompanyParent().getTitle()));

                        }
                    }
                    break;

                case "2":
                    // For an answer parent, the title is shown only when the status equals "0";
                    // any other status, including null, shows the deleted notice, since
                    // TextUtils.equals(null, "0") is false.
                    if(list.get(position).getAnswerParent()!=null){
                        if(list.get(position).getAnswerParent().getUser()!=null){
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refUserName))
                                    .setText(list.get(position).getAnswerParent().getUser().getName());
                        }

                        if(TextUtils.equals(list.get(position).getAnswerParent().getStatus(),String.valueOf(0))){
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent))
                                    .setText(AppUtil.stripHtml(list.get(position).getAnswerParent().getTitle()));

                        }else{
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent))
                                    .setText("该答案已被删除");

                        }
                    }
                    break;

                case "3":
                    // The route parent takes its author from getUserinfo and compares status as a
                    // number: 2 shows the deleted notice, and any other value shows the title with
                    // HTML stripped.
                    if(list.get(position).getRouteParent()!=null){
                        if(list.get(position).getRouteParent().getUserinfo()!=null){
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refUserName))
                                    .setText(list.get(position).getRouteParent().getUserinfo().getName());
                        }

                        if(list.get(position).getRouteParent().getStatus()==2){
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent))
                                    .setText("该行程已被删除");

                        }else{
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent))
                                    .setText(AppUtil.stripHtml(list.get(position).getRouteParent().getTitle()));

                        }
                    }
                    break;
                case "8":
                    // The scenic-review parent works like the comment case: content gets links
                    // only for status "0", otherwise a deleted notice is shown.
                    if (list.get(position).getScenicReviewParent() != null) {
                        if (list.get(position).getScenicReviewParent().getUserinfo() != null) {
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refUserName))
                                    .setText(list.get(position).getScenicReviewParent().getUserinfo().getName());
                        }
                        if (TextUtils.equals(list.get(position).getScenicReviewParent().getStatus(), "0")) {
                            LinkCheckUtil.setLinkifiedText(list.get(position)
                                    .getScenicReviewParent().getContent(), (TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent));
                        } else {
                            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_refContent))
                                    .setText("该点评已被删除");
                        }
                    }
                    break;
            }
        }
        ((ImageView)ViewFinder.get(convertView,R.id.item_mess_com_commentImg)).setVisibility(View.VISIBLE);
        // The reply icon has just been made visible so that a row last hidden for a deleted
        // comment shows it again. The comment text is shown only when its own status is "0"; any
        // other status replaces the text with a deleted notice and hides the reply icon.
        if(TextUtils.equals(list.get(position).getStatus(),String.valueOf(0))) {
            if ("1".equals(list.get(position).getParent_type())) {
                // A reply to a comment is prefixed with a reply label and an HTML anchor whose
                // text is @ plus the parent author's name and whose target ends with that author's
                // user id, so LinkCheckUtil can render it as a link ahead of the content.
                if (list.get(position).getCommentParent() != null) {
                    String username = "<a href=http://www.sample-site.example/user/" + list.get(position).getCommentParent().getUser_id() + ">@" + list.get(position).getCommentParent().getUser_name() + "</a>";

                    LinkCheckUtil.setLinkifiedText(" 回复" + username + "：" + list.get(position).getContent(), (TextView) ViewFinder.get(convertView,
                            R.id.item_mess_com_comment));
                }
            } else if ("2".equals(list.get(position).getParent_type())) {
                // A comment on a product shows its content alone, with links set up by
                // LinkCheckUtil.
                LinkCheckUtil.setLinkifiedText(list.get(position).getContent(), (TextView) ViewFinder.get(convertView, R.id.item_mess_com_comment));
            }
        }else{
            ((TextView) ViewFinder.get(convertView, R.id.item_mess_com_comment)).setText("该评论已被删除");
            ((ImageView)ViewFinder.get(convertView,R.id.item_mess_com_commentImg)).setVisibility(View.GONE);
        }


        ((TextView)ViewFinder.get(convertView, R.id.item_mess_com_comment)).setOnTouchListener(new LinkTouchListener());
        ((TextView)ViewFinder.get(convertView, R.id.item_mess_com_refContent)).setOnTouchListener(new LinkTouchListener());
        ((LinearLayout) ViewFinder.get(convertView, R.id.item_mess_com_ref)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the quoted block opens the detail screen for the product type, passing
                // the product id under a key that depends on that type: companyId, answerId,
                // routeId or scenicReviewId. The product type is read at click time, and a type
                // outside these four cases starts nothing.
                switch (list.get(position).getProduct_type()){
                    case "1":
                        Intent intent=new Intent(context,CompanyDetailActivity.class);
                        intent.putExtra("companyId",list.get(position).getProduct_id());
                        context.startActivity(intent);
                        break;
                    case "2":
                        Intent intent1=new Intent(context,AnswerDetailActivity.class);
                        intent1.putExtra("answerId",list.get(position).getProduct_id());
                        context.startActivity(intent1);
                        break;
                    case "3":
                        Intent intent2=new Intent(context,RouteDetailActivity.class);
                        intent2.putExtra("routeId",list.get(position).getProduct_id());
                        context.startActivity(intent2);
                        break;
                    case "8":
                        Intent intent3 = new Intent(context, ScenicReviewActivity.class);
                        intent3.putExtra("scenicReviewId", list.get(position).getProduct_id());
                        context.startActivity(intent3);
                        break;
                }
            }
        });

        ((ImageView)ViewFinder.get(convertView, R.id.item_mess_com_commentImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply screen is opened with type 2, the comment author's name, the product
                // id, and this comment's id sent as parentCommentId.
                Intent intent=new Intent(context, EditCommentActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("userName",list.get(position).getUser_name());
                intent.putExtra("productId",list.get(position).getProduct_id());
                intent.putExtra("parentCommentId",list.get(position).getComment_id());
                // The product type string is parsed to an int and any negative result is sent as
                // 0; for example, "8" gives hostType 8, while a parse result of -1 gives 0.
                int hostType=AppUtil.parseInt(list.get(position).getProduct_type());
                intent.putExtra("hostType",hostType<0?0:hostType);
                context.startActivity(intent);
            }
        });

        ((CircleImageView)ViewFinder.get(convertView, R.id.item_mess_com_userImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens PersonalActivity for the commenter, passing both
                // user_id and userName.
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getUser_id());
                intent.putExtra("userName", list.get(position).getUser_name());
                context.startActivity(intent);
            }
        });
        // Before the row is returned, both text views that can hold links get a fresh
        // LinkTouchListener, and all three click listeners are replaced, so no listener from an
        // earlier bind stays on a recycled row.
        return convertView;
    }
}
