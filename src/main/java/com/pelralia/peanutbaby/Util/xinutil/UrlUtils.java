/*
 * Appends query parameters to a URL from a map. Only the values are URL-encoded.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

    /**
     * 把参数拼到地址后面，值做 UTF-8 编码。地址没有 "?" 时加 "?"，以 "?" 或 "&" 结尾时直接拼，
     * 否则用 "&" 连接。例如 ("http://a/b", {next=""}) 得到 "http://a/b?next="。
     */
    public static String createUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        // With no parameters the URL is returned as it is, with no '?' added.
        if (params == null || params.isEmpty()) {
            return builder.toString();
        }
        if (url.indexOf('?') < 0) {
            builder.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            builder.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            // Keys are appended unencoded, and the order follows the map's iteration order.
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        // A null value becomes empty, e.g. {a=null} produces "a=".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
