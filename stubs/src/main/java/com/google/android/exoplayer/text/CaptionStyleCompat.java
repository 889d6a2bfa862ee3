/* Stand-in for ExoPlayer r1 (a player renderer): the user's caption colours and typeface, read from the system settings. */
package com.google.android.exoplayer.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {

    /**
     * White text on a black background.
     */
    public static final CaptionStyleCompat DEFAULT =
            new CaptionStyleCompat(Color.WHITE, Color.BLACK, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.typeface = typeface;
    }

    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor,
                captionStyle.getTypeface());
    }
}
