// Stand-in for the static tunnel SDK's statistics reporter (com.sankuai.statictunnel, served by
// no registry): the monitoring service it reports to is not here, so each event is only logged.
package com.sankuai.statictunnel.LogAndMonitor;

import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.download.DownloadTask;

public class StatsReporter {
    private static final StatsReporter INSTANCE = new StatsReporter();

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public void init(TunnelConfig config) {
    }

    public void onSubmit(DownloadTask task) {
        Logger2.debug("StatsReporter", "submit " + task.getUrl());
    }

    public void onQueue(int threads, int waiting) {
        Logger2.debug("StatsReporter", "queue threads:" + threads + " waiting:" + waiting);
    }

    public void onStart(DownloadTask task) {
        Logger2.debug("StatsReporter", "start " + task.getUrl());
    }

    public void onFinish(DownloadTask task, int code, int size) {
        Logger2.debug("StatsReporter", "finish " + task.getUrl() + " code:" + code + " size:" + size);
    }
}
