/*
 * Parses a raw payment result string into its resultStatus and result values; each stays the empty
 * string when the input is null or empty or the key is missing.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原文格式为 resultStatus={9000};memo={...};result={...}，这里取 resultStatus 和 result
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={...} 花括号中的内容；值以 "};" 或最后一个 "}" 结束，缺少时为空字符串
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        // A value ends at the first "};" after it; the last field has no trailing ";", so the last
        // "}" is used: in "resultStatus={X};result={abc}" result gives "abc".
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf('}');
        }
        // If no closing brace lies after the value's start, end is below start and the value is
        // empty instead of throwing.
        return end < start ? "" : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
