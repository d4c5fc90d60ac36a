/*
 * Fetches the notifications newer than a given timestamp from the server stored in
 * DataSharedPreferencesProvider. The parsed NotificationResponse, or an error message from
 * NetworkErrorHelper, goes to the listener under REQUEST_GET_NOTIFICATION.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.NotificationResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

public class NotificationControl {
    public static final String REQUEST_GET_NOTIFICATION = "REQUEST_GET_NOTIFICATION";
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so each construction of a NotificationControl resets the host for all instances.
     */
    private static String mHost;

    private IRespControlListener iRespControlListener;

    public NotificationControl(IRespControlListener iRespControlListener) {
        this.iRespControlListener = iRespControlListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * The timestamp goes into the query string as a decimal number; for example 1500 gives mHost +
     * "/notifications?last_timestamp=1500". The GET request has no body.
     */
    public void getNotification(long last_timestamp) {
        String url = String.format(mHost + "/notifications?last_timestamp=%s", String.valueOf(last_timestamp));
        MyGsonRequest<NotificationResponse> request = new MyGsonRequest<NotificationResponse>(Request.Method.GET, url, NotificationResponse.class, null,
                new Response.Listener<NotificationResponse>() {
                    @Override
                    public void onResponse(NotificationResponse notificationResponse) {
                        try {
                            iRespControlListener.onCompleted(notificationResponse, REQUEST_GET_NOTIFICATION);
                        } catch (UnsupportedEncodingException e) {
                            // The exception declared by onCompleted is only printed, so in that
                            // case the listener gets neither a result nor an error.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_NOTIFICATION);
            }
        });
        // The request is queued under the same tag string that the listener receives with the
        // result.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_NOTIFICATION);
    }
}
