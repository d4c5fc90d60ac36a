package com.dorbetec.ende.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Delivers the raw reply body as an InputStream (clazz is InputStream or a supertype of it).
 * postBody, when not null, is sent as the body.
 */
public class InputStreamRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final String postBody;
    private final Response.Listener<T> listener;

    public InputStreamRequest(int method, String url, Class<T> clazz, String postBody, Response.Listener<T> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.postBody = postBody;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        try {
            return postBody == null ? null : postBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return Response.success(clazz.cast(new ByteArrayInputStream(response.data)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
