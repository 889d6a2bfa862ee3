/*
 * Passes the stored Smooth Streaming address to the player wrapper unchanged whenever renderers
 * are requested. Unlike the file builder, it makes no check first, so any string reaches
 * onRenderers.
 */
package com.pelralia.peanutbaby.exodemo.player;

import android.content.Context;

import com.pelralia.peanutbaby.exodemo.SmoothStreamingDrmCallback;

/**
 * Smooth Streaming 片源 (.ism)。只保存地址；画面不解码，所以不向 drmCallback 申请授权。
 */
public class SmoothStreamRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final String url;

    public SmoothStreamRendererBuilder(Context context, String userAgent, String url,
                                       SmoothStreamingDrmCallback drmCallback) {
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        player.onRenderers(url);
    }
}
