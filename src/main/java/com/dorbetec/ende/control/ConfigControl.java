/*
 * Fetches the server configuration with one GET on <host>/configs, then passes the parsed
 * ConfigResponse, or an error message from NetworkErrorHelper, to the listener under
 * REQUEST_CONFIG.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.ConfigResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;

public class ConfigControl {
    private IRespControlListener respListener;
    public static final String REQUEST_CONFIG = "REQUEST_CONFIG";
    /**
     * Static, and each constructor overwrites it, so every ConfigControl uses the host read most
     * recently from preferences.
     */
    private static String mHost;

    public ConfigControl(IRespControlListener respListener) {
        this.respListener = respListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    public void getConfig() {
        // Passes a null body. The method returns as soon as the request is queued with
        // REQUEST_CONFIG as its tag.
        MyGsonRequest<ConfigResponse> req = new MyGsonRequest<ConfigResponse>(Request.Method.GET,
                mHost + "/configs",
                ConfigResponse.class,
                null,
                new Response.Listener<ConfigResponse>() {
                    @Override
                    public void onResponse(ConfigResponse data) {
                        // An UnsupportedEncodingException from onCompleted is only printed, and
                        // onError is not called for it.
                        try {
                            respListener.onCompleted(data, REQUEST_CONFIG);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError vError) {
                        respListener.onError(NetworkErrorHelper.getMessage(vError, ApplicationController.getContexts()), REQUEST_CONFIG);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(req, REQUEST_CONFIG);
    }
}
