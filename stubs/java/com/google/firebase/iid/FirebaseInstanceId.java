// Stand-in for firebase-iid's FirebaseInstanceId and Google's token service behind Play services (the served class
// needs a FirebaseApp and that service): getToken issues a new token for the app instance the first time it is
// asked for a sender and scope and keeps it in the app's data.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId mInstance;

	public static synchronized FirebaseInstanceId getInstance() {
		if (mInstance == null)
			mInstance = new FirebaseInstanceId();
		return mInstance;
	}

	public synchronized String getToken(String senderId, String scope) throws IOException {
		// the app's data, which the served class reaches through its FirebaseApp
		SharedPreferences tokens = ActivityThread.currentApplication().getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
		String token = tokens.getString(senderId + "|" + scope, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			tokens.edit().putString(senderId + "|" + scope, token).commit();
		}
		return token;
	}
}
