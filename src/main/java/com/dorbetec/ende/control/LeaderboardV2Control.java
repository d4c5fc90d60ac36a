/*
 * Issues leaderboard queries by workout type and filter, by event, and for the public board. The
 * first two can optionally be limited by a count. Every method builds a Volley GET MyGsonRequest
 * for LeaderboardResponse and queues it on ApplicationController under its own REQUEST_* tag. It
 * reports success, or a NetworkErrorHelper message, to the single IRespControlListener with that
 * same tag. The constructor reads the server base URL into a static field and must run before any
 * request is built.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.LeaderboardResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

public class LeaderboardV2Control {
    /**
     * Single receiver for all callbacks; a listener shared with other controls distinguishes this
     * class's replies by the V2 and public tags.
     */
    private IRespControlListener iRespControlListener;
    public static final String REQUEST_GET_LEADERBOARDV2 = "REQUEST_GET_LEADERBOARDV2";
    public static final String REQUEST_GET_LEADERBOARDV2_COUNT = "REQUEST_GET_LEADERBOARDV2_COUNT";
    public static final String REQUEST_GET_EVENT_LEADERBOARDV2 = "REQUEST_GET_EVENT_LEADERBOARDV2";
    /**
     * Tag for event leaderboard requests that carry a count.
     */
    public static final String REQUEST_GET_EVENT_LEADERBOARDV2_COUNT = "REQUEST_GET_EVENT_LEADERBOARDV2_COUNT";
    /**
     * Unlike LeaderboardControl, this class has a dedicated tag for the public board, so its reply
     * is not mixed with global leaderboard replies.
     */
    public static final String REQUEST_GET_PUBLIC_LEADERBOARD = "REQUEST_GET_PUBLIC_LEADERBOARD";


    /**
     * Static and rewritten by every constructor, so all instances build URLs from the most
     * recently read server setting.
     */
    private static String mHost;

    public LeaderboardV2Control(IRespControlListener iRespControlListener) {
        this.iRespControlListener = iRespControlListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    public void getLeaderboard(String workoutType, String filter ) {

        // mHost is joined into the format string before formatting, then workoutType and filter
        // fill the two %s slots. For example, "running" and "week" give mHost +
        // "/leaderboards/running?filter=week"; neither value is URL-encoded.
        final String url = String.format( mHost + "/leaderboards/%s?filter=%s", workoutType, filter);
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        url,
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    // onCompleted declares UnsupportedEncodingException; if it is
                                    // thrown, the trace is printed and the listener gets no
                                    // onError for this request.
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_LEADERBOARDV2);

                                } catch (
                                        UnsupportedEncodingException e
                                        ) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // NetworkErrorHelper reduces the VolleyError to a message using the
                        // application context, under the same tag as success.
                        iRespControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError,
                                        ApplicationController.getContexts()),
                                REQUEST_GET_LEADERBOARDV2);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_LEADERBOARDV2);
    }

    /**
     * Uses the same URL as the two-argument form, with a count appended after the filter, so it
     * uses "&" rather than "?". Count 20 gives "...?filter=week&count=20".
     */
    public void getLeaderboard(String workoutType, String filter, int count) {
        String url = String.format( mHost + "/leaderboards/%s?filter=%s", workoutType, filter);
        url += "&count=" + count;
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        url,
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    // Its own tag lets the listener tell a counted reply from an
                                    // uncounted one for the same workout type.
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_LEADERBOARDV2_COUNT);

                                } catch (
                                        UnsupportedEncodingException e
                                        ) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError,
                                        ApplicationController.getContexts()),
                                REQUEST_GET_LEADERBOARDV2_COUNT);
                    }
                });
        // Queued under the count tag as well, matching the callbacks.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_LEADERBOARDV2_COUNT);
    }

    /**
     * eventId becomes a raw path segment, so "42" gives mHost + "/leaderboards/events/42"; no
     * count query is sent.
     */
    public void getEventLeaderboard(String eventId) {
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        mHost + "/leaderboards/events/" + eventId,
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_EVENT_LEADERBOARDV2);

                                } catch (
                                        UnsupportedEncodingException e
                                        ) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError,
                                        ApplicationController.getContexts()),
                                REQUEST_GET_EVENT_LEADERBOARDV2);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_EVENT_LEADERBOARDV2);
    }

    /**
     * This variant reports and queues under REQUEST_GET_EVENT_LEADERBOARDV2_COUNT.
     */
    public void getEventLeaderboard(String eventId, int count) {
        // Here count is the only query parameter, so it follows "?": eventId "42" and count 5 give
        // mHost + "/leaderboards/events/42?count=5".
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        mHost + "/leaderboards/events/" + eventId + "?count="+ count,
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_EVENT_LEADERBOARDV2_COUNT);

                                } catch (
                                        UnsupportedEncodingException e
                                        ) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError,
                                        ApplicationController.getContexts()),
                                REQUEST_GET_EVENT_LEADERBOARDV2_COUNT);
                    }
                });
        // As in each method here, adding the request to the queue is the step that sends it;
        // callbacks arrive later.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_EVENT_LEADERBOARDV2_COUNT);    }

    public void getPublicLeaderboard(){
        // Needs no parameters or session check; it is the same path LeaderboardControl uses as its
        // session fallback.
        String url =  mHost + "/leaderboards/public";

        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        url,
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    // Reported as REQUEST_GET_PUBLIC_LEADERBOARD, the tag also
                                    // used for queuing below.
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_PUBLIC_LEADERBOARD);

                                } catch (
                                        UnsupportedEncodingException e
                                        ) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error path carries the public tag too, so one branch on that tag in
                        // the listener sees both outcomes.
                        iRespControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError,
                                        ApplicationController.getContexts()),
                                REQUEST_GET_PUBLIC_LEADERBOARD);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_PUBLIC_LEADERBOARD);
    }

}
