/*
 * Clips its own drawing to a rounded rectangle with a fixed 6 dp corner radius, rebuilt on each
 * draw from the current size.
 */
package com.pelralia.peanutbaby.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: 图片按圆角矩形裁剪(商品图、课程专辑图)。
 */
public class SelectableRoundedImageView extends ImageView {

    /**
     * Path and rect are reused across draws so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 3 the radius is 18 px.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The rectangle is rebuilt on each draw, so a change in view size needs no extra handling.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore bracket the clip, so it applies only to the image drawn by super and
        // not to anything drawn afterwards.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
