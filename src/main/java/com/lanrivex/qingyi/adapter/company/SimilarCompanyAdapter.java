/*
 * Lists similar companion trips by title and cover, each with an optional delete control. Pressing
 * delete asks for confirmation, and choosing "移除" posts the user id and the entry's company id. A
 * status of 1 in the JSON reply notifies OnDetachSuccessListener. The adapter's list is not
 * changed here; only the listener hears of success.
 */
package com.lanrivex.qingyi.adapter.company;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Tip: 结伴详情里的相似结伴列表
 */
public class SimilarCompanyAdapter extends BaseListAdapter<CompanyDetailData.DataEntity> {

    /**
     * Sent with every detach request, together with the entry's company id.
     */
    private String userId;
    private OnDetachSuccessListener callback;
    /**
     * False by default, so the delete control stays hidden until setDeletable(true) is called; the
     * change shows on the next bind.
     */
    private boolean deletable = false;

    public SimilarCompanyAdapter(List<CompanyDetailData.DataEntity> list, Context context, OnDetachSuccessListener listener, String userId) {
        super(list, context);

        this.callback = listener;
        this.userId = userId;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.company_detail_similar_layout, parent, false);
        }

        ((TextView) ViewFinder.find(convertView, R.id.company_detail_goal_name)).setText(list.get(position).getTitle());
        ImageLoader.getInstance().displayImage(list.get(position).getPostcover(),
                (ImageView) ViewFinder.find(convertView, R.id.company_detail_goal_img), options);

        if (deletable) {
            ViewFinder.find(convertView, R.id.company_detail_del).setVisibility(View.VISIBLE);
        } else {
            ViewFinder.find(convertView, R.id.company_detail_del).setVisibility(View.GONE);
        }

        // The listener is attached even when the control is hidden. The captured position selects
        // the entry to detach.
        ViewFinder.find(convertView, R.id.company_detail_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionDialog attentionDialog = new AttentionDialog(context);
                attentionDialog.setButtonTexts("移除", "保留");
                attentionDialog.showWithCallbacks("你确定对这条结伴不感兴趣吗？移除后，它不会再出现在当前结伴的推荐列表中。",
                        new AttentionDialog.RightClickListener() {
                            @Override
                            public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                                // The right button ("移除") closes the dialog before starting the
                                // request; the left one ("保留") only closes it.
                                alertDialog.cancel();
                                detachCompany(position);
                            }
                        },
                        new AttentionDialog.LeftClickListener() {
                            @Override
                            public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                                alertDialog.cancel();
                            }
                        });
            }
        });

        return convertView;
    }

    /**
     * The company id is read from list when the request starts, so position must still refer to
     * the same entry at that moment.
     */
    private void detachCompany(final int position) {
        RequestHelper.postWithParams("http://www.travel-app.example/company/manualDetach",
                HttpParams.buildDetachCompanyParams(userId, list.get(position).getCompany_id()),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A reply reporting an expired login is handled by LoginExpiredChecker and
                        // ends processing here.
                        if (LoginExpiredChecker.handleLoginExpired(result)) return;
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only status 1 counts as success. Other statuses show the server's
                            // error through ToastUtil, and malformed JSON or a missing status
                            // falls through to the generic error.
                            if (json.getInt("status") == 1) {
                                if (callback != null) callback.delSuccess();
                            } else {
                                ToastUtil.getInstance().showError(json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showDefaultError(context);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A network failure shows the same generic error and leaves the list
                        // untouched.
                        ToastUtil.getInstance().showDefaultError(context);
                    }
                });
    }

    /**
     * Implemented by the owner to react after a successful detach; it receives no position or id.
     */
    public interface OnDetachSuccessListener {
        void delSuccess();
    }
}
