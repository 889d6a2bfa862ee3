/* Replacement of Umeng social, old API (com.umeng.socialize): WeiXinShareContent under the short name the older screens use. */
package com.umeng.socialize.g.b;

import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class c_2 extends WeiXinShareContent {
}
