/*
 * Exposes a callback executor plus a direct way to post runnables.
 */
package com.sankuai.meituan.pai.mine.loader.core;

import java.util.concurrent.Executor;

/**
 * 在主线程中执行
 */
public interface InfoExecutor {
    Executor getExecutor();
    void post(Runnable runnable);
}
