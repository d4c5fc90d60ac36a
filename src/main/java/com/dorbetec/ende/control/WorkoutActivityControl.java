/*
 * Sends workout start and finish reports to the server through one shared instance. getInstance
 * creates that instance on first use, which fixes the three endpoint URLs from the server
 * preference at that moment, and each call replaces the static listener. Each request method takes
 * a snapshot of that listener, builds a MyGsonRequest and queues it on ApplicationController.
 * Replies come back through the snapshot, tagged REQUEST_START_ACTIVITY or
 * REQUEST_FINISH_ACTIVITY.
 */
package com.dorbetec.ende.control;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class WorkoutActivityControl implements WorkoutControlInterface {

    private static final String TAG = WorkoutActivityControl.class.getSimpleName();
    public static final String REQUEST_START_ACTIVITY = "REQUEST_START_ACTIVITY";
    public static final String REQUEST_FINISH_ACTIVITY = "REQUEST_FINISH_ACTIVITY";

    /**
     * This field is static and replaced by every getInstance call. Each request keeps the listener
     * that was current when it was sent and delivers its response there.
     */
    private static IRespControlListener iRespControlListener;
    /**
     * These URLs are built once in the private constructor. A server preference changed after the
     * first getInstance call does not reach them.
     */
    private final String URL_START_ACTIVITY;
    private final String URL_FINISH_ACTIVITY;
    private final String URL_FINISH_ACTIVITY_WITHOUT_ID;

    private static WorkoutActivityControl instance;

    /**
     * Must run before any request method, since those read the listener set here. A null argument
     * leaves later requests with a null listener.
     */
    public static WorkoutActivityControl getInstance(IRespControlListener respControlListener) {
        if (instance == null) {
            instance = new WorkoutActivityControl();
        }

        iRespControlListener = respControlListener;
        return instance;
    }

    private WorkoutActivityControl() {
        String mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
        URL_START_ACTIVITY = mHost + "/activities/start";
        URL_FINISH_ACTIVITY = mHost + "/activities/finish";
        URL_FINISH_ACTIVITY_WITHOUT_ID = mHost + "/activities/v2";
    }

    /**
     * workoutType is sent as {"type": workoutType}, and the reply is parsed as
     * StartRunningResponse.
     */
    public void requestStartActivity(String workoutType) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("type", workoutType);
        } catch (JSONException e) {
            //ignore
        }
        // Copied into a final local so the anonymous callbacks capture this value instead of
        // reading the static field when the reply arrives.
        final IRespControlListener respControlListener = iRespControlListener;
        MyGsonRequest<StartRunningResponse> request = new MyGsonRequest<>(Request.Method.POST,
                URL_START_ACTIVITY,
                StartRunningResponse.class,
                jObj.toString(),
                new Response.Listener<StartRunningResponse>() {
                    @Override
                    public void onResponse(StartRunningResponse startRun) {
                        try {
                            respControlListener.onCompleted(startRun, REQUEST_START_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_START_ACTIVITY);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_START_ACTIVITY);
    }

    @Override
    public void requestStartActivity() {
    }

    @Override
    public void requestFinishActivity(String fileNameToUpload) {
        // The body is whatever JSONObject UploadFinishRunning builds for the given file name,
        // posted as its string form to /activities/finish.
        JSONObject jsonObject = UploadFinishRunning.uploadFinishNEvent(fileNameToUpload);
        final IRespControlListener respControlListener = iRespControlListener;
        MyGsonRequest<FinishRunningResponse> request = new MyGsonRequest<>(Request.Method.POST,
                URL_FINISH_ACTIVITY,
                FinishRunningResponse.class, jsonObject.toString(),
                new Response.Listener<FinishRunningResponse>() {
                    @Override
                    public void onResponse(FinishRunningResponse finishRun) {
                        try {
                            respControlListener.onCompleted(finishRun, REQUEST_FINISH_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_FINISH_ACTIVITY);
                    }
                });
        // Uses a 3000 ms first timeout with Volley's default retry count of 1 and backoff
        // multiplier of 1.0. A first timeout triggers one retry allowed 3000 + 3000 × 1 = 6000 ms,
        // and a second timeout ends in onError.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_FINISH_ACTIVITY);
    }

    /**
     * data is posted unchanged as the body. When isIdExist is true it goes to /activities/finish,
     * otherwise to /activities/v2. Both routes report REQUEST_FINISH_ACTIVITY, so the tag does not
     * show which one was used.
     */
    public void requestFinishActivityByJson(String data, boolean isIdExist) {
        Log.e("Ende", "send data : " + data);
        String url = URL_FINISH_ACTIVITY;
        if (!isIdExist) {
            url = URL_FINISH_ACTIVITY_WITHOUT_ID;
        }
        Log.d("Ende", "URL: " + url);
        final IRespControlListener respControlListener = iRespControlListener;
        MyGsonRequest<FinishRunningResponse> request = new MyGsonRequest<>(Request.Method.POST,
                url,
                FinishRunningResponse.class, data,
                new Response.Listener<FinishRunningResponse>() {
                    @Override
                    public void onResponse(FinishRunningResponse finishRun) {
                        try {
                            respControlListener.onCompleted(finishRun, REQUEST_FINISH_ACTIVITY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_FINISH_ACTIVITY);
                    }
                });
        // Uses the same 3000 ms timeout with one retry of 6000 ms as requestFinishActivity.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_FINISH_ACTIVITY);
    }

    @Override
    public void requestStartEventActivity(String eventId) {
    }

    @Override
    public void requestFinishEventActivity(String eventId, String fileNameToUpload) {
    }

}
