// Stand-in for Flurry analytics (FlurryAgent): nothing is sent anywhere; with logging on, events
// and errors go to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sLogEnabled;
	private static boolean sLogEvents;
	private static int sLogLevel = Log.WARN;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void setContinueSessionMillis(long millis) {
	}

	public static void setUserId(String userId) {
	}

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	public static void setLogLevel(int level) {
		sLogLevel = level;
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		if (sLogEnabled && sLogEvents && sLogLevel <= Log.DEBUG)
			Log.d(TAG, "event " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		if (sLogEnabled && sLogLevel <= Log.WARN)
			Log.w(TAG, "error " + errorId + ": " + message, exception);
	}
}
