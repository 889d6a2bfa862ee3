/*
 * Draws a horizontal bar with rounded ends whose length is the progress fraction times the view
 * width. setProgress stores the value and schedules a redraw. onMeasure fixes the size and sets
 * the stroke width to the measured height. onDraw then draws one line across the vertical centre.
 */
package com.pelralia.peanutbaby.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PercentageProgressBar extends View {

    /**
     * Fraction of the width to fill; onDraw multiplies it by getWidth(), so 0.5 on a 200-pixel
     * view ends the line at x = 100.
     */
    private float progress = 0;
    /**
     * Only the first stroke width; onMeasure overwrites the stroke width with the measured height.
     */
    private float borderSize = 20;
    private int mWidth;
    private int mHeight;
    private Paint paint;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    public PercentageProgressBar(Context context) {
        super(context);
        initCanvas();
    }

    public PercentageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCanvas();

    }

    public PercentageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCanvas();
    }

    private void initCanvas(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#fd5b5b"));
        paint.setStrokeWidth(borderSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Fallback size: with no limit the view is 50 by 10 pixels, and under an AT_MOST limit it
        // takes the smaller of that and the limit.
        int defaultWidth = 50;

        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = Math.min(defaultWidth, widthSize);
        } else {
            mWidth = defaultWidth;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int defaultHeight = 10;

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = Math.min(defaultHeight, heightSize);
        } else {
            mHeight = defaultHeight;
        }
        // the bar is as thick as the view is tall
        paint.setStrokeWidth(mHeight);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line starts at half the height so the round cap, which reaches half a stroke past
        // the start point, stays inside the left edge; with height 10 the line starts at x = 5, y
        // = 5.
        canvas.drawLine(mHeight / 2, getHeight() / 2, progress * getWidth(), getHeight() / 2, paint);
    }

}
