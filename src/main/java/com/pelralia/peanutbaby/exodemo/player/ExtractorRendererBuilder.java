/*
 * Turns a media Uri into a source for the player wrapper. Local paths are checked before anything
 * is handed on, and every other Uri is passed on as its string.
 */
package com.pelralia.peanutbaby.exodemo.player;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 普通媒体文件（如 mp4），网络地址或本机文件。本机文件不存在时报错。
 */
public class ExtractorRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.uri = uri;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // isFile is false both for a missing path and for a directory, so either one is
            // reported as a FileNotFoundException. The return stops onRenderers from also being
            // called.
            if (!file.isFile()) {
                player.onRenderersError(new FileNotFoundException(file.getPath()));
                return;
            }
        }
        player.onRenderers(uri.toString());
    }
}
