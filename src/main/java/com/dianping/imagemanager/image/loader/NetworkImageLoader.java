/*
 * Network loads run on a pool of four threads. startSession marks the session HTTP_REQUIRING and
 * submits one task that loads the session's request once, then hands the result to each entry
 * present at that moment and removes it. Each entry's content goes through its own request's
 * processor, so joiners with different processors share one download. loadNetworkContent tries the
 * disk cache first, otherwise downloads into a temp file under the app's cache dir, copies it into
 * the disk cache when that is on, and decodes it.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Loader for network images over a plain HTTP connection. A request whose disk cache is on is
 * served from the disk cache when the file is there (unless it forces a refresh), and a
 * downloaded file is kept there.
 */
class NetworkImageLoader extends ImageLoader {

    /**
     * A connection attempt, or a read, that waits longer than this fails, and download then
     * reports -1.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private NetworkImageLoader() {
        super(4, 4);
    }

    /**
     * Holder class: the loader is built on the first getInstance call, and class initialisation
     * makes sure that happens only once.
     */
    private static class NetworkImageLoaderInnerClass {
        static final NetworkImageLoader instance = new NetworkImageLoader();
    }

    public static NetworkImageLoader getInstance() {
        return NetworkImageLoaderInnerClass.instance;
    }

    @Override
    public BaseSession createSession() {
        return new NetworkSession();
    }

    @Override
    protected DownloadContent loadRequest(BaseImageRequest request) {
        return loadNetworkContent((NetworkImageRequest) request);
    }

    @Override
    protected void startSession(BaseSession session) {
        final NetworkSession networkSession = (NetworkSession) session;
        networkSession.setState(SessionState.HTTP_REQUIRING);
        submitTask(new BaseTask<NetworkImageRequest, NetworkSession>(networkSession) {
            @Override
            public void run() {
                super.run();
                // Skips the load when the session was already finished, as removeListener does
                // when its last entry goes.
                if (session.getState() == SessionState.FINISHED) {
                    return;
                }
                DownloadContent content = loadNetworkContent(session.request);
                // Holds the same session lock as removeListener, so entries can't be removed while
                // this loop walks them.
                synchronized (session) {
                    Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<NetworkImageRequest> entry = iterator.next();
                        if (content != null && content.isSuccess()) {
                            entry.content = processContent(entry.request, content);
                            notifyEntry(entry.content != null && entry.content.isSuccess() ? MSG_SUCCESS : MSG_FAILURE, entry);
                        } else {
                            // A null result still reaches each listener, as a failure with code
                            // 10001.
                            entry.content = content != null ? content : new DownloadContent(10001);
                            notifyEntry(MSG_FAILURE, entry);
                        }
                        // Each entry is removed once told, so the session is empty when the task
                        // ends.
                        session.removeEntry(iterator);
                    }
                }
            }
        });
    }

    /**
     * Loads one request where the caller runs; the content is decoded by the request's sample
     * size as mode.
     */
    DownloadContent loadNetworkContent(NetworkImageRequest request) {
        String url = request.getUrl();
        // The disk cache is used only with a positive expire time and disk not disabled; force
        // refresh skips the read, but the download is still saved.
        boolean diskCache = request.getExpireTime() > 0 && !request.isDiskDisabled();
        if (diskCache && !request.isForceRefresh()) {
            File cached = DiskCacheHelper.getCacheFile(request.getCacheBucket(), request.getCacheKey());
            if (cached != null) {
                DownloadContent content = decodeFile(cached.getPath(), request.getSampleSize(), url,
                        request.getVersion(), request.getPriority(), request.isRemote());
                // A cached file that fails to decode falls through to a fresh download.
                if (content.isSuccess()) {
                    return content.setRotation(1);
                }
            }
        }
        File temp;
        try {
            File dir = new File(DPImageEnvironment.getInstance().context.getCacheDir(), "networkImageTemp");
            dir.mkdirs();
            // Failing to create the temp file ends with 10005 before any network use.
            temp = File.createTempFile("img", ".tmp", dir);
        } catch (IOException e) {
            return new DownloadContent(10005);
        }
        long start = System.currentTimeMillis();
        int code = download(url, temp);
        long duration = System.currentTimeMillis() - start;
        reportMonitor("pic.down.http", code, 0, (int) temp.length(), (int) duration);
        if (code != 200) {
            temp.delete();
            // HTTP statuses are shifted up by 40000 and the -1 of no answer down, e.g. 404 becomes
            // 40404 and -1 becomes -40001.
            int errorCode = code >= 0 ? code + 40000 : code - 40000;
            reportError(errorCode, url);
            return new DownloadContent(errorCode).setDuration(duration);
        }
        String path = temp.getPath();
        if (diskCache) {
            // saveToCache returns the cached copy's path, or the temp path when copying failed,
            // and that path decides below whether the temp file is still needed.
            path = DiskCacheHelper.saveToCache(path, request.getCacheBucket(), request.getCacheKey());
        }
        DownloadContent content = decodeFile(path, request.getSampleSize(), url, request.getVersion(),
                request.getPriority(), request.isRemote());
        // Without the disk cache the temp file is kept only when it is the content (a path result).
        if (!path.equals(temp.getPath()) || !diskCache && content.getContentType() != DownloadContent.TYPE_PATH) {
            // E.g. when a cached copy was made, path differs and the temp file goes; with caching
            // off and a bitmap result it goes too; with caching off and mode 3 it stays as the
            // returned path.
            temp.delete();
        }
        return content.setDuration(duration).setRotation(2);
    }

    /** Writes the body of url into file; returns the HTTP status, or -1 when no answer came. */
    private static int download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) HttpURLWrapper.a(new URL(url).openConnection());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            // A non-200 status returns without reading the body, so the file stays empty.
            if (code != 200) {
                return code;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return code;
        } catch (IOException e) {
            // Any IO failure, timeouts and failed writes included, comes back as -1; finally
            // disconnects in every case.
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
