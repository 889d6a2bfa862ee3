/* Stand-in for Umeng analytics (com.umeng.analytics), the class under its short name com.umeng.a.g that the older
   screens call: a no-op, nothing is counted or sent. b(Context)/a(Context) = page resume/pause, a(String)/b(String) =
   page start/end, b(Context, String) and a(Context, String, Map[, int]) = events. */
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public class g {

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }

    public static void a(String pageName) {
    }

    public static void b(String pageName) {
    }

    public static void b(Context context, String eventId) {
    }

    public static void a(Context context, String eventId, Map<String, String> map) {
    }

    public static void a(Context context, String eventId, Map<String, String> map, int value) {
    }
}
