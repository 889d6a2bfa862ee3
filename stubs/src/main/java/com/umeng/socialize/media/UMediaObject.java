/* Replacement of Umeng social (com.umeng.socialize): base of the media a share carries. */
package com.umeng.socialize.media;

public abstract class UMediaObject {
}
