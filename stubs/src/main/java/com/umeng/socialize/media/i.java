/* Replacement of Umeng social, old API (com.umeng.socialize): QZoneShareContent under the short name the older screens use. */
package com.umeng.socialize.media;

public class i extends QZoneShareContent {
}
