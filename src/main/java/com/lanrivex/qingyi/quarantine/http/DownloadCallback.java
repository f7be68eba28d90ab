/*
 * Callback for a file download: a start signal, progress updates, and the saved file.
 */
package com.lanrivex.qingyi.quarantine.http;

import java.io.File;

public interface DownloadCallback {
    void onStarted();

    void onProgress(long total, long current, boolean isDownloading);

    void onFileSaved(File result);
}
