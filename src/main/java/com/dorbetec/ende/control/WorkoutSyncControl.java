/*
 * Uploads batches of workout records to three sync endpoints: free activities, event activities
 * and challenge activities. Each endpoint receives the caller's JSON array as the body of a POST
 * request. Unlike the workout controls, this class is created with new, and each instance keeps
 * its own listener for all three calls. The server host is held in a static field that every
 * constructor overwrites, so all instances send to the host read by the most recent construction.
 * Results come back only through the listener, tagged with the REQUEST_SYNC_ constant of the call
 * that produced them.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.EventRunSyncResponse;
import com.dorbetec.ende.model.response.RunSyncResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class WorkoutSyncControl {
    /**
     * Each tag is used as the queue tag and as the second argument to onCompleted or onError.
     */
    public static final String REQUEST_SYNC_ACTIVITY = "REQUEST_SYNC_ACTIVITY";
    public static final String REQUEST_SYNC_EVENT = "REQUEST_SYNC_EVENT";
    public static final String REQUEST_SYNC_CHALLANGE = "REQUEST_SYNC_CHALLANGE";


    /**
     * Static, so constructing any instance overwrites the host used by every existing instance.
     */
    private static String mHost;
    /**
     * Fixed per instance at construction, so all three sync calls on one instance report to the
     * same listener.
     */
    private IRespControlListener respListener;

    public WorkoutSyncControl(IRespControlListener listener) {
        this.respListener = listener;
        mHost = DataSharedPreferencesProvider.getInstance()
                .getServerPreference();
    }

    /**
     * The array is sent as its JSON text. An empty array is sent as []. A null array throws when
     * converted to text, before anything is queued.
     */
    public void syncMyActivity(JSONArray jArray) {

        Request<RunSyncResponse> request = new MyGsonRequest<RunSyncResponse>(
                Request.Method.POST
                , mHost + "/activities/sync"
                , RunSyncResponse.class
                , jArray.toString()
                , new Response.Listener<RunSyncResponse>() {

            @Override
            public void onResponse(RunSyncResponse data) {
                try {
                    // If onCompleted throws UnsupportedEncodingException, it is only printed, and
                    // the listener gets no onError for this request.
                    respListener.onCompleted(data, REQUEST_SYNC_ACTIVITY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error message is built from the VolleyError and the application context, and
                // it carries the activity sync tag.
                respListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()),REQUEST_SYNC_ACTIVITY);
            }
        });
        // Queued under the same tag that the callbacks report with.
        ApplicationController.getInstance().addToRequestQueue(request,REQUEST_SYNC_ACTIVITY);
    }

    /**
     * Success and errors are both tagged REQUEST_SYNC_EVENT.
     */
    public void syncEventActivity(JSONArray jArray) {

        // Posts to H/activities/event/sync, using the host value current at call time.
        Request<EventRunSyncResponse> request = new MyGsonRequest<EventRunSyncResponse>(
                Request.Method.POST
                , mHost + "/activities/event/sync"
                , EventRunSyncResponse.class
                , jArray.toString()
                , new Response.Listener<EventRunSyncResponse>() {

            @Override
            public void onResponse(EventRunSyncResponse data) {
                try {
                    respListener.onCompleted(data, REQUEST_SYNC_EVENT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Error tag matches the success tag REQUEST_SYNC_EVENT; listeners that
                // dispatch on the tag treat this as an event sync error.
                respListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()),REQUEST_SYNC_EVENT);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request,REQUEST_SYNC_EVENT);
    }


    /**
     * Success and errors are both tagged REQUEST_SYNC_CHALLANGE; the tag constants use that
     * spelling.
     */
    public void syncChallangeActivity(JSONArray jArray) {

        // The endpoint path spells challenge correctly, while the tag and the response type use
        // the CHALLANGE spelling. A listener should match the constant, not a retyped word.
        Request<ChallangeSyncResponse> request = new MyGsonRequest<ChallangeSyncResponse>(
                Request.Method.POST
                , mHost + "/activities/challenge/sync"
                , ChallangeSyncResponse.class
                , jArray.toString()
                , new Response.Listener<ChallangeSyncResponse>() {

            @Override
            public void onResponse(ChallangeSyncResponse data) {
                try {
                    respListener.onCompleted(data, REQUEST_SYNC_CHALLANGE);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                respListener.onError(NetworkErrorHelper.getMessage(volleyError,
                        ApplicationController.getContexts()),REQUEST_SYNC_CHALLANGE);
            }
        });
        // Queued under REQUEST_SYNC_CHALLANGE, the same tag used for both callbacks.
        ApplicationController.getInstance().addToRequestQueue(request,REQUEST_SYNC_CHALLANGE);
    }

}
