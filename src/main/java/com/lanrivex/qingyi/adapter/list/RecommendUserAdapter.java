/*
 * Builds each row of a list of recommended users to invite. Each row shows the user's avatar and
 * name, a subtitle and an invite button. The subtitle is either the user's description or a
 * sentence counting how often they mentioned a scenic spot. The host registers an InviteListener
 * through setInviteListener, and a tap on the button reports the row's position to it. A tap on a
 * row whose entry is already invited is ignored.
 */
package com.lanrivex.qingyi.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.question.QRecommendUserData;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendUserAdapter extends BaseListAdapter<QRecommendUserData.DataEntity.UsersEntity> {

    /**
     * Callback that receives the list index of the row whose invite button was tapped.
     */
    public interface InviteListener{
        void inviteClicked(int position);
    }

    private InviteListener inviteListener;

    public RecommendUserAdapter(List<QRecommendUserData.DataEntity.UsersEntity> list, Context context) {
        super(list, context);
    }

    public void setInviteListener(InviteListener inviteListener){
        this.inviteListener = inviteListener;
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {
        // A recycled view is reused only when it carries a tag. Otherwise a fresh row is inflated,
        // so the lookups below work on a usable layout.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.item_user_list_common, parent, false);
        }

        if (list.get(position).getUser() != null) {
            ImageLoader.getInstance().displayImage(list.get(position).getUser().getUsercover(), (ImageView) ViewFinder.findView(view, R.id.item_ssl_userImg), BaseApp.mUserHeadOptions);
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_name)).setText(list.get(position).getUser().getName());
        }
        // A mention count of -1 selects description mode, where the subtitle is the user's
        // description with HTML stripped. Any other count builds the mention sentence instead.
        if (list.get(position).getMention_num() == -1) {
            if (list.get(position).getUser() != null)
                ((TextView) ViewFinder.findView(view, R.id.item_ssl_sub)).setText(AppUtil.stripHtml(list.get(position).getUser().getDescription()));
        } else {
            // Stays empty when the entry has no scenic spot, so the sentence is still built, just
            // without a name.
            String scenicName = "";//景区名称
            if (list.get(position).getScenic() != null)
                scenicName = list.get(position).getScenic().getName();
            String stringSub = "";
            // A nonzero within_year picks the year wording, for example 2 years, spot "X", 5
            // mentions gives "2年内提到 X 5次". Otherwise the month count is used in the same pattern.
            if(list.get(position).getWithin_year() != 0){
                stringSub = list.get(position).getWithin_year() + "年内提到 " + scenicName + " " + list.get(position).getMention_num() + "次";
            } else {
                stringSub = list.get(position).getWithin_month() + "个月内提到 " + scenicName + " " + list.get(position).getMention_num() + "次";
            }
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_sub)).setText(stringSub);
        }

        // Invited rows get a grey "already invited" style and a non-clickable button. Other rows
        // get the white-on-colour invite style.
        if (list.get(position).isInvited()) {
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_attention)).setText("已邀请");
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_attention)).setClickable(false);
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.mainLine));
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_have_attention);
        } else {
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_attention)).setText("邀 请");
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) ViewFinder.findView(view, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_send_letter);
        }

        // A new listener is attached on every bind so it captures this call's position. Reused
        // views therefore report their current row, not the one they were first built for.
        ViewFinder.findView(view, R.id.item_ssl_attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the entry's invited flag at tap time, so an invited row never reaches
                // the listener even if its button still receives clicks.
                if(inviteListener != null && !list.get(position).isInvited()){
                    inviteListener.inviteClicked(position);
                }
            }
        });

        return view;
    }
}
