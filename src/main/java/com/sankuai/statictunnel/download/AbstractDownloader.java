package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.Tunnel.TunnelConfig;

/**
 * What a downloader offers: tasks submitted (their owners hear through the task's callbacks),
 * run to their answer, or cancelled, and work posted to its worker.
 */
public abstract class AbstractDownloader {

    public abstract TunnelConfig getConfig();

    public abstract void submit(DownloadTask task);

    public abstract DownloadResponse downloadSync(DownloadTask task);

    public abstract void cancel(DownloadTask task);

    public abstract void post(Runnable runnable);
}
