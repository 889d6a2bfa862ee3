/*
 * Thin wrappers over APP_Sharedpreference; saveValue and saveString store a string the same way.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;

/**
 * 与 APP_Sharedpreference 同一个偏好文件，两边存取的值互通（如 userid、token）。
 */
public class PrefUtils {

    public static void saveString(Context context, String key, String value) {
        APP_Sharedpreference.saveSharedpreferences(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return APP_Sharedpreference.getSharedpreferences(context, key, defValue);
    }

    public static void saveValue(Context context, String key, String value) {
        saveString(context, key, value);
    }
}
