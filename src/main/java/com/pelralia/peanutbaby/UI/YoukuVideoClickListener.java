/*
 * Click handler that plays one fixed online video through UiUtils. The title is read from the
 * activity at click time, so a title set after construction is used.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

import com.pelralia.peanutbaby.Util.UiUtils;

/**
 * 在网页里播放优酷视频。
 */
public class YoukuVideoClickListener implements View.OnClickListener {

    private final LessonDetailCannotPlayVideoActivity activity;
    private final String videoUrl;

    public YoukuVideoClickListener(LessonDetailCannotPlayVideoActivity activity, String videoUrl) {
        this.activity = activity;
        this.videoUrl = videoUrl;
    }

    @Override
    public void onClick(View v) {
        UiUtils.playOnlineVideo(activity, activity.videoTitle, videoUrl);
    }
}
