/*
 * Shows search suggestions as rows with an icon and a name taken from getCh_name. One icon is
 * chosen for the whole adapter by the type given to the constructor: a scenic icon for TYPE_SCENE
 * and a user icon for TYPE_USER.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.utils.view.ViewFinder;

import java.util.List;

/**
 * 搜索建议列表的adapter，按类型显示景点或用户图标
 */
public class SearchSuggestionAdapter extends BaseListAdapter<EditSuggestionData.DataEntity> {


    public static final int TYPE_SCENE = 1;
    public static final int TYPE_USER = 2;
    /**
     * Fixed at construction. A value other than the two constants leaves the icon as the layout or
     * the recycled row already had it.
     */
    private int type;

    public SearchSuggestionAdapter(List<EditSuggestionData.DataEntity> list, Context context,int type) {
        super(list, context);
        this.type = type;
    }


    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no view is offered for reuse; child views are looked up through
        // ViewFinder on every bind.
        if(convertView ==null){
            convertView = inflater.inflate(R.layout.item_search_suggestion,parent,false);
        }
        //初始化
        if(type == TYPE_SCENE){
            ((ImageView)ViewFinder.findView(convertView,R.id.item_search_suggestion_img)).setImageResource(R.mipmap.search_ic_scenis);
        }else if(type == TYPE_USER){
            ((ImageView)ViewFinder.findView(convertView,R.id.item_search_suggestion_img)).setImageResource(R.mipmap.search_ic_user);
        }
        ((TextView)ViewFinder.findView(convertView,R.id.item_search_suggestion_text)).setText(list.get(position).getCh_name());

        return convertView;
    }

}
