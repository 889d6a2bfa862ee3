/* Replacement of OkServer (com.lzy.okserver): holds the executor of the download tasks and its size (the number of
 * downloads that run at once; the others wait in order). */
package com.lzy.okserver.download;

import com.lzy.okserver.task.ExecutorWithListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadPool {
    private int corePoolSize = 3;
    private ExecutorWithListener executor;

    DownloadThreadPool() {
    }

    public synchronized ExecutorWithListener getExecutor() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = new ExecutorWithListener(corePoolSize, corePoolSize, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "okserver-download-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public synchronized void setCorePoolSize(int corePoolSize) {
        if (corePoolSize <= 0) {
            throw new IllegalArgumentException("corePoolSize must be 1 or more");
        }
        this.corePoolSize = corePoolSize;
        if (executor != null) {
            if (corePoolSize > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(corePoolSize);
                executor.setCorePoolSize(corePoolSize);
            } else {
                executor.setCorePoolSize(corePoolSize);
                executor.setMaximumPoolSize(corePoolSize);
            }
        }
    }

    void execute(Runnable task) {
        getExecutor().execute(task);
    }

    /** Takes a task that has not started yet out of the queue. */
    synchronized void remove(Runnable task) {
        if (executor != null) {
            executor.remove(task);
        }
    }
}
