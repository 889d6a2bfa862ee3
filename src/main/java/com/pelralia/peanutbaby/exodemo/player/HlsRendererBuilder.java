/*
 * Passes the stored HLS address to the player wrapper unchanged whenever renderers are requested.
 * Nothing is fetched or checked first.
 */
package com.pelralia.peanutbaby.exodemo.player;

import android.content.Context;

/**
 * HLS 片源 (.m3u8)。
 */
public class HlsRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        player.onRenderers(url);
    }
}
