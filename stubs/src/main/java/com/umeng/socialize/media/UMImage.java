/* Replacement of Umeng social (com.umeng.socialize): a share image, from a drawable id, a Bitmap or an image URL. It is
   not kept: the stand-in shares text and links. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends UMediaObject {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
    }
}
