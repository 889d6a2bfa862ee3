/*
 * Passes the directory and file name fixed at construction, together with the lesson detail
 * activity, to UiUtils.playLocalVideo, so every tap plays the same local file.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

import com.pelralia.peanutbaby.Util.UiUtils;

/**
 * 播放本机目录 videoPath 下的视频文件 videoName。
 */
public class LocalVideoClickListener implements View.OnClickListener {

    private final LessonDetailCannotPlayVideoActivity activity;
    /**
     * Directory and file name are kept separately and passed unjoined.
     */
    private final String videoPath;
    private final String videoName;

    public LocalVideoClickListener(LessonDetailCannotPlayVideoActivity activity, String videoPath, String videoName) {
        this.activity = activity;
        this.videoPath = videoPath;
        this.videoName = videoName;
    }

    @Override
    public void onClick(View v) {
        UiUtils.playLocalVideo(activity, videoPath, videoName);
    }
}
