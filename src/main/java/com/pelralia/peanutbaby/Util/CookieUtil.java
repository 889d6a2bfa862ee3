/*
 * Builds two cookie tokens from the saved access token, the user id, a user-agent string and an
 * expiry time, then stores them in shared preferences under ConstData's SP_COOKIE_MAGIC keys.
 * Callers set ua with setUa and a lifetime with setExpire before calling refreshCookie.
 * refreshCookie reads UserBasicInfo, computes the MD5 token and the Base64 token, and saves both.
 * The getters read preferences rather than the fields, so they return what was last saved or
 * cleared, and an empty string before any save.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.login.utils.Md5Utils;
import com.orhanobut.logger.Logger;
import com.pelralia.peanutbaby.Util.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class CookieUtil {

    /**
     * Created eagerly; the constructor refreshes only when ua and expire are already set.
     */
    private static CookieUtil ourInstance = new CookieUtil();
    private String magic1;
    private String magic2;
    String access;
    String userId;
    long expire = 0;
    String ua;
    Context mContext = MyApplication.getInstance();

    public static CookieUtil getInstance() {
        return ourInstance;
    }

    private CookieUtil() {
        if (!TextUtils.isEmpty(ua) && expire != 0) {
            refreshCookie();
        }
    }

    /**
     * 设置超时时间
     * @param expire
     */
    public void setExpire(int expire) {
        // Converts a lifetime in hours to an absolute Unix time in seconds: 24 hours at now =
        // 1,000,000 s gives 1,086,400.
        long timeStamp = new Date().getTime() / 1000;
        timeStamp += expire * 3600;
        this.expire = timeStamp;
    }

    /**
     * 设置ua
     * @param ua
     */
    public void setUa(String ua) {
        Logger.d(ua);
        this.ua = ua;
    }

    /**
     * 刷新Cookie  请调用此方法生成cookie并存到sp
     */
    public void refreshCookie() {
        //必须先设置ua 和 expire

        if(TextUtils.isEmpty(ua))
        {
            // An empty ua or a zero expire only prints a stack trace; the tokens are still built
            // and saved.
            try {
                throw new Exception("ua is empty!must be setted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(expire == 0)
        {
            try {
                throw new Exception("expire is empty!must be setted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read again on each refresh, so a new login needs another refreshCookie call for the
        // tokens to match it.
        access = UserBasicInfo.getAccessToken();
        userId = UserBasicInfo.getUserId();

        magic1 = getMD5();
        magic2 = getStrBase64();

        saveCookie();
    }

    private void saveCookie() {
        APP_Sharedpreference.saveSharedpreferences(mContext, ConstData.SP_COOKIE_MAGIC1, magic1);
        APP_Sharedpreference.saveSharedpreferences(mContext, ConstData.SP_COOKIE_MAGIC2, magic2);
    }

    public String getMagic1() {
        return APP_Sharedpreference.getSharedpreferences(mContext, ConstData.SP_COOKIE_MAGIC1, "");
    }

    public String getMagic2() {
        return APP_Sharedpreference.getSharedpreferences(mContext, ConstData.SP_COOKIE_MAGIC2, "");
    }

    /**
     * 删除Cookie
     */
    public void removeCookie() {
        APP_Sharedpreference.saveSharedpreferences(mContext, ConstData.SP_COOKIE_MAGIC1, "");
        APP_Sharedpreference.saveSharedpreferences(mContext, ConstData.SP_COOKIE_MAGIC2, "");
    }

    /**
     * 获取魔法2
     *
     * @return
     */
    private String getStrBase64() {
        String magic2 = null;

        // For example, access "abc" and expire 1086400 encode the text v1#abc#1086400.
        String str = "v1#" + access + "#" + expire;
        //使用URLSafe编码方法（非mime 防止url中附带+/）
        try {
            magic2 = Base64.encodeBase64URLSafeString(str.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.d("TestBASE64", "encodeToString done");

        return magic2;
    }

    /**
     * 获取魔法1
     *
     * @return
     */
    private String getMD5() {
        String magic1 = null;
        // Fields are joined with '@' in this order; getBytes() here uses the platform default
        // charset, unlike the UTF-8 used for magic2.
        String str = access + "@" + userId + "@" + ua + "@YOUR_COOKIE_SALT@" + expire;
        Logger.d("TestMD5", "encodeToString done");
        magic1 = Md5Utils.md5Digest(str.getBytes()).toLowerCase();


        return magic1;
    }
}
