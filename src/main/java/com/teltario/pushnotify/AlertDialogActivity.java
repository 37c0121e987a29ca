/*
 * Shows each delivered message in a dialog: onCreate and onNewIntent both route to
 * processExtraData, which reads the current intent's "message" extra and shows an
 * AlertDialogFragment titled with the current time.
 */
package com.teltario.pushnotify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertDialogActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		processExtraData();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// setIntent makes getIntent return the new intent; without it a reused activity would show
		// the first message again.
		setIntent(intent);
		processExtraData();
	}
	
	private synchronized void processExtraData()
	{
		String strMessage = getIntent().getStringExtra("message");
		
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setTitle(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" , Locale.US).format(new Date()));
		dialog.setMessage(strMessage);
		dialog.show(getSupportFragmentManager(), "alert_dialog");
	}
}
