package com.pelralia.peanutbaby.exodemo;

/**
 * DASH 受保护内容的授权回调，按内容 id (content_id) 申请授权。替身播放器不解码，所以不会来申请。
 */
public class DashDrmCallback {

    public DashDrmCallback(String contentId) {
    }
}
