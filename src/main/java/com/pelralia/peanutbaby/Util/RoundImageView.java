/*
 * Adds nothing to CircleImageView but its class name, and can only be built with attributes, as
 * from a layout.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片(头像、图标)：与 CircleImageView 相同，按以短边为直径的圆裁剪。
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
