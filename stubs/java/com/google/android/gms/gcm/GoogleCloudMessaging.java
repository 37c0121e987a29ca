// Stand-in for play-services-gcm (not served): the per-process instance that getInstance hands out.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging mInstance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (mInstance == null)
			mInstance = new GoogleCloudMessaging();
		return mInstance;
	}
}
