/*
 * Holds the PlayerActivity it reports to and writes that activity's sharePending field directly;
 * onStart does nothing.
 */
package com.pelralia.peanutbaby.exodemo;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 视频分享结果：成功时把 sharePending 记为 1，回到播放页时 onResume 据此上报一次并完成分享任务；
 * 失败时提示。
 */
public class VideoShareListener implements SocializeListeners.SnsPostListener {

    private final PlayerActivity activity;

    public VideoShareListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode) {
        // Any code other than success shows the failure toast and leaves sharePending as it was.
        if (eCode == StatusCode.ST_CODE_SUCCESSED) {
            activity.sharePending = 1;
        } else {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
