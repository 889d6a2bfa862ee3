/* Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): a no-op, nothing is counted or sent. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty here, unlike Umeng's agent, which records sessions and events.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }
}
