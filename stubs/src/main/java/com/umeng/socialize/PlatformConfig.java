/* Replacement of Umeng social (com.umeng.socialize): holds the platform keys the app registers; the stand-in signs in
   and shares without them. */
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId, weixinSecret, qqZoneId, qqZoneKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}
