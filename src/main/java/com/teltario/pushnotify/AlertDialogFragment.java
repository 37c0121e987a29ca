/*
 * Displays a dialog with one OK button whose text can be replaced while it is shown. Callers set
 * the title and message before show, and onCreateDialog builds the dialog and starts listening for
 * local broadcasts with action MY_MESSAGE. The "title" and "message" extras of such a broadcast
 * overwrite the visible text. onStop stops listening and finishes the hosting activity.
 */
package com.teltario.pushnotify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.teltario.zhenaudi.R;

public class AlertDialogFragment extends DialogFragment 
{
	public static final String MY_MESSAGE = "com.givemepass.sendmessage";
	private AlertDialog.Builder mBuilder = null;
	private String mTitle = "";
	private String mMessage = "";
	private AlertDialog mDialog = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		mBuilder = new AlertDialog.Builder(getActivity());

		mBuilder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});			
		
		// The builder reads mTitle and mMessage only here, so setTitle or setMessage after the
		// dialog is created has no visible effect; later changes come through the broadcast.
		mBuilder.setTitle(mTitle);
		mBuilder.setMessage(mMessage);
		mBuilder.setIcon(R.drawable.ic_launcher);
		
		mDialog = mBuilder.create();
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcast, new IntentFilter(MY_MESSAGE));
		
		return mDialog;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcast);
		// Any stop, including the app moving to the background, finishes the host activity as
		// well.
		getActivity().finish();
	}
	
	public void setTitle(String strTitle)
	{
		mTitle = strTitle;
	}
	
	public void setMessage(String strMessage)
	{
		mMessage = strMessage;
	}

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Ignores broadcasts once the fragment is detached, since getActivity would then be
			// null.
			if (!isAdded())
				return;
			
			if (MY_MESSAGE.equals(intent.getAction()))
			{
				final String title = intent.getStringExtra("title");
				final String body = intent.getStringExtra("message");
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mDialog.setTitle(title);
						mDialog.setMessage(body);
					}
				});			
			}
		}
	};
}
