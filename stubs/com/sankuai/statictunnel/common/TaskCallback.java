// Stand-in for the static tunnel SDK's task callback (com.sankuai.statictunnel, served by no
// registry): what a download task's owner hears of it.
package com.sankuai.statictunnel.common;

import com.sankuai.statictunnel.download.DownloadResponse;

public interface TaskCallback {
    void onSuccess(DownloadResponse response);

    void onFail(DownloadResponse response);

    void onStart();

    void onProgress(long bytes, int progress);
}
