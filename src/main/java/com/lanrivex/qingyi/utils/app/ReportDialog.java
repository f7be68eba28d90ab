/*
 * Shows a five-reason report dialog and posts the chosen reason for a given ReportModel. One
 * shared instance holds the model and the dialog now on screen; show stores the model, and the
 * four fixed reasons set reason_type and submit at once. The fifth reason swaps in a text-entry
 * dialog whose comment is checked before submitting. submitReport shows a thank-you toast and
 * posts the parameters built from the model.
 */
package com.lanrivex.qingyi.utils.app;

import android.app.Dialog;
import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;

public class ReportDialog {
	public static final String REASON_OTHER = "0";
	private static ReportDialog instance;
	private static final int MAX_COMMENT_LENGTH = 25;

	private ReportDialog() {
	}

	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static ReportDialog getInstance() {
		if (instance == null) {
			synchronized (ReportDialog.class) {
				if (instance == null) {
					instance = new ReportDialog();
				}
			}
		}
		return instance;
	}

	/**
	 * Holds whichever dialog is showing; showEditDialog overwrites it, so the edit dialog's
	 * buttons cancel that dialog.
	 */
	private Dialog dialog;
	/**
	 * Set by show and written by every click handler, so reason_type and comment are changed on
	 * the caller's own object.
	 */
	private ReportModel reportModel;

	public void show(final Context context, ReportModel model) {
		this.reportModel = model;
		View view = LayoutInflater.from(context).inflate(R.layout.report_item_layout, null);
		dialog = new AlertDialog.Builder(context, R.style.transparent_dialog).setView(view).create();
		view.findViewById(R.id.item_report_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				// Each fixed reason closes the dialog before submitting; on these paths comment
				// keeps whatever value the passed model already had.
				reportModel.reason_type = "1";
				submitReport();
			}
		});
		view.findViewById(R.id.item_report_two).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				reportModel.reason_type = "2";
				submitReport();
			}
		});
		view.findViewById(R.id.item_report_three).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				reportModel.reason_type = "3";
				submitReport();
			}
		});
		view.findViewById(R.id.item_report_four).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				reportModel.reason_type = "4";
				submitReport();
			}
		});
		view.findViewById(R.id.item_report_five).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				// REASON_OTHER is set before the edit dialog opens, so cancelling that dialog
				// leaves reason_type at "0" and submits nothing.
				reportModel.reason_type = REASON_OTHER;
				showEditDialog(context);
			}
		});
		dialog.show();
		Window window = dialog.getWindow();
		// Window changes are applied after show, once the window exists; width is 70% of
		// BaseApp.screenWidth, e.g. 1080 px gives 756 px, and y is offset by -100.
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.y = -100;
			layoutParams.width = (int) (BaseApp.screenWidth * 0.7);
			window.setAttributes(layoutParams);
		}
	}

	private void showEditDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.report_edit_layout,null);
		dialog = new AlertDialog.Builder(context, R.style.transparent_dialog).setView(view).create();
		// An outside touch leaves the edit dialog open.
		dialog.setCanceledOnTouchOutside(false);
		final EditText editText = (EditText) view.findViewById(R.id.report_edit_editText);
		// The watcher gets the same 25-character limit that the submit check below uses.
		editText.addTextChangedListener(new ImageTextWatcher(editText,"举报内容",MAX_COMMENT_LENGTH));
		view.findViewById(R.id.report_edit_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		view.findViewById(R.id.report_edit_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Length is checked after trimming: blank input or anything over 25 characters,
				// e.g. a 26-character reason, shows a toast and keeps the dialog open.
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)){
					ToastUtil.getInstance().show("原因不能为空");
				}else if (content.length() > MAX_COMMENT_LENGTH){
					ToastUtil.getInstance().show("字数超过限制");
				}else {
					reportModel.comment = content;
					// Submits before cancelling, using the comment just stored on the model.
					submitReport();
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}

	private void submitReport() {
		// Shown as the request starts, before any reply; neither callback changes the UI.
		ToastUtil.getInstance().show("我们将在8小时内审核被举报内容，查实后会第一时间处理。感谢你的举报。",true);
		RequestHelper.postWithParams("http://www.travel-site.example/user/report",HttpParams.buildReportParams(reportModel),
				new ResponseCallback() {
					@Override
					public void onSuccess(String success_data) {
					}

					@Override
					public void onFailure() {
					}
				});
	}
}
