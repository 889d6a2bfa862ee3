/* Replacement of Umeng social, old API (com.umeng.socialize): QQShareContent under the short name the older screens use. */
package com.umeng.socialize.media;

public class g extends QQShareContent {
}
