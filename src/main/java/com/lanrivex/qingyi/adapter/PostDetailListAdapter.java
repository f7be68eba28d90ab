/*
 * Lays out a post body as a list of blocks, each with optional text and an optional image. Each
 * view is shown only when its part is non-empty, so a block can show text, an image, both or
 * neither. Tapping an image reports the block position to the OnImageViewClicked given at
 * construction.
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
import com.lanrivex.qingyi.bean.post.PostContent;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.lanrivex.qingyi.widget.FindUrlTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PostDetailListAdapter extends BaseListAdapter<PostContent> {

    private OnImageViewClicked onImageViewClicked;

    public PostDetailListAdapter(List<PostContent> list, Context context, OnImageViewClicked onImageViewClicked) {
        super(list, context);
        this.onImageViewClicked = onImageViewClicked;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        // A new listener is made on each bind and attached to the text view only when there is
        // text.
        FindUrlTouchListener textUrlTouched = new FindUrlTouchListener();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_detail_list_layout, parent, false);
        }

        // TextUtils.isEmpty treats null and "" alike, so either hides the text view; it is set
        // visible again for recycled rows.
        if (!TextUtils.isEmpty(list.get(position).getText())) {
            ((TextView) ViewHolder.get(convertView, R.id.post_detail_list_text)).setVisibility(View.VISIBLE);
            LinkCheckUtil.setLinkifiedText(list.get(position).getText(), (TextView) ViewHolder.get(convertView, R.id.post_detail_list_text));
            ((TextView) ViewHolder.get(convertView, R.id.post_detail_list_text)).setOnTouchListener(textUrlTouched);
        } else ((TextView) ViewHolder.get(convertView, R.id.post_detail_list_text)).setVisibility(View.GONE);

        // Same rule for the image: empty or null hides it, and anything else loads it with the
        // gray display options.
        if (!TextUtils.isEmpty(list.get(position).getImage())) {
            ((ImageView) ViewHolder.get(convertView, R.id.post_detail_list_image)).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(list.get(position).getImage(), (ImageView) ViewHolder.get(convertView, R.id.post_detail_list_image), BaseApp.mGrayOptions);

            ((ImageView) ViewHolder.get(convertView, R.id.post_detail_list_image)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the block's adapter position, not an index among images; the
                    // callback must map it if it needs that index.
                    onImageViewClicked.onClicked(position);
                }
            });
        } else ((ImageView) ViewHolder.get(convertView, R.id.post_detail_list_image)).setVisibility(View.GONE);
        return convertView;
    }


    /**
     * Implemented by the caller and supplied through the constructor; it receives the position of
     * the tapped block.
     */
    public interface OnImageViewClicked {
        void onClicked(int position);
    }
}
