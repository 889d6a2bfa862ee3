/*
 * Draws a ring whose middle shows a down arrow, a progress arc with a percent, or a play triangle,
 * depending on state. The setters only store values and call postInvalidate, so they may be called
 * off the UI thread. onDraw recomputes all sizes from the current view size each time.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 通话录音的圆形按钮: 一个圆环, 中间按状态画图形。
 * state -1 下载(向下箭头), 0 下载中(圆环上画进度和百分比), 1 播放(三角形)。
 */
public class RoundProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private Path path = new Path();
    private int roundColor = Color.parseColor("#DDDDDD");
    private int progressColor = Color.parseColor("#FF5A6E");
    private int state = -1;
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        postInvalidate();
    }

    public synchronized void setMax(int max) {
        // A max of zero or less is ignored, which keeps the division in onDraw away from zero.
        if (max > 0) {
            this.max = max;
        }
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamped to [0, max]: 150 with max 100 stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // For a 90 px view: stroke 6 px, radius 39 px, so the ring's outer edge sits 3 px inside
        // the view.
        float strokeWidth = Math.max(size / 15f, 2f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - strokeWidth;

        // The style is set again on each draw because the fill branches leave the paint filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(state == 0 ? roundColor : progressColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(progressColor);
        if (state == 0) {
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // The arc starts at the top (-90 degrees) and sweeps clockwise by the share of max.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(radius * 0.6f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The product is taken as long so progress * 100 cannot overflow; 37 of 200 prints
            // 18%. Shifting by half of ascent plus descent centers the text on cy.
            canvas.drawText((long) progress * 100 / max + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
        } else if (state == 1) {
            float r = radius / 2f;
            path.reset();
            path.moveTo(cx - r * 0.6f, cy - r);
            path.lineTo(cx + r, cy);
            path.lineTo(cx - r * 0.6f, cy + r);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        } else {
            float r = radius / 2f;
            canvas.drawLine(cx, cy - r, cx, cy + r, paint);
            canvas.drawLine(cx - r * 0.7f, cy + r * 0.3f, cx, cy + r, paint);
            canvas.drawLine(cx + r * 0.7f, cy + r * 0.3f, cx, cy + r, paint);
        }
    }
}
