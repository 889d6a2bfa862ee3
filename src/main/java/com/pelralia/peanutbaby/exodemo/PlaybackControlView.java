/*
 * Overrides show(int) and hide(), calling the parent first and then static methods on
 * PlayerActivity, so no activity reference is held.
 */
package com.pelralia.peanutbaby.exodemo;

import android.content.Context;
import android.widget.MediaController;

/**
 * 播放页的控制栏；全屏按钮随控制栏一起显示和隐藏。
 */
public class PlaybackControlView extends MediaController {

    public PlaybackControlView(Context context) {
        super(context);
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        PlayerActivity.showFullScreenButton();
    }

    @Override
    public void hide() {
        super.hide();
        PlayerActivity.hideFullScreenButton();
    }
}
