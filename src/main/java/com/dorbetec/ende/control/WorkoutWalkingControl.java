/*
 * Sends the server the four walking-workout calls: start, finish, start of an event and finish of
 * an event. Each is a POST with a JSON body that is parsed into a typed response and queued on the
 * app's shared Volley queue. Its outcome goes to the listener captured when it was sent, together
 * with the same request constant. The result goes to onCompleted, or a readable message goes to
 * onError, so one listener can tell the four replies apart. The object is a lazily built singleton
 * whose URLs are fixed from the server preference at first construction.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.EventResponse;
import com.dorbetec.ende.model.response.FinishRunningResponse;
import com.dorbetec.ende.model.response.StartRunningResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.UploadFinishRunning;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutWalkingControl implements WorkoutControlInterface{

    /**
     * Static and replaced on every getInstance call. Each request keeps the listener that was
     * current when it was sent and delivers its response there.
     */
    private static IRespControlListener iRespControlListener;
    /**
     * Created on the first getInstance call and kept afterwards, so the URLs below are never
     * rebuilt.
     */
    private static WorkoutWalkingControl instance;
    private static final String TAG = WorkoutWalkingControl.class.getSimpleName();

    /**
     * Each is built once in the constructor by appending a path to the stored server host.
     */
    private final String URL_START_WALKING;
    private final String URL_FINISH_WALKING;
    private final String URL_EVENT_WALKING;


    private WorkoutWalkingControl(){
        // The host is read only here, so a host changed after the first getInstance call does not
        // reach these URLs.
        String mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
        URL_START_WALKING = mHost + "/activities/start";
        URL_FINISH_WALKING = mHost + "/activities/finish";
        // Ends in a slash because the event id and then "/start" or "/finish" are appended per
        // call. For example, event id "42" gives host + "/activities/event/42/start".
        URL_EVENT_WALKING = mHost + "/activities/event/";
    }

    /**
     * Creates the instance on first use without any locking. Every call replaces the static
     * listener, even with null, so replies to later requests go to the most recent caller.
     */
    public static WorkoutControlInterface getInstance(IRespControlListener respControlListener) {
        if (instance == null) {
            instance = new WorkoutWalkingControl();
        }
        iRespControlListener = respControlListener;
        return instance;
    }

    /**
     * Listeners and the queue see these string values, not the constant names. For example, the
     * start tag is "REQUEST_START_ACTIVITY", and the finish-event tag reads "RUN_WALKING".
     */
    public final static String REQUEST_START_WALKING_ACTIVITY = "REQUEST_START_ACTIVITY";
    public final static String REQUEST_FINISH_WALKING_ACTIVITY = "REQUEST_FINISH_ACTIVITY";
    public final static String REQUEST_START_WALKING_EVENT_ACTIVITY = "REQUEST_START_WALKING_EVENT_ACTIVITY";
    public final static String REQUEST_FINISH_WALKING_EVENT_ACTIVITY = "REQUEST_FINISH_RUN_WALKING_ACTIVITY";

    /**
     * Posts {"type":"WALK"} to the start URL and reports a StartRunningResponse under
     * REQUEST_START_WALKING_ACTIVITY.
     */
    public void requestStartActivity(){
        JSONObject jObj = new JSONObject();
        try {
            // If put throws, the empty catch lets the request go out with an empty object as its
            // body.
            jObj.put("type", "WALK");
        } catch (JSONException e) {

        }
        // Anonymous classes can only read final locals, and this copy also pins the target for
        // this request.
        final IRespControlListener respControlListener = iRespControlListener;
        MyGsonRequest<StartRunningResponse> request = new MyGsonRequest<StartRunningResponse>(Request.Method.POST,
                URL_START_WALKING, StartRunningResponse.class, jObj.toString(),
                new Response.Listener<StartRunningResponse>() {
                    @Override
                    public void onResponse(StartRunningResponse startRun) {
                        try {
                            // onCompleted declares UnsupportedEncodingException. If it throws
                            // here, the trace is printed and the listener gets no onError call.
                            respControlListener.onCompleted(startRun, REQUEST_START_WALKING_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The Volley error is turned into a message string using the application
                        // context, and it is reported with the same tag as a success would be.
                        respControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_START_WALKING_ACTIVITY);
                    }
                });
        // Queued under the same constant that the reply is reported with.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_START_WALKING_ACTIVITY);
    }

    /**
     * The body comes from UploadFinishRunning.uploadFinishNEvent for the given file name. Its
     * toString() is sent, so that helper must not return null.
     */
    public void requestFinishActivity(String fileNameToUpload){
        // This uses the plain finish builder. The event variant on the finish-event path uses
        // uploadFinishEvent instead.
        JSONObject jsonObject = UploadFinishRunning.uploadFinishNEvent(fileNameToUpload);
        final IRespControlListener respControlListener = iRespControlListener;
        MyGsonRequest<FinishRunningResponse> request = new MyGsonRequest<FinishRunningResponse>(Request.Method.POST,
                URL_FINISH_WALKING, FinishRunningResponse.class, jsonObject.toString(),
                new Response.Listener<FinishRunningResponse>() {
                    @Override
                    public void onResponse(FinishRunningResponse finishRun) {
                        try {
                            respControlListener.onCompleted(finishRun, REQUEST_FINISH_WALKING_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_FINISH_WALKING_ACTIVITY);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_FINISH_WALKING_ACTIVITY);
    }

    /**
     * Posts an empty JSON object ("{}") to host + "/activities/event/<eventId>/start". It reports
     * an EventResponse under REQUEST_START_WALKING_EVENT_ACTIVITY.
     */
    public void requestStartEventActivity(String eventId){
        StringBuffer eventURL = new StringBuffer(URL_EVENT_WALKING);
        // The id is appended unescaped. A null id is appended as the text "null".
        eventURL.append(eventId);
        eventURL.append("/start");
        final IRespControlListener respControlListener = iRespControlListener;
        MyGsonRequest<EventResponse> request = new MyGsonRequest<EventResponse>(Request.Method.POST,
                eventURL.toString(), EventResponse.class, new JSONObject().toString(),
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse startRun) {
                        try {
                            respControlListener.onCompleted(startRun, REQUEST_START_WALKING_EVENT_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_START_WALKING_EVENT_ACTIVITY);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_START_WALKING_EVENT_ACTIVITY);
    }

    /**
     * Posts the event-finish body for the file to host + "/activities/event/<eventId>/finish". The
     * reply is delivered as an EventResponse.
     */
    public void requestFinishEventActivity(String eventId,String fileNameToUpload){
        StringBuffer eventURL = new StringBuffer(URL_EVENT_WALKING);
        eventURL.append(eventId);
        eventURL.append("/finish");
        // This body comes from uploadFinishEvent, not the uploadFinishNEvent used by
        // requestFinishActivity.
        JSONObject jsonObject = UploadFinishRunning.uploadFinishEvent(fileNameToUpload);
        final IRespControlListener respControlListener = iRespControlListener;
        MyGsonRequest<EventResponse> request = new MyGsonRequest<EventResponse>(Request.Method.POST,
                eventURL.toString(), EventResponse.class, jsonObject.toString(),
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse finishRun) {
                        try {
                            respControlListener.onCompleted(finishRun, REQUEST_FINISH_WALKING_EVENT_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respControlListener.onError(
                                NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_FINISH_WALKING_EVENT_ACTIVITY);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_FINISH_WALKING_EVENT_ACTIVITY);
    }
}
