/*
 * Lists blocked users, each row showing an avatar, a badge-decorated name and an unblock button,
 * backed by the list held in BaseListAdapter. Tapping the button calls unblockUser with the row
 * position, which posts that user's uid to the server. When the server reports status 1, the item
 * is removed from the shared list, the owner is told through DeleteAllListener if the list is now
 * empty, and the adapter refreshes. The empty callback fires only if a listener was set with
 * setDeleteAllListener beforehand; a null listener is simply skipped.
 */
package com.lanrivex.qingyi.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.other.DefriendModel;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

//黑名单适配器
public class DefriendUserAdapter extends BaseListAdapter<DefriendModel.DataBean> {

    /**
     * Optional callback fired when a successful unblock leaves the list empty; it may stay null.
     */
    private DeleteAllListener deleteAllListener;

    public DefriendUserAdapter(List<DefriendModel.DataBean> list, Context context) {
        super(list, context);
    }

    public void setDeleteAllListener(DeleteAllListener deleteAllListener) {
        this.deleteAllListener = deleteAllListener;
    }

    @Override
    public View getItemView(final int position, View v, ViewGroup container) {

        // A recycled row is reused as it is and inflation happens only when there is none, so
        // every field below must be set on each call to replace the old row's data.
        if (v == null) {
            v = inflater.inflate(R.layout.item_defriend, container, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUserthumb(), (ImageView) ViewFinder.findView(v, R.id.item_defriend_userImg), BaseApp.mUserHeadOptions);
        ((TextView) ViewFinder.findView(v, R.id.item_defriend_name)).setText(list.get(position).getName());
        // Sets the name a second time, through UserNameUtil with the kol and cert flags, so this
        // call decides what the row finally shows.
        UserNameUtil.setUserName((TextView) ViewFinder.findView(v, R.id.item_defriend_name), list.get(position).getName(), list.get(position).getIs_kol(), list.get(position).getIs_cert());
        ((TextView) ViewFinder.findView(v, R.id.item_defriend_attention)).setText("取消拉黑");
        ((TextView) ViewFinder.findView(v, R.id.item_defriend_attention)).setTextColor(context.getResources().getColor(R.color.mainLine));
        ((TextView) ViewFinder.findView(v, R.id.item_defriend_attention)).setBackgroundResource(R.drawable.bg_have_attention);

        ((TextView) ViewFinder.findView(v, R.id.item_defriend_attention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed here is the one captured when getItemView last bound this
                // row.
                unblockUser(position);
            }
        });
        return v;
    }

    private void unblockUser(final int position) {
        // Taps whose position is at or beyond the list size do nothing; after removals a row can
        // still hold such a position.
        if (position < list.size()) {
            // Keeps a reference to the item itself, so the later removal is by object and still
            // targets this user if the list shifts while the request is in flight.
            final DefriendModel.DataBean item = list.get(position);
            RequestHelper.postWithParams("http://www.social.example/user/un_defriend", HttpParams.buildActionUidParams(item.getUid()), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The login-expiry check sees the response first; when it returns true,
                        // nothing else is done here.
                        if(LoginExpiredChecker.handleLoginExpired(result)){
                            return;
                        }
                        JSONObject object = new JSONObject(result);
                        // Only a status of 1 counts as success; any other status shows the
                        // server's message and leaves the list unchanged.
                        if (object.getInt("status") == 1) {
                            ToastUtil.getInstance().showToast("取消拉黑成功");
                            list.remove(item);
                            // Fires deleteAll only when this removal emptied the list, for example
                            // when the single remaining item goes and the size drops from 1 to 0.
                            if (list.size() == 0 && deleteAllListener != null) {
                                deleteAllListener.deleteAll();
                            }
                            // Redraws the rows so the removed user disappears; this runs after
                            // deleteAll.
                            DefriendUserAdapter.this.notifyDataSetChanged();
                        } else {
                            ToastUtil.getInstance().showResponseMessage(object);
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or that lacks an integer status, lands here and
                        // is shown as a request error.
                        e.printStackTrace();
                        ToastUtil.getInstance().showRequestError(context);
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request leaves the list untouched and only shows a request error.
                    ToastUtil.getInstance().showRequestError(context);
                }
            });
        }
    }

    /**
     * Implemented by the owning screen to react when no blocked users remain.
     */
    public interface DeleteAllListener {
        void deleteAll();
    }

}
