/*
 * Sends the running workout lifecycle to the server as POST requests on the application's Volley
 * queue: starting and finishing a free run, and starting and finishing a run tied to an event.
 * getInstance creates the single instance, whose constructor reads the server host once into a
 * static field. Each getInstance call replaces the shared listener. The four public interface
 * methods each forward to a private helper. The helper composes its URL from the stored host at
 * send time, copies the current listener, and queues the request under a REQUEST_ tag. That same
 * tag is passed back through onCompleted or onError, so one listener can handle all four
 * responses.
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

public class WorkoutRunningControl implements WorkoutControlInterface {

    private final static String TAG = WorkoutRunningControl.class.getSimpleName();
    /**
     * The host is written only in the constructor. Because the constructor runs once per instance
     * creation, later changes to the server preference are not picked up.
     */
    private static String mHost;
    /**
     * Each tag is used both as the queue tag and as the second argument to the listener callbacks.
     */
    public static final String REQUEST_START_RUN_ACTIVITY = "REQUEST_START_RUN_ACTIVITY";
    public static final String REQUEST_FINISH_RUN_ACTIVITY = "REQUEST_FINISH_RUN_ACTIVITY";
    public static final String REQUEST_START_RUN_EVENT_ACTIVITY = "REQUEST_START_RUN_EVENT_ACTIVITY";
    public static final String REQUEST_FINISH_RUN_EVENT_ACTIVITY = "REQUEST_FINISH_RUN_EVENT_ACTIVITY";


    /**
     * Set on the first getInstance call and reused by every later call.
     */
    private static WorkoutRunningControl instance;
    /**
     * Shared by every caller and replaced on each getInstance call; each request reports to the
     * listener that was set when it was sent.
     */
    private static IRespControlListener iRespControlListener;


    private WorkoutRunningControl() {
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * Only requests sent after this call use the new listener; requests already queued keep the
     * listener they captured.
     */
    public static WorkoutControlInterface getInstance(IRespControlListener respControlListener) {
        if(instance == null){
            instance = new WorkoutRunningControl();
        }

        iRespControlListener = respControlListener;

        return instance;
    }

    private void getStartRunningActivity() {
        // The body {"type":"RUN"} is what marks this as a running start on the shared start
        // endpoint.
        JSONObject jObj = new JSONObject();
        try {
            // With a literal key and a string value, put cannot fail here, which is why the catch
            // is empty.
            jObj.put("type", "RUN");
        } catch (JSONException ignored) {
        }

        // Copying the listener into a final local ties this response to the listener that was set
        // now. A later getInstance call could otherwise redirect it.
        final IRespControlListener respControlListener = iRespControlListener;
        Request<StartRunningResponse> request = new MyGsonRequest<StartRunningResponse>(
                Request.Method.POST
                , mHost + "/activities/start"
                , StartRunningResponse.class
                , jObj.toString()
                , new Response.Listener<StartRunningResponse>() {
            @Override
            public void onResponse(StartRunningResponse startRun) {
                try {
                    // If onCompleted throws UnsupportedEncodingException, it is only printed, and
                    // no onError follows.
                    respControlListener.onCompleted(startRun,REQUEST_START_RUN_ACTIVITY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server failures are turned into a message with the application
                // context and reported under the start tag.
                respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()),REQUEST_START_RUN_ACTIVITY);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_START_RUN_ACTIVITY);
    }


    /**
     * Sends nothing and reports an error to the listener when the upload helper returns null for the file.
     */
    private  void getFinishRunningActivity(String fileNameToUpload) {
        // The body is read from the workout file by the upload helper. A null result means nothing
        // is sent and the else branch reports the failure.
        JSONObject jsonObject = UploadFinishRunning.uploadFinishNEvent(fileNameToUpload);

        if (jsonObject != null) {
            final IRespControlListener respControlListener = iRespControlListener;
            Request<FinishRunningResponse> request = new MyGsonRequest<FinishRunningResponse>(
                    Request.Method.POST
                    , mHost + "/activities/finish"
                    , FinishRunningResponse.class
                    , jsonObject.toString()
                    , new Response.Listener<FinishRunningResponse>() {
                @Override
                public void onResponse(FinishRunningResponse finishRun) {
                    try {
                        respControlListener.onCompleted(finishRun,REQUEST_FINISH_RUN_ACTIVITY);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                            ApplicationController.getContexts()),REQUEST_FINISH_RUN_ACTIVITY);
                }
            });
            ApplicationController.getInstance().addToRequestQueue(request, REQUEST_FINISH_RUN_ACTIVITY);
        } else {
            // A locally made VolleyError routes the file failure through the same message helper
            // as network errors. It is reported synchronously, before this method returns, to the
            // listener in the static field.
            iRespControlListener.onError(NetworkErrorHelper.getMessage(
                    new VolleyError("Could not read the workout file"),
                    ApplicationController.getContexts()), REQUEST_FINISH_RUN_ACTIVITY);
        }
    }

    private void getStartRunningEventActivity(String mEventId) {
        // Worked example: host H and event id 42 give H/activities/event/42/start. The id is
        // appended as given, with no encoding.
        StringBuffer eventURL = new StringBuffer();
        eventURL.append(mHost);
        eventURL.append("/activities/event/");
        eventURL.append(mEventId);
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
                    // Success is reported under the event start tag, separate from the free run
                    // start tag.
                    respControlListener.onCompleted(startRun, REQUEST_START_RUN_EVENT_ACTIVITY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()), REQUEST_START_RUN_EVENT_ACTIVITY);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_START_RUN_EVENT_ACTIVITY);
    }

    private void getFinishRunningEventActivity(String mEventId,String fileNameToUpload) {
        // Worked example: host H and event id 42 give H/activities/event/42/finish.
        StringBuffer eventURL = new StringBuffer();
        eventURL.append(mHost);
        eventURL.append("/activities/event/");
        eventURL.append(mEventId);
        eventURL.append("/finish");

        // The event finish body comes from uploadFinishEvent, not the uploadFinishNEvent helper
        // used by the free run finish.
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
                    // Success is reported under REQUEST_FINISH_RUN_EVENT_ACTIVITY, and errors
                    // below use the same tag.
                    respControlListener.onCompleted(finishRun,REQUEST_FINISH_RUN_EVENT_ACTIVITY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                respControlListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()), REQUEST_FINISH_RUN_EVENT_ACTIVITY);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_FINISH_RUN_EVENT_ACTIVITY);
    }


    @Override
    public void requestStartActivity() {
        // Each public interface method forwards unchanged to its private helper.
        getStartRunningActivity();
    }

    @Override
    public void requestFinishActivity(String fileNameToUpload){
        getFinishRunningActivity(fileNameToUpload);
    }

    @Override
    public void requestStartEventActivity(String eventId){
        getStartRunningEventActivity(eventId);
    }

    @Override
    public void requestFinishEventActivity(String eventId, String fileNameToUpload){
        getFinishRunningEventActivity(eventId,fileNameToUpload);
    }

}
