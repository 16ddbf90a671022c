/*
 * Static entry point. initialize creates the shared JobManagerImpl, and getInstance returns it or
 * throws IllegalStateException if none exists. The varargs enqueue wraps its jobs in a list for
 * the abstract overload.
 */
package com.sankuai.meituan.pai.mine.loader.core;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public abstract class JobManager {

    @NonNull
    public static JobManager getInstance(){
        JobManagerImpl jobManager = JobManagerImpl.currentInstance();
        if(jobManager == null)
            throw new IllegalStateException("JobManager is not initialized properly");
        return jobManager;
    }

    public static void initialize(@NonNull Context context, @NonNull Configuration configuration){
        JobManagerImpl.createInstance(context,configuration);
    }

    public abstract void enqueue(List<Job> jobs);

    public final void enqueue(@NonNull Job... jobs){
        enqueue(Arrays.asList(jobs));
    }

    public abstract InfoExecutor getInfoExecutor();

    public abstract Context getContext();

    public abstract int getActiveCount();
}
