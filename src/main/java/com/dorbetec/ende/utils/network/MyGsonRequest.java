/*
 * Wraps GsonRequest with app-wide defaults: a session-id header when one is stored, a JSON
 * Content-Type, a longer retry policy and a priority that falls back to NORMAL. The constructor
 * fills the header map once, and Volley reads it back through getHeaders.
 */
package com.dorbetec.ende.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

import java.util.HashMap;
import java.util.Map;

public class MyGsonRequest<T> extends GsonRequest<T> {

    /**
     * 60000 ms first timeout, one retry, multiplier 1.0, so Volley's DefaultRetryPolicy lets the
     * retry wait up to 120000 ms.
     */
    private final DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy((60000), 1, 1.0f);
    private Map<String, String> headers = new HashMap<String, String>();
    private Request.Priority priority = null;

    public MyGsonRequest(int method, String url, Class<T> clazz, String postBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, postBody, listener, errorListener);
        // The header is added only when the provider holds an id, so calls made without a session
        // carry no session header.
        if (UserSharedPreferencesProvider.getInstance().getSessionId() != null)
            setHeader("X-SHealth-SessionId", UserSharedPreferencesProvider.getInstance().getSessionId());

        setRetryPolicy(RETRY_POLICY);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The map is mutated on every call; put overwrites, so repeated calls still leave a single
        // Content-Type entry.
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    private void setHeader(String title, String content) {
        headers.put(title, content);
    }

    public void setPriority(Request.Priority p) {
        this.priority = p;
    }

    @Override
    public Request.Priority getPriority() {
        // A null field means setPriority was never called.
        return priority != null ? priority : Request.Priority.NORMAL;
    }

}
