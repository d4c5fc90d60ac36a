/*
 * A Volley request that sends a caller-built JSON string as its body and hands the raw response
 * text to the listener instead of parsing it.
 */
package com.dorbetec.ende.wearable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

/**
 * Posts a JSON text exactly as given and delivers the response body as a String.
 */
public class CrashJsonRequest extends JsonRequest<String> {

    public CrashJsonRequest(int method, String url, String jsonBody, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, jsonBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // Decodes with the charset named in the response's Content-Type, or Volley's default
            // when none is named.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform's default charset rather than
            // failing the request.
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }
}
