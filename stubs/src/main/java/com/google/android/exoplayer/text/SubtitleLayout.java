/* Stand-in for ExoPlayer r1 (a player renderer): draws the current subtitle cues at the bottom of the video. */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ExoPlayer, which wraps each cue's text and honours its position and line settings, this
 * stub draws every cue as one unwrapped, centred line, stacked upward from the bottom.
 */
public final class SubtitleLayout extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private List<Cue> cues = new ArrayList<>();
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float fractionalTextSize = 0.0533f;

    public SubtitleLayout(Context context) {
        this(context, null);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? new ArrayList<Cue>() : cues;
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    /**
     * Text size as a fraction of this view's height.
     */
    public void setFractionalTextSize(float fractionalTextSize) {
        this.fractionalTextSize = fractionalTextSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = getHeight() * fractionalTextSize;
        if (textSize <= 0) {
            return;
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(style.foregroundColor);
        textPaint.setTypeface(style.typeface);
        backgroundPaint.setColor(style.backgroundColor);
        // The last cue sits on the bottom line, earlier ones stack above it.
        float baseline = getHeight() - textSize / 2;
        for (int i = cues.size() - 1; i >= 0; i--) {
            CharSequence text = cues.get(i).text;
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            String line = text.toString();
            float halfWidth = textPaint.measureText(line) / 2;
            float centerX = getWidth() / 2f;
            canvas.drawRect(centerX - halfWidth, baseline - textSize, centerX + halfWidth,
                    baseline + textSize / 4, backgroundPaint);
            canvas.drawText(line, centerX, baseline, textPaint);
            baseline -= textSize * 1.25f;
        }
    }
}
