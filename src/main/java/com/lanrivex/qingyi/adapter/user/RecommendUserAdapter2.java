/*
 * Lists recommended users from SocialRecommendUserData.DataEntity items and keeps a per-row follow
 * flag in attentionStates, parallel to the list by index. initAttentionStates must be called once
 * the list is filled and before rows are drawn, because both getItemView and toggleFollow read the
 * flag by position. A tap on a row's button goes through UserActions.promptFollowChange. On
 * success the flag flips, a newly followed user with a reason gets a RemarkDialog, and
 * notifyDataSetChanged redraws the rows. The grey line under each name is chosen by the reason's
 * type code.
 */
package com.lanrivex.qingyi.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.RemarkDialog;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.other.SocialRecommendUserData;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐好友，关注成功后调用RemarkDialog
 */
public class RecommendUserAdapter2 extends BaseListAdapter<SocialRecommendUserData.DataEntity> {

    /**
     * Holds one Boolean per list item, at the same index; the button's look comes from here, not
     * from the entity.
     */
    private List<Boolean> attentionStates;

    public RecommendUserAdapter2(List<SocialRecommendUserData.DataEntity> mList, Context context) {
        super(mList, context);

    }

    /**
     * Creates a new list of all-false flags sized to the current data, so any flags set earlier
     * are discarded; items added later need another call.
     */
    public void initAttentionStates(){
        attentionStates=new ArrayList<>();
        for (int i=0;i<list.size();i++){
            attentionStates.add(false);
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_list_friend, parent, false);
        }

        // Rows without user_info get no click handler, and the handler is cleared explicitly
        // because a recycled view may still carry one from another row.
        if (list.get(position).getUser_info()!=null){
            ImageLoader.getInstance().displayImage(list.get(position).getUser_info().getUsercover(),
                    (ImageView) ViewFinder.find(convertView, R.id.item_friend_userImg),
                    BaseApp.mUserHeadOptions);


            UserNameUtil.setNameWithBadges((TextView) ViewFinder.find(convertView, R.id.item_friend_name),
                    list.get(position).getUser_info().getName(),list.get(position).getUser_info().getIs_kol(),list.get(position).getUser_info().getIs_cert());


            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow(position);
                }
            });
        } else {
            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setOnClickListener(null);
        }


        // 已关注时显示"已关注"按钮
        if (attentionStates.get(position)) {
            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setText(R.string.have_attention);
            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setTextColor(context.getResources().getColor(R.color.mainLine));
            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setBackgroundResource(R.drawable.bg_have_attention);
        } else {
            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setText(R.string.add_attention);
            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) ViewFinder.find(convertView, R.id.item_friend_attention)).setBackgroundResource(R.drawable.bg_send_letter);
        }



        // The reminder dot is hidden first on every bind so recycled rows start clean; only an
        // unfollowed phone-contact row turns it back on.
        ViewFinder.find(convertView,R.id.item_friend_note_point).setVisibility(View.GONE);

        if (list.get(position).getReason()!=null){
            // Each code from 1 to 9 selects a fixed label around the reason's name or count; any
            // other code sets no text.
            switch (list.get(position).getReason().getType()) {
                case 1:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText("微博好友 " + list.get(position).getReason().getName());
                    break;
                case 2:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText("QQ好友 " + list.get(position).getReason().getName());
                    break;
                case 3:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText("微信好友 " + list.get(position).getReason().getName());
                    break;
                case 4:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText("手机联系人：" + list.get(position).getReason().getName());
                    if (attentionStates.get(position)==false)
                        ViewFinder.find(convertView,R.id.item_friend_note_point).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText("来自旅行地 " + list.get(position).getReason().getName() + "的好友");
                    break;
                case 6:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText("来自附近的人");
                    break;
                // Example: name "X" with num 5 produces "X 等5个人也关注了TA".
                case 7:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText(list.get(position).getReason().getName() + " 等"
                            + list.get(position).getReason().getNum() + "个人也关注了TA");
                    break;
                case 8:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText(list.get(position).getReason().getName() + " 也关注了TA");
                    break;
                case 9:
                    ((TextView) ViewFinder.find(convertView, R.id.item_friend_sub)).setText("你的" + list.get(position).getReason().getNum() + "个好友也关注了TA");
                    break;
            }
        }


        return convertView;
    }

    private void toggleFollow(final int position){
        // The row's current flag is passed both as the second argument and as the last one; the
        // callback reports only whether the change succeeded.
        UserActions.promptFollowChange(list.get(position).getUser_info().getUid(), attentionStates.get(position), true, context, new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean succeed) {
                // On failure nothing changes, so the flag and the button stay as they were.
                if (succeed){
                    // A success on a followed row means it was an unfollow, so only the flag flips
                    // and no dialog is shown.
                    if (attentionStates.get(position)){
                        attentionStates.set(position,false);
                    }else {
                        attentionStates.set(position,true);
                        // 如果成功添加了关注，弹出remark
                        if (list.get(position).getReason()!=null){
                            // The name passed to the dialog stays empty unless the reason is a
                            // phone contact (type 4), whose reason name is passed instead.
                            String name="";
                            if (list.get(position).getReason().getType()==4)
                                name=list.get(position).getReason().getName();

                            // The remark dialog appears only after a new follow, and only for rows
                            // that have a reason.
                            RemarkDialog.showRemarkDialog(context,list.get(position).getUser_info().getUid(),name,null,null);
                        }
                    }
                    // A redraw is needed because the button style and the reminder dot are both
                    // derived from the updated flag.
                    notifyDataSetChanged();
                }
            }
        }, attentionStates.get(position));
    }
}
