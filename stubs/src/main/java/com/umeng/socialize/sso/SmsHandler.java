/* Replacement of Umeng social, old API (com.umeng.socialize): the SMS handler. */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
