/*
 * Fetches leaderboard data from the server with Volley GET requests and reports back through one
 * IRespControlListener. Each public method builds a MyGsonRequest that maps the reply to
 * LeaderboardResponse and queues it on ApplicationController's request queue. Success calls
 * onCompleted and failure calls onError with a message from NetworkErrorHelper; both are tagged
 * with a REQUEST_* constant so one listener can tell the calls apart. The constructor reads the
 * server base URL from DataSharedPreferencesProvider, so an instance must exist before any request
 * URL is built.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.LeaderboardResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

public class LeaderboardControl {
    /**
     * Receives every success and error callback of this instance; it is held for as long as queued
     * requests can still answer.
     */
    private IRespControlListener iRespControlListener;
    /**
     * These tags are passed to the listener and to the request queue; a listener compares the tag
     * argument with these constants to route a response.
     */
    public static final String REQUEST_GET_GLOBAL_LEADERBOARD = "REQUEST_GET_GLOBAL_LEADERBOARD";
    public static final String REQUEST_GET_GLOBAL_LEADERBOARD_USING_COUNT = "REQUEST_GET_GLOBAL_LEADERBOARD_USING_COUNT";
    public static final String REQUEST_GET_FRIEND_LEADERBOARD = "REQUEST_GET_FRIEND_LEADERBOARD";
    public static final String REQUEST_GET_EVENT_LEADERBOARD = "REQUEST_GET_EVENT_LEADERBOARD";

    /**
     * Static, so each constructor overwrites it for every instance; requests built afterwards use
     * the most recently read server setting.
     */
    private static String mHost;

    public LeaderboardControl(IRespControlListener iRespControlListener) {
        this.iRespControlListener = iRespControlListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

////////////////////////////////////////////global leaderboard////////////////////////////////////////////////////////////

    public void getGlobalLeaderboard() {
        // Requests mHost + "/leaderboards/global" with no count; the response class tells
        // MyGsonRequest what type to build from the reply.
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        mHost + "/leaderboards/global",
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    // onCompleted declares UnsupportedEncodingException, so the
                                    // call must be wrapped; if it throws, the stack trace is
                                    // printed and no onError follows.
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_GLOBAL_LEADERBOARD);

                                } catch (
                                        UnsupportedEncodingException e
                                        ) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // NetworkErrorHelper turns the VolleyError into a message using the
                        // application context, so the listener never sees the VolleyError itself.
                        iRespControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError,
                                        ApplicationController.getContexts()),
                                REQUEST_GET_GLOBAL_LEADERBOARD);
                    }
                });
        // Nothing is sent until the request is added here; the callbacks run later, after this
        // method has returned.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_GLOBAL_LEADERBOARD);
    }

    /**
     * Builds the URL by session. With count 10 and any other session id the URL is mHost +
     * "/leaderboards/global?count=10", while the fallback path ignores count entirely.
     */
    public void getGlobalLeaderboard(int count) {
        final String url ;
        // session id "101" falls back to the public leaderboard
        if (UserSharedPreferencesProvider.getInstance()
                .getSessionId().equals("101")){
            url  =  mHost
                    + "/leaderboards/public";
        } else {
            url  =   mHost
                    + "/leaderboards/global?count="
                    + count;
        }
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        url,
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    // Reported under REQUEST_GET_GLOBAL_LEADERBOARD_USING_COUNT
                                    // even when the public URL was used, so the listener cannot
                                    // tell which endpoint answered.
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_GLOBAL_LEADERBOARD_USING_COUNT);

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
                                REQUEST_GET_GLOBAL_LEADERBOARD_USING_COUNT);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_GLOBAL_LEADERBOARD);
    }


    //////////////////////////////////////////////friends leaderboard////////////////////////////////////////////////////////////
    public void getFriendLeaderboard() {
        // Fetches mHost + "/leaderboards/friends" with no user id or count in the URL; results
        // come back under REQUEST_GET_FRIEND_LEADERBOARD.
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        mHost + "/leaderboards/friends",
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_FRIEND_LEADERBOARD);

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
                                REQUEST_GET_FRIEND_LEADERBOARD);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_FRIEND_LEADERBOARD);
    }

///////////////////////////////////////event leaderboard//////////////////////////////////////////////////////////////////
    public void getEventLeaderboard(String eventId) {
        // eventId is concatenated as a raw path segment, so "42" gives mHost +
        // "/leaderboards/events/42". It is not URL-encoded, so the caller supplies a path-ready
        // value.
        MyGsonRequest<LeaderboardResponse> request = new MyGsonRequest<LeaderboardResponse>
                (Request.Method.GET,
                        mHost + "/leaderboards/events/" + eventId,
                        LeaderboardResponse.class, null,
                        new Response.Listener<LeaderboardResponse>() {
                            @Override
                            public void onResponse(LeaderboardResponse leaderboard) {
                                try {
                                    iRespControlListener.onCompleted(leaderboard,
                                            REQUEST_GET_EVENT_LEADERBOARD);

                                } catch (
                                        UnsupportedEncodingException e
                                        ) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error path uses the same tag as success, so a listener handling
                        // REQUEST_GET_EVENT_LEADERBOARD gets both outcomes under one constant.
                        iRespControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError,
                                        ApplicationController.getContexts()),
                                REQUEST_GET_EVENT_LEADERBOARD);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_EVENT_LEADERBOARD);
    }
}
