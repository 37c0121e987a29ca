// Stand-in for Google Analytics (an analytics service; the served 8.4.0 AAR needs a play-services-basement of its own
// age, which can't stand beside the 16.0.1 one Firebase needs): hands out trackers that keep the hits they are sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
