/* Replacement of Umeng social, old API (com.umeng.socialize): the status codes a share reports. */
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_ERROR = 40000;
}
