/* Replacement of the maker's core library (com.pelralia.libcore), written from its callers: the common query
   parameters every request carries, "app=..&appver=..&os=android&udid=..&market=..", with no leading ? or &.
   app, appver and os come first, in that order (BasicTool reads the first three pairs by position). The values are
   the URL-encoded ones ZlhLibCore.init was given; empty before it. */
package com.pelralia.libcore.url;

public class CommonParam {
    private static String app = "";
    private static String appver = "";
    private static String udid = "";
    private static String market = "";

    public static void set(String appName, String version, String deviceUdid, String marketName) {
        app = appName;
        appver = version;
        udid = deviceUdid;
        market = marketName;
    }

    public static String commonParam() {
        return "app=" + app + "&appver=" + appver + "&os=android&udid=" + udid + "&market=" + market;
    }
}
