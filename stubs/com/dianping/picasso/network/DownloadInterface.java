// Stand-in for the Picasso dynamic-view engine's downloader hook (an outside SDK): the host hands
// in what fetches JS bundles.
package com.dianping.picasso.network;

public interface DownloadInterface {
    void download(JSRequest request, DownloadCallback callback);

    void cancel(JSRequest request);
}
