/* Replacement of OkGo (com.lzy.okgo): the cookie jar of OkGo's client. Cookies are kept per name, domain and path,
 * sent back to matching URLs until they expire, and saved in SharedPreferences of the context given to OkGo.init so
 * that they outlive the process. */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {
    private static final String PREFS_NAME = "okgo_cookie";

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();
    private final SharedPreferences prefs;

    public PersistentCookieStore() {
        Context context = OkGo.getContext();
        prefs = context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String[] hostAndCookie = String.valueOf(entry.getValue()).split("\n", 2);
                HttpUrl url = hostAndCookie.length == 2 ? HttpUrl.parse("http://" + hostAndCookie[0] + "/") : null;
                Cookie cookie = url == null ? null : Cookie.parse(url, hostAndCookie[1]);
                if (cookie != null) {
                    cookies.put(entry.getKey(), cookie);
                }
            }
        }
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        SharedPreferences.Editor editor = prefs == null ? null : prefs.edit();
        for (Cookie cookie : received) {
            String key = key(cookie);
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                if (editor != null) {
                    editor.remove(key);
                }
            } else {
                cookies.put(key, cookie);
                if (editor != null && cookie.persistent()) {
                    editor.putString(key, cookie.domain() + "\n" + cookie.toString());
                }
            }
        }
        if (editor != null) {
            editor.apply();
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() >= now && cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
