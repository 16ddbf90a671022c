// Stand-in for the static tunnel SDK's settings (com.sankuai.statictunnel, served by no registry):
// the download manager's switches with the SDK's plain defaults (four threads, tasks on one URL
// merged, a FIFO queue, plain threads rather than Jarvis).
package com.sankuai.statictunnel.Tunnel;

public class TunnelConfig {
    public boolean priorityQueue;
    public boolean mergeQueue;
    public boolean directDownload;
    public int maxThreads = 4;
    public boolean mergeEnabled = true;
    public boolean singleTask;
    public boolean jarvisEnabled;
    public int timeoutMillis = 30_000;

    public boolean isJarvisEnabled() {
        return jarvisEnabled;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public boolean isMergeEnabled() {
        return mergeEnabled;
    }

    public boolean isSingleTask() {
        return singleTask;
    }

    @Override
    public String toString() {
        return "TunnelConfig{threads=" + maxThreads + ", merge=" + mergeEnabled + ", singleTask=" + singleTask
                + ", priorityQueue=" + priorityQueue + ", mergeQueue=" + mergeQueue + ", direct=" + directDownload
                + ", jarvis=" + jarvisEnabled + "}";
    }
}
