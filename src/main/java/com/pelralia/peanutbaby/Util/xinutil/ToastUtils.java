/*
 * Keeps an application context in a static field so that toasts can be requested from any thread.
 * Every toast is posted to a Handler on the main looper. register must run first: until then,
 * every show method does nothing.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局 Toast：register 保存应用的 Context，之后任何线程都可以直接显示提示，
 * 显示总是切回主线程。
 */
public class ToastUtils {

    private static Context context;

    public static void register(Context ctx) {
        // The application context lives as long as the process, so keeping it in a static field
        // holds no activity.
        context = ctx.getApplicationContext();
    }

    /**
     * The resource is read on the calling thread, and only when a context has been registered.
     */
    public static void showShort(int resId) {
        if (context != null) {
            show(context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * 两倍长提示：长提示结束后再显示一次。
     */
    public static void showLongX2(final String text) {
        show(text, Toast.LENGTH_LONG);
        // The 3500 ms delay counts from this call, not from the moment the first toast appears.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(text, Toast.LENGTH_LONG);
            }
        }, 3500);
    }

    private static void show(final String text, final int duration) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
