/* Replacement of OkServer (com.lzy.okserver): gives the one download manager of the process (no Android Service is
 * needed to hold it). */
package com.lzy.okserver.download;

public class DownloadService {
    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }
}
