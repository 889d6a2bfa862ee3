/*
 * Tracks one player state and one position clock. prepare sets PREPARING and asks the
 * RendererBuilder for a source; its onRenderers or onRenderersError call is handled on the main
 * thread and moves the player to READY or back to IDLE. Position is stored as a base value plus
 * the clock time it was stamped at, and is re-stamped whenever the play flag, the state or a seek
 * changes it. Each state or play-flag change goes to every event listener, while the other
 * listeners fill single slots. Nothing resets released, so after release the object takes no new
 * source.
 */
package com.pelralia.peanutbaby.exodemo.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PlayerActivity 使用的播放器外壳。它保存 RendererBuilder 交来的片源，prepare 后经 STATE_PREPARING
 * 进入 STATE_READY，播放时位置随时钟前进，并把状态、错误通知给各监听器。画面不做解码。
 */
public class ExoPlayerWrapper {

    /**
     * 为播放器准备片源：成功时调用 onRenderers，失败时调用 onRenderersError。
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerWrapper player);
    }

    public interface PlayerEventListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    public interface PlayerErrorListener {
        void onError(Exception e);
    }

    /**
     * 片源里带的定时数据：ID3 元数据和字幕。
     */
    public interface PlayerMetadataListener {
        void onMetadata(Map<String, Object> metadata);

        void onCues(List<Cue> cues);
    }

    public interface InfoListener {
        void onSeek(long fromPositionMs, long toPositionMs);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * Both builder callbacks post here, so their listener calls run on the main thread whatever
     * thread the builder reported from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener be added while notifyState is iterating, with no
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<PlayerEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final PlayerControl playerControl = new PlayerControl();
    private PlayerErrorListener errorListener;
    private PlayerMetadataListener metadataListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    /**
     * Starts IDLE, moves to PREPARING on prepare, to READY when a source arrives, and back to IDLE
     * on error or release.
     */
    private int playbackState = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    /**
     * Only stored and returned; nothing here reads it to change playback.
     */
    private boolean backgrounded;
    /**
     * Once set it is never cleared; it blocks source and error callbacks posted afterwards.
     */
    private boolean released;
    private String sourceUri;
    /**
     * Only held and cleared; nothing here draws into it.
     */
    private Surface surface;
    /**
     * 播放位置 positionMs 取于时钟 positionClockMs；播放中的当前位置再加上之后经过的时间。
     */
    private long positionMs;
    /**
     * An elapsedRealtime stamp, so wall-clock changes do not shift the position.
     */
    private long positionClockMs;

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /**
     * Always returns the same PlayerControl, so every controller drives one play flag and one
     * clock.
     */
    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addEventListener(PlayerEventListener listener) {
        eventListeners.add(listener);
    }

    public void setErrorListener(PlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setMetadataListener(PlayerMetadataListener listener) {
        metadataListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void clearSurface() {
        surface = null;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void prepare() {
        // The state must be PREPARING before the builder is called, because onRenderers accepts a
        // source only in that state; clearing the uri means a repeat prepare waits for a fresh
        // source.
        sourceUri = null;
        setState(ExoPlayer.STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    /**
     * 片源就绪。状态在下一轮主线程消息里变为 READY，和真实播放器一样晚于 prepare 返回。
     */
    public void onRenderers(final String uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A source that arrives after release, after an error has set IDLE, or once the
                // player is already READY is dropped.
                if (!released && playbackState == ExoPlayer.STATE_PREPARING) {
                    sourceUri = uri;
                    positionClockMs = SystemClock.elapsedRealtime();
                    setState(ExoPlayer.STATE_READY);
                }
            }
        });
    }

    /**
     * 片源无法使用。错误同样在下一轮主线程消息里报告。
     */
    public void onRenderersError(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // release removes posts already queued; this check covers errors reported after
                // release, which post anew.
                if (released) {
                    return;
                }
                // The internal listener hears the error before the public one, and the drop to
                // IDLE then notifies the event listeners last.
                if (internalErrorListener != null) {
                    internalErrorListener.onRendererInitializationError(e);
                }
                if (errorListener != null) {
                    errorListener.onError(e);
                }
                setState(ExoPlayer.STATE_IDLE);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            // The position is frozen at the old rate before the flag flips: pausing after 4000 ms
            // of play from 10000 stores 14000.
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            // Only the play flag changed, so notifyState is called directly; setState would skip
            // the notification because the state is unchanged.
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long position) {
        long from = getCurrentPosition();
        // Negative targets clamp to 0, and there is no upper bound; restamping the clock means a
        // seek while playing counts onward from the new position.
        positionMs = Math.max(0, position);
        positionClockMs = SystemClock.elapsedRealtime();
        if (infoListener != null) {
            // from was read before the fields changed, so the listener receives the true old
            // position.
            infoListener.onSeek(from, positionMs);
        }
    }

    public long getCurrentPosition() {
        // Time advances only while playing: with positionMs 2000 stamped 1500 ms ago, this returns
        // 3500.
        if (isPlaying()) {
            return positionMs + SystemClock.elapsedRealtime() - positionClockMs;
        }
        return positionMs;
    }

    public void release() {
        // Freezes the position first, because setting IDLE below stops isPlaying and would lose
        // the time played since the last stamp.
        positionMs = getCurrentPosition();
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        surface = null;
        sourceUri = null;
        // Set directly instead of through setState, so no listener hears this final IDLE; the list
        // is cleared on the next line anyway.
        playbackState = ExoPlayer.STATE_IDLE;
        eventListeners.clear();
    }

    private boolean isPlaying() {
        // Both conditions are needed: a paused READY player, or a playing one still waiting for
        // its source, holds its position.
        return playWhenReady && playbackState == ExoPlayer.STATE_READY;
    }

    private void setState(int state) {
        if (playbackState != state) {
            // Re-stamped on every state change, so leaving READY stops the clock at the right
            // point and entering READY starts it from now.
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (PlayerEventListener listener : eventListeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * 给控制栏用的播放控制：播放/暂停即 playWhenReady，时长未知时报 0。
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            // Narrowing cast to int: positions past Integer.MAX_VALUE ms, about 24.8 days, would
            // wrap.
            return (int) ExoPlayerWrapper.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            // Goes through the outer seekTo, so seeks from the controller also clamp at 0 and
            // reach the InfoListener.
            ExoPlayerWrapper.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return ExoPlayerWrapper.this.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            // All three report true, so the controller treats pausing and seeking in both
            // directions as allowed.
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
