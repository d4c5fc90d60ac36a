/*
 * Wraps InputStreamRequest so each request carries the stored session id header and a priority
 * that defaults to NORMAL. It sets no retry policy and no Content-Type, so the base request's
 * defaults apply to both.
 */
package com.dorbetec.ende.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

import java.util.HashMap;
import java.util.Map;

public class MyInputStreamRequest<T> extends InputStreamRequest<T> {

    private Map<String, String> headers = new HashMap<String, String>();
    private Request.Priority priority = null;

    public MyInputStreamRequest(int method, String url, Class<T> clazz, String postBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, postBody, listener, errorListener);
        // Set without a null check, so whatever getSessionId returns, null included, becomes the
        // header value.
        setHeader("X-SHealth-SessionId", UserSharedPreferencesProvider.getInstance().getSessionId());
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns only the session header; no Content-Type is added here.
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
        return priority != null ? priority : Request.Priority.NORMAL;
    }

}
