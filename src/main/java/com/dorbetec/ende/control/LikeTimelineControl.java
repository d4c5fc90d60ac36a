/*
 * Likes and unlikes a timeline entry on the server through Volley. requestLike sends a POST and
 * requestUnlike a DELETE to the same per-entry likes path, each with an empty JSON object as the
 * body. Both map the reply to LikeTimelineResponse. Results go to an ILikeRespControlListener
 * together with a tag and the timeline id, so the listener can match each answer to the entry that
 * was changed.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.LikeTimelineResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import org.json.JSONObject;

public class LikeTimelineControl {
    /**
     * Receives the outcome of every like and unlike request, with the timeline id passed back
     * alongside the tag.
     */
    private ILikeRespControlListener iLikeRespControlListener;
    public static final String REQUEST_POST_LIKE_TIMELINE = "REQUEST_POST_LIKE_TIMELINE";
    public static final String REQUEST_DELETE_UNLIKE_TIMELINE = "REQUEST_DELETE_UNLIKE_TIMELINE";

    /**
     * Static, so constructing any instance rewrites the server base URL used by all of them.
     */
    private static String mHost;

    public LikeTimelineControl(ILikeRespControlListener iResp) {
        this.iLikeRespControlListener = iResp;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * timelineId is final so the anonymous listeners can capture it and hand it back with the
     * result.
     */
    public void requestLike(final long timelineId){
        // The id is turned into text and placed in the path, so 123 gives mHost +
        // "/timeline/123/likes"; the body is "{}" from new JSONObject().toString().
        MyGsonRequest<LikeTimelineResponse> request =
                new MyGsonRequest<LikeTimelineResponse>(
                        Request.Method.POST,
                        mHost + String.format("/timeline/%s/likes",String.valueOf(timelineId)),
                        LikeTimelineResponse.class, new JSONObject().toString(),
                        new com.android.volley.Response.Listener<LikeTimelineResponse>() {

                            @Override
                            public void onResponse(LikeTimelineResponse response) {
                                // timelineId is passed back because several like requests can be
                                // in flight at once, and each callback otherwise has only the
                                // response.
                                iLikeRespControlListener.onCompleted(response, REQUEST_POST_LIKE_TIMELINE, timelineId);

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iLikeRespControlListener.onError(
                                NetworkErrorHelper.getMessage(error,
                                        ApplicationController.getContexts()),
                                REQUEST_POST_LIKE_TIMELINE, timelineId);

                    }
                }
                );
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_POST_LIKE_TIMELINE);
    }

    /**
     * Same path as requestLike, but with DELETE, so the HTTP method alone tells the server to
     * remove the like.
     */
    public void requestUnlike(final long timelineId){
        MyGsonRequest<LikeTimelineResponse> request =
                new MyGsonRequest<LikeTimelineResponse>(
                        Request.Method.DELETE,
                        mHost + String.format("/timeline/%s/likes", String.valueOf(timelineId)),
                        LikeTimelineResponse.class, new JSONObject().toString(),
                        new com.android.volley.Response.Listener<LikeTimelineResponse>() {

                            @Override
                            public void onResponse(LikeTimelineResponse response) {
                                iLikeRespControlListener.onCompleted(response, REQUEST_DELETE_UNLIKE_TIMELINE, timelineId);

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors carry the unlike tag and the id, so the listener knows which
                        // entry's unlike failed.
                        iLikeRespControlListener.onError(
                                NetworkErrorHelper.getMessage(error,
                                        ApplicationController.getContexts()),
                                REQUEST_DELETE_UNLIKE_TIMELINE, timelineId);

                    }
                }
                );
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_DELETE_UNLIKE_TIMELINE);

    }

}
