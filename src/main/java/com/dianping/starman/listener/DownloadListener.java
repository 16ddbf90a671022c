/*
 * Receives a DownloadTask's lifecycle events: start, progress as current of total, finish, failure
 * and cancel.
 */
package com.dianping.starman.listener;

import com.dianping.starman.DownloadTask;

public interface DownloadListener {
    void onStart(DownloadTask task);

    void onProgress(DownloadTask task, long current, long total);

    void onFinish(DownloadTask task);

    void onFailure(DownloadTask task);

    void onCancel(DownloadTask task);
}
