/* Replacement of Umeng social, old API (com.umeng.socialize): UMWXHandler under the short name the older screens use. */
package com.umeng.socialize.g.a;

import android.content.Context;

import com.umeng.socialize.weixin.controller.UMWXHandler;

public class a_2 extends UMWXHandler {

    public a_2(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }
}
