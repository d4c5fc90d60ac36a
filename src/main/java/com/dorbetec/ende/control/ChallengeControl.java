/*
 * Sends the challenge REST calls to the server and reports each result to a single
 * IRespControlListener. Every public method follows one path: build a URL from the host read out
 * of DataSharedPreferencesProvider, optionally build a JSON body, and wrap both in a MyGsonRequest
 * with a response class. It then queues that request on ApplicationController. Success calls
 * onCompleted with the parsed object and the method's REQUEST_* key, and failure calls onError
 * with a NetworkErrorHelper message and the same key, so one listener can tell the calls apart.
 * Methods return once the request is queued, and results arrive later through the listener.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.BasicResponse;
import com.dorbetec.ende.model.response.ChallengeActivityIdResponse;
import com.dorbetec.ende.model.response.ChallengeDetailResponse;
import com.dorbetec.ende.model.response.ChallengeLeaderboardResponse;
import com.dorbetec.ende.model.response.ChallengeListResponse;
import com.dorbetec.ende.model.response.StartChallengeResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.UploadFinishRunning;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeControl {
    private static final String TAG = ChallengeControl.class.getSimpleName();

    /**
     * Operation keys, all distinct. Each is passed to the listener with its call's result or
     * error, and is also used as that request's queue tag.
     */
    public static final String REQUEST_GET_CHALLENGE_LIST = "REQUEST_GET_CHALLENGE_LIST";
    public static final String REQUEST_GET_CHALLENGE_DETAIL = "REQUEST_GET_CHALLENGE_DETAIL";
    public static final String REQUEST_GET_CHALLENGE_LEADERBOARD = "REQUEST_GET_CHALLENGE_LEADERBOARD";
    public static final String REQUEST_ACCEPT_CHALLENGE = "REQUEST_ACCEPT_CHALLENGE";
    public static final String REQUEST_DECLINE_CHALLENGE = "REQUEST_DECLINE_CHALLENGE";
    public static final String REQUEST_CREATE_CHALLENGE = "REQUEST_CREATE_CHALLENGE";
    public static final String REQUEST_START_CHALLENGE = "REQUEST_START_CHALLENGE";
    public static final String REQUEST_FORFEIT_CHALLENGE = "REQUEST_FORFEIT_CHALLENGE";
    public static final String REQUEST_FINISH_CHALLENGE = "REQUEST_FINISH_CHALLENGE";
    public static final String REQUEST_POST_COMMENT_CHALLENGE = "REQUEST_POST_COMMENT_CHALLENGE";
    public static final String REQUEST_DELETE_COMMENT_CHALLENGE = "REQUEST_DELETE_COMMENT_CHALLENGE";
    /**
     * Static, so it is shared by every ChallengeControl instance, and each constructor call
     * overwrites it with the current server preference.
     */
    private static String mHost;
    /**
     * Receives every success and error callback for requests made by this instance. It must be
     * non-null, because the callbacks call it without a check.
     */
    private IRespControlListener iRespControlListener;

    /**
     * Reads the host at construction, so a changed server setting only applies to requests made
     * after some ChallengeControl is constructed again.
     */
    public ChallengeControl(IRespControlListener iResp) {
        this.iRespControlListener = iResp;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * Posts a new challenge to /challenges/ and parses the reply as BasicResponse. The goal
     * target, timestamps and invited ids go into the body exactly as given, with no range or order
     * checks here.
     */
    public void createChallenge(String title
            , String activityType
            , String goalType
            , float goalTarget
            , long startTimestamp
            , long finishTimestamp
            , final int[] invitedIds
    ) {
        String url = mHost + "/challenges/";
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();

        // A null invitedIds still sends "invitedFriends" as an empty array rather than omitting
        // the key. For example, {3, 8} becomes [3,8].
        if (invitedIds != null) {
            for (int invitedId : invitedIds) {
                jsonArr.put(invitedId);
            }
        }

        // A JSONException is swallowed, so the request is still sent with whatever keys were added
        // before the failing put.
        try {
            // A null title, activityType or goalType removes that key instead of storing a null,
            // which is how org.json's put treats null values.
            jsonObj.put("name", title);
            jsonObj.put("activityType", activityType);
            jsonObj.put("goalType", goalType);
            // org.json rejects NaN and infinite numbers, so such a goalTarget throws here. Because
            // the remaining puts are in the same try, it also skips startDate, finishDate and
            // invitedFriends, leaving only name, activityType and goalType in the body.
            jsonObj.put("goalTarget", goalTarget);
            jsonObj.put("startDate", startTimestamp);
            jsonObj.put("finishDate", finishTimestamp);
            jsonObj.put("invitedFriends", jsonArr);
        } catch (JSONException e) {
            // do nothing
        }

        // The body is the JSON text of jsonObj, and BasicResponse.class is the type the reply is
        // parsed into.
        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<BasicResponse>(Request.Method.POST,
                url,
                BasicResponse.class,
                jsonObj.toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse response) {
                        // onCompleted is declared to throw UnsupportedEncodingException. It is
                        // caught and only printed, so neither onError nor any other callback
                        // follows in that case.
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_CREATE_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Converts the VolleyError into a message through NetworkErrorHelper with
                        // the application context, and reports it under the same key used for
                        // success.
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_CREATE_CHALLENGE);
                    }
                });

        // Queuing is what starts the call. The key doubles as the request tag, so every create
        // request shares the same tag.
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_CREATE_CHALLENGE);
    }

    /**
     * Fetches all challenges with a GET on /challenges/, the same path createChallenge posts to.
     * An empty "{}" string is passed as the body.
     */
    public void getChallengeList() {
        String url = mHost + "/challenges/";

        MyGsonRequest<ChallengeListResponse> myReq = new MyGsonRequest<ChallengeListResponse>(Request.Method.GET,
                url,
                ChallengeListResponse.class,
                new JSONObject().toString(),
                new Response.Listener<ChallengeListResponse>() {

                    @Override
                    public void onResponse(ChallengeListResponse allChallengeList) {
                        try {
                            iRespControlListener.onCompleted(allChallengeList, REQUEST_GET_CHALLENGE_LIST);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_CHALLENGE_LIST);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_CHALLENGE_LIST);
    }

    public void getChallengeDetail(String challengeId) {
        // The id is appended directly, so "42" gives <host>/challenges/42, and a null id becomes
        // the text "null".
        String url = mHost + "/challenges/" + challengeId;

        MyGsonRequest<ChallengeDetailResponse> myReq = new MyGsonRequest<ChallengeDetailResponse>(Request.Method.GET,
                url,
                ChallengeDetailResponse.class,
                new JSONObject().toString(),
                new Response.Listener<ChallengeDetailResponse>() {

                    @Override
                    public void onResponse(ChallengeDetailResponse challengeDetailsList) {
                        try {
                            iRespControlListener.onCompleted(challengeDetailsList, REQUEST_GET_CHALLENGE_DETAIL);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_CHALLENGE_DETAIL);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_CHALLENGE_DETAIL);
    }

    /**
     * Fetches a challenge's leaderboard and parses it as ChallengeLeaderboardResponse.
     */
    public void getChallengeLeaderboard(String challengeId){
        // String.valueOf returns a String argument unchanged, or "null" for null, so "42" gives
        // <host>/challenges/42/leaderboard.
        String url = mHost + String.format("/challenges/%s/leaderboard", String.valueOf(challengeId));

        MyGsonRequest<ChallengeLeaderboardResponse> myReq = new MyGsonRequest<ChallengeLeaderboardResponse>(Request.Method.GET,
                url,
                ChallengeLeaderboardResponse.class,
                new JSONObject().toString(),
                new Response.Listener<ChallengeLeaderboardResponse>() {

                    @Override
                    public void onResponse(ChallengeLeaderboardResponse challengeLeaderboardList) {
                        try {
                            iRespControlListener.onCompleted(challengeLeaderboardList, REQUEST_GET_CHALLENGE_LEADERBOARD);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_CHALLENGE_LEADERBOARD);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_GET_CHALLENGE_LEADERBOARD);
    }

    /**
     * Posts an empty JSON body to /challenges/{id}/accept and hands the BasicResponse to the
     * listener under REQUEST_ACCEPT_CHALLENGE.
     */
    public void acceptChallenge(String challengeId) {
        String url = mHost + String.format("/challenges/%s/accept", String.valueOf(challengeId));

        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<BasicResponse>(Request.Method.POST,
                url,
                BasicResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse acceptChallengeReq) {
                        try {
                            iRespControlListener.onCompleted(acceptChallengeReq, REQUEST_ACCEPT_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_ACCEPT_CHALLENGE);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_ACCEPT_CHALLENGE);
    }

    /**
     * Same shape as acceptChallenge, but for the /decline path and the REQUEST_DECLINE_CHALLENGE
     * key.
     */
    public void declineChallenge(String challengeId) {
        String url = mHost + String.format("/challenges/%s/decline", String.valueOf(challengeId));

        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<BasicResponse>(Request.Method.POST,
                url,
                BasicResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse declineChallengeReq) {
                        try {
                            iRespControlListener.onCompleted(declineChallengeReq, REQUEST_DECLINE_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_DECLINE_CHALLENGE);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_DECLINE_CHALLENGE);
    }

    /**
     * Same shape as acceptChallenge, but for the /forfeit path and the REQUEST_FORFEIT_CHALLENGE
     * key.
     */
    public void forfeitChallenge(String challengeId) {
        String url = mHost + String.format("/challenges/%s/forfeit", String.valueOf(challengeId));

        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<BasicResponse>(Request.Method.POST,
                url,
                BasicResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse forfeitChallengeReq) {
                        try {
                            iRespControlListener.onCompleted(forfeitChallengeReq, REQUEST_FORFEIT_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_FORFEIT_CHALLENGE);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_FORFEIT_CHALLENGE);
    }

    /**
     * Starts a challenge run and parses the reply as StartChallengeResponse, which the listener
     * receives under REQUEST_START_CHALLENGE.
     */
    public void startChallenge(String challengeId) {
        // Unlike most challenge calls, this uses the /activities/challenge/ path. The id is given
        // to format without String.valueOf, and %s formats null as "null" just the same.
        String url = mHost + String.format("/activities/challenge/%s/start", challengeId);

        MyGsonRequest<StartChallengeResponse> myReq = new MyGsonRequest<StartChallengeResponse>(Request.Method.POST,
                url,
                StartChallengeResponse.class,
                new JSONObject().toString(),
                new Response.Listener<StartChallengeResponse>() {

                    @Override
                    public void onResponse(StartChallengeResponse activityId) {
                        try {
                            iRespControlListener.onCompleted(activityId, REQUEST_START_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_START_CHALLENGE);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_START_CHALLENGE);
    }

    /**
     * Builds the body from the file name first, then posts it to /activities/challenge/{id}/finish
     * and parses the reply as ChallengeActivityIdResponse.
     */
    public void finishChallenge(String challengeId, String fileNameToUpload) {
        // The returned object must be non-null, because toString is called on it when the request
        // is built below.
        JSONObject jsonObject = UploadFinishRunning.uploadFinishChallenge(fileNameToUpload);

        String url = mHost + String.format("/activities/challenge/%s/finish", String.valueOf(challengeId));

        MyGsonRequest<ChallengeActivityIdResponse> myReq = new MyGsonRequest<ChallengeActivityIdResponse>(Request.Method.POST,
                url,
                ChallengeActivityIdResponse.class,
                jsonObject.toString(),
                new Response.Listener<ChallengeActivityIdResponse>() {

                    @Override
                    public void onResponse(ChallengeActivityIdResponse finishChallengeReq) {
                        try {
                            iRespControlListener.onCompleted(finishChallengeReq, REQUEST_FINISH_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_FINISH_CHALLENGE);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_FINISH_CHALLENGE);
    }

    /**
     * Posts a comment to /challenges/{id}/comments with the body {"content": comment}, replying
     * with BasicResponse.
     */
    public void postCommentChallenge(String challengeId, String comment) {
        String url = mHost + String.format("/challenges/%s/comments", String.valueOf(challengeId));

        JSONObject jsonObj = new JSONObject();

        // A null comment removes the key and sends {}. A JSONException is ignored, as in
        // createChallenge.
        try {
            jsonObj.put("content", comment);
        } catch (JSONException e) {
            // do nothing
        }

        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<BasicResponse>(Request.Method.POST,
                url,
                BasicResponse.class,
                jsonObj.toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse postCommentFinishChallengeReq) {
                        try {
                            iRespControlListener.onCompleted(postCommentFinishChallengeReq, REQUEST_POST_COMMENT_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_POST_COMMENT_CHALLENGE);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_POST_COMMENT_CHALLENGE);
    }

    public void deleteCommentChallenge(String challengeId, String commentId) {
        // Both ids fill the path in order, so challenge 5 and comment 9 give
        // <host>/challenges/5/comments/9.
        String url = mHost + String.format("/challenges/%s/comments/%s", String.valueOf(challengeId), String.valueOf(commentId));

        // Uses DELETE with an empty JSON body and parses a BasicResponse. This differs from
        // CommentControl's timeline delete, which uses MyJsonRequest and a raw JSONObject.
        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<BasicResponse>(Request.Method.DELETE,
                url,
                BasicResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse deleteCommentChallengeReq) {
                        try {
                            iRespControlListener.onCompleted(deleteCommentChallengeReq, REQUEST_DELETE_COMMENT_CHALLENGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_DELETE_COMMENT_CHALLENGE);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_DELETE_COMMENT_CHALLENGE);
    }
}
