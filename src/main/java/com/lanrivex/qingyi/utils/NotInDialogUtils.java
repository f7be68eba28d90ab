/*
 * Shows a prompt dialog offering sign-up and log-in through one shared instance created when the
 * class loads. showDialog builds a fresh dialog each time and keeps it in a field so hideDialog
 * can hide it later.
 */
package com.lanrivex.qingyi.utils;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.activity.loginAndSign.SignActivity;

public class NotInDialogUtils {

    private static NotInDialogUtils notInDialogUtils=new NotInDialogUtils();

    private AlertDialog dialog;

    private NotInDialogUtils(){}

    public static NotInDialogUtils getInstances(){
        return notInDialogUtils;
    }

    /**
     * Each call replaces the stored dialog. The buttons start SignActivity or LoginActivity from
     * context and leave the dialog open.
     */
    public void showDialog(final Context context){
        View view=LayoutInflater.from(context).inflate(R.layout.dialog_not_in_layout,null);
        dialog=new AlertDialog.Builder(context,R.style.transparent_dialog)
                .setView(view)
                .create();
        Window window=dialog.getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        // Offsets the window by -100 pixels from its default vertical position.
        params.y=-100;
        window.setAttributes(params);
        view.findViewById(R.id.notIn_dialog_signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, SignActivity.class);
                context.startActivity(intent);
            }
        });
        view.findViewById(R.id.notIn_dialog_logIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Clearing the field makes repeated calls do nothing until the next showDialog.
     */
    public void hideDialog(){
        if(dialog!=null){
            dialog.hide();
            dialog=null;
        }
    }
}
