/* Replacement of Umeng social, old API (com.umeng.socialize): the QQ空间 handler; the app's id and key are not needed. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
