/* Replacement of Umeng social, old API (com.umeng.socialize): QZoneSsoHandler under the short name the older screens use. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class c_2 extends QZoneSsoHandler {

    public c_2(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }
}
