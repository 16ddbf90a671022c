// Stand-in for the Picasso dynamic-view engine's download callback (an outside SDK).
package com.dianping.picasso.network;

public interface DownloadCallback {
    void onFinished(JSRequest request, JSResponse response);

    void onFailed(JSRequest request, JSResponse response);

    void onCanceled(JSRequest request);
}
