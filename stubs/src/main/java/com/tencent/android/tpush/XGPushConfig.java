/* Stand-in for XG push (com.tencent.android.tpush): no push service is reached. getToken answers a stable stand-in
   device token for this installation. */
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;

public class XGPushConfig {

    public static String getToken(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "xg" + Integer.toHexString(String.valueOf(androidId).hashCode());
    }
}
