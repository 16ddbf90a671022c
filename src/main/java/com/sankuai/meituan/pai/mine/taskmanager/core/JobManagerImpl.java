/*
 * Runs jobs on the configuration's executor through one shared instance. The static initializer
 * builds it with a default configuration and a main-thread info executor. Cancelling all shuts
 * that executor down and installs a fresh default one, so later enqueues still run.
 */
package com.sankuai.meituan.pai.mine.taskmanager.core;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 任务管理的核心类
 */
public class JobManagerImpl extends JobManager {

    private static JobManagerImpl INSTANCE;
    private Configuration configuration;
    private InfoExecutor infoExecutor;

    static {
        INSTANCE = new JobManagerImpl(new Configuration.Builder().build(), new JobManagerInfoExecutor());
    }

    private JobManagerImpl() {

    }

    private JobManagerImpl(Configuration configuration, InfoExecutor infoExecutor) {
        this.configuration = configuration;
        this.infoExecutor = infoExecutor;
    }

    public static JobManagerImpl getSharedInstance() {
        return INSTANCE;
    }

    @Override
    public void enqueue(List<Job> job) {
        for (int i = 0; i < job.size(); i++) {
            // The executor is fetched on each pass, so jobs always go to the current pool after a
            // reset.
            configuration.getExecutor().execute(job.get(i));
        }
    }

    @Override
    public void cancelAll() {
        // An executor that is not an ExecutorService cannot be shut down, so nothing is cancelled.
        if (configuration.getExecutor() instanceof ExecutorService) {
            ((ExecutorService) configuration.getExecutor()).shutdownNow();
            // A shut-down ExecutorService rejects new tasks, so it must be replaced before the
            // next enqueue.
            configuration.resetExecutor();
        }
    }

    @Override
    public int getPendingCount() {
        return configuration.getTotalTaskCount();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public InfoExecutor getInfoExecutor() {
        return infoExecutor;
    }
}
