// Stand-in for Google Analytics' tracker: keeps the hits it is sent (see GoogleAnalytics).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String mTrackingId;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public synchronized void send(Map<String, String> params) {
		mHits.add(params);
	}
}
