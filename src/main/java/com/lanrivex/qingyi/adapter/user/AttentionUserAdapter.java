/*
 * Builds each row of a user list from MyAttentionUser.DataEntity items: an avatar loaded by
 * ImageLoader, the name with badges, a coloured stats line, an optional introduction, and a follow
 * button. The adapter keeps no follow state of its own. The button's text and style come from the
 * entity's if_fans and followFlag, and a tap only reports the row position to the
 * OnAttentionListener. Whoever owns the listener must update the entity and refresh the list for
 * the button to change. Because rows are recycled through convertView, each branch sets the
 * visibility, text and colours it needs rather than relying on the inflated defaults.
 */
package com.lanrivex.qingyi.adapter.user;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用户列表：头像、名字、攻略/游记/粉丝统计、简介和关注按钮
 */
public class AttentionUserAdapter extends BaseListAdapter<MyAttentionUser.DataEntity> {

    /**
     * Must be set before any row's follow button is tapped, since the click handler calls it
     * without a check.
     */
    private OnAttentionListener listener;

    public void setListener(OnAttentionListener listener){
        this.listener = listener;
    }



    public AttentionUserAdapter(List<MyAttentionUser.DataEntity> mList, Context context) {
        super(mList, context);

    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; everything below overwrites whatever the previous item
        // left in it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sign_success_user, parent, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(),
                (ImageView) ViewFinder.find(convertView,R.id.item_ssu_userImg),
                BaseApp.mUserHeadOptions);


        UserNameUtil.setNameWithBadges((TextView) ViewFinder.find(convertView,R.id.item_ssu_name),
                list.get(position).getName(),list.get(position).getIs_kol(),
                list.get(position).getIs_cert(),false);

        showUserStats(position, (TextView) ViewFinder.find(convertView,R.id.item_ssu_sub));


        // TextUtils.isEmpty returns true for null, so the trim check runs only on a non-null
        // introduction; blank and whitespace-only introductions both hide the field.
        if (TextUtils.isEmpty(list.get(position).getIntroduction())
                || TextUtils.isEmpty(list.get(position).getIntroduction().trim())) {
            ((TextView) ViewFinder.find(convertView, R.id.item_ssu_desc)).setVisibility(View.GONE);
        } else {
            ((TextView) ViewFinder.find(convertView,R.id.item_ssu_desc)).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.find(convertView,R.id.item_ssu_desc)).setText("简介：" + Html.fromHtml(list.get(position).getIntroduction()));
        }

        // 是粉丝或已关注时显示"已关注"
        if (list.get(position).getIf_fans() || list.get(position).getFollowFlag()) {
            ((TextView) ViewFinder.find(convertView, R.id.item_ssu_attention)).setText("已关注");
            ((TextView) ViewFinder.find(convertView, R.id.item_ssu_attention)).setTextColor(context.getResources().getColor(R.color.mainLine));
            ((TextView) ViewFinder.find(convertView,R.id.item_ssu_attention)).setBackgroundResource(R.drawable.bg_have_attention);
        } else {
            ((TextView) ViewFinder.find(convertView,R.id.item_ssu_attention)).setText("+关注");
            ((TextView) ViewFinder.find(convertView,R.id.item_ssu_attention)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) ViewFinder.find(convertView,R.id.item_ssu_attention)).setBackgroundResource(R.drawable.bg_send_letter);
        }

        ((TextView) ViewFinder.find(convertView,R.id.item_ssu_attention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final position captured here is the row index at bind time, which is all the
                // listener receives.
                listener.setAttention(position);
            }
        });

        return convertView;
    }



    /**
     * 显示攻略数、游记数和粉丝数，数字用绿色，粉丝超过999时以k显示。
     */
    private void showUserStats(int position,TextView tv_sub) {
        try {
            // Clearing first is needed because the rest only appends, and a recycled TextView
            // would otherwise keep the previous row's stats.
            tv_sub.setText("");
            int textColor = context.getResources().getColor(R.color.myGreen);

            String strategyNum = list.get(position).getStrategyQty();
            SpannableString string1 = new SpannableString(strategyNum);
            // The span covers the whole number string, so only the digits are green and the suffix
            // text keeps the view's colour.
            string1.setSpan(new ForegroundColorSpan(textColor), 0, strategyNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_sub.append(string1);
            tv_sub.append("篇攻略，");

            String travelNum = list.get(position).getTravelNoteQty();
            SpannableString string2 = new SpannableString(travelNum);
            string2.setSpan(new ForegroundColorSpan(textColor), 0, travelNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_sub.append(string2);
            tv_sub.append("篇游记，");

            // The raw fan string is kept unless its parsed value is over 999; integer division
            // truncates, e.g. "999" stays "999", "1999" becomes "1k" and "12345" becomes "12k".
            int fansInt=AppUtil.parseInt(list.get(position).getFans_num());
            String fansNum = list.get(position).getFans_num();
            if (fansInt>999){
                fansNum = fansInt / 1000 + "k";
            }
            SpannableString string3 = new SpannableString(fansNum);
            string3.setSpan(new ForegroundColorSpan(textColor), 0, fansNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_sub.append(string3);
            tv_sub.append("个粉丝。");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
