/*
 * Public entry point for running jobs. getInstance hands out the shared JobManagerImpl, and the
 * varargs enqueue wraps its arguments in a list for the abstract list form.
 */
package com.sankuai.meituan.pai.mine.taskmanager.core;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public abstract class JobManager {

    public static JobManager getInstance() {
        return JobManagerImpl.getSharedInstance();
    }

    /**
     * Enqueues one or more {@link Job}s.
     *
     * @param job The Jobs to enqueue
     */
    public final void enqueue(@NonNull  Job... job) {
        enqueue(Arrays.asList(job));
    }

    public abstract void enqueue(List<Job> job);

    public abstract void cancelAll();

    public abstract InfoExecutor getInfoExecutor();

    public abstract int getPendingCount();
}
