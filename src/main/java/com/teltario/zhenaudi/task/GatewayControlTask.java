/*
 * Base for background gateway commands that report only success or failure. A progress dialog may
 * be shown, and the boolean from the subclass's access decides whether the responder gets
 * onSuccess or onFailure. Unlike the access-task base, this one offers no back-key cancel.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;

import java.lang.ref.WeakReference;

public abstract class GatewayControlTask<V> extends AsyncTask<V, Integer, Boolean> {
	private static final String LOG = "GatewayAccessTask";

	private WeakReference<Activity> mActivity = null;
	private AsyncGatewayControlResponder mResponder = null;
	private boolean mbIsShowProgressBar = false;
	ProgressDialog	mDlgProgress = null;

	public GatewayControlTask(Activity activity, boolean bIsShowProgressBar, AsyncGatewayControlResponder responder) {
		mActivity = new WeakReference<Activity>(activity);
		mResponder = responder;
		// The dialog is built even when it will not be shown.
		mDlgProgress = new ProgressDialog(mActivity.get());
		mbIsShowProgressBar = bIsShowProgressBar;
	}

	/**
	 * With this constructor the progress dialog is always shown.
	 */
	public GatewayControlTask(Activity activity, AsyncGatewayControlResponder responder) {
		mActivity = new WeakReference<Activity>(activity);
		mResponder = responder;
		mDlgProgress = new ProgressDialog(mActivity.get());
		mbIsShowProgressBar = true;
	}

	@Override
	protected void onPreExecute() {
		if(mbIsShowProgressBar) {
			ZenDialogHelp.showProgressDialog(mActivity.get(), mDlgProgress, R.string.Please_wait);
		}
	}

	@Override
	protected Boolean doInBackground(V... param) {
		// Called with no parameters, the task reports failure without calling access.
		if (param.length <= 0)
			return false;

		return access(mActivity.get(), param[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (isCancelled()) {
			return;
		}

		// Auto-unboxing; doInBackground always yields a non-null Boolean here.
		if (result == true) {
			if (mResponder != null) {
				mResponder.onSuccess();
			}
		} else {
			if (mResponder != null) {
				mResponder.onFailure();
			}    	  
		}

		// The dialog is dismissed after the responder callback has run.
		if(mbIsShowProgressBar) {
			ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
		}	
	}

	/**
	 * Runs off the main thread; true means the gateway command succeeded.
	 */
	protected abstract boolean access(Activity activity, V param);
}
