/*
 * Base AsyncTask that subclasses extend with a doInBackground returning Result. onPreExecute
 * checks connectivity, takes the application's CXBManager into manager and prepares a progress
 * dialog; onPostExecute and onCancelled dismiss it. Subclasses store a failure in
 * responseException during doInBackground and check it after calling super.onPostExecute.
 */
package com.draroren.cxb.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.draroren.cxb.CXBApplication;
import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.ProgressDialogWidget;
import com.draroren.cxb.utils.Log;

/**
 * AsyncTask基类
 * 
 */
public abstract class BaseTask<Result> extends AsyncTask<String, Integer, Result> {
	private String tag = Log.getTag(BaseTask.class);
	/**
	 * Assigned only in onPreExecute, and only when a network is available.
	 */
	protected CXBManager manager;
	protected ProgressDialogWidget progress;
	protected BaseActivity mactivity;
	protected String mMessage;
	/**
	 * Set by subclasses in doInBackground; null means the request raised no ResponseException.
	 */
	protected ResponseException responseException = null;
	protected boolean mCancelable = true;
	protected Activity activity;
	protected boolean mInterrupt = false;
	protected boolean mShowDialog = false;
	protected boolean loadMore;
	protected boolean refresh;

	public BaseTask(Activity activity) {
		this.activity = activity;
	}

	public BaseTask(Activity activity, String message, boolean cancelable) {
		this.activity = activity;
		mMessage = message;
		mCancelable = cancelable;
	}

	public BaseTask(Activity activity, String message, boolean cancelable, boolean show) {
		this.activity = activity;
		mMessage = message;
		mCancelable = cancelable;
		mShowDialog = show;
	}

	public BaseTask(Activity activity, String message, boolean cancelable, boolean show, boolean refresh, boolean loadMore) {
		this.activity = activity;
		mMessage = message;
		mCancelable = cancelable;
		mShowDialog = show;
		this.loadMore = loadMore;
		this.refresh = refresh;
	}

	@Override
	protected void onPreExecute() {
		// With no connected active network, the task is cancelled before doInBackground, so
		// AsyncTask calls onCancelled rather than onPostExecute, and manager stays null.
		if (networkIsAvailable(activity)) {
			manager = ((CXBApplication) activity.getApplication()).getManager();
			progress = new ProgressDialogWidget(activity, mMessage);
			progress.setCancelable(mCancelable);
			// 如果允许取消对话框，那cancel时也取消task
			if (mCancelable) {
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
			// The dialog is created in every connected case but shown only when the show flag was
			// passed as true.
			if (mShowDialog) {
				synchronized (progress) {
					progress.show();
				}
			}
		} else {
			Toast.makeText(activity, "网络异常，请检查网络连接！", Toast.LENGTH_LONG).show();
			cancel(true);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		try {
			// When the activity is finishing, the dialog is dismissed without the isShowing check;
			// any exception in either branch is caught and printed.
			if (activity.isFinishing()) {
				progress.dismiss();
			} else {
				Log.i(tag, "onPostExecute  => " + result);
				synchronized (progress) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		Log.i("BaseTask", "cancel");
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		cancel(true);
	}

	/**
	 * 判断网络是否可用
	 * 
	 * 
	 */
	private boolean networkIsAvailable(Context context) {
		// A null context counts as no network.
		if (context != null) {
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			return (info != null && info.isConnected());
		}
		return false;
	}
}
