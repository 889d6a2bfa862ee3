/* Replacement of the maker's client-log library (com.pelralia.SLSclientLog), written from its callers: a Volley
   request whose listener gets the body of url as a string (UTF-8 unless the response names a charset). The log
   service keys and the device fields are not used: no log is sent anywhere. */
package com.pelralia.SLSclientLog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class SLSStringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public SLSStringRequest(String accessKeyId, String accessKeySecret, String logProject, String app, String appver,
                            String device, String os, int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
