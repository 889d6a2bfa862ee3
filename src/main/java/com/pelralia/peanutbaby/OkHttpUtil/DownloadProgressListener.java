/*
 * Progress ticks end with done set to true and are followed by success with the response. A
 * failure carries any exception from the transfer.
 */
package com.pelralia.peanutbaby.OkHttpUtil;

import okhttp3.Response;

/**
 * OkHttpUtils.fileDownload 的回调, 在主线程调用。
 */
public interface DownloadProgressListener {
    void onDownloadProgress(long currentSize, long totalSize, boolean done);

    void onDownloadSuccess(Response response);

    void onDownloadFailed(Exception e);
}
