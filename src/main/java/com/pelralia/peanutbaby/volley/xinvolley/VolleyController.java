/*
 * Keeps one lazily built Volley queue for the whole process and lets callers add any kind of
 * Request to it.
 */
package com.pelralia.peanutbaby.volley.xinvolley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列。队列用 Application 的 Context 创建，
 * 第一次调用 getInstance 之后再传入的 Context 不再使用。
 */
public class VolleyController {
    private static VolleyController instance;
    private final RequestQueue requestQueue;

    private VolleyController(Context appContext) {
        // Volley.newRequestQueue starts the queue's dispatchers itself, so this class needs no
        // start() call, unlike RequestManager.
        requestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * synchronized so that concurrent first calls still build only one queue.
     * getApplicationContext keeps the static instance from holding the caller's activity.
     */
    public static synchronized VolleyController getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyController(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
