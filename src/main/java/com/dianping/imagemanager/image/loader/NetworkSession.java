package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.starman.DownloadTask;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A network session: the URL being fetched (the request's, then each backup URL in turn), its
 * download task and the downloaded file.
 */
class NetworkSession extends BaseSession<NetworkImageRequest> {
    boolean useGpCache;
    DownloadTask downloadTask;
    String localPath;
    long downloadTime;
    boolean backupUsed;
    final Queue<String> backupUrls = new LinkedList<>();
    private String currentUrl;

    String getCurrentUrl() {
        return currentUrl != null ? currentUrl : getUrl();
    }

    void setCurrentUrl(String url) {
        currentUrl = url;
    }

    String pollBackupUrl() {
        return backupUrls.poll();
    }

    boolean isRetryEnabled() {
        return !request.isNoRetry();
    }

    boolean isCancelled() {
        return getState() == SessionState.FINISHED || isEmpty();
    }
}
