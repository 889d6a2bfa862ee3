/*
 * Shares the lesson video using the text and thumbnail file name fixed at construction, plus the
 * activity's title and id.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

/**
 * 分享当前课程视频，shareImageName 为分享用的缩略图文件名。
 */
public class ShareClickListener implements View.OnClickListener {

    private final LessonDetailCannotPlayVideoActivity activity;
    private final String shareText;
    private final String shareImageName;

    public ShareClickListener(LessonDetailCannotPlayVideoActivity activity, String shareText, String shareImageName) {
        this.activity = activity;
        this.shareText = shareText;
        this.shareImageName = shareImageName;
    }

    @Override
    public void onClick(View v) {
        // videoTitle and videoId are read from the activity on each tap, so values set after
        // construction are used.
        activity.shareVideo(activity.videoTitle, shareText, activity.videoId, shareImageName);
    }
}
