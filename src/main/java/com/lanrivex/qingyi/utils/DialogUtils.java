/*
 * Wraps one confirmation dialog whose view is inflated once in the constructor. Each showDialog
 * call sets the width to 70% of the screen, replaces the title and button listeners, and shows the
 * dialog. The buttons only invoke the callbacks and never dismiss the dialog, so callers close it
 * through getDialog.
 */
package com.lanrivex.qingyi.utils;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.BaseApp;

public class DialogUtils {

    private AlertDialog dialog;
    private View view;

    /**
     * The view and dialog are created once, so repeated showDialog calls reuse the same instance.
     */
    public DialogUtils(Context context){
        view = LayoutInflater.from(context).inflate(R.layout.dialog_attention_layout, null);
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
    }
    public void showDialog(String title, final ClickSure clickSure, final ClickCancel clickCancel){
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int)(BaseApp.screenWidth * 0.7);
        window.setAttributes(lp);
        TextView titleTextView = (TextView)view.findViewById(R.id.dialog_attention_title);
        titleTextView.setText(title);
        view.findViewById(R.id.dialog_attention_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the callback runs; the dialog stays open unless the callback closes it.
                clickCancel.cancelClicked();
            }
        });
        view.findViewById(R.id.dialog_attention_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSure.sureClicked();
            }
        });
        dialog.show();

    }
    public interface ClickSure{
        void sureClicked();
    }
    public interface ClickCancel{
        void cancelClicked();
    }

    /**
     * Exposes the dialog so callbacks can dismiss it.
     */
    public AlertDialog getDialog(){
        return dialog;
    }
}
