/* Replacement of Umeng social, old API (com.umeng.socialize): the WeChat handler; d(true) makes it the Moments
   (WEIXIN_CIRCLE) handler. The app's id and secret and that choice are not needed: sharing goes through the share
   board. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void d(boolean toCircle) {
    }
}
