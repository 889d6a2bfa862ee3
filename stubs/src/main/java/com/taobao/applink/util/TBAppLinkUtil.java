/* Replacement of Taobao AppLink (com.taobao.applink.util): getApplication() hands back the running Application. */
package com.taobao.applink.util;

import android.app.Application;

public class TBAppLinkUtil {

    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no Application yet", e);
        }
    }
}
