/*
 * AudioPlayer wraps one MediaPlayer and registers itself for its prepared, completion and
 * buffering callbacks. prepared marks when the player can start, and playWhenPrepared defers a
 * play or start request until onPrepared. While playing, progressUpdater reposts itself every
 * second on the main looper and writes the position to the bar. The progress bar works in
 * milliseconds because its max is set from the duration. After stop, the instance cannot play
 * again.
 */
package com.pelralia.peanutbaby.UI.homeview;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * 课程音频播放。playUrl 只设置音频并开始缓冲，play 第一次开始播放（未缓冲好则缓冲好后开始），
 * 之后用 pause/start 暂停和继续，stop 释放播放器。播放期间每秒把进度更新到进度条，缓冲进度显示为第二进度。
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Milliseconds between progress bar updates.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private MediaPlayer mediaPlayer;
    private final ProgressBar progressBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from onPrepared until the next playUrl or stop; start before that is deferred instead.
     */
    private boolean prepared;
    /**
     * A pending play request that onPrepared carries out.
     */
    private boolean playWhenPrepared;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The updater stops reposting once the player is paused or has finished.
            if (mediaPlayer != null && prepared) {
                progressBar.setProgress(mediaPlayer.getCurrentPosition());
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        }
    };

    public AudioPlayer(ProgressBar progressBar) {
        this.progressBar = progressBar;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void playUrl(String url) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            prepared = false;
            // reset lets a player that already held an earlier URL accept a new data source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (prepared) {
            start();
        } else {
            playWhenPrepared = true;
        }
    }

    public void pause() {
        // Clearing the pending request means a pause before preparation finishes keeps playback
        // from starting.
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            // Removing before posting keeps only one updater chain running when start is called
            // repeatedly.
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        } else {
            playWhenPrepared = true;
        }
    }

    public void stop() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // After this, playUrl returns at once and play never starts, so a new AudioPlayer is
            // needed.
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The max is the duration in milliseconds, matching the unit of getCurrentPosition.
        progressBar.setMax(mp.getDuration());
        progressBar.setProgress(0);
        if (playWhenPrepared) {
            playWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        progressBar.setProgress(progressBar.getMax());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // For example, max 200000 ms at 40 percent gives 80000; multiplying first keeps precision
        // in integer arithmetic.
        progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
    }
}
