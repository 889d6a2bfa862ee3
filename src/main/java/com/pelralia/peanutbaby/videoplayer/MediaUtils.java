/*
 * Wraps AudioManager's focus calls behind one flag and reports whether the system granted the
 * request or the release.
 */
package com.pelralia.peanutbaby.videoplayer;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频焦点：mute 为 true 时申请焦点，让别的应用暂停或静音；为 false 时放弃焦点，让它们恢复。
 */
public class MediaUtils {

    /**
     * A single shared listener is used for both calls because abandonAudioFocus identifies the
     * focus request by this listener object. Focus changes themselves are ignored.
     */
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    /**
     * Returns true when the request or the release was granted.
     */
    public static boolean muteAudioFocus(Context context, boolean mute) {
        // A null context gives false, as does a missing audio service below. Both look the same to
        // the caller as a refused request.
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        int result;
        if (mute) {
            // Transient focus on the music stream is requested, a short-lived claim rather than a
            // permanent one.
            result = audioManager.requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            result = audioManager.abandonAudioFocus(FOCUS_LISTENER);
        }
        // Both requestAudioFocus and abandonAudioFocus return AUDIOFOCUS_REQUEST_GRANTED on
        // success, so one comparison covers both branches.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
