/*
 * Runs two chains of two stages each: first a blocking GoogleCloudMessaging call on an AsyncTask,
 * then a Volley POST built on the main thread in onPostExecute. The constructor reads the server
 * address from DataSharedPreferencesProvider into a static field, so every instance shares it and
 * the most recently constructed one decides it. Each outcome, success or failure at either stage,
 * reaches the one IRespControlListener tagged with REQUEST_REGISTER_NOTIFICATION or
 * REQUEST_UNREGISTER_NOTIFICATION. The same string also tags the queued Volley request.
 */
package com.dorbetec.ende.control;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorbetec.ende.model.response.GcmResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.MyJsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers this device for push messages with GCM and then with the server, or undoes both. The
 * constructors only prepare; nothing is sent until registerInBackground or unregisterNotification
 * is called. The callers store the id they get back (UserSharedPreferencesProvider
 * setNotificationGCM).
 */
public class GCMControl {
    private static final String TAG = GCMControl.class.getSimpleName();
    /**
     * These tags are public so listeners can tell which chain a callback came from.
     */
    public static final String REQUEST_REGISTER_NOTIFICATION = "REQUEST_REGISTER_NOTIFICATION";
    public static final String REQUEST_UNREGISTER_NOTIFICATION = "REQUEST_UNREGISTER_NOTIFICATION";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Static, so it is overwritten by each constructor call and read by later requests of any
     * instance.
     */
    private static String mHost;

    private Context mContext;
    private IRespControlListener iRespControlListener;

    public GCMControl(Context context, IRespControlListener iRespControlListener) {
        this.mContext = context;
        this.iRespControlListener = iRespControlListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * The same as the other constructor; callers use both argument orders.
     */
    public GCMControl(IRespControlListener iRespControlListener, Context context) {
        this(context, iRespControlListener);
    }

    /**
     * Gets a registration id from GCM off the main thread, then posts it to the server. The parsed
     * GcmResponse or an error message is reported under REQUEST_REGISTER_NOTIFICATION.
     */
    public void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // register blocks on network I/O, which is why it runs in doInBackground; an
                    // IOException becomes null so that onPostExecute can tell a failure from an
                    // id.
                    return GoogleCloudMessaging.getInstance(mContext).register(SENDER_ID);
                } catch (IOException e) {
                    Log.e(TAG, "GCM register failed: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                // onPostExecute runs on the main thread, so both the listener and the Volley
                // request are reached from there; a null id stops the chain before any server
                // call.
                if (registrationId == null) {
                    iRespControlListener.onError("Network error. Please check your connection and try again.", REQUEST_REGISTER_NOTIFICATION);
                } else {
                    registerToServer(registrationId);
                }
            }
        }.execute();
    }

    private void registerToServer(String registrationId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("registrationId", registrationId);
        // The body is a single-key JSON object, {"registrationId": id}, sent as a string; the
        // reply reaches the listener typed as GcmResponse.
        JSONObject jsonObject = new JSONObject(params);
        MyGsonRequest<GcmResponse> request = new MyGsonRequest<GcmResponse>(Request.Method.POST,
                mHost + AppConstant.URL_REGISTER_NOTIFICATION, GcmResponse.class, jsonObject.toString(),
                new Response.Listener<GcmResponse>() {
                    @Override
                    public void onResponse(GcmResponse gcmResponse) {
                        // onCompleted declares UnsupportedEncodingException; here it is only
                        // printed, so the listener gets no error callback in that case.
                        try {
                            iRespControlListener.onCompleted(gcmResponse, REQUEST_REGISTER_NOTIFICATION);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_REGISTER_NOTIFICATION);
            }
        });
        // The request is queued under the same tag string that the listener receives.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_REGISTER_NOTIFICATION);
    }

    /**
     * Drops the GCM registration off the main thread, then tells the server to forget the stored
     * notification id. The reply JSON or an error message is reported under
     * REQUEST_UNREGISTER_NOTIFICATION.
     */
    public void unregisterNotification() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // unregister also blocks, so it stays off the main thread; the result is true
                    // only when it returned without an IOException.
                    GoogleCloudMessaging.getInstance(mContext).unregister();
                    return true;
                } catch (IOException e) {
                    Log.e(TAG, "GCM unregister failed: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean unregistered) {
                // The server is told only after GCM unregistering succeeded; a failure reports the
                // error and sends nothing to the server.
                if (unregistered) {
                    unregisterToServer();
                } else {
                    iRespControlListener.onError("Network error. Please check your connection and try again.", REQUEST_UNREGISTER_NOTIFICATION);
                }
            }
        }.execute();
    }

    private void unregisterToServer() {
        Map<String, String> params = new HashMap<String, String>();
        // The notification id is read from preferences at send time, after the GCM unregister has
        // finished, not when the chain began.
        params.put("notificationId", UserSharedPreferencesProvider.getInstance().getNotificationGCM());
        JSONObject jsonObject = new JSONObject(params);
        // Unlike registration, the reply is passed on as a raw JSONObject.
        MyJsonRequest request = new MyJsonRequest(Request.Method.POST, mHost + AppConstant.URL_UNREGISTER_NOTIFICATION, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            iRespControlListener.onCompleted(obj, REQUEST_UNREGISTER_NOTIFICATION);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures are turned into a message by NetworkErrorHelper using the
                // application context.
                iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_UNREGISTER_NOTIFICATION);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_UNREGISTER_NOTIFICATION);
    }
}
