/* Stand-in for Getui push (com.igexin.sdk): no push service is reached. getClientid answers a stable stand-in client
   id for this installation (hex, so it needs no URL encoding). */
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public String getClientid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "getui" + Integer.toHexString(String.valueOf(androidId).hashCode());
    }
}
