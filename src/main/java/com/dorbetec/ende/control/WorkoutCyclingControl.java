/*
 * Sends the cycling workout lifecycle to the server as POST requests through the application's
 * Volley queue: the start and finish of a free activity, and the start and finish of an activity
 * tied to an event. getInstance creates one instance lazily. That instance builds its three base
 * URLs once, from the server preference. Every getInstance call also swaps in the listener that
 * later requests will report to. Each request method copies that listener into a final local, so
 * the response or error reaches whoever was registered when the request was sent, tagged with the
 * matching REQUEST_ constant. The methods return nothing; results arrive only through listener
 * callbacks.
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

public class WorkoutCyclingControl implements WorkoutControlInterface {

    private final static String TAG = WorkoutCyclingControl.class.getSimpleName();

    /**
     * The base URLs are fixed when the single instance is built, so a server preference changed
     * afterwards is not picked up by the existing instance.
     */
    private final String URL_START_CYCLING;
    private final String URL_FINISH_CYCLING;
    private final String URL_EVENT_CYCLING;
    /**
     * Each tag string is used twice: once as the queue tag and once as the second argument to
     * onCompleted or onError. This lets one listener tell the four requests apart.
     */
    public static final String REQUEST_START_CYCLING_ACTIVITY  = "REQUEST_START_CYCLING_ACTIVITY";
    public static final String REQUEST_FINISH_CYCLING_ACTIVITY = "REQUEST_FINISH_CYCLING_ACTIVITY";
    public static final String REQUEST_START_CYCLING_EVENT_ACTIVITY  = "REQUEST_START_CYCLING_EVENT_ACTIVITY";
    public static final String REQUEST_FINISH_CYCLING_EVENT_ACTIVITY = "REQUEST_FINISH_RUN_CYCLING_ACTIVITY";



    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static WorkoutCyclingControl instance;
    /**
     * Static and shared by every caller: each getInstance call replaces it. Each request keeps the
     * listener that was current when it was sent and delivers its response there.
     */
    private static IRespControlListener iRespControlListener;

    private WorkoutCyclingControl() {
        // The host is used as a plain prefix; with host H, the start URL becomes
        // H/activities/start.
        String mHost = DataSharedPreferencesProvider.getInstance()
                .getServerPreference();
        URL_START_CYCLING = mHost + "/activities/start";
        URL_FINISH_CYCLING = mHost + "/activities/finish";
        // The trailing slash lets the event methods append the event id directly; for event 42,
        // this gives H/activities/event/42/start.
        URL_EVENT_CYCLING = mHost + "/activities/event/";
    }

    /**
     * Passing a different listener redirects only requests sent after this call; requests already
     * queued keep the listener they captured.
     */
    public static WorkoutControlInterface getInstance(IRespControlListener respControlListener) {
        if (instance == null) {
            instance = new WorkoutCyclingControl();
        }

        iRespControlListener = respControlListener;

        return instance;
    }

    @Override
    public void requestStartActivity() {
        // The request body is the object {"type":"CYCLE"}, which is what distinguishes a cycling
        // start from a running start on the same endpoint.
        JSONObject jObj = new JSONObject();
        try {
            // put with a literal, non-null key and a string value does not throw here, which is
            // why the catch is empty.
            jObj.put("type", "CYCLE");
        } catch (JSONException ignored) {
        }

        // The snapshot matters because the static field can be replaced by another getInstance
        // call before the network answers. Without it, the response would go to the newer
        // listener.
        final IRespControlListener respControlListener = iRespControlListener;
        Request<StartRunningResponse> request = new MyGsonRequest<StartRunningResponse>(
                Request.Method.POST
                , URL_START_CYCLING
                , StartRunningResponse.class
                , jObj.toString()
                , new Response.Listener<StartRunningResponse>() {
            @Override
            public void onResponse(StartRunningResponse startRun) {
                try {
                    // If onCompleted throws UnsupportedEncodingException, the stack trace is
                    // printed and the listener receives no onError for this request.
                    respControlListener.onCompleted(startRun, REQUEST_START_CYCLING_ACTIVITY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error is turned into a message using the application context, then reported
                // under the same tag as a success would be.
                respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()), REQUEST_START_CYCLING_ACTIVITY);
            }
        });
        // The request is queued under the same tag string that the callbacks report with.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_START_CYCLING_ACTIVITY);
    }

    /**
     * Posts the recorded workout read from the named file; when the upload helper returns null,
     * nothing is sent and an error is reported to the listener.
     */
    @Override
    public void requestFinishActivity(String fileNameToUpload) {
        // The upload helper builds the request body from the recorded workout file. A null result
        // leads to the else branch instead of a request.
        JSONObject jsonObject = UploadFinishRunning.uploadFinishNEvent(fileNameToUpload);

        if (jsonObject != null) {
            final IRespControlListener respControlListener = iRespControlListener;
            Request<FinishRunningResponse> request = new MyGsonRequest<FinishRunningResponse>(
                    Request.Method.POST
                    , URL_FINISH_CYCLING
                    , FinishRunningResponse.class
                    , jsonObject.toString()
                    , new Response.Listener<FinishRunningResponse>() {
                @Override
                public void onResponse(FinishRunningResponse finishRun) {
                    try {
                        respControlListener.onCompleted(finishRun, REQUEST_FINISH_CYCLING_ACTIVITY);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                            ApplicationController.getContexts()), REQUEST_FINISH_CYCLING_ACTIVITY);
                }
            });
            ApplicationController.getInstance().addToRequestQueue(request,
                    REQUEST_FINISH_CYCLING_ACTIVITY);
        } else {
            // A VolleyError is created locally so this failure passes through the same message
            // helper as network errors. It is delivered synchronously, before the method returns,
            // to the listener currently in the static field.
            iRespControlListener.onError(NetworkErrorHelper.getMessage(
                    new VolleyError("Could not read the workout file"),
                    ApplicationController.getContexts()), REQUEST_FINISH_CYCLING_ACTIVITY);
        }
    }


    @Override
    public void requestStartEventActivity(String eventId){
        // Worked example: base H/activities/event/ plus event id 42 plus /start gives
        // H/activities/event/42/start.
        StringBuffer eventURL = new StringBuffer(URL_EVENT_CYCLING);
        eventURL.append(eventId);
        eventURL.append("/start");

        final IRespControlListener respControlListener = iRespControlListener;
        Request<EventResponse> request = new MyGsonRequest<EventResponse>(
                Request.Method.POST
                , eventURL.toString()
                , EventResponse.class
                , new JSONObject().toString()
                , new Response.Listener<EventResponse>() {
            @Override
            public void onResponse(EventResponse startRun) {
                try {
                    respControlListener.onCompleted(startRun, REQUEST_START_CYCLING_EVENT_ACTIVITY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()), REQUEST_START_CYCLING_EVENT_ACTIVITY);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_START_CYCLING_EVENT_ACTIVITY);
    }

    @Override
    public void requestFinishEventActivity(String eventId, String fileNameToUpload) {
        StringBuffer eventURL = new StringBuffer(URL_EVENT_CYCLING);
        eventURL.append(eventId);
        eventURL.append("/finish");

        // The event finish body comes from uploadFinishEvent, a different helper from the
        // uploadFinishNEvent used for a free activity finish.
        JSONObject jsonObject = UploadFinishRunning.uploadFinishEvent(fileNameToUpload);
        final IRespControlListener respControlListener = iRespControlListener;
        Request<EventResponse> request = new MyGsonRequest<EventResponse>(
                Request.Method.POST
                , eventURL.toString()
                , EventResponse.class
                , jsonObject.toString()
                , new Response.Listener<EventResponse>() {
            @Override
            public void onResponse(EventResponse finishRun) {
                try {
                    respControlListener.onCompleted(finishRun,REQUEST_FINISH_CYCLING_EVENT_ACTIVITY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()), REQUEST_FINISH_CYCLING_EVENT_ACTIVITY);
            }
        });
        // The request is queued and reported under REQUEST_FINISH_CYCLING_EVENT_ACTIVITY, so
        // listeners must check against this constant rather than its literal text.
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_FINISH_CYCLING_EVENT_ACTIVITY);
    }
}
