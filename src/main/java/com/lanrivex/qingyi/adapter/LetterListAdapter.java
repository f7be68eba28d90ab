/*
 * Fills the inbox list of private-message threads. Each row shows the other user's avatar, name, a
 * time made by changeLetterTime, and the last content rendered through FaceTextHelper. Rows are
 * recycled, and every field and the avatar click listener are set again on each bind. Tapping the
 * avatar opens PersonalActivity for that user, passing open_for 2 as well as user_id and userName.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.message.LetterData;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.TimeChangeUtils;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LetterListAdapter extends BaseListAdapter<LetterData.DataEntity> {
    public LetterListAdapter(List<LetterData.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_letter_list, parent, false);
        }

        // An empty thumbnail still goes through displayImage, with an empty URI, which in
        // Universal Image Loader shows the empty-URI image from mUserHeadOptions if those options
        // define one and otherwise clears the old picture on a recycled row.
        if (!list.get(position).getUserthumb().equals("")) {
            ImageLoader.getInstance().displayImage(
                    list.get(position).getUserthumb()
                    , ((ImageView) ViewHolder.get(convertView, R.id.item_letter_userImg))
                    , BaseApp.mUserHeadOptions);
        } else {
            ImageLoader.getInstance().displayImage(
                    ""
                    , ((ImageView) ViewHolder.get(convertView, R.id.item_letter_userImg))
                    , BaseApp.mUserHeadOptions);
        }


        ((ImageView) ViewHolder.get(convertView, R.id.item_letter_userImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getUid());
                intent.putExtra("userName",list.get(position).getUser_name());
                intent.putExtra("open_for",2);
                context.startActivity(intent);
            }
        });

        ((TextView) ViewHolder.get(convertView, R.id.item_letter_userName)).setText(list.get(position).getUser_name());
        ((TextView) ViewHolder.get(convertView, R.id.item_letter_time)).setText(TimeChangeUtils.changeLetterTime(list.get(position).getTime()));
        // FaceTextHelper receives the raw content and sets the text view itself, so there is no
        // setText call here.
        String content = list.get(position).getContent();
        FaceTextHelper.showFaceText(content, (TextView) ViewHolder.get(convertView, R.id.item_letter_content));


        return convertView;
    }
}
