/*
 * Wraps one shared OkHttpClient and one main-thread Handler in a singleton created on first use.
 * Each public method builds a Request and enqueues it. In the OkHttp callback it either reads the
 * body or turns a non-2xx status into an IOException, then posts the result to the caller's
 * listener through mHandler. String requests go through enqueueString. Downloads stream the body
 * into a file, uploads stream a file into a custom RequestBody, and both report progress only when
 * the whole percentage changes.
 */
package com.pelralia.peanutbaby.OkHttpUtil;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * okhttp3 的简单封装: GET/POST 取字符串、下载文件、上传文件。
 * 请求在 OkHttp 的线程里执行, 所有回调都切回主线程。
 */
public class OkHttpUtils {
    /**
     * Because this type names a charset, RequestBody.create encodes string bodies with it.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    private static OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;

    private OkHttpUtils() {
        // Connecting may take up to 15 s, and each read or write may stall up to 30 s. Past these
        // limits the call fails with an IOException that reaches the failure callback.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper, so every posted callback runs on the UI thread whichever
        // thread OkHttp calls back on.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * synchronized so that two threads calling at the same moment still get one shared instance.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public void getStringWithGet(WebResponse webResponse, String url, int tag) {
        // The tag is not sent with the request; it only travels back to the callbacks.
        Request request = new Request.Builder().url(url).get().build();
        enqueueString(request, webResponse, tag);
    }

    /**
     * body 是 JSON 字符串, 以 application/json 发送
     */
    public void getStringWithPost(WebResponse webResponse, String body, String url, int tag) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        enqueueString(request, webResponse, tag);
    }

    private void enqueueString(Request request, final WebResponse webResponse, final int tag) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webResponse.onFailResponse(call, e, tag);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // A non-2xx status is closed and reported through the same failure path. For
                // example, a 404 arrives as an IOException with the message HTTP 404.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is read in full on the OkHttp thread before posting, so the main thread
                // does no network I/O. string() also closes the body.
                final String result = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An IOException thrown by the caller's success handler becomes a failure
                        // callback with the same tag.
                        try {
                            webResponse.onSuccessResponse(call, result, tag);
                        } catch (IOException e) {
                            webResponse.onFailResponse(call, e, tag);
                        }
                    }
                });
            }
        });
    }

    /**
     * 把 url 下载到 dir/name, 目录不存在时先创建
     */
    public void fileDownload(final DownloadProgressListener listener, String url, final String dir, final String name) {
        Request request = new Request.Builder().url(url).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                postDownloadFailed(listener, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // If the directory still cannot be created, opening the FileOutputStream below
                    // throws and the catch reports the failure.
                    File fileDir = new File(dir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    File file = new File(fileDir, name);
                    // contentLength is -1 when the server sends no length. percent then stays -1,
                    // equal to lastPercent, so no progress is posted during the loop and only the
                    // final done call reports.
                    final long total = response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int len;
                    long current = 0;
                    int lastPercent = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        // Multiplies before dividing so small fractions are not cut to 0. For
                        // example, a 10000-byte body read in 4096-byte chunks gives 40, 81 and
                        // then 100 percent, which is three posts.
                        int percent = total > 0 ? (int) (current * 100 / total) : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postDownloadProgress(listener, current, total, false);
                        }
                    }
                    fos.flush();
                    // Posted after the loop, so done=true arrives once, ahead of the success
                    // callback; the Handler runs posts in the order they were made.
                    postDownloadProgress(listener, current, total, true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(response);
                        }
                    });
                } catch (Exception e) {
                    postDownloadFailed(listener, e);
                } finally {
                    // Runs on success and failure alike, so the stream, the file and the response
                    // are released on every path.
                    closeQuietly(is);
                    closeQuietly(fos);
                    response.close();
                }
            }
        });
    }

    private void postDownloadProgress(final DownloadProgressListener listener, final long current, final long total,
                                      final boolean done) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadProgress(current, total, done);
            }
        });
    }

    private void postDownloadFailed(final DownloadProgressListener listener, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(e);
            }
        });
    }

    /**
     * 把文件的原始字节 POST 到 url(application/octet-stream, 与 BasicTool.POSTPicToServer 相同),
     * 成功时把返回的字符串和 tag 交给 onUploadSuccess
     */
    public void fileUpload(final UploadProgressListener listener, String url, final File file, final int tag) {
        // A custom body lets writeTo count bytes as OkHttp pulls them, and that count is where
        // upload progress comes from.
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return STREAM;
            }

            @Override
            public long contentLength() {
                // Reported up front so OkHttp can send a Content-Length header. The file's size
                // should not change between this call and writeTo.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(file);
                try {
                    long total = contentLength();
                    long written = 0;
                    long read;
                    int lastPercent = -1;
                    // Each pass moves up to 4096 bytes into the sink's buffer and flushes it, so
                    // progress follows bytes handed to the network rather than bytes only read
                    // from disk.
                    while ((read = source.read(sink.buffer(), 4096)) != -1) {
                        sink.flush();
                        written += read;
                        // For a 10000-byte file, 4096 bytes gives 40, 8192 gives 81, and 10000
                        // gives 100 with done true. An empty file reads nothing and posts no
                        // progress.
                        int percent = total > 0 ? (int) (written * 100 / total) : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postUploadProgress(listener, written, total, written == total, file.getName());
                        }
                    }
                } finally {
                    source.close();
                }
            }
        };
        Request request = new Request.Builder().url(url).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postUploadFailed(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Read here on the OkHttp thread. The finally below closes the response after
                    // the string is taken.
                    final String result = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadSuccess(result, tag);
                        }
                    });
                } catch (IOException e) {
                    postUploadFailed(listener, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postUploadProgress(final UploadProgressListener listener, final long written, final long total,
                                    final boolean done, final String fileName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadProgress(written, total, done, fileName);
            }
        });
    }

    private void postUploadFailed(final UploadProgressListener listener, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFailed(e);
            }
        });
    }

    /**
     * Ignores close errors so that a failed close cannot replace the result already reported.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
