/*
 * Shows a modal dialog for entering a remark name for a followed user, checks the input locally,
 * and posts it together with userId. On a status of 1 it closes the dialog and passes the trimmed
 * remark to the optional RemarkCallback. If local checks or the server reject the remark, a toast
 * is shown and the dialog stays open, so the user can edit and try again.
 */
package com.lanrivex.qingyi.action;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkDialog {

    /**
     * The layout is inflated with a null parent because the AlertDialog supplies its own window,
     * so context must be one that can host a dialog. callback may be null.
     */
    public static void showRemarkDialog(final Context context, final String userId, String hint, final String remark, final RemarkCallback callback) {
        @SuppressLint("InflateParams") final View view = LayoutInflater.from(context).inflate(R.layout.remark_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        final EditText editText = (EditText) view.findViewById(R.id.remark_editText);
        editText.setHint("长度不要超过8个汉字");

        // A null or empty remark means none exists yet, so the title reads as "add". Otherwise the
        // old remark is prefilled and the title reads as "modify".
        if (TextUtils.isEmpty(remark)) {
            TextView textView = (TextView) view.findViewById(R.id.remark_title);
            textView.setText("已关注，添加备注");
        } else {
            editText.setText(remark);
            // The cursor goes to the trimmed length, which is never past the text end. For
            // example, "ab " gives 2, which puts the cursor before the trailing space.
            editText.setSelection(editText.getText().toString().trim().length());
            TextView textView = (TextView) view.findViewById(R.id.remark_title);
            textView.setText("已关注，修改备注");
        }

        // A non-empty hint replaces whatever text the branch above placed in the field, and the
        // cursor moves to its end. This is separate from the fixed setHint text.
        if (!TextUtils.isEmpty(hint)) {
            editText.setText(hint);
            editText.setSelection(hint.length());
        }
        //设置取消
        view.findViewById(R.id.remark_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.remark_dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is the one that is checked and sent, so leading and trailing
                // spaces never reach the server.
                final String remark = editText.getText().toString().trim();
                //使用中文的长度计算方式
                if (StringUtils.getDisplayWidth(remark) > 16) {
                    ToastUtil.getInstance().show("备注名过长");
                    return;
                } else if (!StringUtils.isValidUsername(remark)) {
                    ToastUtil.getInstance().show("备注名只能包含中英文、数字和下划线");
                    return;
                }
                RequestHelper.postWithParams("http://www.travelnotes.example/remarkname/setName", HttpParams.buildRemarkParams(userId, remark), new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // On an expired login the checker handles the response and this returns
                        // with the dialog still open and no toast from here.
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 1) {
                                // An empty remark still counts as success: the dialog closes and
                                // the callback runs, but no success toast is shown.
                                if(!TextUtils.isEmpty(remark.trim())) {
                                    ToastUtil.getInstance().show("修改备注成功");
                                }
                                dialog.cancel();
                                if (callback != null)
                                    callback.onRemarkSuccess(remark);
                            } else {
                                ToastUtil.getInstance().show("修改备注失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show("修改备注失败");
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().show("修改备注失败");
                    }
                });
            }
        });
        // The width is applied after show(), once the dialog has built its window. It is 80% of
        // BaseApp.screenWidth, so a screen 1080 px wide gives 864 px.
        dialog.show();
        //然后调整getWindow
        Window w = dialog.getWindow();
        WindowManager.LayoutParams layoutParams;
        if (w != null) {
            layoutParams = w.getAttributes();
            layoutParams.width = (int) (BaseApp.screenWidth * .8);
            w.setAttributes(layoutParams);
        }
    }

    /** 成功执行请求之后，执行该方法，回调设置的remark */
    public interface RemarkCallback {
        void onRemarkSuccess(String remark);
    }
}
