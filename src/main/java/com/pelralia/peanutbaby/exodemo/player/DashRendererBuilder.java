/*
 * Keeps only the url; the context, user agent and DRM callback are accepted and dropped.
 */
package com.pelralia.peanutbaby.exodemo.player;

import android.content.Context;

import com.pelralia.peanutbaby.exodemo.DashDrmCallback;

/**
 * DASH 片源 (.mpd)。只保存地址；画面不解码，所以不向 drmCallback 申请授权。
 */
public class DashRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final String url;

    public DashRendererBuilder(Context context, String userAgent, String url, DashDrmCallback drmCallback) {
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        // Hands the url over right away; the wrapper itself posts the move to READY.
        player.onRenderers(url);
    }
}
