/*
 * Keeps crash reports in a private preferences file and uploads them as POST requests to the
 * Raygun entries endpoint through the shared Volley queue. saveOffline stores each report under a
 * time-stamped key. sendSavedErrors later walks every stored entry whose key contains the prefix,
 * posts it with postCrashData, and on success calls removeOffline to drop that key. A failed
 * upload leaves its entry in place, so the report is tried again on each later sendSavedErrors
 * call until one succeeds.
 */
package com.dorbetec.ende.wearable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

public class CrashAnalyticUtils {

    /**
     * Keys are matched by containing this text, so any other key in the same file that contains it
     * is also sent as a report.
     */
    private static final String PREFERENCES_PREFIX = "crash";
    public static final String PREFERENCES_NAME = "com.dorbetec.ende.crash";

    public static final String CRASH_ANALYTICS = "CRASH_ANALYTIC";

    private static final String BASE_URL = "https://api.raygun.io";
    private static final String API_KEY = "YOUR_RAYGUN_API_KEY";

    public static void sendSavedErrors(final Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Map<String, ?> keys = pref.getAll();

        // Each matching value is cast to String, so only string values may be stored under such
        // keys. Posts are queued one per entry, and each has its own listener that removes only
        // its own key.
        for (final Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().contains(PREFERENCES_PREFIX)) {
                postCrashData(CRASH_ANALYTICS, (String)entry.getValue(), new IRespControlListener() {
                    @Override
                    public void onCompleted(Object response, String tag) {
                        removeOffline(context, entry.getKey());
                    }

                    @Override
                    public void onError(Object error, String tag) {
                        // On failure the report stays under its key for the next attempt.
                    }

                    @Override
                    public Activity getActivity() {
                        // These uploads run without an activity.
                        return null;
                    }
                });

            }
        }

    }

    public static void saveOffline(Context context, String data) {
        // The key is the prefix twice followed by epoch milliseconds; a save at 1000 ms gives
        // crashcrash1000. Two saves in the same millisecond share a key, so the later report
        // replaces the earlier one.
        String offlineKey = PREFERENCES_PREFIX + PREFERENCES_PREFIX + new Date().getTime();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(offlineKey, data);
        // commit writes synchronously, so the report is on disk before the method returns.
        editor.commit();
    }

    public static void removeOffline(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void postCrashData(final String tag, final String data, final IRespControlListener listener) {
        try {
            // The key is URL-encoded into the query string. UTF-8 is always supported, but the
            // checked exception must still be caught.
            final String url = BASE_URL + "/entries?apikey=" +  URLEncoder.encode(API_KEY, "UTF-8");
            CrashJsonRequest request = new CrashJsonRequest(Request.Method.POST, url, data,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The listener gets the original report body and the tag, not the
                                // server response.
                                listener.onCompleted(data, tag);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Raygun", "" + error.getMessage());
                            // A missing network response or any status other than 202 is reported
                            // as a failure.
                            NetworkResponse response = error.networkResponse;
                            // 202 Accepted is a successful submission
                            if (response == null || response.statusCode != 202){
                                listener.onError(data, tag);
                            } else {
                                try {
                                    listener.onCompleted(data, tag);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // The caller's tag is used both as the queue tag and in the listener callbacks.
            ApplicationController.getInstance().addToRequestQueue(request, tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
