/*
 * Sends the timeline calls: fetch one timeline entry, post a comment on it, and delete a comment.
 * Each reports to one IRespControlListener under its REQUEST_* key, which is also the queue tag.
 * URLs are built from the stored server host, requests are queued on ApplicationController, and
 * failures arrive as NetworkErrorHelper messages. The fetch and post parse replies into models,
 * while the delete uses MyJsonRequest, so the listener gets a raw JSONObject.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.TimelineDetailModel;
import com.dorbetec.ende.model.response.BasicResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.MyJsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentControl {
    private static final String TAG = CommentControl.class.getSimpleName();
    private IRespControlListener iRespControlListener;
    public static final String REQUEST_DETAIL_TIMELINE = "REQUEST_DETAIL_TIMELINE";
    public static final String REQUEST_POST_COMMENT = "REQUEST_POST_COMMENT";
    public static final String REQUEST_DELETE_COMMENT = "REQUEST_DELETE_COMMENT";
    /**
     * Static and overwritten by each constructor, so all instances use the most recently read
     * server host.
     */
    private static String mHost;

    public CommentControl(IRespControlListener iResp) {
        this.iRespControlListener = iResp;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * Appends the id directly, so "17" gives <host>/timeline/17 and null gives "/timeline/null".
     */
    public void getDetailTimeline(String timelineId) {
        String url = mHost + "/timeline/" + timelineId;
        // Passes null as the body, unlike the "{}" string the challenge GETs use, and parses the
        // reply into TimelineDetailModel.
        MyGsonRequest<TimelineDetailModel> activityFriendsRequest = new MyGsonRequest<TimelineDetailModel>(Request.Method.GET, url, TimelineDetailModel.class, null,
                new Response.Listener<TimelineDetailModel>() {

                    @Override
                    public void onResponse(TimelineDetailModel activityFriends) {
                        try {
                            iRespControlListener.onCompleted(activityFriends, REQUEST_DETAIL_TIMELINE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_DETAIL_TIMELINE);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(activityFriendsRequest, REQUEST_DETAIL_TIMELINE);
    }

    /**
     * Posts {"content": comment} to /timeline/{id}/comments. A null comment leaves the body as {}.
     */
    public void postCommend(String timelineId, String comment) {

        JSONObject jObj = new JSONObject();

        try {
            jObj.put("content", comment);
        } catch (JSONException e) {
            // do nothing
        }
        String urlParam = mHost + String.format("/timeline/%s/comments", String.valueOf(timelineId));

        // The reply is parsed as BasicResponse and reported under REQUEST_POST_COMMENT, and errors
        // go to onError with the same key.
        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<BasicResponse>(Request.Method.POST, urlParam, BasicResponse.class, jObj.toString(),
                new Response.Listener<BasicResponse>() {
                    @Override
                    public void onResponse(BasicResponse postCommentTimeline) {
                        try {
                            iRespControlListener.onCompleted(postCommentTimeline, REQUEST_POST_COMMENT);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_POST_COMMENT);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_POST_COMMENT);
    }

    public void deleteCommend(long timelineId, long commentId) {

        // The path is built in two steps: timelineId 7 gives /timeline/7/comments, and appending
        // "/" + commentId 3 gives /timeline/7/comments/3.
        String urlParam = mHost + String.format("/timeline/%s/comments", String.valueOf(timelineId));
        // MyJsonRequest sends an empty JSONObject body, and the DELETE reply is passed on without
        // any model parsing.
        MyJsonRequest deleteCommentTimelineReq = new MyJsonRequest(Request.Method.DELETE, urlParam + "/" + commentId, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            iRespControlListener.onCompleted(obj, REQUEST_DELETE_COMMENT);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_DELETE_COMMENT);
                    }
                });
        // Queued with REQUEST_DELETE_COMMENT as its tag. The method returns at once and the result
        // arrives later through the listener.
        ApplicationController.getInstance().addToRequestQueue(deleteCommentTimelineReq, REQUEST_DELETE_COMMENT);
    }
}
