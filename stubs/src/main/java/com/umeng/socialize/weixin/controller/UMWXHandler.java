/* Replacement of Umeng social, old API (com.umeng.socialize): the WeChat handler, holding the app's id and secret;
   d(true) makes it the Moments (WEIXIN_CIRCLE) handler. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private final String appId;
    private final String appSecret;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void d(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
