/*
 * Handles the server's reply to a suggestion query from the add-attention screen. It parses the
 * JSON body into EditSuggestionData, splits the entries into two capped lists stored on the
 * enclosing activity, and binds the user list to mFitUserList through a SuggestionAdapter. An
 * empty body, a status other than 1, or a request failure each end in the shared error display
 * instead.
 */
package com.lanrivex.qingyi.activity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.adapter.SuggestionAdapter;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.utils.ErrorHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

class AddUserAttentionActivityMyTextWatcherClosure extends RequestCallBack {
    /**
     * Reaches the activity through the watcher's outer-instance reference, where the result lists,
     * the list view and the context live.
     */
    final AddUserAttentionActivity.MyTextWatcher textWatcher;

    AddUserAttentionActivityMyTextWatcherClosure(AddUserAttentionActivity.MyTextWatcher myTextWatcher) {
        this.textWatcher = myTextWatcher;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        int i = 0;
        String str = responseInfo.result.toString();
        if (!TextUtils.isEmpty(str)) {
            EditSuggestionData editSuggestionData = JSONObject.parseObject(str, EditSuggestionData.class);
            // Only status 1 counts as success; any other value skips the list building and falls
            // through to the error display below.
            if (editSuggestionData.getStatus() == 1) {
                // New lists replace the previous reply's results on every successful reply, so
                // entries from an earlier keystroke never pile up.
                this.textWatcher.this$0.mFitScenicData = new ArrayList();
                this.textWatcher.this$0.mFitUserData = new ArrayList();
                // Entries without an English name are users, the others are scenic spots; keep at most 5 of each
                while (i < editSuggestionData.getData().size()) {
                    if (TextUtils.isEmpty(((EditSuggestionData.DataEntity) editSuggestionData.getData().get(i)).getEn_name())) {
                        if (this.textWatcher.this$0.mFitUserData.size() < 5) {
                            // Adding at index size() appends, keeping server order; with 7 user
                            // entries, only the first 5 are kept and the rest are dropped.
                            this.textWatcher.this$0.mFitUserData.add(this.textWatcher.this$0.mFitUserData.size(), editSuggestionData.getData().get(i));
                        }
                    } else if (this.textWatcher.this$0.mFitScenicData.size() < 5) {
                        this.textWatcher.this$0.mFitScenicData.add(this.textWatcher.this$0.mFitScenicData.size(), editSuggestionData.getData().get(i));
                    }
                    i++;
                }
                this.textWatcher.this$0.mFitUserList.setAdapter(new SuggestionAdapter(this.textWatcher.this$0.mFitUserData, this.textWatcher.this$0.mContext, 2));
                return;
            }
            ErrorHelper.getInstance().showError(this.textWatcher.this$0.mContext);
            return;
        }
        ErrorHelper.getInstance().showError(this.textWatcher.this$0.mContext);
    }

    @Override
    public void onFailure(HttpException httpException, String str) {
        ErrorHelper.getInstance().showError(this.textWatcher.this$0.mContext);
    }
}
