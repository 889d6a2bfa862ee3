package com.pelralia.peanutbaby.exodemo;

/**
 * Smooth Streaming 受保护内容 (PlayReady) 的授权回调；授权地址写在片源清单里。替身播放器不解码，所以不会来申请。
 */
public class SmoothStreamingDrmCallback {
}
