package com.sankuai.statictunnel.download;

import java.util.Comparator;

/**
 * Orders waiting downloads: the task of higher priority first.
 */
class TaskComparator implements Comparator<Runnable> {

    @Override
    public int compare(Runnable a, Runnable b) {
        return Integer.compare(priority(b), priority(a));
    }

    private static int priority(Runnable runnable) {
        return runnable instanceof DownloadRunnable ? ((DownloadRunnable) runnable).getTask().priority : 0;
    }
}
