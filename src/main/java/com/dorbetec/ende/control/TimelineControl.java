/*
 * Fetches the timeline activities newer than a timestamp from the server stored in
 * DataSharedPreferencesProvider. A session id decides whether the public or the personal endpoint
 * is used. The parsed TimelineResponse, or a NetworkErrorHelper message, goes to the listener
 * under REQUEST_GET_FRIEND_ACTIVITY.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.TimelineResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

public class TimelineControl {

    public static final String REQUEST_GET_FRIEND_ACTIVITY = "REQUEST_GET_FRIEND_ACTIVITY";
    /**
     * Static, so each construction of a TimelineControl overwrites the host for all instances.
     */
    private static String mHost;

    private IRespControlListener iRespControlListener;

    public TimelineControl(IRespControlListener iRespControlListener) {
        this.iRespControlListener = iRespControlListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * session only selects the endpoint and is never sent with the request.
     */
    public void getFriendsActivity(long timestamp, String session) {
		String url;
		String cookieString = session;
		// A null argument falls back to the session id saved in UserSharedPreferencesProvider
		// before the check. For example, id "101" with timestamp 1500 gives mHost +
		// "/activities/timeline/public?last_timestamp=1500", while any other id gives mHost +
		// "/activities/timeline?last_timestamp=1500".
		if (cookieString == null)
			cookieString = UserSharedPreferencesProvider.getInstance().getSessionId();
		// session id "101" marks a user who is not logged in
		if ("101".equals(cookieString))
			url = String.format(mHost + "/activities/timeline/public?last_timestamp=%s",String.valueOf(timestamp));
		else url = String.format(mHost + "/activities/timeline?last_timestamp=%s",String.valueOf(timestamp));
		
        // A GET with no body; the reply is parsed into TimelineResponse.
        MyGsonRequest<TimelineResponse> request = new MyGsonRequest<TimelineResponse>(Request.Method.GET, url,
                TimelineResponse.class, null, new Response.Listener<TimelineResponse>() {
                    @Override
                    public void onResponse(TimelineResponse activityFriends) {
                        try {
                            iRespControlListener.onCompleted(activityFriends, REQUEST_GET_FRIEND_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            // onCompleted declares this exception; it is only printed, and the
                            // listener gets no error callback for it.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {       
            	    iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_FRIEND_ACTIVITY);
            }
        });
      
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_FRIEND_ACTIVITY);
    }
}
