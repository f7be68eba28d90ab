/*
 * Fills the suggestion list from a reply parsed with fastjson into EditSuggestionData. On status 1
 * it stores the data in mSugData, rebuilds mListData with one label per entry, and attaches a new
 * ArrayAdapter over that list to mInputSugList. Any other status, a parse error or any other
 * exception goes to cb.a().a with mContext.
 */
package com.lanrivex.qingyi.activity;

import android.widget.ArrayAdapter;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class WritePostActivityClosure12 extends d {
	WritePostActivityClosure12(WritePostActivity activity) {
		this.activity = activity;

	}

	public void onSuccess(com.lidroid.xutils.http.d response) {
		String result = response.a.toString();

		try {
			EditSuggestionData data = (EditSuggestionData) JSONObject.parseObject(result,EditSuggestionData.class);
			if(data.getStatus() == 1) {
				this.activity.mSugData = data;
				// Old labels are cleared first, so the inserts below at index i start from an
				// empty list.
				if(this.activity.mListData.size() != 0) {
					this.activity.mListData.clear();
				}

				for(int i = 0; i < this.activity.mSugData.getData().size(); ++i) {
					// Each label is ch_name, followed by en_name in parentheses when en_name is
					// not null; for example, entries give either "X" or "X(Y)".
					this.activity.mListData.add(i, ((EditSuggestionData.DataEntity) this.activity.mSugData.getData().get(i)).getCh_name() + (((EditSuggestionData.DataEntity) this.activity.mSugData.getData().get(i)).getEn_name() == null?"":"(" + ((EditSuggestionData.DataEntity) this.activity.mSugData.getData().get(i)).getEn_name() + ")"));
				}

				// A new adapter is built for each reply, and the click handler later clears
				// mListData and notifies this same adapter.
				this.activity.mListAdapter = new ArrayAdapter<>(this.activity, R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text, this.activity.mListData);
				this.activity.mInputSugList.setAdapter(this.activity.mListAdapter);
			} else {
				cb.a().a(this.activity.mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cb.a().a(this.activity.mContext);
		}

	}

	public void onFailure(HttpException error, String message) {
		cb.a().a(this.activity.mContext);
	}

	final WritePostActivity activity;
}
