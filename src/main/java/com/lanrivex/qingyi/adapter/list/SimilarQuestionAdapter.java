/*
 * Lists similar questions. Each row shows the question title with its HTML stripped and the reply
 * count followed by "回答".
 */
package com.lanrivex.qingyi.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;

import java.util.List;

public class SimilarQuestionAdapter extends BaseListAdapter<QuestionAnswerData.DataEntity> {

    public SimilarQuestionAdapter(List<QuestionAnswerData.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent) {
        // A recycled view is reused only when it carries a tag; otherwise a new row is inflated.
        // Both text fields are set again every time.
        if (v == null || v.getTag() == null) {
            v = inflater.inflate(R.layout.item_similar_question_list_layout, parent, false);
        }
        ((TextView) ViewFinder.find(v, R.id.similar_question_description)).setText(AppUtil.stripHtml(list.get(position).getTitle()));
        ((TextView) ViewFinder.find(v, R.id.similar_question_num)).setText(list.get(position).getReply_num() + "回答");

        return v;
    }


}
