/*
 * Shows a private-message conversation as chat bubbles. Messages whose sender id equals the
 * signed-in user's id use the right-hand layout with the user's own avatar, and all others use the
 * left-hand layout with the partner avatar passed in. Because the two layouts differ, each
 * inflated view is tagged with its side, and a recycled view is reused only when its tag matches
 * the side needed. Time and trimmed, linkified content are refilled on every bind.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.TimeChangeUtils;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.lanrivex.qingyi.widget.FindUrlTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LetterDetailAdapter extends BaseListAdapter<LetterDetailData.DataEntity> {
    /**
     * The partner's avatar URL; if it is null or empty, left rows show default_leftbar_188 instead
     * of loading an image.
     */
    private String toUserImg;
    public LetterDetailAdapter(List<LetterDetailData.DataEntity> list, Context context,String toUserImg) {
        super(list, context);
        this.toUserImg = toUserImg;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final FindUrlTouchListener textNotUrlTouch = new FindUrlTouchListener();

        // Needs BaseApp.mUserInfo and its data to be loaded, since the current user's id and
        // thumbnail come from it.
        if (list.get(position).getFrom_uid().equals(BaseApp.mUserInfo.getData().getId())) {
            // Example: a recycled view tagged "other" arriving for the user's own message fails
            // the equals test, so a right layout is inflated and tagged "self"; a view already
            // tagged "self" is reused as is.
            if (convertView == null || !convertView.getTag(R.string.letter_detail_tag).equals("self")) {
                convertView = LayoutInflater.from(context).inflate(R.layout.letter_detial_right_layout, parent, false);
                convertView.setTag(R.string.letter_detail_tag, "self");
            }

            ((TextView) ViewHolder.get(convertView, R.id.ldr_time)).setText(TimeChangeUtils.changeTime(list.get(position).getTime()));
            ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getUserthumb()
                    , ((ImageView) ViewHolder.get(convertView, R.id.ldr_userImg))
                    , BaseApp.mUserHeadOptions);
            // trim() removes leading and trailing whitespace before LinkCheckUtil fills the
            // bubble.
            LinkCheckUtil.setLinkifiedText(list.get(position).getContent().trim(),(TextView)ViewHolder.get(convertView,R.id.ldr_content));
            ViewHolder.get(convertView,R.id.ldr_content).setOnTouchListener(textNotUrlTouch);
        } else {
            // Mirror of the self branch, using the ldl_ view ids and the "other" tag.
            if (convertView == null || !convertView.getTag(R.string.letter_detail_tag).equals("other")) {
                convertView = LayoutInflater.from(context).inflate(R.layout.letter_detial_left_layout, parent, false);
                convertView.setTag(R.string.letter_detail_tag, "other");
            }
            ((TextView) ViewHolder.get(convertView, R.id.ldl_time)).setText(TimeChangeUtils.changeTime(list.get(position).getTime()));

            if(TextUtils.isEmpty(toUserImg)){
                ((CircleImageView)ViewHolder.get(convertView,R.id.ldl_userImg)).setImageResource(R.mipmap.default_leftbar_188);
            }else {
                ImageLoader.getInstance().displayImage(toUserImg
                        , ((ImageView) ViewHolder.get(convertView, R.id.ldl_userImg))
                        , BaseApp.mUserHeadOptions);
            }
            LinkCheckUtil.setLinkifiedText(list.get(position).getContent().trim(),(TextView)ViewHolder.get(convertView,R.id.ldl_content));
            ViewHolder.get(convertView,R.id.ldl_content).setOnTouchListener(textNotUrlTouch);
        }
        return convertView;
    }
}
