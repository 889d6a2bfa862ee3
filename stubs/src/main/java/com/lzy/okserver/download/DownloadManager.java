/* Replacement of OkServer (com.lzy.okserver): downloads files over HTTP (okhttp3, OkGo's client) into the target
 * folder, on the thread pool, keyed by a task key. States go WAITING -> DOWNLOADING -> FINISH, ERROR or PAUSE; a
 * paused or failed task added again goes on from the bytes already written when the server answers a Range request.
 * Listener calls and the end states are delivered on the Android main thread. */
package com.lzy.okserver.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private static final long PROGRESS_INTERVAL_NANOS = 300_000_000L;

    /** Handed out by getAllTask as is: callers see tasks come and go. Changed on the caller's (main) thread. */
    private final List<DownloadInfo> allTask = new ArrayList<>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool();
    private String targetFolder;

    DownloadManager() {
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    /**
     * Tasks are kept only in memory here, so after a restart this list starts empty; OkServer's
     * own download manager also stores its tasks in a database and loads them again when it is
     * created.
     */
    public List<DownloadInfo> getAllTask() {
        return allTask;
    }

    /** The task of this key, or null. */
    public DownloadInfo getDownloadInfo(String key) {
        for (DownloadInfo info : allTask) {
            if (info.key.equals(key)) {
                return info;
            }
        }
        return null;
    }

    public void addTask(String key, GetRequest request, DownloadListener listener) {
        addTask(null, key, null, request, listener);
    }

    /**
     * A new key makes a task that saves to fileName (the URL's last segment when null) in the target folder. A key
     * already held keeps its file and data; if its task is not running it starts again.
     */
    public void addTask(String fileName, String key, Serializable data, GetRequest request, DownloadListener listener) {
        DownloadInfo info = getDownloadInfo(key);
        if (info == null) {
            info = new DownloadInfo(key);
            info.fileName = fileName != null ? fileName : fileNameOf(request.getUrl(), key);
            String folder = targetFolder != null ? targetFolder
                    : new File(Environment.getExternalStorageDirectory(), "download").getPath();
            info.targetPath = new File(folder, info.fileName).getPath();
            info.data = data;
            allTask.add(info);
        } else if (data != null) {
            info.data = data;
        }
        if (request != null) {
            info.request = request;
        }
        if (listener != null) {
            info.listener = listener;
        }
        if (info.state == WAITING || info.state == DOWNLOADING) {
            return;
        }
        Task task = new Task(info);
        info.task = task;
        info.state = WAITING;
        info.networkSpeed = 0;
        task.postProgress();
        threadPool.execute(task);
    }

    /** Stops a waiting or running task; its bytes stay on disk. */
    public void pauseTask(String key) {
        DownloadInfo info = getDownloadInfo(key);
        if (info == null || (info.state != WAITING && info.state != DOWNLOADING)) {
            return;
        }
        Task task = info.task;
        task.cancel();
        threadPool.remove(task);
        info.state = PAUSE;
        info.networkSpeed = 0;
        final DownloadInfo paused = info;
        post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = paused.listener;
                if (listener != null) {
                    listener.onProgress(paused);
                }
            }
        });
    }

    /** Stops the task and forgets it; its file stays. */
    public void removeTask(String key) {
        DownloadInfo info = getDownloadInfo(key);
        if (info == null) {
            return;
        }
        Task task = info.task;
        if (task != null) {
            task.cancel();
            threadPool.remove(task);
        }
        allTask.remove(info);
    }

    private static String fileNameOf(String url, String key) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        List<String> segments = httpUrl == null ? null : httpUrl.pathSegments();
        String last = segments == null || segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.isEmpty() ? key : last;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One run of a task on the pool. */
    static final class Task implements Runnable {
        private final DownloadInfo info;
        private volatile boolean canceled;
        private volatile Call call;

        Task(DownloadInfo info) {
            this.info = info;
        }

        void cancel() {
            canceled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }

        @Override
        public void run() {
            if (canceled) {
                return;
            }
            info.state = DOWNLOADING;
            postProgress();
            File file = new File(info.targetPath);
            long from = file.exists() && info.downloadLength > 0 && file.length() == info.downloadLength
                    ? info.downloadLength : 0;
            try {
                File folder = file.getParentFile();
                if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                    throw new IOException("Cannot create the folder " + folder);
                }
                call = info.request.getCall(from);
                if (canceled) {
                    call.cancel();
                }
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    boolean append = from > 0 && response.code() == 206;
                    long position = append ? from : 0;
                    ResponseBody body = response.body();
                    long length = body.contentLength();
                    info.downloadLength = position;
                    info.totalLength = length >= 0 ? position + length : 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        long lastTime = System.nanoTime();
                        long lastLength = position;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (canceled) {
                                return;
                            }
                            out.write(buffer, 0, read);
                            position += read;
                            info.downloadLength = position;
                            long now = System.nanoTime();
                            if (now - lastTime >= PROGRESS_INTERVAL_NANOS) {
                                info.networkSpeed = (position - lastLength) * 1_000_000_000L / (now - lastTime);
                                lastTime = now;
                                lastLength = position;
                                postProgress();
                            }
                        }
                    }
                }
                if (info.totalLength <= 0) {
                    info.totalLength = info.downloadLength;
                }
                end(FINISH, null, null);
            } catch (IOException e) {
                end(ERROR, e.getMessage() != null ? e.getMessage() : e.toString(), e);
            }
        }

        void postProgress() {
            post(new Runnable() {
                @Override
                public void run() {
                    DownloadListener listener = info.listener;
                    if (!canceled && listener != null) {
                        listener.onProgress(info);
                    }
                }
            });
        }

        /** The end state is set on the main thread, just before the listener hears of it. */
        private void end(final int state, final String errorMsg, final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (canceled || info.task != Task.this) {
                        return;
                    }
                    info.networkSpeed = 0;
                    info.state = state;
                    DownloadListener listener = info.listener;
                    if (listener == null) {
                        return;
                    }
                    listener.onProgress(info);
                    if (state == FINISH) {
                        listener.onFinish(info);
                    } else {
                        listener.onError(info, errorMsg, e);
                    }
                }
            });
        }
    }
}
