/*
 * Runs on Volley's parse step and turns the reply bytes into a clazz instance; the charset comes
 * from the response headers, and an unsupported charset or malformed JSON is returned as a
 * ParseError instead of being thrown.
 */
package com.dorbetec.ende.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Sends postBody (null for none) as the JSON body and parses the JSON reply with Gson into clazz.
 */
public class GsonRequest<T> extends JsonRequest<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;

    public GsonRequest(int method, String url, Class<T> clazz, String postBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, postBody, listener, errorListener);
        this.clazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is read from the Content-Type header, falling back to UTF-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry is built from the reply's headers, so Volley's cache can serve this
            // parsed result again.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
