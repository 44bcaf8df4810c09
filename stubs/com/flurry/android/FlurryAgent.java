/*
 * Stand-in for Flurry's analytics agent, whose service has closed: it only logs the sessions.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "start session " + apiKey + " for " + context);
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "end session for " + context);
	}
}
