/* Replacement of OkServer (com.lzy.okserver): one download task, its file, state and progress. */
package com.lzy.okserver.download;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.listener.DownloadListener;

import java.io.Serializable;

public class DownloadInfo {
    final String key;
    String fileName;
    String targetPath;
    Serializable data;
    GetRequest request;
    volatile DownloadListener listener;
    volatile int state = DownloadManager.NONE;
    volatile long downloadLength;
    volatile long totalLength;
    volatile long networkSpeed;
    /** The run of this task that is current; a paused or removed run no longer is. */
    volatile DownloadManager.Task task;

    DownloadInfo(String key) {
        this.key = key;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public Serializable getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    /** 0 while the length is not known yet. */
    public long getTotalLength() {
        return totalLength;
    }

    /** Bytes per second while downloading, else 0. */
    public long getNetworkSpeed() {
        return networkSpeed;
    }

    /** From 0 to 1. */
    public float getProgress() {
        long total = totalLength;
        return total > 0 ? Math.min(1f, downloadLength / (float) total) : 0f;
    }

    public int getState() {
        return state;
    }

    public GetRequest getRequest() {
        return request;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
