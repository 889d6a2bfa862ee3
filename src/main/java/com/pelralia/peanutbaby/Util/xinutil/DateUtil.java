/*
 * Formats the current date with a pattern read from the app's string resources through the
 * application instance.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 今天的日期，格式为 R.string.date_format（与预产期相同的显示格式）。
     */
    public static String getNowDate() {
        String dateFormat = MyApplication.getInstance().getString(R.string.date_format);
        // The formatter uses the default locale and time zone.
        return new SimpleDateFormat(dateFormat).format(new Date());
    }
}
