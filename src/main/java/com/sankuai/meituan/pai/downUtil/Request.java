package com.sankuai.meituan.pai.downUtil;

import android.net.Uri;

/**
 * One download for DownloadManagerCompat: the address, who hears its events, and whether the
 * system's notification shows while it runs and once it is done.
 */
public class Request {

    final Uri uri;
    final DownloadListener listener;
    boolean notifyOnDownloading;
    boolean notifyOnDownloaded;

    public Request(Uri uri, DownloadListener listener) {
        this.uri = uri;
        this.listener = listener;
    }

    public Request showNotificationOnDownloading(boolean show) {
        notifyOnDownloading = show;
        return this;
    }

    public Request showNotificationOnDownloaded(boolean show) {
        notifyOnDownloaded = show;
        return this;
    }
}
