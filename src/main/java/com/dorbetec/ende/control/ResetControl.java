/*
 * Asks the server stored in DataSharedPreferencesProvider to reset activities by posting to
 * /activities/reset. The raw JSON reply, or a NetworkErrorHelper message, goes to the listener
 * under REQUEST_RESET_CONFIRMATION.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyJsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetControl {

    public static final String REQUEST_RESET_CONFIRMATION = "REQUEST_RESET_CONFIRMATION";
    /**
     * Static, so each construction of a ResetControl overwrites the host for all instances.
     */
    private static String mHost;

    private IRespControlListener iRespControlListener;

    public ResetControl(IRespControlListener iRespControlListener) {
        this.iRespControlListener = iRespControlListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * The body is always the fixed object {"reset":""}, built from a map with one entry. The
     * result arrives later through the Volley callbacks, never as a return value.
     */
    public void ResetActivities() {
        Map<String, String> params = new HashMap();
        params.put("reset", "");
        JSONObject jsonObject = new JSONObject(params);
        MyJsonRequest request = new MyJsonRequest(Request.Method.POST, mHost + "/activities/reset", jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            iRespControlListener.onCompleted(obj, REQUEST_RESET_CONFIRMATION);
                        } catch (UnsupportedEncodingException e) {
                            // onCompleted declares this exception; it is only printed, and the
                            // listener hears nothing further.
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_RESET_CONFIRMATION);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_RESET_CONFIRMATION);
    }
}
