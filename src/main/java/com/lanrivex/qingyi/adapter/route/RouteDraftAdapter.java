/*
 * Lists the user's route drafts as rows with a cover image and a title stripped of HTML. Each
 * row's delete icon opens a confirmation dialog, and only its left-button callback goes on to
 * deleteRoute. deleteRoute posts the draft's route id to the server, and only a JSON reply with
 * status 1 removes the entry from the backing list and refreshes the rows. Any other reply,
 * unparsable reply or network failure ends in a toast and leaves the list unchanged.
 */
package com.lanrivex.qingyi.adapter.route;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class RouteDraftAdapter extends BaseListAdapter<RouteDetailModel.DataBean> {

    public RouteDraftAdapter(List<RouteDetailModel.DataBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_route_draft, parent, false);
        }

        // The cover comes from image_cover and loads with the base adapter's shared display
        // options.
        ImageLoader.getInstance().displayImage(list.get(position).getImage_cover(), (ImageView) ViewFinder.find(convertView, R.id.item_route_draft_cover), options);
        ((TextView) ViewFinder.find(convertView, R.id.item_route_draft_title)).setText(AppUtil.stripHtml(list.get(position).getTitle()));


        ((ImageView) ViewFinder.find(convertView, R.id.item_route_draft_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the adapter's context, so that context must be able to
                // host a dialog.
                AttentionDialog dialog = new AttentionDialog(context);
                dialog.setButtonTexts("保留", "删除");
                dialog.showWithCallbacks("确定删除这条行程草稿吗？", new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                        // The right-button callback only dismisses the dialog and keeps the draft.
                        alertDialog.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                        // The dialog is closed before the request starts, and the position
                        // captured when this row was bound is then handed to deleteRoute.
                        alertDialog.cancel();
                        deleteRoute(position);
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Reads the route id from the backing list at the moment of the call, and the success handler
     * later removes the element at that same index.
     */
    private void deleteRoute(final int position) {
        RequestHelper.postWithParams("http://www.tripapp.example/route/del", HttpParams.buildRouteIdParams(list.get(position).getRoute_id()), new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    // A status of 1 is the only success case; any other status goes to
                    // showErrorMessage with the whole response object.
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().showToast("删除成功");
                        list.remove(position);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.getInstance().showErrorMessage(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetworkError(context);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(context);
            }
        });
    }

}
