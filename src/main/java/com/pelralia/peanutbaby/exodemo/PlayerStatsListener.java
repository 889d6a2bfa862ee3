/*
 * Keeps counters in one object that the player calls back on. startSession resets them and stamps
 * the start time. The state, seek and error callbacks each bump one counter, while the size
 * callback only logs. endSession only logs and leaves the counts in place; if it runs before any
 * startSession, the logged time counts from boot.
 */
package com.pelralia.peanutbaby.exodemo;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;
import com.pelralia.peanutbaby.exodemo.player.ExoPlayerWrapper;

/**
 * 记录一次播放会话：时长、各状态的次数、拖动和错误，会话结束时写入日志。
 */
public class PlayerStatsListener implements ExoPlayerWrapper.PlayerEventListener,
        ExoPlayerWrapper.InfoListener, ExoPlayerWrapper.InternalErrorListener {

    private static final String TAG = "PlayerStats";

    private long sessionStartMs;
    private int readyCount;
    private int bufferingCount;
    private int seekCount;
    private int errorCount;

    public void startSession() {
        sessionStartMs = SystemClock.elapsedRealtime();
        readyCount = 0;
        bufferingCount = 0;
        seekCount = 0;
        errorCount = 0;
    }

    public void endSession() {
        Log.d(TAG, "session " + (SystemClock.elapsedRealtime() - sessionStartMs) + " ms, ready "
                + readyCount + ", buffering " + bufferingCount + ", seeks " + seekCount
                + ", errors " + errorCount);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Every notification that reports READY counts, so toggling play or pause while ready also
        // raises readyCount.
        if (playbackState == ExoPlayer.STATE_READY) {
            readyCount++;
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
            bufferingCount++;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Log.d(TAG, "video size " + width + "x" + height);
    }

    @Override
    public void onSeek(long fromPositionMs, long toPositionMs) {
        seekCount++;
    }

    /**
     * Only renderer-initialization errors reach this count; the class does not implement
     * PlayerErrorListener.
     */
    @Override
    public void onRendererInitializationError(Exception e) {
        errorCount++;
        Log.e(TAG, "renderer error", e);
    }
}
