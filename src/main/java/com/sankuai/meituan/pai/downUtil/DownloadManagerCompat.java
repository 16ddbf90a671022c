/*
 * download enqueues the request with the system download manager, reports onStart, and schedules a
 * Watch that polls the download's row every POLL_MS on the main-thread handler. Each Watch sits in
 * watches under its download id. It stops, after reporting, when the row is gone, has succeeded or
 * failed, or has stalled. cancelDownload stops it early by taking that entry out.
 */
package com.sankuai.meituan.pai.downUtil;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a Request through the system's download manager into the app's download folder and tells
 * its listener, on the main thread, of the start, the progress, the end, a failure, or a timeout
 * (no byte came for TIMEOUT_MS).
 */
public class DownloadManagerCompat {

    static final long POLL_MS = 500;
    static final long TIMEOUT_MS = 60 * 1000;

    private static DownloadManagerCompat instance;

    private final Context context;
    private final DownloadManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, Watch> watches = new HashMap<>();

    private DownloadManagerCompat(Context context) {
        this.context = context;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized DownloadManagerCompat getInstance(Context context) {
        // A caller whose application context differs from the one held replaces the instance, and
        // the new instance starts with an empty watches map.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManagerCompat(context.getApplicationContext());
        }
        return instance;
    }

    public long download(Request request) {
        // The file is named by the URI's last path segment, or "download.apk" when there is none,
        // and any existing file of that name is deleted first.
        String name = request.uri.getLastPathSegment();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                name == null ? "download.apk" : name);
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request systemRequest = new DownloadManager.Request(request.uri);
        systemRequest.setDestinationUri(Uri.fromFile(file));
        // Both flags set gives VISIBLE_NOTIFY_COMPLETED, only downloading gives VISIBLE, only
        // downloaded gives VISIBLE_NOTIFY_ONLY_COMPLETION, and neither gives HIDDEN.
        systemRequest.setNotificationVisibility(request.notifyOnDownloading
                ? (request.notifyOnDownloaded ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_VISIBLE)
                : (request.notifyOnDownloaded ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION
                : DownloadManager.Request.VISIBILITY_HIDDEN));
        long id = manager.enqueue(systemRequest);
        Watch watch = new Watch(id, request.listener);
        watches.put(id, watch);
        // onStart runs on the caller's thread before the first poll, which comes POLL_MS (500 ms)
        // later on the main thread.
        request.listener.onStart(id);
        handler.postDelayed(watch, POLL_MS);
        return id;
    }

    /** Stops telling the download's listener; with remove, the download and its file go too. */
    public void cancelDownload(long downloadId, boolean remove) {
        Watch watch = watches.remove(downloadId);
        if (watch != null) {
            // A queued run also stops on its own once the entry is gone, because run checks the
            // map first.
            handler.removeCallbacks(watch);
        }
        if (remove) {
            manager.remove(downloadId);
        }
    }

    private final class Watch implements Runnable {
        final long id;
        final DownloadListener listener;
        /**
         * -1 never equals a real byte count, so the first poll always counts as a change and
         * restarts the stall clock.
         */
        long lastBytes = -1;
        long lastChange;

        Watch(long id, DownloadListener listener) {
            this.id = id;
            this.listener = listener;
            lastChange = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            // A Watch that was cancelled, or replaced under the same id, is no longer in the map,
            // so it stops without polling or reposting.
            if (watches.get(id) != this) {
                return;
            }
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor == null) {
                return;
            }
            try {
                // No row means the download is no longer known to the download manager, and this
                // is reported as ERROR_UNKNOWN.
                if (!cursor.moveToFirst()) {
                    watches.remove(id);
                    listener.onFailed(id, DownloadManager.ERROR_UNKNOWN);
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    watches.remove(id);
                    listener.onComplete(id, cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    return;
                }
                if (status == DownloadManager.STATUS_FAILED) {
                    watches.remove(id);
                    listener.onFailed(id, cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    return;
                }
                long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long now = SystemClock.uptimeMillis();
                // A change in the byte count restarts the stall clock even when the total is not
                // known and no progress is reported. Example: if the bytes stay at 1200 from
                // uptime 10000 ms, the poll at or after 70000 ms removes the download and its file
                // and reports onTimeout.
                if (bytes != lastBytes) {
                    lastBytes = bytes;
                    lastChange = now;
                    if (total > 0) {
                        listener.onProgress(id, (int) bytes, (int) total);
                    }
                } else if (now - lastChange >= TIMEOUT_MS) {
                    cancelDownload(id, true);
                    listener.onTimeout(id);
                    return;
                }
            } finally {
                cursor.close();
            }
            // Only a download still running reaches this line, so polling goes on until one of the
            // returns above is taken.
            handler.postDelayed(this, POLL_MS);
        }
    }
}
