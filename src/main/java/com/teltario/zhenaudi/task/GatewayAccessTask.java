/*
 * Base for background gateway reads. Each read may show a progress dialog, runs the subclass's
 * access on the first parameter, and passes a non-null result to onSuccess or a null one to
 * onFailure. The activity is held weakly and is used to build and show the dialog and to run
 * access. With the dialog shown, pressing back dismisses it, finishes the activity and cancels the
 * task, so no callback runs.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;

import java.lang.ref.WeakReference;

public abstract class GatewayAccessTask<VIN, VOUT> extends AsyncTask<VIN, Integer, VOUT> {
    private static final String LOG = "GatewayAccessTask";

    private WeakReference<Activity> mActivity = null;
    private AsyncGatewayAccessResponder<VOUT> mResponder = null;
    /**
     * Defaults to true, so the two-argument constructor always shows the dialog.
     */
    private boolean mbShowProgress = true;
    String mPwd = "";
    ProgressDialog mDlgProgress = null;
	
    public GatewayAccessTask(Activity activity, AsyncGatewayAccessResponder<VOUT> responder) {
    	mActivity = new WeakReference<Activity>(activity);
    	mResponder = responder;
    	// Builds the dialog at once, so this constructor must be called while the activity is
    	// alive.
    	mDlgProgress = new ProgressDialog(mActivity.get());
    }

    public GatewayAccessTask(Activity activity, boolean bShowProgress, AsyncGatewayAccessResponder<VOUT> responder) {
    	mActivity = new WeakReference<Activity>(activity);
    	mResponder = responder;
    	mbShowProgress = bShowProgress;
    	// The dialog is created only when it will be shown; otherwise mDlgProgress stays null.
    	if(mbShowProgress){
    		mDlgProgress = new ProgressDialog(mActivity.get());
    	}
    }

    public GatewayAccessTask(Activity activity, boolean bShowProgress, String strPwd, AsyncGatewayAccessResponder<VOUT> responder) {
    	mActivity = new WeakReference<Activity>(activity);
    	mResponder = responder;
    	mbShowProgress = bShowProgress;
    	mPwd = strPwd;
    	if(mbShowProgress){
    		mDlgProgress = new ProgressDialog(mActivity.get());
    	}
    }


    @Override
    protected void onPreExecute() {
    	if(mbShowProgress){
    		// Back cancels the task with interruption, and onPostExecute then returns before
    		// calling the responder.
    		ZenDialogHelp.showProgressDialogWithBack(mActivity.get(), mDlgProgress, mActivity.get().getString(R.string.Please_wait), new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						mActivity.get().finish();
						GatewayAccessTask.this.cancel(true);
						return true;
					}
					return false;
				}
			});
    	}
    }

    @Override
    protected VOUT doInBackground(VIN... param) {
        // Called with no parameters, the task yields null, which onPostExecute reports as failure.
        if (param.length == 0)
        	return null;

        return access(mActivity.get(), param[0]);
    }

    @Override
    protected void onPostExecute(VOUT result) {
    	// A cancelled task calls neither onSuccess nor onFailure.
    	if (isCancelled()) {
    		return;
    	}
       	
    	// Null is the only failure signal, so access must return null to report an error.
    	if (result != null) {    		
    		if (mResponder != null) {
    			mResponder.onSuccess(result);
    		}
    	} else {
    		if (mResponder != null) {
    			mResponder.onFailure();
    		}    	  
    	}
    	
    	// The dialog is torn down only if the activity is not already finishing.
    	if(mbShowProgress && !mActivity.get().isFinishing())
    		ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
    }

    /**
     * Runs off the main thread with the first execute argument; the activity passed in may be null
     * if it has been collected.
     */
    protected abstract VOUT access(Activity activity, VIN param);
}
