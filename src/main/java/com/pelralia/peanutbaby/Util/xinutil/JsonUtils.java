/*
 * Converts an org.json JSONObject into a typed object by turning it into text and parsing that
 * text with one shared Gson instance.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {

    private static Gson gson = new Gson();

    /**
     * 用 Gson 把 JSONObject 转成指定的类，解析失败返回 null。
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        try {
            return gson.fromJson(json.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
