/*
 * Holds one process-wide manager that pairs a Configuration's executor with a main-thread
 * InfoExecutor. createInstance builds it once under LOCK, and later calls reuse it and ignore
 * their arguments. setInstance can replace the active instance, and when that is null,
 * currentInstance falls back to the first-built default.
 */
package com.sankuai.meituan.pai.mine.loader.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class JobManagerImpl extends JobManager {

    private static JobManagerImpl instance = null;
    private static JobManagerImpl defaultInstance = null;
    private static final Object LOCK = new Object();

    /**
     * threadpool config
     * context
     * infoexecutor
     */
    private Configuration configuration;
    private Context context;
    private InfoExecutor infoExecutor;

    private JobManagerImpl(
            @NonNull Context context,
            @NonNull Configuration configuration,
            @NonNull InfoExecutor infoExecutor){
        // Keeps the application context, so a passed activity is not retained.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.infoExecutor = infoExecutor;
    }

    public static void setInstance(JobManagerImpl instance) {
        synchronized (LOCK){
            JobManagerImpl.instance = instance;
        }
    }

    public static void createInstance(Context context, Configuration configuration){
        synchronized (LOCK){
            if(JobManagerImpl.instance == null){
                Context appContext = context.getApplicationContext();
                if(defaultInstance == null){
                    defaultInstance = new JobManagerImpl(appContext,configuration, new JobManagerInfoExecutor());
                }
                JobManagerImpl.instance = defaultInstance;
            }
        }
    }

    @Nullable
    public static JobManagerImpl currentInstance(){
        synchronized (LOCK){
            if(JobManagerImpl.instance != null){
                return JobManagerImpl.instance;
            }else{
                return defaultInstance;
            }
        }
    }

    @Override
    public void enqueue(List<Job> jobs) {
        for(int i = 0 ; i < jobs.size() ; i++){
            // Hands jobs to the executor in list order. With the default fixed pool of 2 to 4
            // threads, they may run at the same time and finish in any order.
            configuration.getExecutor().execute(jobs.get(i));
        }
    }

    @Override
    public InfoExecutor getInfoExecutor() {
        return infoExecutor;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public int getActiveCount() {
        // For a ThreadPoolExecutor this counts running plus queued jobs; any other executor type
        // gives 0.
        return configuration.getActiveTaskCount();
    }
}
