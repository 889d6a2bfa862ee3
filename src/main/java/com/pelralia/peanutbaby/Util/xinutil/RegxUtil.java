/*
 * Trims trailing zeros, then a trailing dot, from numeric strings.
 */
package com.pelralia.peanutbaby.Util.xinutil;

public class RegxUtil {

    /**
     * 去掉小数末尾多余的 0 和小数点，例如 "12.50" 得 "12.5"，"12.00" 得 "12"，"120" 不变。
     */
    public static String subZeroAndDot(String s) {
        // A dot at index 0, as in ".50", also leaves the string unchanged.
        if (s != null && s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }
}
