/* Replacement of Umeng social, old API (com.umeng.socialize): CircleShareContent under the short name the older screens use. */
package com.umeng.socialize.g.b;

import com.umeng.socialize.weixin.media.CircleShareContent;

public class a_2 extends CircleShareContent {
}
