/*
 * Lifecycle events for one download, keyed by its id: start, size progress, completion with a
 * local URI, failure with an error code, or timeout.
 */
package com.sankuai.meituan.pai.downUtil;

public interface DownloadListener {
    void onComplete(long downloadId, String localUri);

    void onFailed(long downloadId, int error);

    void onProgress(long downloadId, int downloadedSize, int totalSize);

    void onStart(long downloadId);

    void onTimeout(long downloadId);
}
