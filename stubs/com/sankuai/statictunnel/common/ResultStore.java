// Stand-in for the static tunnel SDK's result store (com.sankuai.statictunnel, served by no
// registry): keeps each task's last result under its key and hands start, progress and the
// result to the task's callbacks.
package com.sankuai.statictunnel.common;

import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.download.DownloadResponse;
import com.sankuai.statictunnel.download.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResultStore {
    private final Map<String, DownloadResponse> results = new ConcurrentHashMap<>();

    public static ResultStore create(TunnelConfig config) {
        return new ResultStore();
    }

    public void markStarted(String key) {
        DownloadTask task = DownloadTask.find(key);
        if (task != null) {
            task.notifyStart();
        }
    }

    public void updateProgress(String key, long current, int total) {
        DownloadTask task = DownloadTask.find(key);
        if (task != null) {
            task.notifyProgress(current, total > 0 ? (int) (current * 100 / total) : -1);
        }
    }

    public void saveSuccess(String key, DownloadResponse response) {
        results.put(key, response);
        if (response.task != null) {
            response.task.notifySuccess(response);
        }
    }

    public void saveFailure(String key, DownloadResponse response) {
        results.put(key, response);
        if (response.task != null) {
            response.task.notifyFail(response);
        }
    }
}
