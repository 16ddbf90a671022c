package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.common.TaskCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download: its URL and method, where its file goes (none for a download into memory), its
 * priority, and the callbacks of its owner. Its key is its own, also when other tasks share the
 * URL; a task with callbacks can be found by its key until its result has been delivered.
 */
public class DownloadTask {

    public enum Method {
        GET,
        HEAD
    }

    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final Map<String, DownloadTask> WATCHED = new ConcurrentHashMap<>();

    private final String url;
    private final Method method;
    private final String filePath;
    private final String key;
    private final Map<String, String> headers = new HashMap<>();
    private final List<TaskCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile DownloadTask parent;

    public volatile int priority;
    /** A direct task runs on the caller's thread when the config allows direct downloads. */
    public volatile boolean direct;
    volatile boolean started;
    volatile boolean merged;
    volatile boolean sync;
    volatile boolean cancelled;
    volatile long costTime;

    public DownloadTask(String url) {
        this(url, Method.GET, null);
    }

    public DownloadTask(String url, Method method, String filePath) {
        this.url = url;
        this.method = method;
        this.filePath = filePath;
        this.key = SEQUENCE.incrementAndGet() + ":" + url;
    }

    public String getUrl() {
        return url;
    }

    public Method getMethod() {
        return method;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isFileDownload() {
        return filePath != null;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public boolean isCanceled() {
        return cancelled;
    }

    /** The task whose download this one shared (merged on the same URL). */
    void setParent(DownloadTask parent) {
        this.parent = parent == this ? null : parent;
    }

    public void addCallback(TaskCallback callback) {
        callbacks.add(callback);
        WATCHED.put(key, this);
    }

    public static DownloadTask find(String key) {
        return WATCHED.get(key);
    }

    public void notifyStart() {
        for (TaskCallback callback : callbacks) {
            callback.onStart();
        }
    }

    public void notifyProgress(long bytes, int progress) {
        for (TaskCallback callback : callbacks) {
            callback.onProgress(bytes, progress);
        }
    }

    public void notifySuccess(DownloadResponse response) {
        WATCHED.remove(key);
        for (TaskCallback callback : callbacks) {
            callback.onSuccess(response);
        }
    }

    public void notifyFail(DownloadResponse response) {
        WATCHED.remove(key);
        for (TaskCallback callback : callbacks) {
            callback.onFail(response);
        }
    }
}
