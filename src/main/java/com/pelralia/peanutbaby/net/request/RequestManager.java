/*
 * Lazily builds one app-wide request queue and starts it as soon as it is built. Callers then add
 * UrlRequests through the instance, or reach the queue through the static getter. Both paths share
 * the single queue.
 */
package com.pelralia.peanutbaby.net.request;

import android.content.Context;

import com.pelralia.peanutbaby.net.RequestQueue;

/**
 * Holds the app's one request queue, created and started on first use.
 */
public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context is used because the singleton lives as long as the process.
        // Keeping the caller's activity here would hold that activity for good.
        requestQueue = new RequestQueue(context.getApplicationContext());
        requestQueue.start();
    }

    /**
     * synchronized so that two threads arriving together cannot both see null and build two
     * started queues. Only the first caller's context is ever used.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue(Context context) {
        return getInstance(context).requestQueue;
    }

    public void addRequest(UrlRequest request) {
        requestQueue.add(request);
    }

    //和addRequest一样
    public void add(UrlRequest request) {
        addRequest(request);
    }
}
