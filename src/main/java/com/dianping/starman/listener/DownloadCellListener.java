/*
 * Receives a DownloadCell's lifecycle events: start, progress as current of total, finish, failure
 * and cancel.
 */
package com.dianping.starman.listener;

import com.dianping.starman.DownloadCell;

public interface DownloadCellListener {
    void onCellStart(DownloadCell cell);

    void onCellProgress(DownloadCell cell, long current, long total);

    void onCellFinish(DownloadCell cell);

    void onCellFailure(DownloadCell cell);

    void onCellCancel(DownloadCell cell);
}
