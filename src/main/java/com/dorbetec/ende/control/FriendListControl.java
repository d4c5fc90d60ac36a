/*
 * Wraps the app's friend-related server calls and one Facebook invite dialog for a screen that
 * implements IRespControlListener. Each network method builds a URL from the host preference and
 * queues a Gson-parsed Volley request through ApplicationController. The result comes back through
 * the listener: onCompleted with the parsed response, or onError with a message from
 * NetworkErrorHelper. Both callbacks are tagged with one of the REQUEST_* constants, so one
 * listener can tell the replies apart. The host is read in the constructor, so an instance must be
 * constructed before any request method runs.
 */
package com.dorbetec.ende.control;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.dorbetec.ende.FriendsActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.response.FriendRequestConfirmationResponse;
import com.dorbetec.ende.model.response.FriendSearchResponse;
import com.dorbetec.ende.model.response.FriendSendRequestResponse;
import com.dorbetec.ende.model.response.FriendsListResponse;
import com.dorbetec.ende.model.response.FriendsRequestListResponse;
import com.dorbetec.ende.model.response.PendingRequestListResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListControl {
    /**
     * Tags passed both to the listener callbacks and to addToRequestQueue. Each public request
     * method uses exactly one of them, so a listener that switches on requestType can map it back
     * to the method that was called.
     */
    public static final String REQUEST_GET_FRIEND_LIST = "REQUEST_GET_FRIEND_LIST";
    public static final String REQUEST_GET_FRIEND_REQUEST_LIST = "REQUEST_GET_FRIEND_REQUEST_LIST";
    public static final String REQUEST_GET_ADD_FRIEND_LIST = "REQUEST_GET_ADD_FRIEND_LIST";

    public static final String REQUEST_POST_FRIEND_REQUEST_CONFIRMATION = "REQUEST_POST_FRIEND_REQUEST_CONFIRMATION";
    public static final String REQUEST_POST_SEND_FRIEND_REQUEST = "REQUEST_POST_SEND_FRIEND_REQUEST";
    public static final String REQUEST_GET_SEARCH_USER_PROFILE = "REQUEST_GET_SEARCH_USER_PROFILE";
    public static final String REQUEST_GET_PENDING_REQUEST_LIST = "REQUEST_GET_PENDING_REQUEST_LIST";

    /**
     * Receives every result and error, and also supplies the Activity whose resources provide the
     * toast and invite texts.
     */
    private IRespControlListener iRespControlListener;
    /**
     * Static, so every constructor call rereads the server preference and replaces the host for
     * all instances at once; every request method prepends it to its path.
     */
    private static String mHost;

    public FriendListControl(IRespControlListener iRespControlListener) {
        this.iRespControlListener=iRespControlListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * Shows Facebook's requests dialog with an invite message. It reuses the active session or, if
     * there is none, a session restored from the cache for the given activity. The outcome is
     * reported only by toast, never through the listener's onCompleted or onError. Strings come
     * from the listener's activity, while the toasts use the passed activity's application
     * context.
     */
    public void sendRequestFriendFbDialog(final Activity activity) {
            Bundle params = new Bundle();
            params.putString("message",iRespControlListener.getActivity().getResources().getString(R.string.fb_friends_invite));
            Session session = Session.getActiveSession();
            if (session == null) {
                session = Session.openActiveSessionFromCache(activity);
            }
            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity,
                    session,
                    params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            // Any error, including a user cancel, ends here with no toast and no
                            // analytics event.
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                }
                            } else {
                                // A non-null "request" id means invites were sent, which leads to
                                // a success toast and a FACEBOOK analytics event. Without the id
                                // the dialog was closed, and the canceled toast is shown instead.
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    Toast.makeText(activity.getApplicationContext(),
                                            iRespControlListener.getActivity().getResources().getString(R.string.FACEBOOK_OPERATION_SUCCESS),
                                            Toast.LENGTH_SHORT).show();
                                    FriendsActivity.socialMediaInviteAnalytics("FACEBOOK");
                                } else {
                                    Toast.makeText(activity.getApplicationContext(),
                                            iRespControlListener.getActivity().getResources().getString(R.string.FACEBOOK_OPERATION_CANCELED),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    })
                    .build();
            // Only displays the dialog; the outcome arrives later in onComplete.
            requestsDialog.show();
    }


    /**
     * Fetches incoming friend requests with a GET to <host>/users/self/friend_request. Like every
     * request here, it passes an empty JSON object "{}" as the body.
     */
    public void getFriendRequestList(){

        MyGsonRequest<FriendsRequestListResponse> myReq = new MyGsonRequest<>(Request.Method.GET,mHost+"/users/self/friend_request", FriendsRequestListResponse.class, new JSONObject().toString(),
                new Response.Listener<FriendsRequestListResponse>() {

                    @Override
                    public void onResponse(FriendsRequestListResponse response) {
                        // onCompleted may throw UnsupportedEncodingException; it is printed and
                        // swallowed so the Volley callback never throws. The listener gets no
                        // onError in that case.
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_GET_FRIEND_REQUEST_LIST);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Volley error is turned into a display message using the application
                        // context and reported under the same tag as the success path.
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_GET_FRIEND_REQUEST_LIST);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_FRIEND_REQUEST_LIST);
    }

    /**
     * Pages through the user's friends. For example, page 2 and count 20 give
     * <host>/users/self/friends?page=2&count=20, with each int formatted by %s as its decimal
     * text.
     */
    public void getFriendsList(int page,int count){
        String URL = String.format(mHost+"/users/self/friends?page=%s&count=%s",page,count);
        MyGsonRequest<FriendsListResponse> myReq = new MyGsonRequest<>(Request.Method.GET,URL , FriendsListResponse.class, new JSONObject().toString(),
                new Response.Listener<FriendsListResponse>() {

                    @Override
                    public void onResponse(FriendsListResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_GET_FRIEND_LIST);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_GET_FRIEND_LIST);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_FRIEND_LIST);
    }

    /**
     * Fetches suggested users one page at a time, for example page 3 gives
     * <host>/users/suggestion?page=3, and no count is sent. The reply parses as
     * FriendsListResponse like the friends list, but is reported under
     * REQUEST_GET_ADD_FRIEND_LIST.
     */
    public void getAddFriendsList(int page){
        String URL = mHost+"/users/suggestion?page="+page;
        MyGsonRequest<FriendsListResponse> myReq = new MyGsonRequest<>(Request.Method.GET,URL , FriendsListResponse.class, new JSONObject().toString(),
                new Response.Listener<FriendsListResponse>() {

                    @Override
                    public void onResponse(FriendsListResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_GET_ADD_FRIEND_LIST);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_GET_ADD_FRIEND_LIST);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_ADD_FRIEND_LIST);
    }

    /**
     * Static helper that builds a confirmation body, for example action "A" gives {"action":"A"}.
     * A null action leaves the key out, which yields "{}". The empty catch is never reached in
     * practice, because put with a non-null String key and a String value does not throw.
     */
    public static String createConfirmationJson(String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * POSTs to <host>/users/<id>/friendship with the action argument sent verbatim as the body.
     * The argument therefore has to be the full JSON text, such as the output of
     * createConfirmationJson.
     */
    public void confirmFriend(String id, String action) {
        String URL = String.format(mHost+"/users/%s/friendship",id);
        MyGsonRequest<FriendRequestConfirmationResponse> myReq = new MyGsonRequest<>(Request.Method.POST,URL , FriendRequestConfirmationResponse.class, action,
                new Response.Listener<FriendRequestConfirmationResponse>() {

                    @Override
                    public void onResponse(FriendRequestConfirmationResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_POST_FRIEND_REQUEST_CONFIRMATION);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_POST_FRIEND_REQUEST_CONFIRMATION);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_POST_FRIEND_REQUEST_CONFIRMATION);
    }
    /**
     * Sends a friend request to the given user id via POST <host>/users/<id>/friend_request with a
     * "{}" body.
     */
    public void requestFriend(String id) {
        String URL = String.format(mHost+"/users/%s/friend_request",id);
        MyGsonRequest<FriendSendRequestResponse> myReq = new MyGsonRequest<>(Request.Method.POST,URL , FriendSendRequestResponse.class, new JSONObject().toString(),
                new Response.Listener<FriendSendRequestResponse>() {

                    @Override
                    public void onResponse(FriendSendRequestResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_POST_SEND_FRIEND_REQUEST);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_POST_SEND_FRIEND_REQUEST);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_POST_SEND_FRIEND_REQUEST);
    }
    /**
     * Searches users by text. For example, query "ann", page 1 and count 10 give
     * <host>/users/search?q=ann&page=1&count=10. The query is inserted into the URL exactly as
     * given.
     */
    public void searchFriend(String searchquery,int page,int count) {
        String URL = String.format(mHost+"/users/search?q=%s&page=%s&count=%s",searchquery,String.valueOf(page),String.valueOf(count));
        MyGsonRequest<FriendSearchResponse> myReq = new MyGsonRequest<>(Request.Method.GET,URL , FriendSearchResponse.class, new JSONObject().toString(),
                new Response.Listener<FriendSearchResponse>() {

                    @Override
                    public void onResponse(FriendSearchResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_GET_SEARCH_USER_PROFILE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_GET_SEARCH_USER_PROFILE);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_SEARCH_USER_PROFILE);
    }

    /**
     * Fetches the pending requests from <host>/users/self/pending_request with no paging
     * parameters. The reply arrives as PendingRequestListResponse under
     * REQUEST_GET_PENDING_REQUEST_LIST.
     */
    public void getPendingFriendList() {
        String URL = mHost+"/users/self/pending_request";
        MyGsonRequest<PendingRequestListResponse> myReq = new MyGsonRequest<>(Request.Method.GET,URL , PendingRequestListResponse.class, new JSONObject().toString(),
                new Response.Listener<PendingRequestListResponse>() {

                    @Override
                    public void onResponse(PendingRequestListResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_GET_PENDING_REQUEST_LIST);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_GET_PENDING_REQUEST_LIST);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_PENDING_REQUEST_LIST);
    }

}
