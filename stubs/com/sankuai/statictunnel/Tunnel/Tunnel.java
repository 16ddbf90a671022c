// Stand-in for the static tunnel SDK's transport type (com.sankuai.statictunnel, served by no
// registry): runs a download task's request and cancels it.
package com.sankuai.statictunnel.Tunnel;

import com.sankuai.statictunnel.download.DownloadTask;
import com.sankuai.statictunnel.download.TunnelResponse;

public interface Tunnel {
    void init(TunnelConfig config);

    /** The answer of the task's request; its body is read from the response's stream. */
    TunnelResponse execute(DownloadTask task, boolean stream) throws Exception;

    void cancel(DownloadTask task);
}
