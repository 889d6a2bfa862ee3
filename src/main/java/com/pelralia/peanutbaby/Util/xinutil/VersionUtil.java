/*
 * Reads the app's own versionName from the package manager and returns an empty string instead of
 * null or an exception.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import android.content.Context;

public class VersionUtil {

    /**
     * 返回应用的 versionName，取不到时返回空字符串。
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
