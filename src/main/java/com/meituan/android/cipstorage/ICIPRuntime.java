package com.meituan.android.cipstorage;

/**
 * 任务调度运行时
 */
public interface ICIPRuntime {
    /**
     * 在Handler线程执行任务
     */
    void post(Runnable task);

    /**
     * 定时任务，按间隔重复执行
     *
     * @param onHandler false: executor true: handler
     */
    void scheduleRepeating(Runnable task, long intervalMs, boolean onHandler);

    /**
     * 在线程池中执行task
     */
    void execute(Runnable task);
}
