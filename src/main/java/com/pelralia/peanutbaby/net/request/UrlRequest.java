package com.pelralia.peanutbaby.net.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A JSON request to a full URL: GET when body is null, else POST of the body. The answer comes to
 * listener on the main thread; cancel() drops it.
 */
public class UrlRequest extends JsonObjectRequest {

    public UrlRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
