/*
 * Shows one not-logged-in dialog from a static instance, inflated from dialog_not_in_layout with
 * two buttons that start SignActivity or LoginActivity using the caller's context. Showing again
 * first dismisses an earlier dialog that is still on screen; onLoginSuccess dismisses the current
 * one and clears the reference. showLoginPrompt, showLoginDialog, prompt and a(Context) all
 * forward to show.
 */
package com.lanrivex.qingyi.utils.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.app.AlertDialog;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.activity.loginAndSign.SignActivity;

/**
 * 未登录时的提示框：去登录或去注册；登录成功后关闭
 * （旧名 utils.NotInDialogUtils）
 */
public class LoginPrompt {

    private static LoginPrompt instance = new LoginPrompt();

    private AlertDialog dialog;

    private LoginPrompt() {
    }

    public static LoginPrompt getInstance() {
        return instance;
    }

    public static LoginPrompt a() {
        return instance;
    }

    public void show(final Context context) {
        // Only a dialog that is showing is dismissed here; the field is replaced by the new dialog
        // either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_not_in_layout, null);
        dialog = new AlertDialog.Builder(context, R.style.transparent_dialog)
                .setView(view)
                .create();
        view.findViewById(R.id.notIn_dialog_signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog, so it stays open behind the started page
                // until onLoginSuccess, a later show or a user cancel closes it.
                context.startActivity(new Intent(context, SignActivity.class));
            }
        });
        view.findViewById(R.id.notIn_dialog_logIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
        dialog.show();
    }

    public void showLoginPrompt(Context context) {
        show(context);
    }

    public void showLoginDialog(Context context) {
        show(context);
    }

    public void prompt(Context context) {
        show(context);
    }

    public void a(Context context) {
        show(context);
    }

    /**
     * 登录成功后关闭提示框
     */
    public void onLoginSuccess() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
