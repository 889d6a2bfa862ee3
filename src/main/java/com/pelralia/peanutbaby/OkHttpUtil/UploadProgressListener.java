/*
 * Progress reports byte counts and the file name. Success returns the server's reply string, and
 * failure carries HTTP status errors or I/O exceptions.
 */
package com.pelralia.peanutbaby.OkHttpUtil;

/**
 * OkHttpUtils.fileUpload 的回调, 在主线程调用; imgPosition 是上传时传入的 tag。
 */
public interface UploadProgressListener {
    void onUploadProgress(long bytesWritten, long contentLength, boolean done, String fileName);

    void onUploadSuccess(String response, int imgPosition);

    void onUploadFailed(Exception e);
}
