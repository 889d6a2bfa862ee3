/* Replacement of Umeng social, old API (com.umeng.socialize): SmsHandler under the short name the older screens use. */
package com.umeng.socialize.sso;

public class n extends SmsHandler {
}
