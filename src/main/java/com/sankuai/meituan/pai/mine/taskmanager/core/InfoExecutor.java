/*
 * Contract for posting runnables, also exposed as a plain Executor.
 */
package com.sankuai.meituan.pai.mine.taskmanager.core;

import java.util.concurrent.Executor;

public interface InfoExecutor {

    void post(Runnable runnable);

    Executor getExecutor();
}
