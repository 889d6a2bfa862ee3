/*
 * Static helpers shared by the app's screens: date formatting and date windows counted from the
 * current clock, blocking HTTP and HTTPS GET, POST and file upload that return the response text
 * or "-1", Volley requests for device reports, points and consult records, image display through
 * Universal Image Loader, URL signing and view height fixes. Login state runs through the
 * "initiativelyExit" preference: userLoginSuccessfully writes "false", error code 30005 (and 30004
 * or 30005 in the device-report callback) writes "true", and isLoginState and
 * updateDeviceInformation read it. Signed URLs come from getSidUrl, which splits a URL after its
 * host and hands the rest to URLSig with the current epoch second. The blocking request methods
 * open connections on the calling thread, so Android requires them to run off the main thread.
 */
package com.pelralia.peanutbaby.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.android.tpush.XGPushConfig;
import com.pelralia.SLSclientLog.SLSStringRequest;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.DailyLesson;
import com.pelralia.peanutbaby.Data.DailySuggestionCell;
import com.pelralia.peanutbaby.Data.PostListData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CircleActivity;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.UI.TodaySuggestionActivity;
import com.pelralia.peanutbaby.net.request.RequestManager;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 提供常用的函数
 */
public class BasicTool {

    /**
     * Chooses the screen IntentDAFA opens; for READ and DISCUSS the object passed with it must be
     * the matching data class.
     */
    public enum INTENT_TYPE {
        READ,
        VIDEO,
        DISCUSS
    }


    /**
     * Assigned in updateDeviceInformation to the deduplication key it builds, before the stored
     * key is compared and whether or not a report is then sent.
     */
    private static String flagString = "";


    /*
    功能：格式化日期，便于用于界面显示
     */
    public static String FormatDate(String year, String month, String day, Context context) {
        // Each part is parsed as an int and padded to two digits by getNumString, then joined with
        // the localized year, month and day suffixes; month 8 and day 5 become "08" and "05". A
        // null or non-numeric part throws NumberFormatException, and the default_due_date string
        // is returned instead.
        String result = "";
        try {
            int theYear = Integer.parseInt(year);
            int theMonth = Integer.parseInt(month);
            int theDay = Integer.parseInt(day);
            result = getNumString(theYear) + context.getString(R.string.due_year) +
                    getNumString(theMonth) + context.getString(R.string.due_month) +
                    getNumString(theDay) + context.getString(R.string.due_day);
        } catch (Exception error) {
            error.printStackTrace();

            result = context.getString(R.string.default_due_date);
        }

        return result;
    }

    /*
    功能：格式化日期，便于使用URL提交给服务器
    日期格式：2010-08-08
     */
    public static String FormatDateForServer(String year, String month, String day) {
        // Same parsing and padding as FormatDate, but joined with hyphens; a bad part gives the
        // fixed "0000-00-00", so no Context or resource is needed.
        String result = "";
        try {
            int theYear = Integer.parseInt(year);
            int theMonth = Integer.parseInt(month);
            int theDay = Integer.parseInt(day);
            result = getNumString(theYear) + "-" + getNumString(theMonth) + "-" + getNumString(theDay);
        } catch (Exception error) {
            error.printStackTrace();

            result = "0000-00-00";
        }

        return result;
    }

    /**
     * Pads only values below 10, so 5 gives "05" while 12 and 2010 come back unchanged; there is
     * no upper width limit.
     */
    private static String getNumString(int theNum) {
        return theNum < 10 ? "0" + theNum : "" + theNum;
    }

    /**
     * Returns the year of the moment 14 days before now, formatted in the device's default time
     * zone; the Month and Day getters below repeat the same calculation with "MM" and "dd". The
     * result is 0 only if formatting or parsing throws.
     */
    public static int getDueDateBeginYear() {
        int year = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            // 14 days is 14*24*60*60*1000 = 1,209,600,000 ms, which still fits in an int, so this
            // product is exact without a long literal.
            long before_TimeMillis = 14 * 24 * 60 * 60 * 1000;
            long begin_TimeMillis = now_TimeMillis - before_TimeMillis;

            Date beginDate = new Date(begin_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            String dateString = formatter.format(beginDate);

            year = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return year;
    }

    /**
     * Month, 1 to 12, of the moment 14 days ago; "MM" gives a two-digit string such as "03" that
     * parseInt reads as 3.
     */
    public static int getDueDateBeginMonth() {
        int month = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            long before_TimeMillis = 14 * 24 * 60 * 60 * 1000;
            long begin_TimeMillis = now_TimeMillis - before_TimeMillis;

            Date beginDate = new Date(begin_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("MM");
            String dateString = formatter.format(beginDate);

            month = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return month;
    }

    /**
     * Day of month, 1 to 31, of the moment 14 days ago; with the two getters above it splits that
     * one date into parts.
     */
    public static int getDueDateBeginDay() {
        int day = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            long before_TimeMillis = 14 * 24 * 60 * 60 * 1000;
            long begin_TimeMillis = now_TimeMillis - before_TimeMillis;

            Date beginDate = new Date(begin_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("dd");
            String dateString = formatter.format(beginDate);

            day = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return day;
    }

    /**
     * Year of the moment 279 days after now, in the default time zone; the Month and Day getters
     * below split the same date.
     */
    public static int getDueDateEndYear() {
        int year = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            // 279 days is 24,105,600,000 ms, beyond int's maximum of 2,147,483,647, so the 279L
            // literal makes the whole product long; an int product would overflow before being
            // widened.
            long after_TimeMillis = 279L * 24 * 60 * 60 * 1000;
            long end_TimeMillis = now_TimeMillis + after_TimeMillis;

            Date endDate = new Date(end_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            String dateString = formatter.format(endDate);

            year = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return year;
    }

    /**
     * Month, 1 to 12, of the moment 279 days ahead.
     */
    public static int getDueDateEndMonth() {
        int month = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            long after_TimeMillis = 279L * 24 * 60 * 60 * 1000;
            long end_TimeMillis = now_TimeMillis + after_TimeMillis;

            Date endDate = new Date(end_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("MM");
            String dateString = formatter.format(endDate);

            month = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return month;
    }

    /**
     * Day of month of the moment 279 days ahead; 0 only if formatting or parsing throws.
     */
    public static int getDueDateEndDay() {
        int day = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            long after_TimeMillis = 279L * 24 * 60 * 60 * 1000;
            long end_TimeMillis = now_TimeMillis + after_TimeMillis;

            Date endDate = new Date(end_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("dd");
            String dateString = formatter.format(endDate);

            day = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return day;
    }

    /**
     * Year of the moment 294 days before now, split into parts like the getters above and
     * formatted in the default time zone.
     */
    public static int getLastMenstruationBeginYear() {
        int year = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            // 294 days is 25,401,600,000 ms, so the long literal is needed here as well.
            long before_TimeMillis = 294L * 24 * 60 * 60 * 1000;
            long begin_TimeMillis = now_TimeMillis - before_TimeMillis;

            Date beginDate = new Date(begin_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            String dateString = formatter.format(beginDate);

            year = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return year;
    }

    /**
     * Month, 1 to 12, of the moment 294 days ago.
     */
    public static int getLastMenstruationBeginMonth() {
        int month = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            long before_TimeMillis = 294L * 24 * 60 * 60 * 1000;
            long begin_TimeMillis = now_TimeMillis - before_TimeMillis;

            Date beginDate = new Date(begin_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("MM");
            String dateString = formatter.format(beginDate);

            month = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return month;
    }

    /**
     * Day of month of the moment 294 days ago.
     */
    public static int getLastMenstruationBeginDay() {
        int day = 0;
        try {
            long now_TimeMillis = System.currentTimeMillis();
            long before_TimeMillis = 294L * 24 * 60 * 60 * 1000;
            long begin_TimeMillis = now_TimeMillis - before_TimeMillis;

            Date beginDate = new Date(begin_TimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("dd");
            String dateString = formatter.format(beginDate);

            day = Integer.parseInt(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return day;
    }


    /**
     * Counts whole days from today to the due date, both read with the date_format resource
     * pattern, and clamps the count to 0..279. Formatting today and parsing it back drops any
     * time-of-day the pattern leaves out, so both ends are compared at the same clock time.
     */
    public static int computeFertilityRemainingDaysFromToday(Context m_Context, String dueDateString) {
        try {
            final int Right_Days_Length = 279;
            int left_days = 0;
            String date_format = m_Context.getString(R.string.date_format);

            SimpleDateFormat formatter = new SimpleDateFormat(date_format);
            Date today = new Date(System.currentTimeMillis());
            String todayDateString = formatter.format(today);

            // An empty due date is replaced by the default_due_date text so the parse below has
            // input; a null due date throws here and the outer catch returns 0.
            if (dueDateString.equals("")) {
                dueDateString = m_Context.getString(R.string.default_due_date);
            }

            Date date_now = today;
            try {
                date_now = formatter.parse(todayDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the due date can't be parsed, date_due stays null, setTime(null) throws and the
            // outer catch returns 0.
            Date date_due = null;
            try {
                date_due = formatter.parse(dueDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            GregorianCalendar before = new GregorianCalendar();
            GregorianCalendar after = new GregorianCalendar();

            before.setTime(date_now);
            after.setTime(date_due);
            long timeBetween = after.getTimeInMillis() - before.getTimeInMillis();
            // Integer division truncates toward zero: ends 36 hours apart give 1 day, and a due
            // date 12 hours in the past gives 0 rather than -1.
            long days = timeBetween / (24 * 60 * 60 * 1000);
            // Clamping example: a due date 300 days ahead gives 279, and one 5 days past gives 0.
            if (days < 0) {
                days = 0;
            } else if (days > Right_Days_Length) {
                days = Right_Days_Length;
            }
            left_days = (int) days;

            return left_days;
        } catch (Exception error) {
            error.printStackTrace();

            return 0;
        }
    }

    /*
	 * 功能说明：创建Https连接
	 * 参数：https请求URL
	 * 返回值：HttpsURLConnection
	*/
    public static javax.net.ssl.HttpsURLConnection getHttpsUrlConnection(String myURL) {
        // Opens an HTTPS connection with 5-second connect and read timeouts but does not connect
        // yet, so callers can still set the method and headers. A malformed URL, or a plain http
        // URL whose cast fails, is caught and null is returned, which makes the caller's next call
        // on it throw into the caller's own catch.
        javax.net.ssl.HttpsURLConnection httpsConn = null;
        try {
            URL url = new URL(myURL);

            httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setReadTimeout(5000); //设置读取超时
            httpsConn.setConnectTimeout(5000);
            httpsConn.setDoInput(true); //设置允许输入
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpsConn;
    }

    /*
    功能：处理从服务器返回的json数据中存在的错误码
    的描述文字，方便界面显示
     */
    public static void dealErrorCodeInJson(Context m_Context, int errCode, String msgString) {
        // Maps a server error code to a localized toast. msgString is only a local copy of the
        // argument, so the caller's string is unchanged. Codes not listed, including 30029 to
        // 30031 and 30033, get the error_90000 text, the same as 90000 itself.
        switch (errCode) {
            case 10001:
                msgString = m_Context.getString(R.string.error_10001);
                showToast(m_Context, msgString);
                break;

            case 10002:
                msgString = m_Context.getString(R.string.error_10002);
                showToast(m_Context, msgString);
                break;

            case 10003:
                msgString = m_Context.getString(R.string.error_10003);
                showToast(m_Context, msgString);
                break;

            case 10004:
                msgString = m_Context.getString(R.string.error_10004);
                showToast(m_Context, msgString);
                break;

            case 10005:
                msgString = m_Context.getString(R.string.error_10005);
                showToast(m_Context, msgString);
                break;

            case 20001:
                msgString = m_Context.getString(R.string.error_20001);

                showToast(m_Context, msgString);
                break;

            case 20002:
                msgString = m_Context.getString(R.string.error_20002);
                showToast(m_Context, msgString);
                break;

            case 30001:
                msgString = m_Context.getString(R.string.error_30001);
                showToast(m_Context, msgString);
                break;

            case 30002:
                msgString = m_Context.getString(R.string.error_30002);
                showToast(m_Context, msgString);
                break;

            case 30003:
                msgString = m_Context.getString(R.string.error_30003);
                showToast(m_Context, msgString);
                break;

            case 30004:
                msgString = m_Context.getString(R.string.error_30004);
                showToast(m_Context, msgString);
                break;

            case 30005:
                msgString = m_Context.getString(R.string.error_30005);
                showToast(m_Context, msgString);
                // Code 30005 also marks the user as logged out before re-reporting device info, so
                // updateDeviceInformation then leaves userid and access out of its URL.
                APP_Sharedpreference.saveSharedpreferences(m_Context, "initiativelyExit", "true");
                updateDeviceInformation(m_Context);
                break;

            case 30006:
                msgString = m_Context.getString(R.string.error_30006);
                showToast(m_Context, msgString);
                break;

            case 30007:
                msgString = m_Context.getString(R.string.error_30007);
                showToast(m_Context, msgString);
                break;

            case 30008:
                msgString = m_Context.getString(R.string.error_30008);
                showToast(m_Context, msgString);
                break;

            case 30009:
                msgString = m_Context.getString(R.string.error_30009);
                showToast(m_Context, msgString);
                break;

            case 30010:
                msgString = m_Context.getString(R.string.error_30010);
                showToast(m_Context, msgString);
                break;

            case 30011:
                msgString = m_Context.getString(R.string.error_30011);
                showToast(m_Context, msgString);
                break;

            case 30012:
                msgString = m_Context.getString(R.string.error_30012);
                showToast(m_Context, msgString);
                break;

            case 30013:
                msgString = m_Context.getString(R.string.error_30013);
                showToast(m_Context, msgString);
                break;

            case 30014:
                msgString = m_Context.getString(R.string.error_30014);
                showToast(m_Context, msgString);
                break;

            case 30015:
                msgString = m_Context.getString(R.string.error_30015);
                showToast(m_Context, msgString);
                break;

            case 30016:
                msgString = m_Context.getString(R.string.error_30016);
                showToast(m_Context, msgString);
                break;

            case 30017:
                msgString = m_Context.getString(R.string.error_30017);
                showToast(m_Context, msgString);
                break;

            case 30018:
                msgString = m_Context.getString(R.string.error_30018);
                showToast(m_Context, msgString);
                break;

            case 30019:
                msgString = m_Context.getString(R.string.error_30019);
                showToast(m_Context, msgString);
                break;

            case 30020:
                msgString = m_Context.getString(R.string.error_30020);
                showToast(m_Context, msgString);
                break;

            case 30021:
                msgString = m_Context.getString(R.string.error_30021);
                showToast(m_Context, msgString);
                break;

            case 30022:
                msgString = m_Context.getString(R.string.error_30022);
                showToast(m_Context, msgString);
                break;

            case 30023:
                msgString = m_Context.getString(R.string.error_30023);
                showToast(m_Context, msgString);
                break;

            case 30024:
                msgString = m_Context.getString(R.string.error_30024);
                showToast(m_Context, msgString);
                break;

            case 30025:
                msgString = m_Context.getString(R.string.error_30025);
                showToast(m_Context, msgString);
                break;

            case 30026:
                msgString = m_Context.getString(R.string.error_30026);
                showToast(m_Context, msgString);
                break;

            case 30027:
                msgString = m_Context.getString(R.string.error_30027);
                showToast(m_Context, msgString);
                break;

            case 30028:
                msgString = m_Context.getString(R.string.error_30028);
                showToast(m_Context, msgString);
                break;

            case 30032:
                msgString = m_Context.getString(R.string.error_30032);
                showToast(m_Context, msgString);
                break;

            case 30034:
                msgString = m_Context.getString(R.string.error_30034);
                showToast(m_Context, msgString);
                break;

            case 30035:
                msgString = m_Context.getString(R.string.error_30035);
                showToast(m_Context, msgString);
                break;

            case 30036:
                msgString = m_Context.getString(R.string.error_30036);
                showToast(m_Context, msgString);
                break;

            case 30037:
                msgString = m_Context.getString(R.string.error_30037);
                showToast(m_Context, msgString);
                break;

            case 90000:
                msgString = m_Context.getString(R.string.error_90000);
                showToast(m_Context, msgString);
                break;

            default:
                msgString = m_Context.getString(R.string.error_90000);
                showToast(m_Context, msgString);
                break;
        }
    }

    /*
 	功能：使用Toast显示信息
 	 */
    private static void showToast(Context m_Context, String message) {
        // Short toast; Toast.makeText needs a thread with a Looper, which holds for the main
        // thread where Volley delivers the callbacks below.
        Toast.makeText(m_Context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the stream, ignoring any close error, then disconnects; either argument may be null.
     * The request methods call it from their catch blocks, where it is not known how far the
     * request got.
     */
    private static void releaseQuietly(Closeable stream, HttpURLConnection connection) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignored) {
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /*
    功能：使用MD5对字符串加密
     */
    public static String dealStringByMd5(String originString) {
        // Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
        // charset, or null if hashing throws, as it does for a null input.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = originString.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended to int, so the & 0xf after >>> 4 is what keeps only the
                // high nibble. For 0xAB (-85) the two lookups give 0xA then 0xB, written as "ab".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /*
  功能：删除本地保存的文件
   */
    public static void deleteThisFile(String path, String fileName) {
        // Joins path and fileName with "/" and deletes through FileSaveUtil only if the file
        // exists; any failure is printed and swallowed.
        try {
            FileSaveUtil fileSaveUtil = new FileSaveUtil();
            if (fileSaveUtil.isFileExist(path + "/" + fileName)) {
                fileSaveUtil.deleteFile(path + "/" + fileName);
                fileSaveUtil.isFileExist(path + "/" + fileName);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /*
   	功能：用户登录成功后的处理
   	 */
    public static void userLoginSuccessfully(Context m_Context, String loginMethod) {
        // Writing "false" here is what isLoginState reads as logged in, and what makes
        // updateDeviceInformation append userid and access.
        APP_Sharedpreference.saveSharedpreferences(m_Context, "initiativelyExit", "false");
        APP_Sharedpreference.saveSharedpreferences(m_Context, "loginMethod", loginMethod);

        // Static flags tell the circle screens to refresh for the new login state;
        // CirclePostListActivity is flagged only while its isDestroy is false.
        CircleActivity.loginStateChange = true;

        if (!CirclePostListActivity.isDestroy) {
            CirclePostListActivity.loginStateChange = true;
        }
    }


    /*
    功能：使用HttpsURLConnection的GET方式请求json格式的数据
     */
    public static String GETRequestForJson(String myURL) {
        // Sends a blocking GET and returns the body, or "-1" for any non-200 status or exception.
        // The scheme is chosen by comparing the first five characters, case-sensitively, with
        // "https"; a URL shorter than five characters throws and also gives "-1".
        InputStream inputStream = null;
        String jsonString = "";
        HttpsURLConnection conn = null;
        HttpURLConnection httpConn = null;
        URL url = null;
        byte[] data = null;

        try {
            String headString = myURL.substring(0, 5);

            if (headString.equals("https")) {
                // The HTTPS path gets its 5-second timeouts from getHttpsUrlConnection; a null
                // result makes setRequestMethod throw into the catch.
                conn = getHttpsUrlConnection(myURL);

                conn.setRequestMethod("GET");
                // Any status other than 200, including other 2xx codes such as 201 or 204, is
                // reported as "-1" without reading the body.
                if (conn.getResponseCode() != 200) {
                    conn.disconnect();

                    jsonString = "-1";
                } else {
                    inputStream = conn.getInputStream();
                    data = GetJSONData.readStream(inputStream);//将流转换为字节数组

                    // new String(data) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    jsonString = new String(data);
                    inputStream.close();
                    conn.disconnect();
                }

            } else {
                // The plain-HTTP path sets only an 8-second connect timeout and no read timeout of
                // its own.
                url = new URL(myURL);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(8 * 1000);
                httpConn.setRequestMethod("GET");//使用GET请求
                if (httpConn.getResponseCode() != 200) {
                    httpConn.disconnect();

                    jsonString = "-1";
                } else {
                    inputStream = httpConn.getInputStream();
                    data = GetJSONData.readStream(inputStream);//将流转换为字节数组

                    jsonString = new String(data);
                    inputStream.close();
                    httpConn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("QuicklyLogin", "error  " + e);
            // Both possible connections are released because the exception may come from either
            // branch; releaseQuietly accepts whichever one is null.
            jsonString = "-1";
            releaseQuietly(inputStream, conn);
            releaseQuietly(null, httpConn);
        }

        return jsonString;
    }

    /*
    功能：使用HttpsURLConnection的POST方式请求json格式的数据
     */
    public static String POSTRequestForJson(String myURL, String postString) {
        // Same scheme split and "-1" convention as GETRequestForJson, but sends postString as a
        // JSON body encoded in UTF-8.
        InputStream inputStream = null;
        String jsonString = "";
        HttpsURLConnection conn = null;
        HttpURLConnection httpConn = null;
        URL url = null;
        byte[] data = null;

        try {
            String headString = myURL.substring(0, 5);

            if (headString.equals("https")) {
                conn = getHttpsUrlConnection(myURL);

                conn.setRequestMethod("POST"); //使用POST请求
                //设置发送给服务器的内容类型
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                // Content-Length counts getBytes() in the default charset while the body below is
                // written as UTF-8; the two lengths agree when the default is UTF-8, as on
                // Android.
                conn.setRequestProperty("Content-Length", "" + Integer.toString(postString.getBytes().length));

                conn.setDoOutput(true); //设置允许输出
                conn.setDoInput(true);
                conn.setUseCaches(false); //设置不使用缓存

                //将数据送给服务器
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // The body must be fully written and the stream closed before getResponseCode,
                // since reading the response commits the request and no output can be written
                // afterwards.
                dos.write(postString.getBytes("UTF-8"));
                dos.flush(); //清空流
                dos.close();

                if (conn.getResponseCode() != 200) {
                    conn.disconnect();

                    jsonString = "-1";
                } else {
                    inputStream = conn.getInputStream();
                    //将流转换为字节数组
                    data = GetJSONData.readStream(inputStream);

                    jsonString = new String(data);
                    inputStream.close();
                    conn.disconnect();
                }

            } else {
                url = new URL(myURL);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(8 * 1000);
                httpConn.setRequestMethod("POST"); //使用POST请求

                //设置发送给服务器的内容类型
                httpConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                httpConn.setRequestProperty("Content-Length", "" + Integer.toString(postString.getBytes().length));

                httpConn.setDoOutput(true); //设置允许输出
                httpConn.setDoInput(true);
                httpConn.setUseCaches(false); //设置不使用缓存

                //将数据送给服务器
                DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
                dos.write(postString.getBytes("UTF-8"));
                dos.flush(); //清空流
                dos.close();

                if (httpConn.getResponseCode() != 200) {
                    httpConn.disconnect();

                    jsonString = "-1";
                } else {
                    inputStream = httpConn.getInputStream();
                    //将流转换为字节数组
                    data = GetJSONData.readStream(inputStream);

                    jsonString = new String(data);
                    inputStream.close();
                    httpConn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            jsonString = "-1";
            releaseQuietly(inputStream, conn);
            releaseQuietly(null, httpConn);
        }

        return jsonString;
    }

    /*
	功能：上传文件到服务器
	 */
    public static String POSTPicToServer(String httpUrlString, File picFile) {
        // Uploads the file as a raw octet-stream body and returns the response text or "-1". The
        // URL gets "&length=" plus the byte count from available(), read before any data is
        // consumed, so httpUrlString must already carry a query string.
        String jsonString = "";
        HttpsURLConnection conn = null;
        HttpURLConnection httpConn = null;
        FileInputStream fis = null;
        InputStream inputStream = null;
        URL url = null;
        DataOutputStream dos = null;
        byte[] data = null;
        int length = 0;

        try {
            fis = new FileInputStream(picFile);

            String postUrl = httpUrlString + "&length=" + fis.available();
            // The file is copied in 256-byte chunks; read returns -1 at end of file, which ends
            // each copy loop.
            byte[] buffer = new byte[256];
            String headString = postUrl.substring(0, 5);

            if (headString.equals("https")) {
                // Only this HTTPS branch passes the URL through getSidUrl for signing; the HTTP
                // branch below posts postUrl as it is.
                conn = getHttpsUrlConnection(getSidUrl(postUrl));

                //设置POST请求
                conn.setRequestMethod("POST");
                //设置发送给服务器的内容类型
                conn.setRequestProperty("Content-Type", "application/octet-stream");

                conn.setDoOutput(true); //设置允许输出
                conn.setDoInput(true);
                conn.setUseCaches(false); //设置不使用缓存

                //将文件流数据发送给服务器
                dos = new DataOutputStream(conn.getOutputStream());
                while ((length = fis.read(buffer)) > 0) {
                    dos.write(buffer, 0, length);
                }
                dos.flush(); //清空流
                dos.close();
                fis.close();

                if (conn.getResponseCode() != 200) {
                    conn.disconnect();

                    jsonString = "-1";
                } else {
                    inputStream = conn.getInputStream();
                    data = GetJSONData.readStream(inputStream);//将流转换为字节数组

                    jsonString = new String(data);
                    inputStream.close();
                    conn.disconnect();
                }

            } else {
                url = new URL(postUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                // The HTTP branch uses a 5-second connect timeout, shorter than the 8 seconds of
                // the JSON helpers.
                httpConn.setConnectTimeout(5 * 1000);
                httpConn.setRequestMethod("POST"); //使用POST请求
                //设置发送给服务器的内容类型
                httpConn.setRequestProperty("Content-Type", "application/octet-stream");

                httpConn.setDoOutput(true); //设置允许输出
                httpConn.setDoInput(true);
                httpConn.setUseCaches(false); //设置不使用缓存

                //将文件流数据发送给服务器
                dos = new DataOutputStream(httpConn.getOutputStream());
                while ((length = fis.read(buffer)) > 0) {
                    dos.write(buffer, 0, length);
                }
                dos.flush(); //清空流
                dos.close();
                fis.close();

                if (httpConn.getResponseCode() != 200) {
                    httpConn.disconnect();

                    jsonString = "-1";
                } else {
                    inputStream = httpConn.getInputStream();
                    data = GetJSONData.readStream(inputStream);//将流转换为字节数组

                    jsonString = new String(data);
                    inputStream.close();
                    httpConn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            jsonString = "-1";
            // Only the file stream is released on failure here.
            releaseQuietly(fis, null);
        }

        return jsonString;
    }

    /**
     * Parses yyyy-MM-dd with a default SimpleDateFormat, which is lenient, so a month of 13 rolls
     * into the next year instead of failing; unparseable or null input returns null.
     */
    public static Date getDateFromString(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date = formatter.parse(dateString);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return date;
    }

    /*
    功能：保留两位小数
     */
    public static Double keepTwoDecimal(Double srcDouble) {
        // Rounds half-up to two places through a BigDecimal built from the double's exact binary
        // value, so 1.005, stored slightly below 1.005, becomes 1.0. NaN or infinity throws and
        // the input comes back unchanged; a null input fails unboxing and null is returned.
        Double resultDouble = srcDouble;
        try {
            BigDecimal bd = new BigDecimal(srcDouble);
            // 四舍五入
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            resultDouble = bd.doubleValue();
        } catch (Exception error) {
            error.printStackTrace();
        }

        return resultDouble;
    }

    /*
    功能：除去数字字符串多余的零
    注意：数字字符串不是小数的话直接忽略
     */
    public static String removeExcessZero(String srcString) {
        // Scans from the end back to the decimal point, dropping trailing zeros and then the
        // point: "12.500" becomes "12.5" and "12.00" becomes "12". A string with no point, or with
        // the point at index 0 such as ".50", is returned unchanged.
        String resultString = srcString;
        try {
            int position = srcString.indexOf(".");
            if (position > 0) {
                for (int index = srcString.length() - 1; index >= position; index--) {
                    if (srcString.charAt(index) != '0' && srcString.charAt(index) != '.') {
                        resultString = srcString.substring(0, index + 1);
                        break;
                    }
                    // Set on every trailing '0' or '.', so when the scan reaches the point without
                    // meeting another digit the result is the integer part.
                    resultString = srcString.substring(0, position);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return resultString;
    }

    /**
     * Status values 0 and 1 are the ones checkItemStatus records as unstable.
     */
    public static boolean isUnstable(int status) {
        return status == 0 || status == 1;
    }

    /*
    功能：检测status的状态，如果是不稳定状态，
    就需要修改存储的状态信息
     */
    public static void checkItemStatus(Context m_Context, HashMap<String, Object> item) {
        // status must be stored as an Integer or the unboxing cast throws; getConsultRecord builds
        // such a map. An unstable item is saved both on MyApplication and in shared preferences
        // under newestUnstable and unstableOrderId.
        int status = (int) item.get("status");
        MyApplication m_App = (MyApplication) m_Context.getApplicationContext();
        if (isUnstable(status)) {
            m_App.setNewestUnstable("true");
            m_App.setUnstableOrderId(item.get("id").toString());
            APP_Sharedpreference.saveSharedpreferences(m_Context, "newestUnstable", "true");
            APP_Sharedpreference.saveSharedpreferences(m_Context, "unstableOrderId", item.get("id").toString());
        }

        // Runs for every item, stable or not, after any unstable state has been recorded.
        m_App.checkNewestStatus();
    }

    /**
     * 功能：从meta-data中获取渠道名称
     * @param context
     * @return 渠道名称
     */
    public static String getChannelName(Context context, String channelFlag) {
        // Reads a value from the application's manifest meta-data. A null context or empty key
        // gives "", and Bundle.getString returns null when the key is missing or not a string, so
        // callers can receive null as well as "".
        if (context == null) {
            return "";
        }
        if (TextUtils.isEmpty(channelFlag)) {
            return "";
        }

        String channelName = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    channelName = applicationInfo.metaData.getString(channelFlag);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channelName;
    }

    /**
     * Returns the XG push token, or "" if the SDK call throws.
     */
    public static String getXGToken( Context context) {
        String token = "";
        try {
            token = XGPushConfig.getToken(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Builds the device-report URL from push ids, channel and, when logged in, user id and token,
     * then sends it at most once per day per distinct URL through a signed SLSStringRequest. The
     * request runs asynchronously; an exception while building it is printed and dropped.
     */
    public static void updateDeviceInformation(Context m_Context) {
        try {
            String clientId = PushManager.getInstance().getClientid(m_Context);
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            // The push token and channel name are URL-encoded, but the PushManager client id is
            // appended as returned.
            String postUrl = ConstData.UpdateDeviceInfoURLHead + CommonParam.commonParam() +
                    "&pushid=" + URLEncoder.encode(getXGToken(m_Context), "UTF-8") +
                    "&market=" + URLEncoder.encode(ConstData.APP_ChannelName, "UTF-8") +
                    "&clientid=" + PushManager.getInstance().getClientid(m_Context);
            final String initiativelyExit = APP_Sharedpreference.getSharedpreferences(m_Context, "initiativelyExit", "true");
            // Only the stored string "false" counts as logged in; a missing preference defaults to
            // "true".
            if (initiativelyExit.equals("false")) {
                postUrl = postUrl + "&userid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "userid", ""), "UTF-8");
                postUrl = postUrl + "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8");
            }

            Date theDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // The key is the unsigned URL plus today's date, so a change in any parameter, or a
            // new day, lets the next call send again.
            final String requestFlag = postUrl + formatter.format(theDate);
            flagString = requestFlag;

            // 同一天内相同的设备信息只上报一次
            String pushIDFlag = APP_Sharedpreference.getSharedpreferences(m_Context, "updateDeviceInfoFlag", "");
            if (pushIDFlag.equals(requestFlag)) {
                return;
            }
            // Takes the values of the first three key=value pairs of commonParam, in order, as
            // app, app version and OS for the log request, so it depends on commonParam keeping
            // that order.
            String[] commonArray = CommonParam.commonParam().split("&");
            String app = commonArray[0].substring(commonArray[0].indexOf("=") + 1);
            String appver = commonArray[1].substring(commonArray[1].indexOf("=") + 1);
            String os = commonArray[2].substring(commonArray[2].indexOf("=") + 1);
            String device = Build.BRAND + Build.MODEL;
            // The request goes to the signed form of postUrl while the deduplication key keeps the
            // unsigned URL, so the timestamp in the signature never changes the key.
            SLSStringRequest slsStringRequest = new SLSStringRequest(
                    "YOUR_SLS_ACCESS_KEY_ID",
                    "YOUR_SLS_ACCESS_KEY_SECRET",
                    "client-peanut-log",
                    app,
                    appver,
                    device,
                    os,
                    Request.Method.GET,
                    getSidUrl(postUrl),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String resultString = object.getString("result");
                                if (resultString.equals(ConstData.RightResult)) {
                                    // The key is stored only after the server returns RightResult.
                                    // A failed or rejected report leaves the old key, so the next
                                    // call sends it again. The value saved is the key built for
                                    // this call.
                                    APP_Sharedpreference.saveSharedpreferences(m_Context, "updateDeviceInfoFlag", requestFlag);
                                    JSONObject dataJson = object.getJSONObject("data");

                                    String desString = "";

                                    // The points description is toasted only while logged in; a
                                    // successful response without points just stores the key.
                                    if (dataJson.has("points")) {
                                        desString = dataJson.getJSONObject("points").getString("description");
                                        if (isLoginState(m_Context)) {
                                            showToast(m_Context, desString);
                                        }

                                    }
                                } else {
                                    // A rejected report with code 30004 or 30005 marks the user as
                                    // logged out locally, without a toast.
                                    int errorCode = object.getInt("errcode");
                                    if(errorCode == 30005 || errorCode ==30004) {
                                        APP_Sharedpreference.saveSharedpreferences(m_Context, "initiativelyExit", "true");
                                    }
                                }
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.i("Basic", "volleyError   " + volleyError);
                        }
                    }
            );
            // Volley performs the request off the calling thread and delivers both listeners on
            // the main thread, which the toasts inside them need.
            mQueue.add(slsStringRequest);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    /*
 	功能：消除除了正在显示以外的所有状态界面
 	 */
    public static void destroyOtherConsultStatePage(int nowPagePosition) {
        // Finishes the consult-state screens other than the one at nowPagePosition: 0 keeps the
        // wait screen, 1 the calling screen, 2 the call-fail screen and 3 the complete screen; any
        // other value finishes nothing.
        switch (nowPagePosition) {
            case 0:
                if (ActivityFactory.consultCallingActivity != null) {
                    ActivityFactory.consultCallingActivity.finish();
                }

                if (ActivityFactory.consultCallFailActivity != null) {
                    ActivityFactory.consultCallFailActivity.finish();
                }

                if (ActivityFactory.completeConsultActivity != null) {
                    ActivityFactory.completeConsultActivity.finish();
                }
                break;

            case 1:
                if (ActivityFactory.consultWaitActivity != null) {
                    ActivityFactory.consultWaitActivity.finish();
                }

                if (ActivityFactory.consultCallFailActivity != null) {
                    ActivityFactory.consultCallFailActivity.finish();
                }

                if (ActivityFactory.completeConsultActivity != null) {
                    ActivityFactory.completeConsultActivity.finish();
                }
                break;

            case 2:
                if (ActivityFactory.consultCallingActivity != null) {
                    ActivityFactory.consultCallingActivity.finish();
                }
                if (ActivityFactory.consultWaitActivity != null) {
                    ActivityFactory.consultWaitActivity.finish();
                }

                if (ActivityFactory.completeConsultActivity != null) {
                    ActivityFactory.completeConsultActivity.finish();
                }
                break;

            case 3:
                if (ActivityFactory.consultWaitActivity != null) {
                    ActivityFactory.consultWaitActivity.finish();
                }

                if (ActivityFactory.consultCallFailActivity != null) {
                    ActivityFactory.consultCallFailActivity.finish();
                }

                if (ActivityFactory.consultCallingActivity != null) {
                    ActivityFactory.consultCallingActivity.finish();
                }
                break;

            default:
                break;
        }
    }


    /*
	功能：使用从服务器返回的预产期
	 */
    public static void updateDueDateFromServer(Context m_Context, String dueDateStringInServer) {
        // Stores the due date in display form on MyApplication and in shared preferences under
        // myDueDate, and sets the changed flag in both branches. An empty server value stores the
        // default_due_date text; a null one throws at equals.
        MyApplication m_App = (MyApplication) m_Context.getApplicationContext();

        if (dueDateStringInServer.equals("")) { //从服务器获取的当前预产期为空时

            m_App.setMyDueDate(m_Context.getString(R.string.default_due_date));

            m_App.setChangeDueDate(true);
            APP_Sharedpreference.saveSharedpreferences(m_Context,
                    "myDueDate", m_App.getMyDueDate());
        } else { //从服务器获取的当前预产期有值时

            // The server sends yyyy-MM-dd, which is re-formatted with the date_format resource,
            // the same pattern computeFertilityRemainingDaysFromToday parses. If the text can't be
            // parsed, theDate is null and format throws out of this method, since nothing here
            // catches it.
            Date theDate = getDateFromString(dueDateStringInServer);
            SimpleDateFormat formatter = new SimpleDateFormat(m_Context.getString(R.string.date_format));
            m_App.setMyDueDate(formatter.format(theDate));

            m_App.setChangeDueDate(true);
            APP_Sharedpreference.saveSharedpreferences(m_Context,
                    "myDueDate", m_App.getMyDueDate());
        }
    }

    /**
     * 获取用于加载网络图片的Options
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getDisplayImageOptions(boolean needCache) {
        // needCache only decides whether loading and failure placeholder drawables are shown; both
        // branches cache on disk but not in memory and decode as RGB_565, 2 bytes per pixel
        // instead of 4.
        DisplayImageOptions options;
        if (needCache) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.list_pic_loading)
                    .showImageOnFail(R.drawable.list_pic_load_failed)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }
        return options;
    }

    /**
     * 功能：显示drawable图片
     */
    public static void showDrawablePic(ImageView imageView, int resId, boolean needCache) {

        DisplayImageOptions options = getDisplayImageOptions(needCache);
        String imageUri = ImageDownloader.Scheme.DRAWABLE.wrap("" + resId);
        ImageLoader.getInstance().displayImage(imageUri, imageView, options);
    }

    /**
     * Shows a drawable resource with no memory or disk cache and no placeholders.
     */
    public static void showDrawablePic(ImageView imageView, int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        String imageUri = ImageDownloader.Scheme.DRAWABLE.wrap("" + resId);
        ImageLoader.getInstance().displayImage(imageUri, imageView, options);
    }

    /**
     * 功能：显示小图
     */
    public static void showSmallDrawablePic(ImageView imageView, int resId) {
        // Uses the same options as the two-argument showDrawablePic.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        String imageUri = ImageDownloader.Scheme.DRAWABLE.wrap("" + resId);
        ImageLoader.getInstance().displayImage(imageUri, imageView, options);
    }

    /**
     * 功能：显示SDCard中的图片
     */
    public static void showSDCardPic(ImageView imageView, String picPath) {
        DisplayImageOptions options = getDisplayImageOptions(false);
        String imageUri = ImageDownloader.Scheme.FILE.wrap(picPath);
        ImageLoader.getInstance().displayImage(imageUri, imageView, options);
    }

    /**
     * 功能：显示网络图片图片
     */
    public static void showInternetPic(ImageView imageView, String picUrl, int loadingImgId, int failImgId) {
        // Network image with caller-chosen loading and failure drawables, cached on disk only.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImgId)
                .showImageOnFail(failImgId)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(picUrl, imageView, options);
    }

    public static void showInternetPic(ImageView imageView, String picUrl, int FailImg) {
        // Network image with only a failure drawable; nothing is shown while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(FailImg)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        ImageLoader.getInstance().displayImage(picUrl, imageView, options);
    }

    public static void showInternetPic(ImageView imageView, String picUrl) {
        // Network image with no placeholders, cached on disk only.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(picUrl, imageView, options);
    }


    /**
     * 功能：获取程序运行状态
     */
    public static boolean isAppOnForeground(Context context) {
        // True only when a process whose name equals the package name has IMPORTANCE_FOREGROUND,
        // so only the app's main process counts; a null process list gives false.
        boolean isOnForeground = false;
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnForeground = true;
                break;
            }
        }

        return isOnForeground;
    }

    /**
     * Fetches page 0 of the user's consult history and passes the first entry's id and status to
     * checkItemStatus, which records an unstable order and then calls checkNewestStatus. A
     * non-success result or a network error calls checkNewestStatus directly.
     */
    public static void getConsultRecord(Context mContext) {
        try {
            String postUrl;
            JsonObjectRequest jsonObjectRequest;

            RequestQueue mQueue = RequestManager.getRequestQueue(mContext);
            // This URL is requested as built, without getSidUrl, unlike the requests in
            // pointsNotifyFromClient and updateDeviceInformation.
            postUrl = ConstData.ConsultRecordHistoryURLHead +
                    CommonParam.commonParam() +
                    "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(mContext, "token", ""), "UTF-8") +
                    "&userid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(mContext, "userid", ""), "UTF-8") +
                    "&page=" + URLEncoder.encode("0", "UTF-8") +
                    "&from=" + URLEncoder.encode("BaseActivity", "UTF-8");

            jsonObjectRequest = new JsonObjectRequest(
                    postUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonobject) {
                            try {
                                MyApplication m_App = (MyApplication) mContext.getApplicationContext();

                                String resultString = jsonobject.getString("result");
                                if (resultString.equals(ConstData.RightResult)) {
                                    JSONObject dataJson = jsonobject.getJSONObject("data");
                                    JSONArray listJson = dataJson.getJSONArray("list");

                                    // An empty list throws here and the catch below swallows it,
                                    // so on that path checkNewestStatus is not called.
                                    JSONObject indexJson = listJson.getJSONObject(0);
                                    HashMap<String, Object> item = new HashMap<String, Object>();
                                    item.put("id", indexJson.getString("id"));
                                    item.put("status", indexJson.getInt("status"));
                                    checkItemStatus(mContext, item);
                                } else {
                                    m_App.checkNewestStatus();
                                }

                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError verror) {
                            Log.e("BasicTool", verror.getMessage(), verror);
                            MyApplication m_App = (MyApplication) mContext.getApplicationContext();

                            m_App.checkNewestStatus();
                        }
                    }
            );
            mQueue.add(jsonObjectRequest);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns the class name of the top activity in the first task from getRunningTasks(1); an
     * empty list throws IndexOutOfBoundsException, which nothing here catches.
     */
    public static String getRunningActivityName(Context m_Context) {
        ActivityManager activityManager = (ActivityManager) m_Context.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }


    /**
     * Reports the client action named by opString, with the user's token and id, through a signed
     * URL. On success the points description is toasted only while logged in; a response without
     * data.points throws inside the callback and is ignored. A network error, or an exception
     * while building the request, shows the no-network toast.
     */
    public static void pointsNotifyFromClient(Context m_Context, String opString) {
        try {
            String postUrl = ConstData.PointsNotifyURLHead +
                    CommonParam.commonParam() +
                    "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") +
                    "&userid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "userid", ""), "UTF-8") +
                    "&op=" + URLEncoder.encode(opString, "UTF-8");
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    getSidUrl(postUrl),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonobject) {
                            try {
                                String resultString = jsonobject.getString("result");
                                if (resultString.equals(ConstData.RightResult)) {
                                    String desString = "";
                                    JSONObject dataJson = jsonobject.getJSONObject("data");
                                    JSONObject pointJson = dataJson.getJSONObject("points");
                                    desString = pointJson.getString("description");

                                    if (isLoginState(m_Context)) {
                                        showToast(m_Context, desString);
                                    }
                                }

                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError verror) {
                            Log.e("Basic", verror.getMessage(), verror);
                            showToast(m_Context, m_Context.getString(R.string.toast_no_net));
                        }
                    }
            );
            mQueue.add(jsonObjectRequest);
        } catch (Exception error) {
            error.printStackTrace();
            showToast(m_Context, m_Context.getString(R.string.toast_no_net));
        }
    }

    /**
     * Logged in means the stored initiativelyExit is anything but "true"; a value never written
     * defaults to "true", so a fresh install counts as logged out.
     */
    public static boolean isLoginState(Context m_Context) {
        String initiativelyExit = APP_Sharedpreference.getSharedpreferences(m_Context, "initiativelyExit", "true");
        return !initiativelyExit.equals("true");
    }

    /**
     * Splits an 11-character number as 3-4-4: "12345678901" becomes "123-4567-8901". Characters
     * after index 10 are dropped, and a string shorter than 11 throws
     * StringIndexOutOfBoundsException.
     */
    public static String formatPhoneNum(String phoneNumString) {
        String newNumString = phoneNumString.substring(0, 3) + "-" +
                phoneNumString.substring(3, 7) + "-" + phoneNumString.substring(7, 11);
        return newNumString;
    }

    /**
     * Accepts a password only if its length is within ConstData's min and max and every character
     * is an ASCII digit, an ASCII letter or one of the listed symbols; a space or any non-ASCII
     * character returns false at once.
     */
    public static boolean reasonableSecret(String secretString) {
        boolean isReasonable = false;
        if (secretString.length() > ConstData.checkSecret_MaxLength || secretString.length() < ConstData.checkSecret_MinLength) {
            isReasonable = false;
            return isReasonable;
        }

        String checkSecret_NumString = "0123456789";
        String checkSecret_LetterString = "abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // The symbol set is every printable ASCII punctuation mark; the backslash and double quote
        // appear escaped.
        String checkSecret_SymbolString = "`~!@#$%^&*()_-+={}[]|\\:;\"'<,>.?/";

        char nowChar;
        for (int index = 0; index < secretString.length(); index++) {
            nowChar = secretString.charAt(index);
            boolean rightChar = false;

            if (checkSecret_NumString.indexOf(nowChar) >= 0) {  //判断密码中的单个字符是否是数字
                rightChar = true;
            }

            if (checkSecret_LetterString.indexOf(nowChar) >= 0) { //判断密码中的单个字符是否是大小写字母
                rightChar = true;
            }

            if (checkSecret_SymbolString.indexOf(nowChar) >= 0) {  //判断密码中的单个字符是否是特殊符号
                rightChar = true;
            }

            if (rightChar == false) {
                return isReasonable;
            }

            // isReasonable becomes true only after the last character passes, so a string of
            // length 0 that gets past the length check still returns false.
            if (index == secretString.length() - 1) {
                isReasonable = true;
            }
        }

        return isReasonable;
    }

    /**
     * Returns true for characters to keep. Every surrogate half is rejected, so a caller checking
     * text one char at a time drops all characters above U+FFFF, not only emoji.
     */
    public static boolean noEmojiCharacter(char charNow) {
       // 表情：U+10000 以上（代理对的两半）、杂项符号与装饰符号 U+2600–U+27BF、变体选择符 U+FE0F
       return !Character.isSurrogate(charNow) && !(charNow >= 0x2600 && charNow <= 0x27BF) && charNow != 0xFE0F;
    }


    /*
    功能：把dip参数值转化成px参数值
     */
    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 17 dip at
        // density 2.75 is 46.75, plus 0.5 is 47.25, so 47 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }


    /**
     * Converts days left into elapsed weeks and days by subtracting from
     * ConstData.Today_Due_Days_Total. An elapsed count of 15 gives 2 weeks and 1 day, 14 gives
     * only the week text, and 0 gives "0" plus the day suffix. Negative left_days are treated as
     * 0.
     */
    public static String getDueDateStringByLeftDays(Context m_Context, int left_days) {
        if (left_days < 0) {
            left_days = 0;
        }
        // If left_days exceeds the total, days goes negative and the negative remainder is printed
        // as is, for example -3 days with no week part.
        int days = ConstData.Today_Due_Days_Total - left_days;
        // Integer division and remainder split the elapsed days: 47 gives 6 weeks and 5 days.
        int weeks = days / 7;
        days = days % 7;

        String weekString = "";
        String dayString = "";


        if (weeks == 0) {
            weekString = "";
        } else {
            weekString = weeks + m_Context.getString(R.string.today_title_week);
        }

        if (days == 0) {
            dayString = "";
        } else {
            dayString = days + m_Context.getString(R.string.today_title_day);
        }


        String result = weekString + dayString;
        if (result.equals("")) {
            result = "0" + m_Context.getString(R.string.today_title_day);
        }

        return result;
    }


    /**
     * Opens a detail screen chosen by type; object must be a DailySuggestionCell for READ or a
     * PostListData for DISCUSS, otherwise the cast throws ClassCastException.
     */
    public static void IntentDAFA(Context m_Context, INTENT_TYPE type, Object object){
        switch (type){
            case READ:
                // When called from inside TodaySuggestionActivity, that screen is finished before
                // the new suggestion opens, so the new one takes its place instead of stacking on
                // it.
                if( m_Context instanceof TodaySuggestionActivity ){
                    ((TodaySuggestionActivity)m_Context).finish();
                }
                DailySuggestionCell cell = (DailySuggestionCell) object;
                TodaySuggestionActivity.intentTo(m_Context, cell.getId(), cell.getSummary());
                break;
            case DISCUSS:
                PostListData detailDatas = (PostListData) object;
                Intent intent = new Intent(m_Context, PostDetailActivity.class);
                // The post screen receives only the post id, under the "postId" extra.
                intent.putExtra("postId", detailDatas.getId());
                m_Context.startActivity(intent);
                break;
            case VIDEO:
                DailyLesson lesson = (DailyLesson) object;
                break;
            default:break;

        }
    }

    /*
    功能：判断手机的网络状态
    需要声明ACCESS_NETWORK_STATE权限
     */
    public static boolean isNetworkConnected(Context context)
    {
        // Returns false for a null context or when there is no active network; otherwise returns
        // NetworkInfo.isAvailable.
        if (context != null)
        {
// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
// 获取网络连接管理的对象
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null)
            {
// 判断当前网络是否已经连接
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Splits the URL at the first '/' after "//", leaving scheme and host unsigned and passing
     * path and query to URLSig.sigurl with the app's English name and the current epoch second.
     * The -4 here and the +4 below cancel: if that slash is at index 23, comPosition is 19 and
     * both substrings split at 23. A URL with no slash after the host gives -5, and substring
     * throws.
     */
    public static String getSidUrl(String originalString){
        String urlOri = originalString;
        int comPosition = urlOri.indexOf('/', urlOri.indexOf("//") + 2) - 4; // 主机名之后
        String parameters = urlOri.substring(comPosition + 4);
        String headURL = urlOri.substring(0, comPosition + 4);
        // The name used in the signature comes from the app_name_en resource of the MyApplication
        // singleton, so MyApplication must exist before any URL is signed.
        String appName = MyApplication.getInstance().getString(R.string.app_name_en);
        // The timestamp is epoch seconds cast to int, the same form in all three signing helpers.
        String sigString = com.pelralia.libcore.url.URLSig.sigurl(appName, parameters,
                (int)(System.currentTimeMillis() / 1000));
        return (headURL + sigString);
    }

    /**
     * Same split as getSidUrl, but the request body is also passed to the signer, so this
     * signature depends on the body as well as on path, query and time.
     */
    public static String getSidUrlWithBody(String originalString, String bodyString){
        String urlOri = originalString;
        int comPosition = urlOri.indexOf('/', urlOri.indexOf("//") + 2) - 4; // 主机名之后
        String parameters = urlOri.substring(comPosition + 4);
        String headURL = urlOri.substring(0, comPosition + 4);
        String appName = MyApplication.getInstance().getString(R.string.app_name_en);
        String sigString = com.pelralia.libcore.url.URLSig.sigurlWithRequestBody(appName, parameters,
                (int)(System.currentTimeMillis() / 1000),
                bodyString);
        return (headURL + sigString);
    }

    /**
     * Same host search as getSidUrl, but the signature comes from URLSig.videoSigurl.
     */
    public static String getVideoUrl(String originalString){
        String urlOri = originalString;
        int comPosition = urlOri.indexOf('/', urlOri.indexOf("//") + 2) - 4; // 主机名之后
        // The split falls 5 characters after the end of the host; those 5 stay in the unsigned head.
        String parameters = urlOri.substring(comPosition + 9);
        String headURL = urlOri.substring(0, comPosition + 9);
        String appName = MyApplication.getInstance().getString(R.string.app_name_en);
        String sigString = com.pelralia.libcore.url.URLSig.videoSigurl(appName, parameters,
                (int)(System.currentTimeMillis() / 1000));
        return (headURL + sigString);
    }

    /*
    功能：根据所有子项的高度设置ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Measures each item with measure(0, 0), both specs UNSPECIFIED, so each reports its
        // natural height; the sum plus one divider between each pair becomes a fixed height. For 5
        // items of 40 px and a 2 px divider that is 200 + 8 = 208. A null adapter leaves the
        // layout untouched.
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                // getView with a null convertView creates a fresh view used only for measuring; it
                // is not added to the list.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Sets the GridView height from a fixed column count of three, taking each row as tall as the
     * measured item; a null adapter leaves the layout untouched.
     */
    public static void setGridViewheightBasedOnChildren(Context m_Context, GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null){
            int totalHeight = 0;
            // The row count is rounded up, and one item is measured per row of three. For
            // example, 7 items make 3 rows and measure 3.
            int rows = (listAdapter.getCount() + 2) / 3;
            for (int i = 0; i < rows; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, gridView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // getVerticalSpacing exists only from API 16 (JELLY_BEAN), so older devices use a
            // fixed 17 dip. Math.max adds at least one gap: 7 items with 10 px spacing add 20, and
            // 2 items, one row, still add 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(rows - 1, 1);
            } else {
                params.height = totalHeight + dip2px(m_Context, 17) * Math.max(rows - 1, 1);
            }
            Log.e("grid", "setGridViewWidthBasedOnChildren: " + params.height);
            gridView.setLayoutParams(params);
        }
    }
}
