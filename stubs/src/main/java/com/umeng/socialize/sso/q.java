/* Replacement of Umeng social, old API (com.umeng.socialize): UMQQSsoHandler under the short name the older screens use. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class q extends UMQQSsoHandler {

    public q(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }
}
