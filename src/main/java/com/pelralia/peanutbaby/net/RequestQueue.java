package com.pelralia.peanutbaby.net;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue, cached under the app's cache dir. RequestManager creates and starts
 * it; callers only add requests to it.
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Context context) {
        super(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
    }
}
