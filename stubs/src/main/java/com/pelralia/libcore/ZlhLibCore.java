/* Replacement of the maker's core library (com.pelralia.libcore), written from its callers: init keeps the app's
   common request values (already URL-encoded by the caller) for CommonParam. */
package com.pelralia.libcore;

import android.content.Context;

import com.pelralia.libcore.url.CommonParam;

public class ZlhLibCore {

    public static void init(String appName, String version, String udid, String market, Context context) {
        CommonParam.set(appName, version, udid, market);
    }
}
