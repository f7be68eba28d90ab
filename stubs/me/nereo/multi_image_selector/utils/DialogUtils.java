package me.nereo.multi_image_selector.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.lanrivex.qingyi.R;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.utils.DialogUtils (not served): the
 * question PreviewActivity asks on leaving, whether to keep the rotations made (sure) or drop them (cancel).
 */
public class DialogUtils {

    public interface ClickSure {
        void sureClicked(AlertDialog dialog);
    }

    public interface ClickCancel {
        void cancelClicked(AlertDialog dialog);
    }

    private final Activity activity;

    public DialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(final ClickSure sure, final ClickCancel cancel) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(R.string.mis_save_change).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.mis_save),
                (d, which) -> sure.sureClicked(dialog));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.mis_not_save),
                (d, which) -> cancel.cancelClicked(dialog));
        dialog.show();
    }
}
