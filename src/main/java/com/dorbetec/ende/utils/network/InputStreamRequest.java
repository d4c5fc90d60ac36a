package com.dorbetec.ende.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.ByteArrayInputStream;

/**
 * Delivers the raw reply body as an InputStream (clazz is InputStream or a supertype of it).
 * postBody, when not null, is sent as the body.
 */
public class InputStreamRequest<T> extends JsonRequest<T> {

    private final Class<T> clazz;

    public InputStreamRequest(int method, String url, Class<T> clazz, String postBody, Response.Listener<T> listener,
                              Response.ErrorListener errorListener) {
        // JsonRequest sends postBody as the JSON body, even though the reply is not parsed as
        // JSON.
        super(method, url, postBody, listener, errorListener);
        this.clazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The whole body is already in memory and the stream only reads that array. If clazz is
        // not InputStream or a supertype, cast throws ClassCastException.
        return Response.success(clazz.cast(new ByteArrayInputStream(response.data)),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
