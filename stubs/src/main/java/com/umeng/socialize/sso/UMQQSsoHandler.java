/* Replacement of Umeng social, old API (com.umeng.socialize): the QQ handler; the app's id and key are not needed. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
