/*
 * A Volley JSON-object request whose headers carry the stored session id, read once when the
 * request is built; responses are parsed and delivered as JsonObjectRequest does.
 */
package com.dorbetec.ende.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object request that, like MyGsonRequest, carries the session id header when one is
 * stored.
 */
public class MyJsonRequest extends JsonObjectRequest {

    private Map<String, String> headers = new HashMap<String, String>();

    public MyJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // With no stored session the map stays empty and the request goes without the header; a
        // session stored after construction is not picked up.
        if (UserSharedPreferencesProvider.getInstance().getSessionId() != null)
            headers.put("X-SHealth-SessionId", UserSharedPreferencesProvider.getInstance().getSessionId());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
