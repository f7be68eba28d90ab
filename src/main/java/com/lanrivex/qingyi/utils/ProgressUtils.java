/*
 * Keeps one app-wide progress dialog. Each show call dismisses any open dialog, builds a new
 * indeterminate one and records the context it was shown for. hideProgress closes it only when
 * passed that same context.
 */
package com.lanrivex.qingyi.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {
	private static ProgressUtils progressUtils;
	private ProgressDialog processDia;
	private Context mContext = null;
	private ProgressUtils(){
	}
	
	public static ProgressUtils getInstances(){
		// The single instance is created without locking on the first call.
		if(progressUtils==null){
			progressUtils = new ProgressUtils();
		}
		return progressUtils;
	}
	
	public void showProgress(Context context){
		if(processDia!=null){
			processDia.dismiss();
		}
		mContext = context;
		processDia = new ProgressDialog(context);
		processDia.setMessage("正在努力加载中...");
		processDia.setIndeterminate(true);
		processDia.setCancelable(true);
		processDia.show();
	}
	
	public void showProgress(Context context,String msg){
		if(processDia!=null){
			processDia.dismiss();
		}
		mContext = context;
		processDia = new ProgressDialog(context);
		processDia.setMessage(msg);
		processDia.setIndeterminate(true);
		processDia.setCancelable(true);
		processDia.show();
	}
	
	/**
	 * 显示进度框
	 * @param context
	 * @param msg
	 * @param flag false不可取消
	 */
	public void showProgress(Context context,String msg,boolean flag){
		if(processDia!=null){
			processDia.dismiss();
		}
		mContext = context;
		processDia = new ProgressDialog(context);
		processDia.setMessage(msg);
		processDia.setIndeterminate(true);
		processDia.setCancelable(true);
		// This call overrides the setCancelable(true) above, so flag decides whether the user can
		// dismiss the dialog.
		processDia.setCancelable(flag);
		processDia.show();
	}
	
	public void hideProgress(Context context){
		// The context is compared by reference. A call with another context, or after the dialog
		// is already hidden, does nothing.
		if(processDia!=null&&mContext!=null&&mContext==context){
			processDia.dismiss();
			processDia=null;
		}
	}
}
