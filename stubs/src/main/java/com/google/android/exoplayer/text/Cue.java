/* Stand-in for ExoPlayer r1 (a player renderer): one subtitle cue to show. */
package com.google.android.exoplayer.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
