/*
 * Draws its image clipped to a circle in a square of the view's smaller side, with an optional
 * ring over the edge. The drawable goes into an offscreen layer. An oval mask bitmap is then drawn
 * with DST_IN, the layer is restored and the border is drawn on top. The mask and masking paint
 * are cached across draws, and setUseDefaultStyle(true) switches back to plain ImageView drawing.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelralia.peanutbaby.R;

public class CircleImageView extends ImageView {

	private static final Xfermode XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Paint paint;
	private Bitmap maskBitmap;
	private int borderWidth = 0;
	private int borderColor = Color.parseColor("#00000000");
	private boolean useDefaultStyle = false;
	
	public CircleImageView(Context context) {
		super(context);
	}
	
	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
		borderColor = a.getColor(1, borderColor);
        // Index 1 gives the border color and index 0 the width, which defaults to 2 dp rounded,
        // for example 6 px at density 3.
        borderWidth = a.getDimensionPixelOffset(0, (int) (2.0F * context.getResources().getDisplayMetrics().density + 0.5F));
		a.recycle();
	}
	
	public void setUseDefaultStyle(boolean useDefaultStyle){
		this.useDefaultStyle = useDefaultStyle;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(useDefaultStyle){
			super.onDraw(canvas);
		}else{
			Drawable drawable = getDrawable();
			// A null or nine-patch drawable draws nothing.
			if (drawable == null || drawable instanceof NinePatchDrawable) {
				return;
			}
			if(paint == null){
				paint = new Paint();
				paint.setFilterBitmap(false);
				paint.setAntiAlias(true);
				paint.setXfermode(XFERMODE);
			}
			int width = this.getWidth();
			int height = this.getHeight();
			// Both sides become the smaller one, for example 120x80 becomes 80x80, so swapping
			// width and height below changes nothing.
			if (width < height) {
				height = width;
			}else{
				width = height;
			}
			int layer = canvas.saveLayer(0.0F, 0.0F, (float) height, (float) width, null, Canvas.ALL_SAVE_FLAG);
			drawable.setBounds(0, 0, height, width);
			drawable.draw(canvas);
			// The mask is cached and built again after it has been recycled or the size has changed.
			if (maskBitmap == null || maskBitmap.isRecycled()
					|| maskBitmap.getWidth() != height || maskBitmap.getHeight() != width) {
				maskBitmap = createMask(height, width);
			}
			// DST_IN keeps layer pixels only where the mask is opaque, clearing everything outside
			// the oval.
			canvas.drawBitmap(maskBitmap, 0.0F, 0.0F, paint);
			canvas.restoreToCount(layer);
			drawBorder(canvas, height, width);
		}
	}

	 private void drawBorder(Canvas canvas, int width, int height) {
        if (borderWidth != 0) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            // The subtraction binds before the shift, so for 100 px and a 6 px border the radius
            // is 47.
            canvas.drawCircle(width >> 1, height >> 1, width - borderWidth >> 1, paint);
        }
    }

    public Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        // The oval is inset borderWidth - 3 px, so a 6 px border on 100 px spans 3 to 97.
        int diameter = borderWidth - 3;
        RectF f = new RectF(diameter, diameter, width - diameter, height - diameter);
        canvas.drawOval(f, paint);
        return mask;
    }

}
